/*
 * Shows a directory's files grouped by kind as a list of cards, each with the group's file count,
 * total size and share of the directory size. The fragment registers with the default EventBus in
 * onCreate. When a DirectoryAnalysisResult for its own directory arrives on the main thread, it
 * puts each file into exactly one FileGroup by file type, sorts the groups largest first, and
 * builds the cards if a view exists. The group totals, the directory size and the loadResults flag
 * are saved with the instance state. onViewCreated calls onRestoreInstanceState, which copies the
 * saved totals back by extension and builds the cards again.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.fileicons.FileIcon;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.tasks.DirectoryAnalyzer;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.util.Strings;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileGroupFragment extends RadiantSupportFragment {

  /**
   * Display order of the cards. It holds the same objects as the named fields below, so addFile on
   * a named group changes what is shown. It starts in the constructor's order and is re-sorted by
   * total size, largest first.
   */
  private final ArrayList<FileGroup> groups = new ArrayList<>();

  /**
   * Each extension names an empty sample file that is used only to pick the group's icon. The
   * extension is also the key for matching saved groups on restore, so extensions must stay
   * distinct from one another.
   */
  @NonNull private final FileGroup apps = new FileGroup(R.string.apps, "apk");
  @NonNull private final FileGroup archives = new FileGroup(R.string.archive, "rpm");
  @NonNull private final FileGroup codes = new FileGroup(R.string.source_file, "java");
  @NonNull private final FileGroup databases = new FileGroup(R.string.database, "db");
  @NonNull private final FileGroup documents = new FileGroup(R.string.documents, "odf");
  @NonNull private final FileGroup fonts = new FileGroup(R.string.fonts, "ttf");
  @NonNull private final FileGroup images = new FileGroup(R.string.images, "jpg");
  @NonNull private final FileGroup music = new FileGroup(R.string.music, "wav");
  @NonNull private final FileGroup pdfs = new FileGroup(R.string.pdf, "pdf");
  @NonNull private final FileGroup spreadsheets = new FileGroup(R.string.spreadsheets, "csv");
  @NonNull private final FileGroup unknown = new FileGroup(R.string.unknown, "unknown");
  @NonNull private final FileGroup videos = new FileGroup(R.string.videos, "mp4");

  /**
   * Set once a result for this directory has been received or restored; cards are built only when
   * it is true.
   */
  private boolean loadResults;
  /**
   * Denominator for each card's percentage.
   */
  private long directorySize;
  private LocalFile directory;

  /**
   * Collections.sort is stable, so groups with equal totals, such as all the empty ones at zero,
   * keep this relative order after sorting.
   */
  public FileGroupFragment() {
    groups.add(apps);
    groups.add(music);
    groups.add(images);
    groups.add(archives);
    groups.add(databases);
    groups.add(documents);
    groups.add(pdfs);
    groups.add(spreadsheets);
    groups.add(videos);
    groups.add(codes);
    groups.add(fonts);
    groups.add(unknown);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__filetypes, container, false);
  }

  /**
   * Needs a live view. Hides the progress indicator and appends one 66dp card plus an 8dp spacer
   * to R.id.layout for each group, in the current order of groups.
   */
  private void loadResults() {
    getView().findViewById(R.id.progress).setVisibility(View.GONE);

    final NumberFormat numberFormat = NumberFormat.getInstance();
    final LayoutInflater inflater = getActivity().getLayoutInflater();
    final LinearLayout layout = getViewById(R.id.layout);
    final String files = getString(R.string.files).toLowerCase();
    final int cardColor = Radiant.getInstance(getActivity()).backgroundColorLight();

    for (FileGroup group : groups) {
      final CardView cardView = new CardView(getActivity());
      final Space spacer = new Space(getActivity());
      final View view = inflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);
      final ImageView iconView = view.findViewById(R.id.icon);
      final TextView nameView = view.findViewById(R.id.file_name);
      final TextView infoView = view.findViewById(R.id.file_info);
      final TextView dateView = view.findViewById(R.id.file_date);
      final RelativeLayout iconLayout = view.findViewById(R.id.icon_layout);
      // The percentage goes in the date slot of the reused list item; for example, 250 MB of a
      // 1000 MB directory shows "25%".
      final String dateString = formatPercent(group.totalSize, directorySize);
      final String sizeString = Formatter.formatFileSize(getActivity(), group.totalSize);
      // The count is grouped by the default locale (1234 becomes "1,234" in English), followed by
      // the lower-cased word for files and the formatted size.
      final String infoString = numberFormat.format(group.fileCount) + " " + files + ", " + sizeString;

      view.setClickable(false);
      view.findViewById(R.id.item_divider).setVisibility(View.GONE);

      spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResUtils.dpToPx(8f)));
      cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResUtils.dpToPx(66f)));
      cardView.setCardElevation(5);
      cardView.setCardBackgroundColor(cardColor);
      iconLayout.setClickable(false);

      // The icon is chosen from the group's sample file, so each card shows the icon for its
      // sample extension.
      iconView.setImageDrawable(FileIcon.getInstance().getDrawable(group.tempFile));
      dateView.setText(dateString);
      infoView.setText(infoString);
      nameView.setText(group.title);

      cardView.addView(view);
      layout.addView(cardView);
      layout.addView(spacer);
    }
  }


  /**
   * The directory travels as the "file" argument and is read back in onCreate.
   */
  public static FileGroupFragment newInstance(LocalFile file) {
    FileGroupFragment fragment = new FileGroupFragment();
    Bundle b = new Bundle();
    b.putParcelable("file", file);
    fragment.setArguments(b);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering here rather than with the view means a result can arrive while no view exists;
    // the loadResults flag covers that case.
    EventBus.getDefault().register(this);
    directory = getArguments().getParcelable("file");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }


  /**
   * Results for any other directory are ignored. Each matching result adds to the current totals
   * rather than resetting them.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryAnalyzer.DirectoryAnalysisResult directoryAnalysisResult) {
    if (directory.equals(directoryAnalysisResult.directory)) {
      for (LocalFile file : directoryAnalysisResult.files) {
        switch (file.getFileType()) {
          case APK:
            apps.addFile(file);
            break;

          case AUDIO:
            music.addFile(file);
            break;

          case BITMAP:
          case CAMERA:
            images.addFile(file);
            break;

          case SOURCE:
          case SHELL:
          case WEB:
            codes.addFile(file);
            break;

          case JAR:
          case RAR:
          case TAR:
          case ZIP:
          case ARCHIVE:
            archives.addFile(file);
            break;

          case DATABASE:
            databases.addFile(file);
            break;

          case MSWORD:
          case DOCUMENT:
            documents.addFile(file);
            break;

          case FONT:
            fonts.addFile(file);
            break;

          case MSEXCEL:
          case SPREADSHEET:
            spreadsheets.addFile(file);
            break;

          case PDF:
            pdfs.addFile(file);
            break;

          case VIDEO:
            videos.addFile(file);
            break;

          // Every file type not listed above is counted under unknown.
          default:
            unknown.addFile(file);
            break;
        }
      }

      // Orders the groups by FileGroup.compareTo, so the largest total comes first.
      Collections.sort(groups);

      directorySize = directoryAnalysisResult.directorySize;
      // Saved with the state, and read when a view is created, so that a new view rebuilds the
      // cards.
      loadResults = true;
      // With no view yet, only the flag is set, and onRestoreInstanceState builds the cards once
      // the view exists.
      if (getView() != null) {
        loadResults();
      }
    }
  }

  /**
   * Called from onViewCreated, not by the framework. The saved totals replace the defaults, and the
   * groups are sorted again. Without saved groups no cards are built. Without saved
   * state, the cards of a result that arrived while there was no view are built now.
   */
  @SuppressWarnings("unchecked")
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // The assignment restores the flag, and the branch runs only if results had been loaded.
      if ((loadResults = savedInstanceState.getBoolean("load-results"))) {
        directorySize = savedInstanceState.getLong("directory-size");
        final ArrayList<FileGroup> groups = savedInstanceState.getParcelableArrayList("groups");
        if (groups != null) {
          // The saved totals go into this fragment's own groups, which later results add to.
          for (FileGroup saved : groups) {
            for (FileGroup group : this.groups) {
              // Parcelled groups come back as new objects, so they are matched by extension. Only
              // their totals and counts are copied; the local title is kept.
              if (group.extension.equals(saved.extension)) {
                group.totalSize = saved.totalSize;
                group.fileCount = saved.fileCount;
              }
            }
          }
          Collections.sort(this.groups);
          loadResults();
        }
      }
    } else if (loadResults) {
      loadResults();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Each group is written through writeToParcel; its sample file is not written and is rebuilt
    // on read.
    outState.putParcelableArrayList("groups", groups);
    outState.putLong("directory-size", directorySize);
    outState.putBoolean("load-results", loadResults);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    onRestoreInstanceState(savedInstanceState);

    final ObservableScrollView scrollView = view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);
  }

  /**
   * Returns "0%" for an empty directory to avoid dividing by zero. Shares under 1% read "< 1%",
   * and the rest are truncated: 999 of 1000 gives 0.999, which shows as "99%". Locale.ENGLISH
   * keeps the digits in ASCII.
   */
  private String formatPercent(long portion, long whole) {
    if (whole == 0) {
      return "0%";
    }

    final float percent = portion * 1.0f / whole;
    return percent < 0.01f ? "< 1%" : String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
  }

  /**
   * Running totals for one kind of file. It is Comparable for the largest-first sort and
   * Parcelable so the totals survive state saving.
   */
  static class FileGroup implements Comparable<FileGroup>, Parcelable {

    final String title;
    final String extension;
    final LocalFile tempFile;
    long totalSize;
    int fileCount;

    /**
     * The title is resolved through the application context and capitalised. An empty
     * temp.<extension> file is created in the cache directory for the icon, and a failure to
     * create it is ignored.
     */
    FileGroup(@StringRes int title, String extension) {
      this.title = Strings.capitalize(App.getContext().getString(title));
      this.extension = extension;
      this.tempFile = new LocalFile(App.getContext().getCacheDir(), "temp." + extension);
      try {
        tempFile.createNewFile();
      } catch (IOException ignored) {
      }
    }

    /**
     * Adds the file's length in bytes and counts one file.
     */
    void addFile(LocalFile file) {
      totalSize += file.length();
      fileCount++;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order must match the read order in the Parcel constructor below.
      dest.writeString(this.extension);
      dest.writeString(this.title);
      dest.writeLong(this.totalSize);
      dest.writeInt(this.fileCount);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public int compareTo(@NonNull FileGroup another) {
      // Descending by size: if this is 10 and the other is 20, the result is 1, so this sorts
      // after the other. Comparing instead of subtracting keeps large long sizes from overflowing
      // the int result.
      return this.totalSize < another.totalSize ? 1 : this.totalSize > another.totalSize ? -1 : 0;
    }

    protected FileGroup(Parcel in) {
      this.extension = in.readString();
      this.title = in.readString();
      this.totalSize = in.readLong();
      this.fileCount = in.readInt();
      // The sample file object is rebuilt from the restored extension but is not created on disk
      // here.
      this.tempFile = new LocalFile(App.getContext().getCacheDir(), "temp." + extension);
    }

    public static final Creator<FileGroup> CREATOR = new Creator<FileGroup>() {
      @Override
      public FileGroup createFromParcel(Parcel source) {
        return new FileGroup(source);
      }

      @Override
      public FileGroup[] newArray(int size) {
        return new FileGroup[size];
      }
    };

  }

}
