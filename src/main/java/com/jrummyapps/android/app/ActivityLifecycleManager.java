package com.jrummyapps.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Registers {@link Callbacks} for the activities of an application.
 */
public class ActivityLifecycleManager {

  private final Application application;

  public ActivityLifecycleManager(@NonNull Application application) {
    this.application = application;
  }

  public void registerCallbacks(@NonNull Callbacks callbacks) {
    application.registerActivityLifecycleCallbacks(callbacks);
  }

  /**
   * Lifecycle callbacks that do nothing unless overridden.
   */
  public static class Callbacks implements Application.ActivityLifecycleCallbacks {

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    @Override public void onActivityResumed(Activity activity) {
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
    }
  }
}
