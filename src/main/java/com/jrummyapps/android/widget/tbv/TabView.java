/*
 * Stacks an icon over a small, centred, single-line title, and lets the bar's owner tint, fade or
 * restore both together. The title's initial text colour is recorded at construction so
 * clearColorFilters can return to it after setColor.
 */
package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

/**
 * One tab of a {@link TabBarView}: the page's icon above its title.
 */
public class TabView extends LinearLayout {

  private final ImageView iconView;
  private final TextView titleView;
  private final int defaultTextColor;

  public TabView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    iconView = new ImageView(context);
    titleView = new TextView(context);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    titleView.setSingleLine();
    // Read before any setColor call, so it holds the theme default that clearColorFilters
    // restores.
    defaultTextColor = titleView.getCurrentTextColor();
    addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  void setIcon(@DrawableRes int resId) {
    iconView.setImageResource(resId);
  }

  void setTitle(CharSequence title) {
    titleView.setText(title);
    setContentDescription(title);
  }

  /**
   * Paints the icon and the title in one color.
   */
  public void setColor(@ColorInt int color) {
    // SRC_IN keeps the icon's shape and alpha but replaces its colours with the given one.
    iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    titleView.setTextColor(color);
  }

  /**
   * Gives the icon its own colors back and the title its default color.
   */
  public void clearColorFilters() {
    iconView.clearColorFilter();
    titleView.setTextColor(defaultTextColor);
  }

  /**
   * Sets the opacity of the icon and the title, from 0 to 255.
   */
  public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
    iconView.setImageAlpha(alpha);
    // Applies the alpha to whatever colour the title has now, so after setColor the tint is kept
    // and only its opacity changes.
    titleView.setTextColor(titleView.getTextColors().withAlpha(alpha));
  }
}
