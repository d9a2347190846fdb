/*
 * Lays out one equally wide tab per pager page and draws a coloured strip along the bottom edge
 * under the current page. setViewPager builds the tabs and registers a PageListener. Each
 * onPageScrolled stores the page index and scroll fraction in position and positionOffset, then
 * invalidates. onDraw reads those two fields to place the strip between the current tab and the
 * next one, and page events then go on to the optional delegate. The strip only shows once
 * setStripHeight gives a positive height and setViewPager has added tabs.
 */
package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of {@link TabView}s, one per page of a {@link ViewPager}, with a strip under the current
 * page that follows the pager as it scrolls. Tapping a tab shows its page.
 */
public class TabBarView extends LinearLayout {

  /**
   * A pager adapter that gives an icon for each page.
   */
  public interface IconTabProvider {

    int getPageIconResId(int position);
  }

  private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int stripHeight;
  /**
   * Index of the page the pager reports as leftmost during a scroll. Together with positionOffset
   * it is the only input onDraw uses to place the strip.
   */
  private int position;
  private float positionOffset;
  private ViewPager viewPager;
  private ViewPager.OnPageChangeListener delegate;

  public TabBarView(Context context) {
    this(context, null);
  }

  public TabBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    // LinearLayout skips onDraw by default, so without this call the strip would never be painted.
    setWillNotDraw(false);
  }

  public void setStripHeight(int height) {
    stripHeight = height;
    invalidate();
  }

  public void setStripColor(@ColorInt int color) {
    stripPaint.setColor(color);
    invalidate();
  }

  /**
   * The listener receives the pager's page changes after this view has followed them.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    delegate = listener;
  }

  /**
   * Builds one tab per page of the pager's adapter and follows the pager from now on.
   */
  public void setViewPager(ViewPager pager) {
    viewPager = pager;
    pager.addOnPageChangeListener(new PageListener());
    removeAllViews();
    // The pager must already have its adapter set, and the tabs mirror the adapter's count at this
    // moment.
    PagerAdapter adapter = pager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      TabView tab = new TabView(getContext());
      if (adapter instanceof IconTabProvider) {
        tab.setIcon(((IconTabProvider) adapter).getPageIconResId(i));
      }
      tab.setTitle(adapter.getPageTitle(i));
      // Copied into a final local so each click listener keeps its own page index.
      final int page = i;
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          viewPager.setCurrentItem(page);
        }
      });
      // Width 0 with weight 1 splits the bar's width evenly among the tabs.
      addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
    position = pager.getCurrentItem();
    positionOffset = 0f;
    invalidate();
  }

  public TabView getTabView(int position) {
    return (TabView) getChildAt(position);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    View tab = getChildAt(position);
    if (tab == null || stripHeight <= 0) {
      return;
    }
    float left = tab.getLeft();
    float right = tab.getRight();
    View next = getChildAt(position + 1);
    // Moves both edges toward the next tab by the scroll fraction. For example, tab 0 at 0 to 100
    // and tab 1 at 100 to 200, with offset 0.25, give a strip from 25 to 125.
    if (next != null && positionOffset > 0f) {
      left += (next.getLeft() - left) * positionOffset;
      right += (next.getRight() - right) * positionOffset;
    }
    canvas.drawRect(left, getHeight() - stripHeight, right, getHeight(), stripPaint);
  }

  private class PageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      TabBarView.this.position = position;
      TabBarView.this.positionOffset = positionOffset;
      invalidate();
      if (delegate != null) {
        delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      if (delegate != null) {
        delegate.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (delegate != null) {
        delegate.onPageScrollStateChanged(state);
      }
    }
  }
}
