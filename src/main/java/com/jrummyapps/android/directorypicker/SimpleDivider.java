/*
 * Draws a grey hairline across the top edge of a TextView, over its normal text drawing.
 */
package com.jrummyapps.android.directorypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class SimpleDivider extends TextView {

  private final Paint paint = new Paint();

  public SimpleDivider(Context context) {
    this(context, null);
  }

  public SimpleDivider(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // In the layout editor the colour lookup is skipped, so the paint keeps its default colour.
    if (!isInEditMode()) {
      paint.setColor(ContextCompat.getColor(getContext(), R.color.grey_500));
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawLine(0, 0, getWidth(), 0, paint);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }
}
