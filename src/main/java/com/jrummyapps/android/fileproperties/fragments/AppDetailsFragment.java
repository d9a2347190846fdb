/*
 * Shows the details of an APK file or installed app: its icon and name, its permissions, a
 * metadata table, its running processes, a launch, info or install button, and a storage pie
 * chart. Background runnables post their results over the default EventBus. Each main-thread
 * handler stores the result in a field and calls the matching load method. Each of those methods
 * draws into the views and returns early while its data is still null. The same fields are written
 * to the saved-state bundle, so a recreated fragment redraws from them without starting the detail
 * task again.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.charts.PieModel;
import com.jrummyapps.android.drawable.CircleDrawable;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.drawable.TextDrawable;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable.ApkInfoEvent;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable.ApkIntentEvent;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable.ApkMetaEvent;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable.ApkMetadataEvent;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable.PermissionsEvent;
import com.jrummyapps.android.fileproperties.tasks.AppProcessMetadataRunnable;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.AppUtils;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.util.Intents;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.util.Strings;
import com.jrummyapps.android.util.ThreadUtils;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Create through newInstance, so that the "file" argument exists before onViewCreated reads it.
 */
public class AppDetailsFragment extends RadiantSupportFragment {

  /**
   * Key/value rows for the properties table. ApkMetaEvent replaces the whole list, and
   * ApkMetadataEvent appends single entries it does not already hold.
   */
  private ArrayList<FileMeta> apkMetadata;
  private ArrayList<AppPermission> permissions;
  /**
   * Filled only when the reflective size query succeeds; it drives the app/data/cache chart.
   */
  private PackageStats packageStats;
  /**
   * Filled only by the mount-point fallback after the size query reports failure; it drives the
   * app/free/other chart.
   */
  private DiskUsage diskUsage;
  /**
   * Set by PackageStatsError. It is saved so a recreated view keeps the chart and its divider
   * hidden.
   */
  private boolean hideChart;
  /**
   * Assigned only when this instance started the task itself, so after a restore onDestroy has
   * nothing to cancel.
   */
  private AppDetailsRunnable appDetailsRunnable;

  // Managed by AppProcessMetadataRunnable
  ArrayList<FileMeta> processMetadata;
  /**
   * One name per ProcessMetadataEvent; the force-stop button kills each of these by name.
   */
  ArrayList<String> processNames;

  // Managed by AppDetailsRunnable
  PackageInfo apkInfo;
  /**
   * Null when no launcher activity was found. This decides between Open and App info/Install on
   * the main button.
   */
  Intent launcherIntent;
  boolean isInstalledPackage;

