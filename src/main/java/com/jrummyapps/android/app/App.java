package com.jrummyapps.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.jrummyapps.android.prefs.Prefs;

@SuppressWarnings({"unused", "WeakerAccess", "SameReturnValue"})
public class App extends MultiDexApplication {

  @SuppressLint("StaticFieldLeak")
  private static Application app;


  /**
   * Initialize anything that depends on the app
   *
   *  @param app the {@link Application}
   */
  public static void init(@NonNull Application app) {
    // Only the first call has any effect, so the monitor is registered once and a repeat call
    // never reaches the exception in register().
    if (App.app == null) {
      App.app = app;
      ActivityMonitor.register(app);
    }
  }


  @Override
  public void onCreate() {
    super.onCreate();

    init(this);
  }


  /**
   * Gets the current activity
   */
  public static Activity getActivity() {
    // Throws NullPointerException if init() has not run yet, because the monitor is then null.
    return ActivityMonitor.getInstance().getCurrentActivity();
  }


  /**
   * Get the application
   */
  @SuppressWarnings("unchecked")
  public static <T extends Application> T getApp() {
    // Unchecked cast: asking for the wrong subclass fails with ClassCastException in the caller.
    return (T) app;
  }


  /**
   * The application label
   */
  @NonNull
  public static String getAppLabel() {
    // Holder values are computed on first access and never change afterwards.
    return Holders.AppLabelHolder.label;
  }


  /**
   * Gets the application {@link android.content.Context}
   */
  public static Application getContext() {
    return Holders.ApplicationHolder.application;
  }


  /**
   * Gets the {@link Handler} for the UI thread
   */
  public static Handler getHandler() {
    return Holders.HandlerHolder.handler;
  }


  /**
   * The {@link PackageInfo} for the application
   */
  @NonNull
  public static PackageInfo getPackageInfo() {
    return Holders.PackageInfoHolder.packageInfo;
  }


  /**
   * Whether the app is initialized
   *
   * @return returns true if {@link #getApp()} is not null
   */
  public static boolean initialized() {
    return app != null;
  }


  /**
   * Whether the app is a debug build
   *
   * @see android.content.pm.ApplicationInfo#FLAG_DEBUGGABLE
   */
  public static boolean isDebuggable() {
    return Holders.DebuggableHolder.debuggable;
  }


  /**
   * Gets the preferences object
   */
  public static Prefs prefs() {
    return Prefs.getInstance();
  }


  /**
   * Sets the application
   */
  public static void setApp(@NonNull Application app) {
    // Does not register the monitor, and has no effect on a context that ApplicationHolder has
    // already cached.
    App.app = app;
  }
}
