package com.jrummyapps.android.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import com.jrummyapps.android.util.ResUtils;

/**
 * A circle shape with a foreground drawable drawn inside of it.
 */
public class CircleDrawable extends ShapeDrawable {

  private final Drawable foreground;
  private final int padding;

  public CircleDrawable(Drawable foreground, int color) {
    // Color.WHITE is nonzero, so this constructor always takes the tint branch.
    this(foreground, color, Color.WHITE);
  }

  public CircleDrawable(Drawable foreground, int color, int tintColor) {
    super(new OvalShape());

    // If we are setting a tint color, mutate the drawable and apply
    // the tint. Otherwise, keep the references to the same drawable.
    if (tintColor != 0) {
      // mutate() gives this drawable its own state, so the color filter does not recolor other
      // drawables loaded from the same resource. A null foreground fails here, so null works only
      // when tintColor is 0.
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
    // Hosts that read getPadding() get zero. The gap is applied through the foreground bounds
    // instead.
    setPadding(new Rect());
  }

  @Override
  public int getIntrinsicHeight() {
    if (foreground == null) return 10;
    // The shape is four times the foreground, e.g. a 24px icon gives 96px.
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

    // w/√2 is the side of the square inscribed in the circle. For width 96: (96 - 67.88) / 2 =
    // 14.06, truncated to 14, plus padding. Only the width is read, so the same inset is used
    // vertically.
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
    // The shape is drawn first so the foreground lands on top of it.
    super.onDraw(shape, canvas, paint);

    if (foreground != null) {
      foreground.draw(canvas);
    }
  }

  private double rectSize(Rect rect) {
    return rect.width() / Math.sqrt(2);
  }


}
