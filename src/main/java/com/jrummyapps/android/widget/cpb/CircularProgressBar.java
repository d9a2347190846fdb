/*
 * Draws a 270-degree arc whose start angle a ValueAnimator turns from 0 to 360 once a second,
 * without end. Each frame stores the angle and redraws. The attach, detach and visibility
 * callbacks all go through updateAnimation, so the animator runs only while the view can be seen.
 */
package com.jrummyapps.android.widget.cpb;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jrummyapps.android.radiant.Radiant;

/**
 * An indeterminate progress indicator: an arc in the theme's accent color that turns while the
 * view is shown.
 */
public class CircularProgressBar extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();
  private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
  private float angle;

  public CircularProgressBar(Context context) {
    this(context, null);
  }

  public CircularProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    // The stroke is 4 dp, in pixels.
    paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    // The layout editor gets a fixed color instead of the theme accent from Radiant.
    paint.setColor(isInEditMode() ? 0xFF448AFF : Radiant.getInstance(context).accentColor());
    rotation.setDuration(1000);
    rotation.setRepeatCount(ValueAnimator.INFINITE);
    // Linear timing keeps the speed even, so the jump from 360 back to 0 shows no visible step.
    rotation.setInterpolator(new LinearInterpolator());
    rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        angle = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    updateAnimation();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancelling on detach stops the animator from calling invalidate on a view that is no longer
    // in a window.
    rotation.cancel();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    updateAnimation();
  }

  /**
   * Turns only while attached and shown.
   */
  private void updateAnimation() {
    if (isAttachedToWindow() && isShown()) {
      // The isStarted check keeps repeated visibility callbacks from restarting the turn at 0.
      if (!rotation.isStarted()) {
        rotation.start();
      }
    } else {
      rotation.cancel();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The arc is inset by half the stroke, because the stroke is centred on the oval and would
    // otherwise spill past the padding.
    float inset = paint.getStrokeWidth() / 2;
    bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
        getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
    // useCenter is false, so the arc is an open stroke with no wedge back to the centre.
    canvas.drawArc(bounds, angle, 270f, false, paint);
  }
}
