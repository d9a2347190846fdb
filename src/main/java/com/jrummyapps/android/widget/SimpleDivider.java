/*
 * Draws a plain divider. It measures to the stroke thickness unless the layout fixes the height,
 * then draws a horizontal line inside the horizontal padding at half the height.
 */
package com.jrummyapps.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jrummyapps.android.common.R;

/**
 * A thin grey_500 line across the view's width, centred in its height.
 */
public class SimpleDivider extends View {

  private final Paint paint = new Paint();

  public SimpleDivider(Context context) {
    this(context, null);
  }

  public SimpleDivider(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(ContextCompat.getColor(context, R.color.grey_500));
    // The stroke is the display density in pixels, with a 1 px floor: at density 3.0 it is 3 px,
    // and at 0.75 it stays 1 px.
    paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // One dp high unless the layout gives a height.
    int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
        ? MeasureSpec.getSize(heightMeasureSpec)
        : (int) Math.ceil(paint.getStrokeWidth());
    // Example: with a 3 px stroke and a wrap_content height the view is 3 px tall, and the width
    // follows the normal default sizing.
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The stroke is centred on y, so a 3 px line at y 1.5 fills the whole 3 px view.
    float y = getHeight() / 2f;
    canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
  }
}
