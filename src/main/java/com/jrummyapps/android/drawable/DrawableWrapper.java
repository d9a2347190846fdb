package com.jrummyapps.android.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A drawable that draws another one in its own bounds. Subclasses draw more around or over it.
 */
public class DrawableWrapper extends Drawable {

  private final Drawable drawable;

  public DrawableWrapper(Drawable drawable) {
    this.drawable = drawable;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    drawable.draw(canvas);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    drawable.setBounds(bounds);
  }

  @Override
  public int getIntrinsicWidth() {
    return drawable.getIntrinsicWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return drawable.getIntrinsicHeight();
  }

  @Override
  public void setAlpha(int alpha) {
    drawable.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    drawable.setColorFilter(colorFilter);
  }

  @Override
  @SuppressWarnings("deprecation")
  public int getOpacity() {
    return drawable.getOpacity();
  }
}
