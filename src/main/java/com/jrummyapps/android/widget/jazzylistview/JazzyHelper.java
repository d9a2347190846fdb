package com.jrummyapps.android.widget.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;

/**
 * Animates the rows of a list or grid into place as they scroll into view.
 */
class JazzyHelper implements AbsListView.OnScrollListener {

  static final int STANDARD = 0;
  static final int GROW = 1;
  static final int FADE = 12;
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
    int last = firstVisibleItem + visibleItemCount - 1;
    // Only rows that come into view while scrolling move; the first layout shows rows as they are.
    if (firstVisible != -1 && visibleItemCount > 0) {
      for (int position = firstVisibleItem; position < firstVisible; position++) {
        animate(view.getChildAt(position - firstVisibleItem), false);
      }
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
    item.animate().cancel();
    ViewPropertyAnimator animator = item.animate().setDuration(DURATION);
    switch (transitionEffect) {
      case GROW:
        item.setScaleX(0.01f);
        item.setScaleY(0.01f);
        animator.scaleX(1f).scaleY(1f);
        break;
      case FADE:
        item.setAlpha(0f);
        animator.alpha(1f);
        break;
      case SLIDE_IN:
      default:
        item.setTranslationY((scrollingDown ? 1 : -1) * item.getHeight() / 2f);
        animator.translationY(0f);
        break;
    }
    animator.start();
  }
}
