/*
 * Shows the MD5 and SHA-1 of a LocalFile, and lets the user paste a checksum to compare against
 * each one. onViewCreated reads the file, binds the two panels, wires the watchers and copy
 * buttons, then calls onRestoreInstanceState. That call either starts two background ChecksumTasks
 * or restores text saved earlier. Each task hashes off the main thread and posts a ChecksumResult
 * on the EventBus. The fragment is registered from onCreate to onDestroy and writes each result
 * into the matching panel.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChecksumsFragment extends RadiantSupportFragment {

  private static final String MD5 = "MD5";
  private static final String SHA1 = "SHA-1";

  ViewFinder md5View;
  ViewFinder shaView;
  private LocalFile file;

  /**
   * Sets the error text color through reflection on the private fields mErrorView and
   * mCurTextColor. If either field is missing, the exception is caught and printed, and the error
   * text keeps its color.
   */
  static void setErrorTextColor(TextInputLayout textInputLayout, int color) {
    try {
      Field mErrorViewField = TextInputLayout.class.getDeclaredField("mErrorView");
      mErrorViewField.setAccessible(true);
      TextView errorView = (TextView) mErrorViewField.get(textInputLayout);
      Field mCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
      mCurTextColor.setAccessible(true);
      mCurTextColor.set(errorView, color);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static ChecksumsFragment newInstance(LocalFile file) {
    ChecksumsFragment checksumsFragment = new ChecksumsFragment();

    Bundle arguments = new Bundle();
    arguments.putParcelable("file", file);

    checksumsFragment.setArguments(arguments);

    return checksumsFragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the main thread because it writes to views. Every open fragment receives each result,
   * so only those for this fragment's file are shown. It matches on the same algorithm strings the
   * tasks were started with.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ChecksumResult result) {
    if (!result.file.equals(file)) {
      return;
    }
    switch (result.algorithm) {
      case MD5 -> md5View.setText(R.id.textview_checksum, result.checksum);
      case SHA1 -> shaView.setText(R.id.textview_checksum, result.checksum);
    }
  }

  /**
   * Not a Fragment callback; onViewCreated calls it with its own bundle. With no saved state, both
   * hashes start in parallel on the thread pool. Otherwise the text saved by onSaveInstanceState
   * is shown again without rehashing.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      new ChecksumTask(MD5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
      new ChecksumTask(SHA1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    } else {
      md5View.setText(R.id.textview_checksum, savedInstanceState.getString(MD5));
      shaView.setText(R.id.textview_checksum, savedInstanceState.getString(SHA1));
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves whatever text each checksum view shows at this moment, keyed by the algorithm name.
    outState.putString(MD5, md5View.textView(R.id.textview_checksum).getText().toString());
    outState.putString(SHA1, shaView.textView(R.id.textview_checksum).getText().toString());
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // file must be set here, before the tasks start and before onEvent compares results against
    // it.
    file = getArguments().getParcelable("file");

    md5View = new ViewFinder(view.findViewById(R.id.md5layout));
    shaView = new ViewFinder(view.findViewById(R.id.sha1layout));

    ObservableScrollView scrollView = view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

    EditText md5EditText = md5View.find(R.id.edittext);
    EditText shaEditText = shaView.find(R.id.edittext);

    ImageButton md5CopyButton = md5View.find(R.id.btn_clipboard);
    ImageButton shaCopyButton = shaView.find(R.id.btn_clipboard);

    md5View.setText(R.id.checksum_title, "MD5");
    shaView.setText(R.id.checksum_title, "SHA-1");

    // Each watcher is bound to its own panel, so it compares only against that panel's checksum.
    md5EditText.addTextChangedListener(new CompareChecksumWatcher(md5View));
    shaEditText.addTextChangedListener(new CompareChecksumWatcher(shaView));

    Radiant radiant = Radiant.getInstance(getActivity());
    md5CopyButton.setOnClickListener(copyTextListener);
    shaCopyButton.setOnClickListener(copyTextListener);
    md5CopyButton.setColorFilter(radiant.secodonaryTextColor());
    shaCopyButton.setColorFilter(radiant.secodonaryTextColor());

    // This runs last so that the file and both panels exist before tasks start or text is
    // restored.
    onRestoreInstanceState(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__checksums, container, false);
  }

  /**
   * One listener serves both buttons. It tells them apart by comparing the clicked view with each
   * panel's button, and uses the algorithm name as the clip label.
   */
  private final View.OnClickListener copyTextListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      if (v == md5View.find(R.id.btn_clipboard)) {
        ClipData clip = ClipData.newPlainText(MD5, md5View.textView(R.id.textview_checksum).getText().toString());
        clipboard.setPrimaryClip(clip);
      } else if (v == shaView.find(R.id.btn_clipboard)) {
        ClipData clip = ClipData.newPlainText(SHA1, shaView.textView(R.id.textview_checksum).getText().toString());
        clipboard.setPrimaryClip(clip);
      }
      // The clip is already copied at this point. If the Snackbar cannot be built or styled, a
      // toast with the same message is shown instead.
      try {
        Snackbar snackbar = Snackbar.make(getView(), R.string.copied_to_clipboard, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        Toasts.show(R.string.copied_to_clipboard);
      }
    }
  };

  /**
   * The result carries the file so that subscribers can ignore results meant for other fragments.
   */
  private static final class ChecksumResult {

    final LocalFile file;
    final String algorithm;
    final String checksum;

    ChecksumResult(LocalFile file, String algorithm,
                   String checksum) {
      this.file = file;
      this.algorithm = algorithm;
      this.checksum = checksum;
    }

  }

  /**
   * It is static, so the task holds no reference to the fragment. It reports only through the
   * EventBus.
   */
  private static class ChecksumTask extends AsyncTask<LocalFile, Void, ChecksumResult> {

    private final String algorithm;

    ChecksumTask(String algorithm) {
      this.algorithm = algorithm;
    }

    @Override protected ChecksumResult doInBackground(LocalFile... files) {
      String hash;
      // Only MD5 and SHA1 are handled; any other algorithm string throws inside the background
      // thread.
      switch (algorithm) {
        case MD5 -> hash = files[0].getMd5();
        case SHA1 -> hash = files[0].getSha1();
        default -> throw new IllegalArgumentException("unsupported algorithim");
      }
      return new ChecksumResult(files[0], algorithm, hash);
    }

    @Override protected void onPostExecute(ChecksumResult result) {
      // onPostExecute runs on the main thread, and the post reaches every registered
      // ChecksumsFragment.
      EventBus.getDefault().post(result);
    }

  }

  /**
   * Compares the pasted text with the computed checksum, ignoring case, so an uppercase hex paste
   * matches a lowercase result.
   */
  private final class CompareChecksumWatcher implements TextWatcher {

    private final ViewFinder finder;
    private final TextInputLayout textInputLayout;

    public CompareChecksumWatcher(ViewFinder finder) {
      this.finder = finder;
      textInputLayout = finder.find(R.id.textinputlayout);
      // Error display is turned on up front, so later setError calls show beneath the field.
      textInputLayout.setErrorEnabled(true);
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void afterTextChanged(Editable editable) {
      // If the hash has not finished yet, this text is whatever the view shows at that moment, so
      // any non-empty paste reads as different.
      String currentCheckSum = finder.textView(R.id.textview_checksum).getText().toString();

      // An empty field restores the paste hint and clears the message. A match shows the message
      // in green and a mismatch in red, with the hint removed in both cases.
      if (TextUtils.isEmpty(editable.toString())) {
        textInputLayout.setHint(getString(R.string.paste_here));
        textInputLayout.setError(null);
      } else if (currentCheckSum.equalsIgnoreCase(editable.toString())) {
        setErrorTextColor(textInputLayout, Color.rgb(37, 155, 36));
        textInputLayout.setError("Checksums are the same");
        textInputLayout.setHint(null);
      } else {
        setErrorTextColor(textInputLayout, Color.rgb(229, 28, 35));
        textInputLayout.setError("Checksums are different");
        textInputLayout.setHint(null);
      }
    }

  }

}
