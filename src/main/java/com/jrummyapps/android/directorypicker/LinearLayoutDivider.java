/*
 * Draws a grey hairline across the top edge of a LinearLayout, on top of its normal drawing, using
 * a paint coloured by the two- and three-argument constructors.
 */
package com.jrummyapps.android.directorypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class LinearLayoutDivider extends LinearLayout {

  public LinearLayoutDivider(Context context) {
    super(context);
  }

  public LinearLayoutDivider(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public LinearLayoutDivider(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  /**
   * The paint field is initialised before any constructor body runs, though it is declared below,
   * so it is already set here.
   */
  protected void initPaint() {
    paint.setColor(ContextCompat.getColor(getContext(), R.color.grey_500));
    // A LinearLayout skips onDraw unless told it draws.
    setWillNotDraw(false);
  }

  private final Paint paint = new Paint();

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawLine(0, 0, getWidth(), 0, paint);
  }
}
