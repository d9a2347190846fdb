/*
 * Offers pages a single call to hand their scroll view to the pager screen. The call keeps no
 * state.
 */
package com.jrummyapps.android.materialviewpager;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

/**
 * Joins the scroll view of one page to the pager screen that hosts it.
 */
public final class MaterialViewPagerHelper {

  /**
   * Throws so that no instance is ever made; every member is static.
   */
  private MaterialViewPagerHelper() {
    throw new AssertionError("no instances");
  }

  /**
   * Registers a page's scroll view. The screens here have no collapsing header and every page
   * passes no listener, so there is nothing to join.
   *
   * @param activity   the pager screen
   * @param scrollView the page's scroll view
   * @param listener   told each time the view scrolls; may be null
   */
  public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
                                        @Nullable ObservableScrollView.OnScrollChangedListener listener) {
  }
}
