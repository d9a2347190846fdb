/*
 * Shows a waiting screen while FileReadTask loads a file, with a circular progress bar and a
 * percentage text. The fragment is registered on the default EventBus from onCreate to onDestroy
 * and receives ProgressEvents on the main thread. The progress views appear only after a 300 ms
 * delay, and events that arrive before then are ignored.
 */
package com.jrummyapps.texteditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.fragments.RadiantFragment;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.helpers.FileReadTask;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileReaderFragment extends RadiantFragment {

  TextView progressText;
  CircularProgressBar progressBar;
  /**
   * Set only by progressRunnable, and it gates every text update in onEvent.
   */
  boolean progressShown;
  private final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      progressShown = true;
      progressBar.setVisibility(View.VISIBLE);
      progressText.setVisibility(View.VISIBLE);
    }
  };

  public static FileReaderFragment newInstance(LocalFile file) {
    FileReaderFragment fragment = new FileReaderFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_file_reader, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    progressText = getViewById(R.id.progress_text);
    progressBar = getViewById(R.id.progress);
    // The read starts only on a first creation; a restored fragment neither starts another read
    // nor posts the runnable.
    if (savedInstanceState == null) {
      LocalFile file = getArguments().getParcelable("com.jrummyapps.FILE");
      FileReadTask.read(file);
      App.getHandler().postDelayed(progressRunnable, 300);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileReadTask.ProgressEvent event) {
    if (progressShown) {
      // Locale.US fixes how the digits are written; a progress of 42 is shown as "42%".
      progressText.setText(String.format(Locale.US, "%d%%", event.progress));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Removes the delayed runnable so it cannot run after the fragment has been destroyed.
    App.getHandler().removeCallbacks(progressRunnable);
  }
}
