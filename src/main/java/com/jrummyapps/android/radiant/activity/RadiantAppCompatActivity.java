/*
 * Themes an AppCompat activity from Radiant. onCreate sets the theme and colors the system bars.
 * onPostCreate colors the action bar once the layout exists. onResume compares the theme timestamp
 * saved at creation with the current one and recreates the activity when they differ. Subclasses
 * can pick another theme through getThemeResId.
 */
package com.jrummyapps.android.radiant.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.android.radiant.Radiant;

/**
 * An {@link AppCompatActivity} whose theme comes from {@link #getThemeResId()} and whose action bar
 * and system bars take the colors of the {@link Radiant} theme. An activity left in the background
 * while the theme changed is recreated when it resumes.
 */
public class RadiantAppCompatActivity extends AppCompatActivity implements BaseRadiantActivity {

  /**
   * The theme's timestamp when this activity was created.
   */
  private long themeTimestamp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is read once so the bar colors below come from the same instance.
    Radiant radiant = getRadiant();
    // The theme must be set before super.onCreate so AppCompat sees the right window features.
    setTheme(getThemeResId());
    super.onCreate(savedInstanceState);
    // Saved after super.onCreate so onResume has a baseline to compare against.
    themeTimestamp = radiant.getTimestamp();
    if (radiant.shouldColorStatusBar()) {
      // The status bar takes the dark primary color, and the navigation bar has its own color.
      getWindow().setStatusBarColor(radiant.primaryColorDark());
    }
    if (radiant.shouldColorNavigationBar()) {
      getWindow().setNavigationBarColor(radiant.navigationBarColor());
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Set after the content view, when a toolbar given as the action bar is in place.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setBackgroundDrawable(new ColorDrawable(getRadiant().primaryColor()));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A different timestamp means the theme changed while this activity was not in front.
    if (themeTimestamp != getRadiant().getTimestamp()) {
      // Updated first, so a second onResume on this instance before recreation does not repeat the
      // work.
      themeTimestamp = getRadiant().getTimestamp();
      if (this instanceof RadiantThemeChangeListener) {
        ((RadiantThemeChangeListener) this).onThemeChanged();
      }
      // The new instance sets its theme and colors again in onCreate.
      recreate();
    }
  }

  @Override
  public Radiant getRadiant() {
    // Every call returns the app's shared theme.
    return Radiant.getInstance();
  }

  /**
   * The theme applied in onCreate. Subclasses pick one of the Radiant themes.
   */
  @StyleRes
  public int getThemeResId() {
    return getRadiant().getActionBarTheme();
  }
}
