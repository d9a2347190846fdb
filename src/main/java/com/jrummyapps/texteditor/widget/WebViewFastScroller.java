/*
 * Keeps the thumb's visibility and drag state, recomputes the thumb rectangle from the WebView's
 * scroll offset on each draw and hit test, and maps a dragged thumb position back to a scroll
 * offset. width and height come only from onSizeChanged, so until it runs nothing is scrollable.
 * Hiding goes through the posted hide runnable, which each scroll re-arms.
 */
package com.jrummyapps.texteditor.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A fast-scroll thumb for a WebView with long content. The thumb sits on the scrollbar's edge,
 * shows while the page scrolls and for a moment after, and dragging it scrolls the page to the
 * matching place. The WebView forwards its drawing, scroll, size and touch calls here.
 */
class WebViewFastScroller {

  /**
   * The thumb is offered only when the content is at least this many screens high.
   */
  private static final int MIN_PAGES = 4;
  /**
   * Milliseconds the thumb stays after the last scroll or the end of a drag.
   */
  private static final long HIDE_DELAY = 1500L;

  private final WebView webView;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF thumb = new RectF();
  private final int thumbWidth;
  private final int thumbHeight;
  private int width;
  private int height;
  private int position = View.SCROLLBAR_POSITION_DEFAULT;
  private boolean visible;
  private boolean dragging;
  private float dragOffset;

  /**
   * Skips hiding while a drag is on; the drag's end posts it again.
   */
  private final Runnable hide = new Runnable() {
    @Override
    public void run() {
      if (!dragging) {
        visible = false;
        webView.invalidate();
      }
    }
  };

  WebViewFastScroller(WebView webView) {
    this.webView = webView;
    float density = webView.getResources().getDisplayMetrics().density;
    thumbWidth = (int) (8 * density);
    thumbHeight = (int) (48 * density);
    paint.setColor(0x99888888);
  }

  /**
   * Draws the thumb in view coordinates; the WebView translates the canvas to its scroll position.
   */
  void draw(Canvas canvas) {
    if (visible && isScrollable()) {
      updateThumb();
      canvas.drawRoundRect(thumb, thumbWidth / 2f, thumbWidth / 2f, paint);
    }
  }

  void onScroll(int scrollY) {
    if (isScrollable()) {
      visible = true;
      // Removing first restarts the delay, so the thumb hides 1.5 s after the last scroll, not the
      // first.
      webView.removeCallbacks(hide);
      webView.postDelayed(hide, HIDE_DELAY);
    }
  }

  void onSizeChanged(int w, int h, int oldw, int oldh) {
    width = w;
    height = h;
  }

  void setScrollbarPosition(int position) {
    this.position = position;
  }

  /**
   * Takes a touch that starts on the shown thumb.
   */
  boolean onInterceptTouchEvent(MotionEvent ev) {
    return ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev);
  }

  boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        return startDrag(ev);
      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          scrollToThumbTop(ev.getY() - dragOffset);
          return true;
        }
        return false;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
          webView.postDelayed(hide, HIDE_DELAY);
          return true;
        }
        return false;
      default:
        // While dragging, other actions such as extra pointers are consumed too.
        return dragging;
    }
  }

  private boolean startDrag(MotionEvent ev) {
    if (!visible || !isScrollable()) {
      return false;
    }
    updateThumb();
    // The hit area reaches one thumb width past each side but only over the thumb's height.
    if (ev.getX() >= thumb.left - thumbWidth && ev.getX() <= thumb.right + thumbWidth
        && ev.getY() >= thumb.top && ev.getY() <= thumb.bottom) {
      dragging = true;
      // The grab point inside the thumb is kept so the thumb doesn't jump under the finger.
      dragOffset = ev.getY() - thumb.top;
      webView.removeCallbacks(hide);
      return true;
    }
    return false;
  }

  /**
   * Scrolls so the thumb's top lands at y: the track runs from 0 to height - thumbHeight.
   */
  private void scrollToThumbTop(float y) {
    int track = height - thumbHeight;
    // E.g. height 1000 and thumbHeight 100 give a track of 900; y 450 gives 0.5, and a range of
    // 4000 scrolls to 2000. Clamping keeps drags past either end at the first or last position.
    float fraction = Math.max(0f, Math.min(1f, y / track));
    webView.scrollTo(webView.getScrollX(), (int) (fraction * getScrollRange()));
    webView.invalidate();
  }

  private void updateThumb() {
    int range = getScrollRange();
    // The inverse of scrollToThumbTop: scrollY 2000 of 4000 puts the top at 450; a range of 0 or
    // less leaves it at the top.
    float fraction = range <= 0 ? 0f : Math.min(1f, webView.getScrollY() / (float) range);
    float top = fraction * (height - thumbHeight);
    boolean left = position == View.SCROLLBAR_POSITION_LEFT;
    float x = left ? 0 : width - thumbWidth;
    thumb.set(x, top, x + thumbWidth, top + thumbHeight);
  }

  @SuppressWarnings("deprecation")
  private int getContentHeightPx() {
    // Content height is in page units; the scale turns it into view pixels.
    return (int) (webView.getContentHeight() * webView.getScale());
  }

  private int getScrollRange() {
    return Math.max(0, getContentHeightPx() - height);
  }

  private boolean isScrollable() {
    // E.g. a 1000-pixel view needs at least 4000 pixels of content.
    return height > 0 && getContentHeightPx() >= height * MIN_PAGES;
  }
}
