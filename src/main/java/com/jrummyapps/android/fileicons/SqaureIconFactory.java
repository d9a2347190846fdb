/*
 * Reuses CircleIconFactory's lookup and caching and changes only createDrawable, which builds
 * rounded squares with this factory's corner radius.
 */
package com.jrummyapps.android.fileicons;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class SqaureIconFactory extends CircleIconFactory {

  private final int radius;

  public SqaureIconFactory() {
    // 25 goes into all eight RoundRectShape radii, that is x and y for each of the four corners.
    this(25);
  }

  public SqaureIconFactory(int roundedCornerRadius) {
    this.radius = roundedCornerRadius;
  }

  @NonNull
  @Override
  public Drawable createDrawable(@DrawableRes int drawableRes, @ColorInt int color, @ColorInt int tintColor) {
    return new RoundedSquareDrawable(loadDrawable(drawableRes), color, tintColor, radius);
  }
}
