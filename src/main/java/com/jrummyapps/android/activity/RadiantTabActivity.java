package com.jrummyapps.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.widget.EdgeEffectCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.radiant.tinting.EdgeEffectTint;
import com.jrummyapps.android.radiant.tinting.SystemBarTint;
import com.jrummyapps.android.radiant.utils.Reflection;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.widget.tbv.TabBarView;
import com.jrummyapps.android.widget.tbv.TabView;

/**
 * An activity that shows one {@link Fragment} per page in a {@link ViewPager} with a {@link TabBarView}
 * in the {@link ActionBar}. The action bar, system bars and {@link EdgeEffect} are tinted to match the page.
 */
public abstract class RadiantTabActivity extends RadiantAppCompatActivity implements ViewPager.OnPageChangeListener {

  private TabBarView tabBarView;
  private ViewPager viewPager;
  private SystemBarTint systemBarTint;

  /**
   * Returns a {@link Fragment} instance at the desired position.
   *
   * @param position the fragment position
   * @return the fragment
   */
  protected abstract Fragment getFragment(int position);

  /**
   * The accent colors of the pages. The color of the tab when the page is currently selected.
   * The color of the {@link TabBarView} tab strip is updated as the {@link TabBarView}
   * scrolls between fragments.
   *
   * @param position the page position
   * @return the accent color
   */
  protected abstract int getAccentColor(int position);

  /**
   * The primary colors of the pages. The color of the {@link ActionBar}
   * and {@link SystemBarTint} when the page is selected.
   *
   * @param position the page position
   * @return the primary color
   */
  protected abstract int getPrimaryColor(int position);

  /**
   * The tab text string resource ids
   *
   * @return the resource ids to the strings.
   */
  protected abstract int[] getTitles();

  /**
   * The tab icon resource ids
   *
   * @return the icon resource ids.
   */
  protected abstract int[] getIcons();

  /**
   * Applies the primary color to the right and the left {@link EdgeEffect} (overscroll glow).
   * We use {@link Reflection} here to access the inner workings of the {@link ViewPager}. If
   * this fails, the glow will remain its default value.
   */
  protected void applyEdgeTints() {
    // Below M, the tint is skipped when the theme's primary color already equals page 0's. From M
    // on, the left edge is always tinted through reflection.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
        getRadiant().primaryColor() == getPrimaryColor(0)) {
      // The glow already has the first page's color
    } else {
      try {
        // Any failure here, such as a missing field or an unexpected type, is caught, and the glow
        // keeps its default.
        EdgeEffectCompat leftEdge = (EdgeEffectCompat) Reflection.getFieldValue(viewPager, "mLeftEdge");
        EdgeEffect leftEffect = (EdgeEffect) Reflection.getFieldValue(leftEdge, "mEdgeEffect");
        EdgeEffectTint.setEdgeEffectColor(leftEffect, getPrimaryColor(0));
      } catch (Exception e) {
        // Tough luck
      }
    }

