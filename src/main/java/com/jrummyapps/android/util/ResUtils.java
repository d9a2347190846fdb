/*
 * Converts lengths with the display metrics from Resources.getSystem(), so no Context is needed.
 */
package com.jrummyapps.android.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp, sp and pixels with the device's display metrics.
 */
public final class ResUtils {

  private ResUtils() {
    throw new AssertionError("no instances");
  }

  private static DisplayMetrics metrics() {
    return Resources.getSystem().getDisplayMetrics();
  }

  /**
   * Pixels for a length in dp, rounded to the nearest pixel.
   */
  public static int dpToPx(float dp) {
    // Example: 1.5 dp at density 2.0 gives 3.0, which rounds to 3 px.
    return Math.round(dp * metrics().density);
  }

  public static int dpToPx(int dp) {
    return dpToPx((float) dp);
  }

  /**
   * Scaled pixels (sp) for a text size in pixels, rounded to the nearest whole sp.
   */
  public static int pxToSp(float px) {
    // Example: 42 px at scaledDensity 3.0 gives 14.0, which rounds to 14 sp.
    return Math.round(px / metrics().scaledDensity);
  }
}
