/*
 * Adapts SeekBar's change listener to a listener typed with DiscreteSeekBar, passing this view
 * instead of the plain SeekBar to each callback.
 */
package com.jrummyapps.android.widget.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A {@link SeekBar} that steps through whole values between its min and max.
 */
public class DiscreteSeekBar extends SeekBar {

  /**
   * Told of the value as the user drags and when a drag starts and stops.
   */
  public interface OnProgressChangeListener {

    void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

    void onStartTrackingTouch(DiscreteSeekBar seekBar);

    void onStopTrackingTouch(DiscreteSeekBar seekBar);
  }

  public DiscreteSeekBar(Context context) {
    this(context, null);
  }

  public DiscreteSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
    // Null clears the listener. Otherwise the given listener is wrapped, and it replaces any
    // listener set earlier through either setter.
    setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is the SeekBar progress, unchanged.
        listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTrackingTouch(DiscreteSeekBar.this);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onStopTrackingTouch(DiscreteSeekBar.this);
      }
    });
  }
}
