/*
 * Maps the screen density of the app context to the resource qualifier name of its bucket.
 */
package com.jrummyapps.android.util;

import android.util.DisplayMetrics;

import com.jrummyapps.android.app.App;

/**
 * Facts about the device's screen.
 */
public final class DeviceUtils {

  private DeviceUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * The density bucket the screen's dpi falls in, e.g. "xhdpi" for 320 dpi.
   */
  public static String getDensityBucket() {
    int dpi = App.getContext().getResources().getDisplayMetrics().densityDpi;
    // Each test is an upper bound, taken in rising order, so a dpi goes to the first bucket it
    // does not exceed. For example, 240 is above tvdpi's 213 and lands in hdpi, 400 lands in
    // xxhdpi, and anything past 480 is xxxhdpi.
    if (dpi <= DisplayMetrics.DENSITY_LOW) {
      return "ldpi";
    } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
      return "mdpi";
    } else if (dpi <= DisplayMetrics.DENSITY_TV) {
      return "tvdpi";
    } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
      return "hdpi";
    } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
      return "xhdpi";
    } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
      return "xxhdpi";
    }
    return "xxxhdpi";
  }
}
