/*
 * Each constant builds a fresh set of ObjectAnimators for a view. A Composer collects a duration
 * and an end callback, and its playOn wraps the animators in one AnimatorSet that plays them
 * together and starts at once. The enum's playOn takes the Composer path with defaults, and the
 * returned SimpleAnimator holds the set.
 */
package com.jrummyapps.android.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Ready-made view animations. Play one with {@link #playOn(View)}, or set a duration and an end
 * callback first through {@link #getComposer()}.
 */
public enum Technique {

  PULSE {
    @Override
    Animator[] animators(View target) {
      // The three keyframes are spread evenly over the duration. At the default 1000 ms, the view
      // is 10% larger at 500 ms and back to normal size at the end.
      return new Animator[]{
          ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.1f, 1f),
          ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.1f, 1f)};
    }
  },
  FADE_IN {
    @Override
    Animator[] animators(View target) {
      return new Animator[]{ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)};
    }
  },
  FADE_OUT {
    @Override
    Animator[] animators(View target) {
      return new Animator[]{ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f)};
    }
  },
  FADE_IN_UP {
    @Override
    Animator[] animators(View target) {
      return new Animator[]{
          ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f),
          ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getHeight() / 4f, 0f)};
    }
  },
  FADE_OUT_DOWN {
    @Override
    Animator[] animators(View target) {
      return new Animator[]{
          ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f),
          ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0f, target.getHeight() / 4f)};
    }
  },
  ZOOM_IN {
    @Override
    Animator[] animators(View target) {
      return new Animator[]{
          ObjectAnimator.ofFloat(target, View.SCALE_X, 0.45f, 1f),
          ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.45f, 1f),
          ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)};
    }
  },
  ZOOM_OUT {
    @Override
    Animator[] animators(View target) {
      // Alpha reaches 0 halfway through, while the scale passes 0.3 at halfway and reaches 0 at
      // the end.
      return new Animator[]{
          ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f, 0f),
          ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0.3f, 0f),
          ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0.3f, 0f)};
    }
  };

  private static final long DEFAULT_DURATION = 1000;

  /**
   * The animators that together make this technique on the target.
   */
  abstract Animator[] animators(View target);

  /**
   * Returns a new Composer on each call, so settings never carry over between plays.
   */
  public Composer getComposer() {
    return new Composer(this);
  }

  /**
   * Plays the technique on a view with the default duration.
   */
  public SimpleAnimator playOn(View target) {
    return getComposer().playOn(target);
  }

  /**
   * Called when an animation ends.
   */
  public interface AnimatorCallback {

    void call(SimpleAnimator animator);
  }

  /**
   * Sets up one play of a technique.
   */
  public static final class Composer {

    private final Technique technique;
    private long duration = DEFAULT_DURATION;
    private AnimatorCallback onEnd;

    Composer(Technique technique) {
      this.technique = technique;
    }

    public Composer duration(long duration) {
      this.duration = duration;
      return this;
    }

    /**
     * The callback runs once the animation has ended or was cancelled.
     */
    public Composer onEnd(AnimatorCallback callback) {
      this.onEnd = callback;
      return this;
    }

    public SimpleAnimator playOn(View target) {
      SimpleAnimator animator = new SimpleAnimator(technique.animators(target));
      // The set's duration applies to every animator in it.
      animator.set.setDuration(duration);
      if (onEnd != null) {
        // The callback is captured when the animation starts, so later onEnd calls on the same
        // Composer do not change this animation.
        final AnimatorCallback callback = onEnd;
        animator.set.addListener(new EmptyAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            callback.call(animator);
          }
        });
      }
      animator.set.start();
      return animator;
    }
  }

  /**
   * One playing technique.
   */
  public static final class SimpleAnimator {

    /**
     * Package-private so that Composer can set the duration, add listeners and start it.
     */
    final AnimatorSet set = new AnimatorSet();

    SimpleAnimator(Animator[] animators) {
      set.playTogether(animators);
    }
  }
}
