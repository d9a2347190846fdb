/*
 * Hosts content in a drawer layout whose toolbar becomes the support action bar, tinted from the
 * Radiant theme colors, with an ActionBarDrawerToggle linking the toolbar's home button to the
 * start-side drawer. onCreate has to run first: it sets the layout, finds the drawer and toolbar
 * and builds the toggle, which the back, configuration and post-create callbacks then use. A
 * subclass may swap the layout through getLayoutResId, but it needs views with ids drawer_layout
 * and toolbar.
 */
package com.jrummyapps.android.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.template.R;

public class RadiantDrawerActivity extends RadiantAppCompatActivity {

  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;

  @Override
  public void onBackPressed() {
    // Back first closes an open start drawer; only when the drawer is already closed does the
    // default back handling run.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Resyncs the toggle's indicator with the drawer's current state after the configuration
    // change.
    drawerToggle.syncState();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(getLayoutResId());

    drawerLayout = findViewById(R.id.drawer_layout);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(getRadiant().primaryColor());

    // White title and subtitle text on a dark action bar, black text otherwise.
    int textColor = getRadiant().isDarkActionBar() ? Color.WHITE : Color.BLACK;
    toolbar.setTitleTextColor(textColor);
    toolbar.setSubtitleTextColor(textColor);

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
        R.string.open, R.string.close) {
      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Invalidating the options menu on close and on open lets the menu be prepared again for
        // the new drawer state.
        supportInvalidateOptionsMenu();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        supportInvalidateOptionsMenu();
      }
    };

    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerToggle.syncState();

    drawerLayout.addDrawerListener(drawerToggle);
    drawerLayout.setStatusBarBackgroundColor(getRadiant().primaryColorDark());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's home button opens or closes the drawer, and returning true consumes the click.
    if (item.getItemId() == android.R.id.home) {
      toggle();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing here matches the indicator to the drawer state once any saved instance state has
    // been restored.
    drawerToggle.syncState();
  }

  @Override
  public int getThemeResId() {
    // A no-action-bar theme is used because the layout's toolbar is installed as the action bar.
    return getRadiant().getNoActionBarTheme();
  }

  public void toggle() {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      drawerLayout.openDrawer(GravityCompat.START);
    }
  }

  public DrawerLayout getDrawerLayout() {
    return drawerLayout;
  }

  @LayoutRes
  protected int getLayoutResId() {
    return R.layout.activity_radiant_drawer;
  }
}
