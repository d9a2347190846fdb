/*
 * Paints a second drawable over the wrapped one: draw lets the DrawableWrapper superclass paint
 * first and then draws the foreground on top, and onBoundsChange insets the foreground so it sits
 * inside the square inscribed in a circle as wide as the bounds, plus padding.
 */
package com.jrummyapps.android.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jrummyapps.android.util.ResUtils;

public class ForegroundDrawable extends DrawableWrapper {

  private final Drawable foreground;
  private final int padding;

  public ForegroundDrawable(Drawable drawable, Drawable foreground) {
    this(drawable, foreground, ResUtils.dpToPx(6));
  }

  public ForegroundDrawable(Drawable drawable, Drawable foreground, int padding) {
    super(drawable);
    this.foreground = foreground;
    this.padding = padding;
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (foreground != null) {
      foreground.draw(canvas);
    }
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);

    // For bounds 100 px wide, 100/√2 ≈ 70.71 and (100 − 70.71)/2 ≈ 14.64, which truncates to 14;
    // padding is then added on each side. Only the width is used, so the vertical inset equals the
    // horizontal one.
    int offset = ((int) ((bounds.width() - rectSize(bounds)) / 2)) + padding;
    if (foreground != null) {
      foreground.setBounds(
          bounds.left + offset,
          bounds.top + offset,
          bounds.right - offset,
          bounds.bottom - offset
      );
    }
  }

  private double rectSize(Rect rect) {
    return rect.width() / Math.sqrt(2);
  }


}
