/*
 * Builds a two-page RadiantTabActivity subclass whose pages are empty views, then checks the
 * pager's page count, that the tabs take their titles as content descriptions, and that clicking
 * the second tab moves the pager and sets the status bar to the darker form of that page's primary
 * colour.
 */
package com.jrummyapps.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jrummyapps.android.radiant.TestRadiant;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.util.Colors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadiantTabActivityTest {

  /**
   * Page 0 and page 1 primary colours, indexed by position both in getPrimaryColor and in the
   * assertion.
   */
  private static final int[] PRIMARY = {0xFF3F51B5, 0xFF009688};

  public static class PageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return new View(getActivity());
    }
  }

  public static class TwoPageActivity extends RadiantTabActivity {

    @Override
    protected Fragment getFragment(int position) {
      return new PageFragment();
    }

    @Override
    protected int getAccentColor(int position) {
      return 0xFFFF4081;
    }

    @Override
    protected int getPrimaryColor(int position) {
      return PRIMARY[position];
    }

    @Override
    protected int[] getTitles() {
      // The template's open and close strings serve as titles, hence the expected "Open" and
      // "Close".
      return new int[]{R.string.open, R.string.close};
    }

    @Override
    protected int[] getIcons() {
      return new int[]{R.drawable.ic_add_white_24dp, R.drawable.ic_delete_white_24dp};
    }
  }

  @Test
  public void showsTitledPagesAndSwitchingPagesRecolorsTheBars() {
    TestRadiant.init();
    TwoPageActivity activity = Robolectric.buildActivity(TwoPageActivity.class).setup().get();

    assertEquals(2, activity.getViewPager().getAdapter().getCount());
    assertEquals("Open", activity.getTabs()[0].getContentDescription().toString());
    assertEquals("Close", activity.getTabs()[1].getContentDescription().toString());

    activity.getTabs()[1].performClick();
    // The page switch may animate, so the pager is settled before its item is read.
    RadiantDrawerActivityTest.settle(activity.getViewPager());
    assertEquals(1, activity.getViewPager().getCurrentItem());
    assertEquals(Colors.darker(PRIMARY[1], 0.85f), activity.getWindow().getStatusBarColor());
  }
}
