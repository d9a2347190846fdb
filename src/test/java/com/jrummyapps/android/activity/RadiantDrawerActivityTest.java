/*
 * Runs RadiantDrawerActivity under Robolectric: the toolbar must act as the support action bar
 * with the theme's primary colour, and toggle must open and then close the start drawer, with the
 * navigation description following. settle is shared with RadiantTabActivityTest.
 */
package com.jrummyapps.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.TestRadiant;
import com.jrummyapps.android.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadiantDrawerActivityTest {

  @Test
  public void toolbarIsTheActionBarInThePrimaryColorAndToggleOpensAndClosesTheDrawer() {
    // Done before building, so the activity is created with this instance's colours in place.
    Radiant radiant = TestRadiant.init();
    RadiantDrawerActivity activity = Robolectric.buildActivity(RadiantDrawerActivity.class).setup().get();

    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    activity.getSupportActionBar().setTitle("Title");
    assertEquals("Title", toolbar.getTitle());
    assertEquals(radiant.primaryColor(), ((ColorDrawable) toolbar.getBackground()).getColor());

    activity.toggle();
    // The drawer slides over time, so its state is read only after settling.
    settle(activity.getDrawerLayout());
    assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
    // The indicator's description names the action it takes next.
    assertEquals(activity.getString(R.string.close), toolbar.getNavigationContentDescription());

    activity.toggle();
    settle(activity.getDrawerLayout());
    assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
    assertEquals(activity.getString(R.string.open), toolbar.getNavigationContentDescription());
  }

  /**
   * Lets a view's slide or smooth scroll run to its end: frames are not drawn here, so the scroll is
   * stepped.
   */
  static void settle(View view) {
    // 50 steps of 20 ms run the looper a full second, calling computeScroll after each so a
    // Scroller-driven move advances.
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      view.computeScroll();
    }
  }
}
