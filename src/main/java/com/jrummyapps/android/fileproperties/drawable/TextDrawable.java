/*
 * Draws short text centred over a filled rectangle and sizes itself to that text. The constructor
 * sets up the paint once: white text, 11sp, centre-aligned, with a soft shadow. It also fixes the
 * intrinsic size. draw fills the bounds with the background paint and then draws the text. Alpha
 * and the color filter affect only the text paint.
 */
package com.jrummyapps.android.fileproperties.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.jrummyapps.android.util.ResUtils;

public class TextDrawable extends Drawable {

  private final CharSequence text;
  private final Paint paint;
  private final Paint backgroundPaint;
  private final int mOffsetY;
  private final int intrinsicWidth;
  private final int intrinsicHeight;

  public TextDrawable(Context context, CharSequence text) {
    this.text = text;

    backgroundPaint = new Paint();
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    paint.setTextAlign(Paint.Align.CENTER);

    // drawText's y is the baseline, so the text is pushed 3dp below the centre to look vertically
    // centred.
    mOffsetY = ResUtils.dpToPx(3f);

    // The shadow has a 3dp blur radius, no offset and half-transparent black.
    paint.setShadowLayer(ResUtils.dpToPx(3f), 0, 0, 0x80000000);
    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
    // Adding 0.5 before the int cast rounds to the nearest pixel: a width of 20.6 becomes 21.1,
    // then 21.
    intrinsicWidth = (int) (paint.measureText(text, 0, text.length()) + 0.5);
    // With a null argument this returns the font's recommended line spacing, which is used as the
    // height.
    intrinsicHeight = paint.getFontMetricsInt(null);
  }

  @Override public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    canvas.drawRect(bounds, backgroundPaint);
    // White, at the alpha setAlpha gave.
    paint.setColor(Color.argb(paint.getAlpha(), 255, 255, 255));
    canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() + mOffsetY, paint);
  }

  @Override public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  @Override public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  /**
   * Reports translucent whatever the background color is.
   */
  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public TextDrawable setBackgroundColor(int backgroundColor) {
    backgroundPaint.setColor(backgroundColor);
    return this;
  }

  @Override public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

}
