package com.jrummyapps.android.fileicons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.jrummyapps.android.util.ResUtils;

/**
 * A rounded square shape with a foreground drawable drawn inside of it.
 */
public class RoundedSquareDrawable extends ShapeDrawable {

  private final Drawable foreground;
  private final int padding;

  /**
   * tintColor 0 means no tint. Any other value recolors the foreground through SRC_IN.
   */
  public RoundedSquareDrawable(@NonNull Drawable foreground, @ColorInt int color, @ColorInt int tintColor, int radius) {
    // The eight values are x/y radius pairs for the four corners. Null inner geometry gives a
    // filled shape.
    super(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));

    // If we are setting a tint color, mutate the drawable and apply
    // the tint. Otherwise, keep the references to the same drawable.
    if (tintColor != 0) {
      // mutate() keeps the filter off other drawables sharing this resource's state.
      this.foreground = foreground.mutate();
      this.foreground.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    } else {
      this.foreground = foreground;
    }

    // Set the color for our painter.
    Paint paint = getPaint();
    paint.setColor(color);

    // Padding between our drawable and the edge of the shape
    padding = ResUtils.dpToPx(11);
    // Zero reported padding. The inner gap comes from the foreground bounds.
    setPadding(new Rect());
  }

  @Override
  public int getIntrinsicHeight() {
    if (foreground == null) return 10;
    return foreground.getIntrinsicHeight() * 4;
  }

  @Override
  public int getIntrinsicWidth() {
    if (foreground == null) return 10;
    // The shape is four times the foreground, e.g. 24px gives 96px, or 10px when there is none.
    return foreground.getIntrinsicWidth() * 4;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);

    // Uses the circle's inscribed-square inset on this shape too. Width 96 gives 14 plus padding
    // on every side, based on the width alone.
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
    // The shape is filled first so the foreground draws on top.
    super.onDraw(shape, canvas, paint);

    if (foreground != null) {
      foreground.draw(canvas);
    }
  }

  private double rectSize(Rect rect) {
    return (double) rect.width() / Math.sqrt(2);
  }


}
