/*
 * Draws a short piece of text centered over a rectangle filled with a settable background color.
 * The constructor fixes text size, color and shadow, then measures the text once, so the intrinsic
 * size never changes afterwards.
 */
package com.jrummyapps.android.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.jrummyapps.android.util.ResUtils;

public class TextDrawable extends Drawable {

  private final CharSequence text;
  private final Paint paint;
  private final Paint backgroundPaint;

  /**
   * Amount of pixels by which text should be displaced in order to be vertically centered.
   */
  private final int mOffsetY;
  private final int intrinsicWidth;
  private final int intrinsicHeight;

  public TextDrawable(final Context context, final CharSequence text) {
    this.text = text;
    this.backgroundPaint = new Paint();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setColor(Color.WHITE);
    this.paint.setTextAlign(Paint.Align.CENTER);
    this.mOffsetY = ResUtils.dpToPx(3);
    // Color.BLACK & 0x80000000 keeps only the top alpha bit, giving black at alpha 0x80; the
    // shadow has a 3dp blur and no x or y offset.
    this.paint.setShadowLayer(ResUtils.dpToPx(3), 0, 0, Color.BLACK & 0x80000000);

    float textSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()
    );
    this.paint.setTextSize(textSize);

    // Adding 0.5 before the int cast rounds to the nearest pixel, for example 42.6 becomes 43.
    this.intrinsicWidth = (int) (paint.measureText(text, 0, text.length()) + 0.5);

    // getFontMetricsInt(null) returns the font's recommended line spacing, which is used as the
    // height.
    this.intrinsicHeight = paint.getFontMetricsInt(null);
  }

  @Override
  public void draw(final Canvas canvas) {
    Rect bounds = getBounds();

    canvas.drawRect(bounds, backgroundPaint);
    // setColor also overwrites alpha, so the current alpha is read first and passed back in; this
    // keeps any value set through setAlpha.
    paint.setColor(Color.argb(paint.getAlpha(), 255, 255, 255));
    // With CENTER alignment the x coordinate is the text's middle; y is a baseline, shifted down
    // by mOffsetY so the text looks vertically centered.
    canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() + mOffsetY, paint);
  }

  @Override
  public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  @Override
  public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getOpacity() {
    return paint.getAlpha();
  }

  @Override
  public void setAlpha(final int alpha) {
    paint.setAlpha(alpha);
  }

  public TextDrawable setBackgroundColor(final int color) {
    backgroundPaint.setColor(color);
    // Returns this so the call can be chained right after the constructor.
    return this;
  }

  @Override
  public void setColorFilter(final ColorFilter cf) {
    paint.setColorFilter(cf);
  }
}
