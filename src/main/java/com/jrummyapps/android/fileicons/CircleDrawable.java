package com.jrummyapps.android.fileicons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.ColorInt;

import com.jrummyapps.android.util.ResUtils;

/**
 * A circle shape with a foreground drawable drawn inside of it.
 */
public class CircleDrawable extends ShapeDrawable {

  private final Drawable foreground;
  private final int padding;

  /**
   * tintColor 0 means no tint. Any other value replaces the foreground's colors through SRC_IN.
   */
  public CircleDrawable(Drawable foreground, @ColorInt int color, @ColorInt int tintColor) {
    super(new OvalShape());

    // If we are setting a tint color, mutate the drawable and apply
    // the tint. Otherwise, keep the references to the same drawable.
    if (tintColor != 0) {
      // mutate() stops the filter from recoloring other drawables that share this resource's
      // state. This requires a non-null foreground.
      this.foreground = foreground.mutate();
      this.foreground.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    } else {
      this.foreground = foreground;
    }

    // Set the color for our painter.
    Paint paint = getPaint();
    paint.setColor(color);

    // Padding between our drawable and the edge of the circle
    padding = ResUtils.dpToPx(11);
    // Zero reported padding. The gap is applied through the foreground bounds.
    setPadding(new Rect());
  }

  @Override
  public int getIntrinsicHeight() {
    if (foreground == null) return 10;
    // The shape is four times the foreground's size, or 10px when there is none.
    return foreground.getIntrinsicHeight() * 4;
  }

  @Override
  public int getIntrinsicWidth() {
    if (foreground == null) return 10;
    return foreground.getIntrinsicWidth() * 4;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);

    // Width 96 gives (96 - 96/√2) / 2 = 14, plus padding, applied on all four sides.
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

  @Override
  protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
    // The shape is drawn first, then the foreground over it.
    super.onDraw(shape, canvas, paint);

    if (foreground != null) {
      foreground.draw(canvas);
    }
  }

  private double rectSize(Rect rect) {
    return (double) rect.width() / Math.sqrt(2);
  }


}
