package com.jrummyapps.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

@SuppressWarnings({"WeakerAccess"})
public class ActivityMonitor {

  private static volatile ActivityMonitor instance;

  private final ActivityLifecycleManager activityLifecycleManager;
  // Held weakly so the monitor does not keep an activity alive after the system is done with it.
  private WeakReference<Activity> activity;

  private ActivityMonitor(@NonNull Application application) {
    activityLifecycleManager = new ActivityLifecycleManager(application);
    // Created, started and resumed each overwrite the current activity, so the last of these
    // events wins. Nothing clears it on pause or destroy, so a finished activity can be returned
    // until it is collected.
    activityLifecycleManager.registerCallbacks(new ActivityLifecycleManager.Callbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrentActivity(activity);
      }

      @Override
      public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
      }

      @Override
      public void onActivityStarted(Activity activity) {
        setCurrentActivity(activity);
      }
    });
  }


  /**
   * Must be called once to register this as the singleton instance
   *
   * @param application the application context
   */
  public static void register(@NonNull Application application) {
    // The first check runs outside the lock, so a repeat call throws. Two racing first calls can
    // both pass it; the locked check then makes the later one a no-op.
    if (instance != null) {
      throw new IllegalStateException("The ActivityMonitor has already been registered");
    }

    synchronized (ActivityMonitor.class) {
      if (instance == null) {
        instance = new ActivityMonitor(application);
      }
    }
  }


  /**
   * Get the singleton instance
   */
  public static ActivityMonitor getInstance() {
    return instance;
  }


  /**
   * Sets the current activity
   *
   * @param activity The current activity
   */
  protected void setCurrentActivity(@NonNull Activity activity) {
    this.activity = new WeakReference<>(activity);
  }


  /**
   * Gets the activity lifecycle manager
   */
  public ActivityLifecycleManager getActivityLifecycleManager() {
    return activityLifecycleManager;
  }


  /**
   * Gets the current activity
   *
   * @return The current activity... may be {@code null}
   */
  @Nullable
  public Activity getCurrentActivity() {
    // Read the field once so the null check and get() use the same reference.
    WeakReference<Activity> activity = this.activity;
    return activity != null ? activity.get() : null;
  }


}
