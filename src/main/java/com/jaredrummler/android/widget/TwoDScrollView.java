/*
 * Keeps the first child's scroll position between 0 and the child's size minus the inner size, by
 * routing every move through the clamping scrollTo. Drags call scrollBy, flings and smooth scrolls
 * feed an OverScroller that computeScroll reads each frame, and layout clamps again. Touch
 * handling is split between onInterceptTouchEvent, which decides when to take a gesture from the
 * child, and onTouchEvent, which scrolls and tracks velocity; they share lastX, lastY and
 * dragging.
 */
package com.jaredrummler.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout whose child scrolls both horizontally and vertically: by drag, fling, smooth
 * scroll, or to keep a rectangle the child asks for (such as a cursor) in view. The child is
 * measured without limits in both directions; the scroll position always stays within it.
 */
public class TwoDScrollView extends FrameLayout {

  private final OverScroller scroller;
  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  /**
   * Obtained on the first touch event and recycled by endDrag.
   */
  private VelocityTracker velocityTracker;
  private boolean dragging;
  private float lastX;
  private float lastY;
  private boolean fillViewport;

  public TwoDScrollView(Context context) {
    this(context, null);
  }

  public TwoDScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new OverScroller(context);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
  }

  /**
   * When set, a child smaller than this view is stretched to fill it in that direction.
   */
  public void setFillViewport(boolean fillViewport) {
    if (this.fillViewport != fillViewport) {
      this.fillViewport = fillViewport;
      requestLayout();
    }
  }

  /**
   * Scrolls to the position (clamped to the child) with an animation.
   */
  public void smoothScrollTo(int x, int y) {
    // The target is clamped before the delta is taken, so the scroller never animates past an
    // edge.
    int dx = clamp(x, maxScrollX()) - getScrollX();
    int dy = clamp(y, maxScrollY()) - getScrollY();
    if (dx != 0 || dy != 0) {
      scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
      postInvalidateOnAnimation();
    }
  }

  @Override
  public void scrollTo(int x, int y) {
    // View.scrollBy goes through scrollTo, so drags are clamped here too.
    super.scrollTo(clamp(x, maxScrollX()), clamp(y, maxScrollY()));
  }

  @Override
  public void computeScroll() {
    // computeScroll runs as part of drawing. Each frame moves to the scroller's position and asks
    // for another frame while the scroller is still running.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidateOnAnimation();
    }
  }

  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    // UNSPECIFIED in both directions lets the child take its full size, which is what makes
    // content wider or taller than this view scrollable. FrameLayout's own measuring goes through
    // these overrides.
    child.measure(unspecified, unspecified);
  }

  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                         int parentHeightMeasureSpec, int heightUsed) {
    int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    child.measure(unspecified, unspecified);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!fillViewport || getChildCount() == 0) {
      return;
    }
    View child = getChildAt(0);
    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    // Example: an inner size of 300 by 400 and a child measured at 200 by 600 re-measure the child
    // exactly 300 by 600. A side that is already larger keeps its size.
    if (child.getMeasuredWidth() < width || child.getMeasuredHeight() < height) {
      child.measure(
          MeasureSpec.makeMeasureSpec(Math.max(width, child.getMeasuredWidth()), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(Math.max(height, child.getMeasuredHeight()), MeasureSpec.EXACTLY));
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The child may have shrunk: bring the scroll position back inside it.
    scrollTo(getScrollX(), getScrollY());
  }

  @Override
  public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
    Rect rect = new Rect(rectangle);
    // Moves the rectangle from the child's coordinates into this view's content coordinates, which
    // the visible range below also uses.
    rect.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
    int dx = delta(rect.left, rect.right, getScrollX() + getPaddingLeft(),
        getScrollX() + getWidth() - getPaddingRight());
    int dy = delta(rect.top, rect.bottom, getScrollY() + getPaddingTop(),
        getScrollY() + getHeight() - getPaddingBottom());
    if (dx == 0 && dy == 0) {
      return false;
    }
    if (immediate) {
      scrollBy(dx, dy);
    } else {
      smoothScrollTo(getScrollX() + dx, getScrollY() + dy);
    }
    return true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastX = ev.getX();
        lastY = ev.getY();
        // A touch during a fling catches the content.
        dragging = !scroller.isFinished();
        break;
      case MotionEvent.ACTION_MOVE:
        // Once a move passes the slop, the gesture is taken. lastX and lastY reset there, so
        // onTouchEvent measures moves from the point where the gesture was taken.
        if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
          dragging = true;
          lastX = ev.getX();
          lastY = ev.getY();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    // Returning true takes the rest of the gesture away from the child and sends it to
    // onTouchEvent.
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (getChildCount() == 0) {
      return false;
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        lastX = ev.getX();
        lastY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Positive when the finger moves left or up, the direction in which scroll values grow.
        float dx = lastX - ev.getX();
        float dy = lastY - ev.getY();
        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
          dragging = true;
        }
        if (dragging) {
          scrollBy((int) dx, (int) dy);
          lastX = ev.getX();
          lastY = ev.getY();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          // Velocity in pixels per second, capped at the system's maximum fling speed.
          velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
          int vx = (int) velocityTracker.getXVelocity();
          int vy = (int) velocityTracker.getYVelocity();
          if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
            // The velocities are negated because the scroll moves against the finger, so a
            // rightward flick scrolls toward x 0. The bounds keep the fling inside the child.
            scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
            postInvalidateOnAnimation();
          }
        }
        endDrag();
        break;
      case MotionEvent.ACTION_CANCEL:
        endDrag();
        break;
    }
    // Always true when there is a child, so the whole gesture keeps coming here even when no drag
    // starts.
    return true;
  }

  private void endDrag() {
    dragging = false;
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  private int maxScrollX() {
    if (getChildCount() == 0) {
      return 0;
    }
    // Example: a 500 pixel child in a 300 pixel view with 10 pixels of padding per side gives 500
    // - 280 = 220. A child no wider than the inner width gives 0.
    return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
  }

  private int maxScrollY() {
    if (getChildCount() == 0) {
      return 0;
    }
    return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
  }

  private static int clamp(int value, int max) {
    return Math.max(0, Math.min(value, max));
  }

  /**
   * How far to scroll so that [start, end] lies within [visibleStart, visibleEnd]; a span larger
   * than the visible part keeps its start in view.
   */
  private static int delta(int start, int end, int visibleStart, int visibleEnd) {
    // With a visible range of 100 to 300: span 250 to 350 gives 50; span 150 to 600 gives 50,
    // bringing its start to the visible start; span 50 to 200 gives -50.
    if (end > visibleEnd && start > visibleStart) {
      return Math.min(end - visibleEnd, start - visibleStart);
    } else if (start < visibleStart) {
      return start - visibleStart;
    }
    return 0;
  }
}
