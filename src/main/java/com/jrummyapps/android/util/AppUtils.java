package com.jrummyapps.android.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.exceptions.InvalidApkException;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.Hashtable;

public class AppUtils {

  private AppUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Gets the PackageInfo for an archive
   *
   * @param archive The archive to retrieve the info from
   * @param flags   The package info flags
   * @return The {@link PackageInfo} for the archive
   * @throws InvalidApkException if the package info could not be obtained
   */
  public static PackageInfo getPackageArchiveInfo(File archive, int flags) throws InvalidApkException {
    // A null result means the file could not be parsed as a package.
    PackageInfo packageInfo = App.getContext().getPackageManager().getPackageArchiveInfo(archive.getAbsolutePath(), flags);
    if (packageInfo == null) {
      throw new InvalidApkException("Error obtaining package info for " + archive);
    }
    // Points both source paths at the archive so that labels and icons can be loaded from the
    // uninstalled file.
    packageInfo.applicationInfo.publicSourceDir = packageInfo.applicationInfo.sourceDir = archive.getAbsolutePath();
    return packageInfo;
  }

  /**
   * @param applicationInfo is the {@link ApplicationInfo} that will be used to determine whether this application is enabled?
   * @return a boolean indicating whether the application is enabled to the system
   */
  public static boolean isEnabled(ApplicationInfo applicationInfo) {
    ComponentName cn = new ComponentName(applicationInfo.packageName, applicationInfo.packageName);
    PackageManager pm = App.getContext().getPackageManager();
    // An explicit enabled or disabled setting wins. The default state, or any other state, falls
    // back to the flag in the ApplicationInfo.
    switch (pm.getComponentEnabledSetting(cn)) {
      case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
        return applicationInfo.enabled;
      case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
        return false;
      case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
        return true;
      default:
        return applicationInfo.enabled;
    }
  }

  /**
   * Launches the app indicated by <code>packageName</code>
   *
   * @param context     The context used to launch
   * @param packageName The package name of the application to launch
   * @return Whether the application was launched
   */
  public static boolean launchApplication(Context context, String packageName) {
    try {
      final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      // Null when the package has no launchable activity; that case returns false, like an
      // ActivityNotFoundException does.
      if (launchIntent != null) {
        startActivity(context, launchIntent);
        return true;
      }
    } catch (ActivityNotFoundException error) {
      // not launchable
    }
    return false;
  }