    // Uses the last index, getTabCount() - 1. This needs at least one title, or the index becomes
    // -1.
    if (getRadiant().primaryColor() == getPrimaryColor(getTabCount() - 1)) {
      // The glow already has the last page's color
    } else {
      try {
        EdgeEffectCompat rightEdge = (EdgeEffectCompat) Reflection.getFieldValue(viewPager, "mRightEdge");
        EdgeEffect rightEffect = (EdgeEffect) Reflection.getFieldValue(rightEdge, "mEdgeEffect");
        EdgeEffectTint.setEdgeEffectColor(rightEffect, getPrimaryColor(getTabCount() - 1));
      } catch (Exception e) {
        // Tough luck
      }
    }
  }

  /**
   * Returns the resource id of the layout for this activity. The layout must have a {@link ViewPager}
   * with an id of {@link R.id#pager pager}.
   *
   * @return the layout resource id
   */
  @LayoutRes
  protected int getLayoutResId() {
    return R.layout.viewpager;
  }

  /**
   * The action bar theme from {@link #getRadiant()}.
   */
  @Override
  public int getThemeResId() {
    return getRadiant().getActionBarTheme();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize layout
    setContentView(getLayoutResId());

    // Setup the system bar tint
    systemBarTint = new SystemBarTint(this);

    // Setup the viewpager
    viewPager = findViewById(R.id.pager);
    // The framework FragmentManager matches the android.app.Fragment pages that getFragment
    // returns.
    FragmentPagerAdapter adapter = new SectionsPagerAdapter(getFragmentManager());

    // Setup the tab bar
    View tabBarHolder = getLayoutInflater().inflate(R.layout.tabbarview, null);
    tabBarView = tabBarHolder.findViewById(R.id.tab_bar);
    ActionBar actionBar = getSupportActionBar();
    // Passing only DISPLAY_SHOW_CUSTOM clears the other display options, so the tab bar replaces
    // the title. getSupportActionBar is non-null only with the action-bar theme from
    // getThemeResId.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(tabBarHolder);

    // Setup the viewpager
    viewPager.setPageMargin(ResUtils.dpToPx(3f));
    viewPager.setAdapter(adapter);
    // A limit equal to the tab count keeps every page's fragment alive while swiping.
    viewPager.setOffscreenPageLimit(getTabCount());

    // If the device is running earlier than Lollipop, tint the glow
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // Below Lollipop both glows start in the theme's primary color. This is why applyEdgeTints
      // can skip edges that already match.
      EdgeEffectTint.setEdgeGlowColor(viewPager, getRadiant().primaryColor());
    }

    tabBarView.setStripHeight(ResUtils.dpToPx(4f));
    // Page 0's accent is only the starting value. Scrolling recolors the strip afterwards.
    tabBarView.setStripColor(getAccentColor(0));
    tabBarView.setOnPageChangeListener(this);
    tabBarView.setViewPager(viewPager);

    // Match the tab colors to the current page
    setTabColor(viewPager.getCurrentItem());

    // Apply the glow values
    applyEdgeTints();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Called continuously while dragging, so the colors blend smoothly between pages.
    setActionBarColors(position, positionOffset);
  }

  @Override
  public void onPageSelected(int position) {
    setTabColor(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Change the colors to match the page scroll position.
   *
   * @param position the current page position
   * @param positionOffset the page offset
   */
  protected void setActionBarColors(int position, float positionOffset) {
    // Blends toward the page on the right. At the last page, or with offset 0, it blends a page
    // with itself, so no index past the end is read. With 3 tabs at position 2, nextPage stays 2.
    int nextPage = position >= getTabCount() - 1 || positionOffset == 0 ? position : position + 1;
    int pagePrimaryColor = getPrimaryColor(position);
    int nextPrimaryColor = getPrimaryColor(nextPage);
    int pageAccentColor = getAccentColor(position);
    int nextAccentColor = getAccentColor(nextPage);

    int mixedPrimaryColor = Colors.calculateOffsetColor(positionOffset, pagePrimaryColor, nextPrimaryColor);
    int mixedAccentColor = Colors.calculateOffsetColor(positionOffset, pageAccentColor, nextAccentColor);
    // The status bar color is derived from the blended primary, not from a per-page dark color.
    int mixedPrimaryColorDark = Colors.darker(mixedPrimaryColor, 0.85f);

    tabBarView.setStripColor(mixedAccentColor);
    systemBarTint.setActionBarColor(mixedPrimaryColor);
    systemBarTint.setStatusBarColor(mixedPrimaryColorDark);

    // Tint the navigation bar if applicable
    Radiant radiant = getRadiant();
    if (radiant.shouldColorNavigationBar()) {
      // Checks the theme's primary color, not the page's. On page 0 with a light theme color, the
      // navigation bar is black instead of tinted.
      if (position == 0 && !Radiant.isDarkColor(radiant.primaryColor(), 0.75) ) {
        systemBarTint.setNavigationBarColor(Color.BLACK);
      } else {
        systemBarTint.setNavigationBarColor(mixedPrimaryColor);
      }
    }
  }

  /**
   * Adjust the color of the tabs.
   *
   * @param pageSelected the new page selected
   */
  protected void setTabColor(int pageSelected) {
    // Light or dark is judged from the current item's color, while the highlighted tab is
    // pageSelected.
    int newPageColor = getPrimaryColor(viewPager.getCurrentItem());
    boolean lightTab = !Colors.isDarkColor(newPageColor, 0.75);

    TabView[] tabs = getTabs();
    for (TabView tabView : tabs) {
      if (lightTab) {
        // On light pages every tab gets a fixed gray. On dark pages the filters are cleared.
        // Unselected tabs get alpha 204 of 255, about 80%.
        tabView.setColor(0xFF616161);
      } else {
        tabView.clearColorFilters();
      }
      tabView.setAlpha(204);
    }
    // pageSelected must be in 0..getTabCount() - 1. The selected tab gets its accent at full
    // opacity.
    tabs[pageSelected].setColor(getAccentColor(pageSelected));
    tabs[pageSelected].setAlpha(255);
  }

  /**
   * @return the {@link TabView}s inflated from {@link R.layout#tabbarview tabbarview}
   *     found in {@link R.id#tab_bar tab_bar}.
   */
  public TabView[] getTabs() {
    // Expects the tab bar to hold one TabView per title.
    TabView[] tabViews = new TabView[getTabCount()];
    for (int i = 0; i < getTabCount(); i++) {
      tabViews[i] = tabBarView.getTabView(i);
    }
    return tabViews;
  }

  /**
   * Gets the string resource id returned by {@link #getTitles()} at the corresponding position.
   *
   * @param position the fragment position
   * @return the string resource id
   */
  public int getStringId(int position) {
    return getTitles()[position];
  }

  /**
   * Gets the drawable resource id returned by {@link #getIcons()} at the corresponding position.
   *
   * @param position the fragment position
   * @return the drawable resource id
   */
  public int getDrawableId(int position) {
    return getIcons()[position];
  }

  /**
   * @return the number of pages.
   */
  public int getTabCount() {
    // Every per-position hook is indexed 0..getTabCount() - 1, so getIcons() needs at least as
    // many entries as getTitles().
    return getTitles().length;
  }

  public SystemBarTint getTintManager() {
    return systemBarTint;
  }

  public ViewPager getViewPager() {
    return viewPager;
  }

  public TabBarView getTabBarView() {
    return tabBarView;
  }

  /**
   * Custom {@link FragmentPagerAdapter}.
   */
  protected class SectionsPagerAdapter extends FragmentPagerAdapter implements TabBarView.IconTabProvider {

    protected SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return getTabCount();
    }

    @Override
    public Fragment getItem(int position) {
      return RadiantTabActivity.this.getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(getStringId(position));
    }

    @Override
    public int getPageIconResId(int position) {
      return getDrawableId(position);
    }
  }
}
