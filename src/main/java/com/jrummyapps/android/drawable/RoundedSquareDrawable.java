package com.jrummyapps.android.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.jrummyapps.android.util.ResUtils;

/**
 * A rounded square shape with a foreground drawable drawn inside of it.
 */
public class RoundedSquareDrawable extends ShapeDrawable {

  private final Drawable foreground;
  private final int padding;

  public RoundedSquareDrawable(Drawable foreground, int color, int tintColor, int radius) {
    // The eight values are x/y radius pairs for the four corners. Null inner geometry gives a
    // filled shape.
    super(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));

    // If we are setting a tint color, mutate the drawable and apply
    // the tint. Otherwise, keep the references to the same drawable.
    if (tintColor != 0) {
      // mutate() keeps the color filter from reaching other drawables that share this resource's
      // state. This requires a non-null foreground when tintColor is nonzero.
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

    // Applies the circle's inscribed-square inset even though the shape is a rounded square, so
    // the margin matches CircleDrawable: width 96 gives 14 plus padding.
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
    // Draw order puts the foreground over the filled shape.
    super.onDraw(shape, canvas, paint);

    if (foreground != null) {
      foreground.draw(canvas);
    }
  }

  private double rectSize(Rect rect) {
    return rect.width() / Math.sqrt(2);
  }


}