  /**
   * Taken from the arguments in onViewCreated. Every file-keyed event handler compares incoming
   * events against it.
   */
  LocalFile file;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered for the whole fragment lifetime and paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Background work is cancelled only when the activity itself is going away. On a configuration
    // change the task keeps running, and its later events reach whichever instance is registered
    // for the same file.
    if (!getActivity().isChangingConfigurations()) {
      if (appDetailsRunnable != null) {
        appDetailsRunnable.cancel();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__appdetails, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    // Read first, because both the background task and the event filters depend on it.
    file = getArguments().getParcelable("file");
    ObservableScrollView scrollView = view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

    // A fresh start launches the detail task. A recreated fragment redraws stored results instead
    // of querying again.
    if (savedInstanceState == null) {
      appDetailsRunnable = new AppDetailsRunnable(file);
      ThreadUtils.runOnBackgroundThread(appDetailsRunnable);
    } else {
      onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Every field the event handlers fill is saved here, so onRestoreInstanceState can rebuild
    // each section without background work.
    outState.putParcelable("apk_info", apkInfo);
    outState.putParcelableArrayList("permissions", permissions);
    outState.putParcelable("package_stats", packageStats);
    outState.putParcelable("disk_usage", diskUsage);
    outState.putBoolean("hide_chart", hideChart);
    outState.putParcelable("launcher_intent", launcherIntent);
    outState.putBoolean("is_installed_package", isInstalledPackage);
    outState.putParcelableArrayList("apk_metadata", apkMetadata);
    outState.putParcelableArrayList("process_metadata", processMetadata);
    outState.putStringArrayList("process_names", processNames);
  }

  /**
   * Fields still null at save time leave their sections hidden, because each load method returns
   * early on missing data. It is called from onViewCreated, after the views exist.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      apkInfo = savedInstanceState.getParcelable("apk_info");
      permissions = savedInstanceState.getParcelableArrayList("permissions");
      packageStats = savedInstanceState.getParcelable("package_stats");
      diskUsage = savedInstanceState.getParcelable("disk_usage");
      hideChart = savedInstanceState.getBoolean("hide_chart");
      launcherIntent = savedInstanceState.getParcelable("launcher_intent");
      isInstalledPackage = savedInstanceState.getBoolean("is_installed_package");
      apkMetadata = savedInstanceState.getParcelableArrayList("apk_metadata");
      processMetadata = savedInstanceState.getParcelableArrayList("process_metadata");
      processNames = savedInstanceState.getStringArrayList("process_names");

      loadApkInfo();
      loadPermissions();
      loadAppButtonLabel();
      loadApkMetadata();
      loadProcessMetadata();
      // Only one of the two chart loaders normally finds data, since the other source is null.
      if (!hideChart) {
        loadChartFromPackageStats();
        loadChartFromDiskUsage();
      } else {
        getViewById(R.id.chart).setVisibility(View.GONE);
        getViewById(R.id.storage_divider).setVisibility(View.GONE);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ApkInfoEvent event) {
    // Events are posted globally, so results for a different file are ignored.
    if (!file.equals(event.file)) {
      return;
    }
    apkInfo = event.apkInfo;

    // Load process info on a background thread
    new Thread(new AppProcessMetadataRunnable(apkInfo.packageName)).start();

    loadApkInfo();
    // Starts the size query; its outcome arrives later as a PackageStats, DiskUsage or
    // PackageStatsError event.
    loadPackageStats();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PermissionsEvent event) {
    if (!file.equals(event.file)) {
      return;
    }
    permissions = event.permissions;
    loadPermissions();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@Nullable PackageStats packageStats) {
    this.packageStats = packageStats;
    loadChartFromPackageStats();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(DiskUsage diskUsage) {
    this.diskUsage = diskUsage;
    loadChartFromDiskUsage();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ApkIntentEvent event) {
    if (!file.equals(event.file)) {
      return;
    }
    launcherIntent = event.intent;
    isInstalledPackage = event.isInstalled;
    loadAppButtonLabel();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ApkMetaEvent event) {
    if (!file.equals(event.file)) {
      return;
    }
    apkMetadata = event.metadata;
    loadApkMetadata();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ApkMetadataEvent event) {
    if (!file.equals(event.file)) {
      return;
    }
    if (!apkMetadata.contains(event.meta)) {
      addFilePropertyToTable(getViewById(R.id.properties_table), event.meta);
      apkMetadata.add(event.meta);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppProcessMetadataRunnable.ProcessMetadataEvent event) {
    if (processMetadata == null) {
      processMetadata = new ArrayList<>();
    }
    if (processNames == null) {
      processNames = new ArrayList<>();
    }
    processNames.add(event.processName);
    processMetadata.addAll(event.metas);
    loadProcessMetadata();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageStatsError error) {
    hideChart = true;
    getViewById(R.id.chart).setVisibility(View.GONE);
    getViewById(R.id.storage_divider).setVisibility(View.GONE);
  }

  // Logs the call before starting the activity; a null intent is ignored.
  private static void safeStartActivity(Fragment fragment, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    fragment.startActivity(intent);
  }

  private void loadApkInfo() {
    if (apkInfo == null) {
      return;
    }
    // Picasso loads the icon asynchronously from a Uri built from the APK's source path with an
    // "apk:" scheme.
    Uri apkUri = Uri.parse("apk:" + apkInfo.applicationInfo.sourceDir);
    ImageView launcher_icon = getViewById(R.id.launcher_icon);
    Picasso.get().load(apkUri).into(launcher_icon);
    TextView app_name = getViewById(R.id.app_name);
    app_name.setText(AppUtils.AppNames.getInstance().getAppName(apkInfo.applicationInfo));
  }

  /**
   * Rows are appended without clearing the layout. The divider and layout are shown only when at
   * least one permission exists.
   */
  private void loadPermissions() {
    if (permissions == null || permissions.isEmpty()) {
      return;
    }
    SimpleDivider permissions_divider = getViewById(R.id.permissions_divider);
    LinearLayout permissions_layout = getViewById(R.id.permissions_layout);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    for (AppPermission permission : permissions) {
      View row = inflater.inflate(R.layout.fileproperties__list_item_app_permissions, permissions_layout, false);
      View color = row.findViewById(R.id.protection_color);
      TextView label = row.findViewById(R.id.permission_label);
      TextView description = row.findViewById(R.id.permission_details);
      // The base level is compared, without its flag bits. Anything other than dangerous or
      // signature shares the third color.
      int level = permission.info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
      if (level == PermissionInfo.PROTECTION_DANGEROUS) {
        color.setBackgroundColor(0xFFFF4444);
      } else if (level == PermissionInfo.PROTECTION_SIGNATURE) {
        color.setBackgroundColor(0xFF2196F3);
      } else {
        color.setBackgroundColor(0xFF99CC00);
      }
      // Long labels (28 characters or more) are marked selected, which a TextView needs before a
      // marquee ellipsize will scroll.
      if (permission.label.length() >= 28) {
        label.setSelected(true);
      }
      label.setText(Strings.capitalize(permission.label));
      description.setText(permission.description);
      permissions_layout.addView(row);
    }
    permissions_divider.setVisibility(View.VISIBLE);
    permissions_layout.setVisibility(View.VISIBLE);
  }

  private void loadApkMetadata() {
    if (apkMetadata == null || apkMetadata.isEmpty()) {
      return;
    }
    TableLayout propertiesTable = getViewById(R.id.properties_table);
    // The table and its divider start hidden and are revealed on the first non-empty load.
    if (propertiesTable.getVisibility() == View.GONE) {
      propertiesTable.setVisibility(View.VISIBLE);
      getViewById(R.id.properties_divider).setVisibility(View.VISIBLE);
    }
    // Passing false keeps blank values here, unlike the process table.
    addPropertiesToTable(R.id.properties_table, apkMetadata, false);
  }

  private void loadAppButtonLabel() {
    // Every click below reads apkInfo, so the button stays disabled until it has arrived.
    if (apkInfo == null) {
      return;
    }
    // Label priority: Open when a launcher intent exists, otherwise App info for an installed
    // package, otherwise Install.
    Button app_button = getViewById(R.id.main_app_button);
    if (launcherIntent == null) {
      if (isInstalledPackage) {
        app_button.setText(R.string.app_info);
      } else {
        app_button.setText(R.string.install);
      }
    } else {
      app_button.setText(R.string.open);
    }
    app_button.setEnabled(true);
    // The listener reads the fields when clicked, so later event updates take effect without
    // registering it again.
    app_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (launcherIntent != null) {
          try {
            safeStartActivity(AppDetailsFragment.this, launcherIntent);
          } catch (ActivityNotFoundException error) {
            safeStartActivity(AppDetailsFragment.this, Intents.newAppDetailsIntent(apkInfo.packageName));
          }
        } else if (isInstalledPackage) {
          safeStartActivity(AppDetailsFragment.this, Intents.newAppDetailsIntent(apkInfo.packageName));
        } else {
          safeStartActivity(AppDetailsFragment.this, Intents.newApkInstallIntent(apkInfo.applicationInfo.sourceDir));
        }
      }
    });
  }

  private void loadProcessMetadata() {
    if (processMetadata == null || processMetadata.isEmpty()) {
      return;
    }
    // Final, so the force-stop listener can clear and hide them later.
    final TableLayout processTable = getViewById(R.id.table_process_info);
    final View processDivider = getViewById(R.id.process_divider);
    if (processTable.getVisibility() == View.GONE) {
      processTable.setVisibility(View.VISIBLE);
      processDivider.setVisibility(View.VISIBLE);
    }
    addPropertiesToTable(R.id.table_process_info, processMetadata, true);
    Button button_force_stop = getViewById(R.id.button_force_stop);
    // The listener kills each named background process, clears the table and state, and disables
    // itself before rescanning. The button is enabled again only when a new scan posts non-empty
    // metadata, since this method returns early otherwise.
    button_force_stop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (String processName : processNames) {
          am.killBackgroundProcesses(processName);
        }
        processTable.removeAllViews();
        processDivider.setVisibility(View.GONE);
        processTable.setVisibility(View.GONE);
        // Nulling both lists makes the next ProcessMetadataEvent start fresh lists rather than
        // append to stale entries.
        processMetadata = null;
        processNames = null;
        v.setEnabled(false);
        // Load process info again on a background thread
        new Thread(new AppProcessMetadataRunnable(apkInfo.packageName)).start();
      }
    });
    button_force_stop.setEnabled(true);
  }

  /**
   * Returns false and leaves the table untouched when there is nothing to draw (a null list, or an
   * empty one after filtering); otherwise it rebuilds the table from scratch. With
   * hideBlankValues, blank entries are removed from the caller's list itself. Example: [a:"1",
   * b:""] loses b, draws one row and returns true.
   */
  private boolean addPropertiesToTable(int tableId, List<FileMeta> metadata, boolean hideBlankValues) {
    if (metadata == null) {
      return false;
    }
    if (hideBlankValues) {
      Iterator<FileMeta> iterator = metadata.iterator();
      while (iterator.hasNext()) {
        if (TextUtils.isEmpty(iterator.next().value)) {
          iterator.remove();
        }
      }
    }
    if (metadata.isEmpty()) {
      return false;
    }
    TableLayout tableLayout = getViewById(tableId);
    tableLayout.removeAllViews();
    for (FileMeta property : metadata) {
      addFilePropertyToTable(tableLayout, property);
    }
    return true;
  }

  /**
   * Each row pairs a fixed 120dp single-line label column with a value rendered from HTML, so
   * values may carry markup.
   */
  private void addFilePropertyToTable(TableLayout tableLayout, FileMeta property) {
    int leftColumnWidth = ResUtils.dpToPx(120);
    int leftPadding = ResUtils.dpToPx(16);
    int verticalPadding = ResUtils.dpToPx(6);

    TableRow row = new TableRow(getActivity());
    TextView label = new TextView(getActivity());
    label.setLayoutParams(new TableRow.LayoutParams(leftColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    label.setSingleLine(true);
    label.setText(property.name);
    label.setPadding(0, verticalPadding, 0, verticalPadding);

    TextView value = new TextView(getActivity());
    value.setPadding(leftPadding, verticalPadding, 0, verticalPadding);
    value.setText(Html.fromHtml(property.value));

    row.addView(label);
    row.addView(value);
    tableLayout.addView(row);
  }

  /**
   * Calls PackageManager.getPackageSizeInfo by reflection. The observer reports only through
   * EventBus posts, which the MAIN-mode subscribers then receive on the UI thread.
   */
  void loadPackageStats() {
    try {
      PackageManager pm = getActivity().getPackageManager();
      Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
      IPackageStatsObserver.Stub packageStatsObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
          // On failure, disk usage of the file's mount point is measured instead.
          if (succeeded) {
            EventBus.getDefault().post(pStats);
          } else {
            try {
              String mountPoint = MountPoint.findMountPoint(file.path).getMountPoint();
              // A root mount point is replaced with /system before StatFs is built.
              if (mountPoint.equals("/")) {
                mountPoint = "/system";
              }
              StatFs statFs = new StatFs(mountPoint);
              long fileSize = file.length();
              long freeSpace = Storage.getFreeSpace(statFs);
              long totalSpace = Storage.getTotalSpace(statFs);
              // Example: 32 GB total and 12 GB free give 20 GB used.
              long usedSpace = totalSpace - freeSpace;
              EventBus.getDefault().post(new DiskUsage(fileSize, freeSpace, totalSpace, usedSpace));
            } catch (Exception e) {
              EventBus.getDefault().post(new PackageStatsError());
            }
          }
        }
      };
      getPackageSizeInfo.invoke(pm, apkInfo.packageName, packageStatsObserver);
    } catch (Exception error) {
      EventBus.getDefault().post(new PackageStatsError());
      Jot.e(error);
    }
  }

  private void loadChartFromPackageStats() {
    if (packageStats == null) {
      return;
    }
    // Load data
    long app = packageStats.codeSize + packageStats.externalCodeSize;
    long obb = packageStats.externalObbSize;
    long cache = packageStats.cacheSize + packageStats.externalCacheSize;
    long app_data = packageStats.dataSize + packageStats.externalDataSize + packageStats.externalMediaSize;
    long total = app + obb + cache + app_data;

    // Create Pie Chart Models
    Radiant radiant = Radiant.getInstance(getActivity());
    int app_color = radiant.primaryColor();
    int app_data_color = radiant.accentColor();
    int cache_color = radiant.accentColorDark();
    // If primary and accent are the same color, the app color is inverted so the slices stay
    // apart.
    if (app_color == app_data_color) {
      app_color = Colors.invert(app_color);
    }
    PieModel app_model = new PieModel(app + obb, app_color);
    PieModel app_data_model = new PieModel(app_data, app_data_color);
    PieModel cache_model = new PieModel(cache, cache_color);

    // Both charts share the three legend views; here they hold App, Data and Cache.
    setLegendText(R.id.text_item, getString(R.string.app), app + obb, total, app_color);
    setLegendText(R.id.text_free, getString(R.string.data), app_data, total, app_data_color);
    setLegendText(R.id.text_used, getString(R.string.cache), cache, total, cache_color);

    final View layout = getViewById(R.id.app_actions_layout);
    Button button_clear_cache = getViewById(R.id.button_clear_cache);
    Button button_clear_data = getViewById(R.id.button_clear_data);
    button_clear_cache.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With root, cache directories are deleted directly; without it, the system app-details
        // screen opens so the user can clear them there.
        if (RootTools.isRootAvailable()) {
          ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
              try {
                // A context for the target package supplies that app's own cache paths. The
                // external ones can be null, hence the null checks below.
                Context ctx = getActivity().createPackageContext(apkInfo.packageName, 0);
                List<File> cacheDirs = new ArrayList<>();
                cacheDirs.add(ctx.getCacheDir());
                cacheDirs.add(ctx.getExternalCacheDir());
                File[] externalCacheDirs = ctx.getExternalCacheDirs();
                if (externalCacheDirs != null) {
                  Collections.addAll(cacheDirs, externalCacheDirs);
                }
                for (File cacheDir : cacheDirs) {
                  if (cacheDir != null) {
                    ShellCommand.rm(cacheDir);
                  }
                }
                // Stats are queried again on the main thread after deletion, so the chart and
                // buttons update.
                App.getHandler().post(new Runnable() {
                  @Override
                  public void run() {
                    loadPackageStats();
                  }
                });
              } catch (PackageManager.NameNotFoundException ignored) {
              }
            }
          });
        } else {
          safeStartActivity(AppDetailsFragment.this, Intents.newAppDetailsIntent(apkInfo.packageName));
        }
      }
    });
    button_clear_data.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (RootTools.isRootAvailable()) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              // Runs "pm clear" for the package through su, which wipes its data and cache.
              Shell.SU.run("pm clear " + apkInfo.packageName);
              App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                  loadPackageStats();
                }
              });
            }
          }).start();
        } else {
          safeStartActivity(AppDetailsFragment.this, Intents.newAppDetailsIntent(apkInfo.packageName));
        }
      }
    });

    layout.setVisibility(View.VISIBLE);
    // Each button is enabled only when its category has something to clear.
    button_clear_cache.setEnabled(cache > 0);
    button_clear_data.setEnabled(app_data > 0);

    CircularProgressBar progressBar = getViewById(R.id.progress);
    PieChart chart = getViewById(R.id.piechart);
    // The chart is cleared first, so reloads after clearing cache or data do not stack slices.
    chart.clearChart();
    chart.addPieSlice(app_model);
    chart.addPieSlice(app_data_model);
    chart.addPieSlice(cache_model);
    chart.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  private void loadChartFromDiskUsage() {
    if (diskUsage == null) {
      return;
    }
    // Create Pie Chart Models
    Radiant radiant = Radiant.getInstance(getActivity());
    int app_color = radiant.primaryColor();
    int free_color = radiant.accentColor();
    int used_color = radiant.accentColorDark();
    if (app_color == free_color) {
      app_color = Colors.invert(app_color);
    }
    PieModel app_model = new PieModel(diskUsage.fileSize, app_color);
    PieModel free_model = new PieModel(diskUsage.freeSpace, free_color);
    // "Other" is space used by everything except this file. Example: 20 GB used and a 1 GB file
    // give a 19 GB slice.
    PieModel used_model = new PieModel(diskUsage.usedSpace - diskUsage.fileSize, used_color);

    setLegendText(R.id.text_item, getString(R.string.app), diskUsage.fileSize, diskUsage.totalSpace, app_color);
    setLegendText(R.id.text_free, getString(R.string.free), diskUsage.freeSpace, diskUsage.totalSpace, free_color);
    setLegendText(R.id.text_used, getString(R.string.other), diskUsage.usedSpace - diskUsage.fileSize, diskUsage.totalSpace, used_color);

    CircularProgressBar progressBar = getViewById(R.id.progress);
    PieChart chart = getViewById(R.id.piechart);
    chart.clearChart();
    chart.addPieSlice(app_model);
    chart.addPieSlice(free_model);
    chart.addPieSlice(used_model);
    chart.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * The legend icon is a 32dp circle in the slice color showing the percentage; the text is the
   * bold label followed by the formatted size.
   */
  private void setLegendText(int viewId, String legendText, long useSpace, long totalSpace, int color) {
    TextDrawable textDrawable = new TextDrawable(getActivity(), formatPercent(useSpace, totalSpace))
        .setBackgroundColor(Color.TRANSPARENT);
    ShapeDrawable icon = new CircleDrawable(textDrawable, color, Color.WHITE);
    icon.setBounds(0, 0, ResUtils.dpToPx(32), ResUtils.dpToPx(32));
    TextView textView = getViewById(viewId);
    // Labels shorter than six characters are padded with letters drawn in the light background
    // color, so they blend in. Example: "APP" has length 3, so the loop adds three letters.
    int spaces = legendText.length();
    String padding = "";
    while (spaces <= 5) {
      padding += "A";
      spaces++;
    }
    // Masking to the low 24 bits drops alpha and yields a "#RRGGBB" string for the font tag.
    String backgroundColor = String.format("#%06X", (0xFFFFFF & Radiant.getInstance(getActivity()).backgroundColorLight()));
    textView.setText(Html.fromHtml("<strong>" + legendText.toUpperCase() + "<font color='" + backgroundColor + "'>" + padding
        + "</font></strong>" + Formatter.formatFileSize(getActivity(), useSpace)));
    textView.setCompoundDrawables(icon, null, null, null);
    textView.setVisibility(View.VISIBLE);
  }

  /**
   * Returns "0%" for a zero divisor, "< 1%" below one percent, and otherwise a truncated whole
   * percent. Examples: 1,234 of 10,000 is 0.1234, giving "12%"; 50 of 10,000 gives "< 1%".
   */
  private String formatPercent(long dividend, long divisor) {
    if (divisor == 0) {
      return "0%";
    }
    float fPercent = dividend * 1.0f / divisor;
    String percent;
    if (fPercent < 0.01f) {
      percent = "< 1%";
    } else {
      int nPercent = (int) (fPercent * 100f);
      // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
      percent = String.format(Locale.ENGLISH, "%d%%", nPercent);
    }
    return percent;
  }

  /**
   * The file is passed as a Parcelable argument, so it survives recreation along with the
   * fragment.
   */
  public static AppDetailsFragment newInstance(LocalFile file) {
    AppDetailsFragment f = new AppDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    f.setArguments(args);
    return f;
  }

  /**
   * Carries no data; only its type matters to the subscriber that hides the chart.
   */
  private static final class PackageStatsError {
    PackageStatsError() {
    }
  }

  /**
   * Parcelable so the fallback storage figures can be kept in the saved-state bundle.
   */
  private static final class DiskUsage implements Parcelable {
    public static final Creator<DiskUsage> CREATOR = new Creator<DiskUsage>() {
      @Override
      public DiskUsage createFromParcel(Parcel in) {
        return new DiskUsage(in);
      }

      @Override
      public DiskUsage[] newArray(int size) {
        return new DiskUsage[size];
      }
    };

    final long fileSize;
    final long freeSpace;
    final long totalSpace;
    final long usedSpace;

    public DiskUsage(long fileSize, long freeSpace, long totalSpace, long usedSpace) {
      this.fileSize = fileSize;
      this.freeSpace = freeSpace;
      this.totalSpace = totalSpace;
      this.usedSpace = usedSpace;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order must match the read order in the Parcel constructor below.
      dest.writeLong(fileSize);
      dest.writeLong(freeSpace);
      dest.writeLong(totalSpace);
      dest.writeLong(usedSpace);
    }

    protected DiskUsage(Parcel in) {
      fileSize = in.readLong();
      freeSpace = in.readLong();
      totalSpace = in.readLong();
      usedSpace = in.readLong();
    }
  }
}
