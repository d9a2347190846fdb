/*
 * Lists the largest files of one directory as cards once a directory analysis for that directory
 * arrives over EventBus. onEvent picks the files and keeps the total size, and loadResult builds
 * one clickable card per file showing its icon, name, size and share of the directory. Tapping a
 * card opens a picker for apps that can open the file. The picked list and total size are saved in
 * the instance state, so after recreation onViewCreated rebuilds the cards without waiting for a
 * new analysis. The fragment stays registered on the bus from onCreate to onDestroy, so a result
 * can arrive before or after its view exists.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.jrummyapps.android.fileicons.FileIcon;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.tasks.DirectoryAnalyzer;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.comparator.FileProxyComparator;
import com.jrummyapps.android.files.opener.FileIntentPickerDialog;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LargeFilesFragment extends RadiantSupportFragment {

  /**
   * Directory whose analysis this fragment shows; results for any other directory are ignored.
   */
  private LocalFile directory;
  /**
   * Files picked for display; null until a result arrives or is restored, which is how
   * onRestoreInstanceState decides whether to build cards.
   */
  private ArrayList<LocalFile> largeFiles;
  private long directorySize;

  public static LargeFilesFragment newInstance(LocalFile directory) {
    LargeFilesFragment fragment = new LargeFilesFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", directory);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here rather than with the view, so a result posted while the view is absent still
    // fills largeFiles.
    EventBus.getDefault().register(this);
    directory = getArguments().getParcelable("file");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__filetypes, container, false);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryAnalyzer.DirectoryAnalysisResult analysis) {
    if (directory.equals(analysis.directory)) {
      largeFiles = new ArrayList<>();

      // 5 sorts by size
      FileProxyComparator.sort(analysis.files, 5, true);

      // At most 20 files. The first 10 of the sorted list always go in, while files at positions
      // 10 to 19 go in only while each is at least 1 MiB, and the first one under that ends the
      // loop. For example, if the 13th file is 900 KiB and the 11th and 12th are larger than 1
      // MiB, 12 files are kept.
      int len = Math.min(analysis.files.size(), 20);
      for (int i = 0; i < len; i++) {
        LocalFile file = analysis.files.get(i);

        if (i < 10 || file.length() >= (1024 * 1024)) {
          largeFiles.add(file);
        } else {
          break;
        }
      }

      directorySize = analysis.directorySize;
      // Without a view the cards are built when it is created.
      if (getView() != null) {
        loadResult();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Restores a saved list if there is one, then builds the cards whenever a list is present,
    // whether restored or set by an onEvent that ran before the view existed.
    onRestoreInstanceState(savedInstanceState);
    ObservableScrollView observableScrollView = view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), observableScrollView, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("large-files", largeFiles);
    outState.putLong("directory-size", directorySize);
  }

  public void onRestoreInstanceState(@Nullable Bundle state) {
    if (state != null) {
      largeFiles = state.getParcelableArrayList("large-files");
      directorySize = state.getLong("directory-size");
    }
    if (largeFiles != null) {
      loadResult();
    }
  }

  /**
   * Hides the progress view and appends one 66 dp card plus an 8 dp spacer to the layout for each
   * file in largeFiles; it looks views up by id, so the view must exist.
   */
  private void loadResult() {
    getViewById(R.id.progress).setVisibility(View.GONE);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    int backgroundLightColor = getRadiant().backgroundColorLight();
    LinearLayout layout = getViewById(R.id.layout);
    int iconSize = ResUtils.dpToPx(48);

    for (final LocalFile file : largeFiles) {
      final long fileSize = file.length();
      CardView cardView = new CardView(getActivity());
      Space space = new Space(getActivity());
      View view = inflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);
      ImageView icon = view.findViewById(R.id.icon);
      TextView fileName = view.findViewById(R.id.file_name);
      TextView fileInfo = view.findViewById(R.id.file_info);
      TextView fileDate = view.findViewById(R.id.file_date);
      RelativeLayout iconLayout = view.findViewById(R.id.icon_layout);
      View dividerView = view.findViewById(R.id.item_divider);

      dividerView.setVisibility(View.GONE);
      space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResUtils.dpToPx(8)));
      cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResUtils.dpToPx(66)));
      cardView.setCardElevation(5);
      cardView.setCardBackgroundColor(backgroundLightColor);
      iconLayout.setClickable(false);

      // The type icon from FileIcon is shown if Picasso cannot load a 48 dp thumbnail from the
      // file.
      Drawable errorDrawable = FileIcon.getInstance().getDrawable(file);
      Picasso.get().load(file).resize(iconSize, iconSize).centerCrop().error(errorDrawable).into(icon);
      fileName.setText(file.name);
      fileInfo.setText(Formatter.formatFileSize(getActivity(), fileSize));
      fileDate.setText(formatPercent(fileSize, directorySize));

      cardView.addView(view);
      layout.addView(cardView);
      layout.addView(space);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FileIntentPickerDialog.newBuilder(file)
                                .show(getActivity());
        }
      });
    }
  }

  /**
   * Gives fileSize as a whole-number percentage of totalSize, truncated toward zero: 5 MB of 200
   * MB is 0.025, shown as "2%". Anything under 1% shows "< 1%", and a total of zero gives "0%"
   * instead of dividing by zero.
   */
  private String formatPercent(long fileSize, long totalSize) {
    if (totalSize == 0) {
      return "0%";
    }
    float percent = (fileSize * 1.0f) / totalSize;
    if (percent < 0.01f) {
      return "< 1%";
    } else {
      return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100.0f));
    }
  }
}
