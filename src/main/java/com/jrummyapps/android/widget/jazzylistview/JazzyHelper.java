/*
 * Compares each onScroll's visible range with the previous one to find the rows that just came
 * into view, and slides them in from the side they entered. firstVisible and lastVisible hold the
 * previous range and are -1 until the first call.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.view.View;
import android.widget.AbsListView;

/**
 * Animates the rows of a list or grid into place as they scroll into view.
 */
class JazzyHelper implements AbsListView.OnScrollListener {

  static final int STANDARD = 0;
  /** The one effect the app sets; any other than STANDARD slides too. */
  static final int SLIDE_IN = 14;

  private static final long DURATION = 600;

  private int transitionEffect = STANDARD;
  private int firstVisible = -1;
  private int lastVisible = -1;

  void setTransitionEffect(int effect) {
    transitionEffect = effect;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Example: from rows 0..9 to 2..11, rows 10 and 11 slide up from below; from 2..11 back to
    // 0..9, rows 0 and 1 slide down from above.
    int last = firstVisibleItem + visibleItemCount - 1;
    // Only rows that come into view while scrolling move; the first layout shows rows as they are.
    if (firstVisible != -1 && visibleItemCount > 0) {
      for (int position = firstVisibleItem; position < firstVisible; position++) {
        // A row's child index is its position minus the first visible position.
        animate(view.getChildAt(position - firstVisibleItem), false);
      }
      // After a long jump, positions that are off screen give out-of-range child indexes;
      // getChildAt returns null for them, and animate skips them.
      for (int position = lastVisible + 1; position <= last; position++) {
        animate(view.getChildAt(position - firstVisibleItem), true);
      }
    }
    firstVisible = firstVisibleItem;
    lastVisible = last;
  }

  private void animate(View item, boolean scrollingDown) {
    if (item == null || transitionEffect == STANDARD) {
      return;
    }
    // Cancelling first stops an earlier slide from moving the row while the new start offset is
    // set.
    item.animate().cancel();
    // Starts half the row's height away: below when scrolling down, above when scrolling up.
    item.setTranslationY((scrollingDown ? 1 : -1) * item.getHeight() / 2f);
    item.animate().setDuration(DURATION).translationY(0f).start();
  }
}