  /**
   * Set a component enabled or disabled
   *
   * @param component the component class to enable/disable
   * @param enable    enable the component
   */
  public static void setComponentEnabled(Class component, boolean enable) {
    PackageManager pm = App.getContext().getPackageManager();
    ComponentName cn = new ComponentName(App.getContext(), component);
    // DONT_KILL_APP keeps the app's process alive while the setting changes.
    pm.setComponentEnabledSetting(cn, enable
        ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
  }

  /**
   * Gets the {@link PackageInfo} for a specified archive
   *
   * @param pathToArchive The path to the archive file
   * @param flags         The package info flags
   * @return {@link PackageInfo} being retrieved
   */
  public static PackageInfo getPackageArchiveInfo(String pathToArchive, int flags) throws InvalidApkException {
    PackageInfo packageInfo = App.getContext().getPackageManager().getPackageArchiveInfo(pathToArchive, flags);
    if (packageInfo == null) {
      throw new InvalidApkException("Error obtaining package info for " + pathToArchive);
    }
    packageInfo.applicationInfo.publicSourceDir = packageInfo.applicationInfo.sourceDir = pathToArchive;
    return packageInfo;
  }

  /**
   * @param applicationInfo is the {@link ApplicationInfo} that will be used to check in the application is installed on the external storage
   * @return <code>true</code> if the application is installed on the external storage
   */
  public static boolean isInstalledOnExternalStorage(ApplicationInfo applicationInfo) {
    return (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
  }

  /**
   * @param packageName is the name of the package that will be checked in if it's installed
   * @return <code>true</code> if the package is installed
   */
  public static boolean isPackageInstalled(String packageName) {
    try {
      // Flags 0 only checks that the package exists. An unknown name ends up as false.
      return App.getContext().getPackageManager().getPackageInfo(packageName, 0) != null;
    } catch (PackageManager.NameNotFoundException error) {
      // do nothing..
    }
    return false;
  }

  /**
   * @param applicationInfo is the {@link ApplicationInfo} that will be used to check if the application is private?
   * @return <code>true</code> if the application is private
   */
  public static boolean isPrivateApp(ApplicationInfo applicationInfo) {
    return !new File(applicationInfo.sourceDir).canRead();
  }

  /**
   * @param applicationInfo is the {@link ApplicationInfo} that will be used to check in if the application is a system app
   * @return <code>true</code> if the application is a system app
   */
  public static boolean isSystemApp(ApplicationInfo applicationInfo) {
    return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
  }

  /**
   * Logs the call and starts the activity; a null intent is ignored.
   */
  public static void startActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  /**
   * Looks up names in three steps: the in-memory table, then the "app_name_cache" preferences,
   * then PackageManager. A label found by PackageManager is stored in both caches. After that it
   * is returned without checking the package again.
   */
  public static class AppNames {

    /**
     * Hashtable is synchronized, so lookups from several threads do not corrupt it.
     */
    private final Hashtable<String, String> cache;
    private final SharedPreferences preferences;
    private final PackageManager pm;

    AppNames() {
      cache = new Hashtable<>();
      preferences = App.getContext().getSharedPreferences("app_name_cache", Context.MODE_PRIVATE);
      pm = App.getContext().getPackageManager();
    }

    /**
     * Gets the app name
     *
     * @param packageName The package name of the app to retrieve the name from
     * @return the app name, or null if the package is not found
     */
    public String getAppName(@NonNull String packageName) {
      if (cache.containsKey(packageName)) {
        return cache.get(packageName);
      }

      // Copies a stored name into memory so later calls skip reading the preferences.
      String cachedApp = preferences.getString(packageName, null);
      if (cachedApp != null) {
        cache.put(packageName, cachedApp);
        return cachedApp;
      }

      try {
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
        String appName = applicationInfo.loadLabel(pm).toString();
        cache.put(packageName, appName);
        preferences.edit().putString(packageName, appName).apply();
        return appName;
      } catch (PackageManager.NameNotFoundException e) {
        // Unknown packages return null and nothing is cached, so a later call checks again.
        return null;
      }
    }

    /**
     * Load the app name from the cache or load the label and cache it
     *
     * @param applicationInfo The {@link ApplicationInfo} object
     * @return the app name
     */
    public String getAppName(@NonNull ApplicationInfo applicationInfo) {
      if (cache.containsKey(applicationInfo.packageName)) {
        return cache.get(applicationInfo.packageName);
      }

      String cachedApp = preferences.getString(applicationInfo.packageName, null);
      if (cachedApp != null) {
        cache.put(applicationInfo.packageName, cachedApp);
        return cachedApp;
      }

      String appName = applicationInfo.loadLabel(pm).toString();
      cache.put(applicationInfo.packageName, appName);
      preferences.edit().putString(applicationInfo.packageName, appName).apply();

      return appName;
    }

    /**
     * Load the app name from the cache or load the label and cache it
     *
     * @param resolveInfo The {@link ResolveInfo} object
     * @return the app name
     */
    public String getAppName(@NonNull ResolveInfo resolveInfo) {
      return getAppName(resolveInfo.activityInfo);
    }

    /**
     * Load the app name from the cache or load the label and cache it
     *
     * @param activityInfo The {@link ActivityInfo} object
     * @return the app name
     */
    public String getAppName(@NonNull ActivityInfo activityInfo) {
      // Keyed by package plus activity name, so activity labels do not overwrite the app label
      // stored under the bare package name.
      String key = activityInfo.packageName + ":" + activityInfo.name;
      if (cache.containsKey(key)) {
        return cache.get(key);
      }

      String cachedApp = preferences.getString(key, null);
      if (cachedApp != null) {
        cache.put(key, cachedApp);
        return cachedApp;
      }

      String appName = activityInfo.loadLabel(pm).toString();
      cache.put(key, appName);
      preferences.edit().putString(key, appName).apply();

      return appName;
    }

    public static AppNames getInstance() {
      return AppNamesHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance() call, and the JVM runs its initializer
     * exactly once even with concurrent callers.
     */
    private static final class AppNamesHolder {

      static final AppNames instance = new AppNames();
    }
  }
}
