package com.jrummyapps.android.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each {@link PieModel} is a slice whose angle is its share of the sum of all values.
 * Slices go clockwise from the top in the order they were added.
 */
public class PieChart extends View {

  private final List<PieModel> slices = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();

  public PieChart(Context context) {
    this(context, null);
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.FILL);
  }

  public void addPieSlice(PieModel slice) {
    slices.add(slice);
    update();
  }

  public void clearChart() {
    slices.clear();
    update();
  }

  /**
   * Recomputes the slice angles after the values of added slices changed, and redraws.
   */
  public void update() {
    float total = 0;
    for (PieModel slice : slices) {
      total += Math.max(slice.getValue(), 0);
    }
    int angle = 0;
    float sum = 0;
    for (PieModel slice : slices) {
      sum += Math.max(slice.getValue(), 0);
      // Angles come from the running sum, so rounding never leaves a gap and the last slice ends at 360.
      int end = total > 0 ? Math.round(sum / total * 360) : 0;
      slice.setStartAngle(angle);
      slice.setEndAngle(end);
      angle = end;
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float width = getWidth() - getPaddingLeft() - getPaddingRight();
    float height = getHeight() - getPaddingTop() - getPaddingBottom();
    float size = Math.min(width, height);
    float left = getPaddingLeft() + (width - size) / 2;
    float top = getPaddingTop() + (height - size) / 2;
    bounds.set(left, top, left + size, top + size);
    for (PieModel slice : slices) {
      int sweep = slice.getEndAngle() - slice.getStartAngle();
      if (sweep > 0) {
        paint.setColor(slice.getColor());
        canvas.drawArc(bounds, slice.getStartAngle() - 90, sweep, true, paint);
      }
    }
  }
}
