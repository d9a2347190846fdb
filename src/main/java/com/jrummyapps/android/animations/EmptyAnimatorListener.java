/*
 * Gives empty bodies for all four Animator callbacks, so a subclass, often anonymous, overrides
 * only the one it needs, such as onAnimationEnd.
 */
package com.jrummyapps.android.animations;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} that does nothing, to override only the calls needed.
 */
public abstract class EmptyAnimatorListener implements Animator.AnimatorListener {

  @Override
  public void onAnimationStart(Animator animation) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
  }

  @Override
  public void onAnimationCancel(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }
}
