package com.jrummyapps.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnimUtils {

  private AnimUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Adds a bounce effect to a provided view
   *
   * @param view The view to apply a bounce to
   */
  public static void bounce(@NonNull final View view) {
    // Starts at 90% size and grows back to full size, overshooting slightly before settling.
    PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1f);
    PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f);
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
    animator.setDuration(500);
    animator.setInterpolator(new OvershootInterpolator());
    animator.start();
  }

  /**
   * Hide a view by collapsing it smoothly
   *
   * @param view The view to collapse
   */
  public static void collapse(@NonNull final View view) {
    // Uses the height from the last measure pass, so the view should already be laid out.
    final int initialHeight = view.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // On the last frame the view is hidden with GONE instead of being left at height 0.
        if (interpolatedTime == 1f) {
          view.setVisibility(View.GONE);
        } else {
          view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // Duration is one millisecond per dp of height, e.g. 300px at density 2.0 gives 150ms.
    a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
    view.startAnimation(a);
  }

  /**
   * Expands a view smoothly
   *
   * @param view The view to expand
   */
  public static void expand(@NonNull final View view) {
    // Measures first because the height is forced to 0 below and the target height has to be
    // known: at the parent's width, with no limit on the height.
    view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    final int initialHeight = view.getMeasuredHeight();

    // Height 0 with VISIBLE lets the view grow from nothing instead of flashing at full size.
    view.getLayoutParams().height = 0;
    view.setVisibility(View.VISIBLE);

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The last frame switches to WRAP_CONTENT so the view can still resize with its content
        // afterwards; earlier frames use the fixed pixel height measured before.
        view.getLayoutParams().height = interpolatedTime == 1
            ? ViewGroup.LayoutParams.WRAP_CONTENT
            : (int) (initialHeight * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
    view.startAnimation(a);
  }

  /**
   * Fade a view
   *
   * @param fadeIn       Whether the view should fade in or out
   * @param view         The view to fade
   * @param durationInMs The duration for the fade
   */
  public static void fade(boolean fadeIn, @NonNull View view, long durationInMs) {
    if (fadeIn) {
      fadeIn(view, durationInMs);
    } else {
      fadeOut(view, durationInMs);
    }
  }

  /**
   * Fades a view in
   * <p>
   * Default 500ms duration
   *
   * @param view The view to fade in
   */
  public static void fadeIn(@NonNull View view) {
    fadeIn(view, 500);
  }

  /**
   * Fades a view out
   * <p>
   * Default 500ms duration
   *
   * @param view The view to fade out
   */
  public static void fadeOut(@NonNull View view) {
    fadeOut(view, 500);
  }

  /**
   * Rotate a view
   *
   * @param view         The view to rotate
   * @param startAngle   The starting angle
   * @param endAngle     The ending angle to rotate the view to
   * @param durationInMs The duration to rotate
   */
  public static void rotate(@NonNull View view,
                            @FloatRange(from = -360, to = 360) float startAngle,
                            @FloatRange(from = -360, to = 360) float endAngle,
                            int durationInMs) {
    // The pivot is the view's centre, and fillAfter keeps the end angle once the animation is
    // done.
    RotateAnimation rotate = new RotateAnimation(startAngle, endAngle,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotate.setDuration(durationInMs);
    rotate.setFillAfter(true);
    view.startAnimation(rotate);
  }

  /**
   * Shake a view!
   *
   * @param view The view to shake
   */
  public static void shake(@NonNull final View view) {
    // Pixel offsets shrink from 25 to 15 to 6 and end at 0, so the shake dies out and the view
    // ends where it started.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
    animator.setInterpolator(new AccelerateInterpolator());
    // Uses a hardware layer only while the shake runs, and removes it on both cancel and end.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
      }

      @Override
      public void onAnimationStart(Animator animation) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
    });
    animator.setDuration(500);
    animator.start();
  }

  /**
   * Slide a view down.
   *
   * @param view     The view to slide down
   * @param duration The duration for the slide down
   * @param endAction The end action to perform after the slide down
   */
  public static ViewPropertyAnimator slideDown(@NonNull final View view, int duration, @Nullable final Runnable endAction) {
    // The offset is the parent's bottom minus the view's top. The returned animator starts by
    // itself and can be cancelled by the caller.
    return view
        .animate()
        .translationY(((View) view.getParent()).getBottom() - view.getTop())
        .setInterpolator(new DecelerateInterpolator(2))
        .setDuration(duration)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // A null endAction is allowed.
            if (endAction != null) {
              endAction.run();
            }
          }
        });
  }

  /**
   * Slide a view up and fade in at the same time
   * <p>
   * Default 500ms
   *
   * @param view The view to slide up
   */
  public static ObjectAnimator slideFadeIn(@NonNull View view) {
    return slideFadeIn(view, 500);
  }

  /**
   * Slides a view up
   * <p>
   * Default 500ms duration
   *
   * @param view The view to slide up
   */
  public static void slideUp(@NonNull final View view) {
    // Jumps to the same offset slideDown moves to, then animates back to 0. The view is only made
    // visible once the animation starts.
    view.setTranslationY(((View) view.getParent()).getBottom() - view.getTop());
    view
        .animate()
        .translationY(0)
        .setInterpolator(new DecelerateInterpolator(2))
        .setDuration(500)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            view.setVisibility(View.VISIBLE);
          }
        });
  }

  public static void fadeIn(@NonNull final View view, long duration) {
    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    // Alpha is not reset first, so the fade starts from whatever alpha the view already has.
    view
        .animate()
        .alpha(1f)
        .setInterpolator(new DecelerateInterpolator())
        .setDuration(duration)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            view.setVisibility(View.VISIBLE);
          }
        });
  }

  public static void fadeOut(@NonNull final View view, long duration) {
    fadeOut(view, duration, new Runnable() {
      @Override
      public void run() {
        // The view is removed from layout only after the fade ends.
        view.setVisibility(View.GONE);
      }
    });
  }

  public static ObjectAnimator slideFadeIn(@NonNull final View view, int duration) {
    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
    // Starts 16dp below its final spot, converted to pixels.
    PropertyValuesHolder transY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, ResUtils.dpToPx(16f), 0);
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, transY).setDuration(duration);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
      }
    });

    // This animator is not started here; the caller must call start().
    return animator;
  }

  public static void fadeOut(@NonNull final View view, long duration, @Nullable final Runnable endAction) {
    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    view
        .animate()
        .alpha(0f)
        .setInterpolator(new DecelerateInterpolator())
        .setDuration(duration)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // The end action runs before the hardware layer is released.
            if (endAction != null) {
              endAction.run();
            }
            view.setLayerType(View.LAYER_TYPE_NONE, null);
          }
        });
  }

  /**
   * Slide a view down.
   * <p>
   * Default 500ms duration.
   *
   * @param view The view to slide down
   * @param endAction The end action to perform after the slide down
   */
  public static ViewPropertyAnimator slideDown(@NonNull View view, @Nullable Runnable endAction) {
    return slideDown(view, 500, endAction);
  }
}
