/*
 * Sets the colors of an activity's action bar, status bar and navigation bar. It also reads, once
 * at construction, whether the device draws an on-screen navigation bar. The color setters act on
 * the activity afresh on every call and keep nothing. The navigation bar answer is held in a
 * SystemBarConfig built in the constructor and handed out by getSysBarConfig.
 */
package com.jrummyapps.android.radiant.tinting;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Colors the action bar, status bar and navigation bar of an activity.
 */
public class SystemBarTint {

  private final Activity activity;
  /**
   * Built once in the constructor, so its answer reflects the activity's resources at the time
   * this tint was made.
   */
  private final SystemBarConfig config;

  public SystemBarTint(Activity activity) {
    this.activity = activity;
    this.config = new SystemBarConfig(activity);
  }

  public SystemBarConfig getSysBarConfig() {
    return config;
  }

  /**
   * Colors the support action bar, or the framework one when the activity has no support bar.
   */
  public void setActionBarColor(@ColorInt int color) {
    // A support action bar takes precedence, and the return after coloring it keeps the framework
    // bar from also being set. An AppCompatActivity whose support bar is null falls through to the
    // framework bar.
    if (activity instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        return;
      }
    }
    android.app.ActionBar actionBar = activity.getActionBar();
    if (actionBar != null) {
      actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }
  }

  public void setStatusBarColor(@ColorInt int color) {
    // Each call replaces the window's current status bar color; this class keeps no record of it.
    activity.getWindow().setStatusBarColor(color);
  }

  public void setNavigationBarColor(@ColorInt int color) {
    activity.getWindow().setNavigationBarColor(color);
  }

  /**
   * What system bars the device shows.
   */
  public static class SystemBarConfig {

    private final boolean hasNavigationBar;

    SystemBarConfig(Activity activity) {
      // The framework's own setting tells whether a navigation bar is drawn; without it a device
      // with a hardware menu key is taken to have hardware navigation keys.
      Resources res = activity.getResources();
      // getIdentifier returns 0 when the framework declares no such resource, which selects the
      // fallback below.
      int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
      if (id != 0) {
        hasNavigationBar = res.getBoolean(id);
      } else {
        // A device without a permanent menu key is taken to show an on-screen navigation bar.
        hasNavigationBar = !ViewConfiguration.get(activity).hasPermanentMenuKey();
      }
    }

    public boolean hasNavigtionBar() {
      return hasNavigationBar;
    }
  }
}
