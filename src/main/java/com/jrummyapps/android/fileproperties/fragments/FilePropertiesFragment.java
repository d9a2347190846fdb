/*
 * Shows a file's or folder's properties: a pie chart of the item's size against free and other
 * used space on its disk, and two tables of FileMeta name/value rows. On first creation,
 * onViewCreated starts DiskUsage and FileInformation tasks on the thread pool, plus a
 * DirectoryAnalyzer for a directory. Their results come back through EventBus on the main thread,
 * and each handler ignores events for other files. Because the tasks run concurrently, each
 * handler keeps its latest result and reapplies what the others have stored: the analysed folder
 * size replaces the disk-usage item size, and the folder's size and counts go into the properties
 * table. Disk usage and file information are saved in instance state and redrawn when the view is
 * recreated.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.charts.PieModel;
import com.jrummyapps.android.drawable.CircleDrawable;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.drawable.TextDrawable;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.DirectoryAnalyzer;
import com.jrummyapps.android.fileproperties.tasks.DiskUsage;
import com.jrummyapps.android.fileproperties.tasks.FileInformation;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePropertiesFragment extends RadiantSupportFragment {

  private static final String TAG = "FilePropertiesFragment";

  private PieChart pieChart;
  private TextView freeText;
  private TextView usedText;
  private TextView itemText;
  /**
   * Value cells of the size, files and folders rows in the properties table, captured while rows
   * are built. updateDirectoryInfo edits them in place only when all three are set.
   */
  private TextView fileSizeText;
  private TextView fileCountText;
  private TextView folderCountText;
  private TableLayout propertiesTable;
  private TableLayout informationTable;
  private SimpleDivider informationDivider;

  /**
   * Created on the first chart update and then only given new values, so the chart never receives
   * duplicate slices.
   */
  private PieModel itemSlice;
  private PieModel usedSlice;
  private PieModel freeSlice;

  private DiskUsage diskUsage;
  private LocalFile file;
  private String description;
  private DirectoryAnalyzer directoryAnalyzer;

  private FileInformation fileInformation;
  /**
   * Last final analysis result for this folder, kept so that disk usage or file information
   * arriving later can use it. It is not saved in instance state.
   */
  private DirectoryAnalyzer.DirectoryAnalysisResult directoryAnalysisResult;

  /**
   * Removes entries with empty values from the passed list itself, so the stored fileInformation
   * lists shrink as well. Returns false and leaves the table as it was when the list is null or
   * ends up empty. Otherwise it rebuilds every row, with a fixed 120dp single-line name column and
   * an HTML-rendered value, and returns true.
   */
  private boolean addPropertiesToTable(TableLayout table, List<FileMeta> properties) {
    if (properties == null) return false;

    for (Iterator<FileMeta> it = properties.iterator(); it.hasNext(); ) {
      if (TextUtils.isEmpty(it.next().value)) it.remove();
    }

    if (properties.isEmpty()) {
      return false;
    }

    table.removeAllViews();

    final int width = ResUtils.dpToPx(120.0f);
    final int vPadding = ResUtils.dpToPx(6.0f);
    final int hPadding = ResUtils.dpToPx(16.0f);

    for (FileMeta property : properties) {
      final TableRow row = new TableRow(getActivity());
      final TextView name = new TextView(getActivity());
      final TextView value = new TextView(getActivity());

      final TableRow.LayoutParams params = new TableRow.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
      name.setLayoutParams(params);
      name.setSingleLine(true);
      name.setText(property.name);
      name.setPadding(0, vPadding, 0, vPadding);
      row.addView(name);

      value.setPadding(hPadding, vPadding, 0, vPadding);
      value.setText(Html.fromHtml(property.value));
      row.addView(value);

      table.addView(row);

      // The value cells are found by comparing row names with the localised strings, so the
      // directory rows must use these same names to be updated in place.
      if (property.name.equals(getString(R.string.size))) {
        fileSizeText = value;
      } else if (property.name.equals(getString(R.string.folders))) {
        folderCountText = value;
      } else if (property.name.equals(getString(R.string.files))) {
        fileCountText = value;
      }
    }

    // The first time a table is filled it is made visible, and so is the divider of the
    // information table.
    if (table.getVisibility() != View.VISIBLE) {
      table.setVisibility(View.VISIBLE);
      if (table == informationTable) {
        informationDivider.setVisibility(View.VISIBLE);
      }
    }

    return true;
  }

  public static FilePropertiesFragment newInstance(LocalFile file, String description) {
    final FilePropertiesFragment fragment = new FilePropertiesFragment();
    final Bundle args = new Bundle();
    args.putParcelable("file", file);
    args.putString("description", description);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * If the three cells exist, their text is replaced. Otherwise, once file information exists,
   * three rows are inserted just before the inode row, or at the end if there is none; for
   * example, properties [name, path, inode] give i = 2, so size goes at 2, files at 3 and folders
   * at 4. Without either, the values are not shown until a later call.
   */
  private void updateDirectoryInfo(long fileSize, int fileCount, int folderCount) {
    if (fileSizeText != null && fileCountText != null && folderCountText != null) {
      fileSizeText.setText(Formatter.formatFileSize(getActivity(), fileSize));
      fileCountText.setText(NumberFormat.getInstance().format(fileCount));
      folderCountText.setText(NumberFormat.getInstance().format(folderCount));
    } else if (fileInformation != null) {
      int i = 0;
      for (FileMeta property : fileInformation.properties) {
        if (property.name.equals(getString(R.string.inode))) {
          break;
        }
        i++;
      }

      fileInformation.properties.add(i, new FileMeta(R.string.size, Formatter.formatFileSize(getActivity(), fileSize)));
      fileInformation.properties.add(i + 1, new FileMeta(R.string.files, NumberFormat.getInstance().format(fileCount)));
      fileInformation.properties.add(i + 2, new FileMeta(R.string.folders, NumberFormat.getInstance().format(folderCount)));
      addPropertiesToTable(propertiesTable, fileInformation.properties);
    }
  }

  /**
   * For example, a 100 GB disk with 40 GB free, 60 GB used and a 5 GB item gives slices of 5, 40
   * and 55 GB, and badges of 5%, 40% and 55% of the disk.
   */
  private void updateDiskUsagePieChart() {
    if (diskUsage == null) {
      Log.d(TAG, "updateDiskUsagePieChart() called when disk usage isn't ready");
      return;
    }

    final Radiant radiant = getRadiant();
    int colorItem = radiant.primaryColor();
    int colorFree = radiant.accentColor();
    int colorUsed = radiant.accentColorDark();

    // Inverts the item colour when it matches the free colour, so the two slices stay
    // distinguishable.
    if (colorItem == colorFree) {
      colorItem = Colors.invert(colorItem);
    }

    // Later calls update the existing slices and redraw; the first call creates and adds them.
    if (itemSlice != null && freeSlice != null && usedSlice != null) {
      itemSlice.setValue(diskUsage.fileSize);
      freeSlice.setValue(diskUsage.free);
      usedSlice.setValue(diskUsage.used - diskUsage.fileSize);
      pieChart.update();
    } else {
      itemSlice = new PieModel(diskUsage.fileSize, colorItem);
      freeSlice = new PieModel(diskUsage.free, colorFree);
      usedSlice = new PieModel(diskUsage.used - diskUsage.fileSize, colorUsed);
      pieChart.addPieSlice(itemSlice);
      pieChart.addPieSlice(freeSlice);
      pieChart.addPieSlice(usedSlice);
    }

    itemText.setText(Html.fromHtml("<strong>" + getString(R.string.file_size) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.fileSize) + "</small>"));
    freeText.setText(Html.fromHtml("<strong>" + getString(R.string.free) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.free) + "</small>"));
    usedText.setText(Html.fromHtml("<strong>" + getString(R.string.other) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.used - diskUsage.fileSize) + "</small>"));

    Drawable itemDrawable = new CircleDrawable(new TextDrawable(getActivity(), formatPercent(diskUsage.fileSize, diskUsage.disk)).setBackgroundColor(Color.TRANSPARENT), colorItem, Color.WHITE);
    Drawable freeDrawable = new CircleDrawable(new TextDrawable(getActivity(), formatPercent(diskUsage.free, diskUsage.disk)).setBackgroundColor(Color.TRANSPARENT), colorFree, Color.WHITE);
    Drawable usedDrawable = new CircleDrawable(new TextDrawable(getActivity(), formatPercent(diskUsage.disk - diskUsage.free - diskUsage.fileSize, diskUsage.disk)).setBackgroundColor(Color.TRANSPARENT), colorUsed, Color.WHITE);

    // Each label gets a 32dp circle badge with its percentage, drawn to the left of the text.
    int size = ResUtils.dpToPx(32);

    itemDrawable.setBounds(0, 0, size, size);
    freeDrawable.setBounds(0, 0, size, size);
    usedDrawable.setBounds(0, 0, size, size);

    itemText.setCompoundDrawables(itemDrawable, null, null, null);
    freeText.setCompoundDrawables(freeDrawable, null, null, null);
    usedText.setCompoundDrawables(usedDrawable, null, null, null);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  /**
   * The analyzer is cancelled only when the activity is finishing, so it keeps running while the
   * activity is merely being recreated.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    if (getActivity() != null && getActivity().isFinishing()) {
      if (directoryAnalyzer != null) {
        directoryAnalyzer.cancel(true);
      }
    }
  }


  @Override public void onDetach() {
    super.onDetach();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DiskUsage diskUsage) {
    if (file.equals(diskUsage.file)) {
      this.diskUsage = diskUsage;
      // A folder whose analysis ended first is shown at its analysed size.
      if (directoryAnalysisResult != null) {
        diskUsage.fileSize = directoryAnalysisResult.directorySize;
      }
      updateDiskUsagePieChart();
    }
  }

  /**
   * Called from onViewCreated. Only disk usage and file information come back; the analysis result
   * does not.
   */
  @SuppressWarnings("unchecked")
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      diskUsage = savedInstanceState.getParcelable("disk-usage");
      fileInformation = savedInstanceState.getParcelable("file-information");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("disk-usage", diskUsage);
    outState.putParcelable("file-information", fileInformation);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    onRestoreInstanceState(savedInstanceState);

    // The arguments are read each time a view is created, and file must be set before any handler
    // compares against it.
    description = getArguments().getString("description", null);
    file = getArguments().getParcelable("file");

    final ObservableScrollView scrollView = view.findViewById(R.id.layout_fileproperties);
    pieChart = view.findViewById(R.id.piechart);
    itemText = view.findViewById(R.id.text_item);
    freeText = view.findViewById(R.id.text_free);
    usedText = view.findViewById(R.id.text_used);
    propertiesTable = view.findViewById(R.id.table_properties);
    informationTable = view.findViewById(R.id.table_file_information);
    informationDivider = view.findViewById(R.id.divider_file_information);

    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

    // The tasks start only when there is no saved state; after a restore, the saved values are
    // drawn below instead. FileInformation is given a new LocalFile built from file.
    if (savedInstanceState == null) {
      new DiskUsage(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      if (file.isDirectory()) {
        directoryAnalyzer = new DirectoryAnalyzer(file);
        directoryAnalyzer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }

    if (diskUsage != null) {
      updateDiskUsagePieChart();
    }

    if (fileInformation != null) {
      addPropertiesToTable(propertiesTable, fileInformation.properties);
      addPropertiesToTable(informationTable, fileInformation.information);
    }
  }

  /**
   * Clears the file's cached extras and reruns only FileInformation; its result replaces both
   * tables through onEvent. Disk usage and folder analysis are not rerun.
   */
  public void restat() {
    file.getExtras().clear();
    new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileInformation fileInformation) {
    if (file.equals(fileInformation.file)) {
      if (!TextUtils.isEmpty(description)) {
        // Each arrival puts the description at the top of the information rows.
        fileInformation.information.add(0, new FileMeta(R.string.description, description));
      }

      this.fileInformation = fileInformation;
      // The rebuilt table drops the old directory rows, so updateDirectoryInfo adds them again.
      fileSizeText = fileCountText = folderCountText = null;
      addPropertiesToTable(propertiesTable, fileInformation.properties);
      addPropertiesToTable(informationTable, fileInformation.information);
      // A folder analysis that finished before this information is shown now.
      if (directoryAnalysisResult != null) {
        updateDirectoryInfo(directoryAnalysisResult.directorySize, directoryAnalysisResult.fileCount,
            directoryAnalysisResult.folderCount);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryAnalyzer.Update update) {
    if (file.equals(update.directory)) {
      // Shows the running directory size as the item slice while analysis is still in progress.
      // The disk usage may not have arrived yet.
      if (diskUsage != null) {
        diskUsage.fileSize = update.directorySize;
      }
      // Progress values update the cells in place, or insert the rows if the cells are not built
      // yet.
      updateDirectoryInfo(update.directorySize, update.fileCount, update.folderCount);
      updateDiskUsagePieChart();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryAnalyzer.DirectoryAnalysisResult directoryAnalysisResult) {
    if (file.equals(directoryAnalysisResult.directory)) {
      // Cleared so that onDestroy does not cancel a task that has already finished.
      directoryAnalyzer = null;
      this.directoryAnalysisResult = directoryAnalysisResult;
      if (diskUsage != null) {
        diskUsage.fileSize = directoryAnalysisResult.directorySize;
      }
      updateDirectoryInfo(directoryAnalysisResult.directorySize, directoryAnalysisResult.fileCount, directoryAnalysisResult.folderCount);
      updateDiskUsagePieChart();
    }
  }

  /**
   * With a total of zero, the float division gives NaN or infinity without throwing, and the check
   * then returns "0%". Otherwise 5 of 100 gives "5%", and anything under 1% gives "< 1%".
   */
  private String formatPercent(long used, long total) {
    final float percent = used * 1.0f / total;
    return total == 0 ? "0%" : percent < 0.01f ? "< 1%" : String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__fragment_properties, container, false);
  }

}
