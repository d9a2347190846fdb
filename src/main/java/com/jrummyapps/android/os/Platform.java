/*
 * Maps Android API levels to release names through a fixed table, for display.
 */
package com.jrummyapps.android.os;

import java.util.Locale;

/**
 * Names of the Android platform releases.
 */
public final class Platform {

  private Platform() {
    throw new AssertionError("no instances");
  }

  /**
   * The release and code name of an API level, e.g. "Android 5.0 Lollipop (API 21)". A level not
   * in the table gives "API n".
   */
  public static String getFullReleaseName(int apiLevel) {
    String release = getRelease(apiLevel);
    if (release == null) {
      // Locale.ENGLISH keeps the digits ASCII whatever the device's language.
      return String.format(Locale.ENGLISH, "API %d", apiLevel);
    }
    // 29 gives "Android 10 (API 29)". 28 gives "Android 9 Pie (API 28)".
    return String.format(Locale.ENGLISH, "Android %s (API %d)", release, apiLevel);
  }

  private static String getRelease(int apiLevel) {
    // Covers levels 1 to 35. Zero, negative levels and later levels fall to the default and return
    // null.
    switch (apiLevel) {
      case 1: return "1.0";
      case 2: return "1.1";
      case 3: return "1.5 Cupcake";
      case 4: return "1.6 Donut";
      case 5: return "2.0 Eclair";
      case 6: return "2.0.1 Eclair";
      case 7: return "2.1 Eclair";
      case 8: return "2.2 Froyo";
      case 9: return "2.3 Gingerbread";
      case 10: return "2.3.3 Gingerbread";
      case 11: return "3.0 Honeycomb";
      case 12: return "3.1 Honeycomb";
      case 13: return "3.2 Honeycomb";
      case 14: return "4.0 Ice Cream Sandwich";
      case 15: return "4.0.3 Ice Cream Sandwich";
      case 16: return "4.1 Jelly Bean";
      case 17: return "4.2 Jelly Bean";
      case 18: return "4.3 Jelly Bean";
      case 19: return "4.4 KitKat";
      case 20: return "4.4W KitKat";
      case 21: return "5.0 Lollipop";
      case 22: return "5.1 Lollipop";
      case 23: return "6.0 Marshmallow";
      case 24: return "7.0 Nougat";
      case 25: return "7.1 Nougat";
      case 26: return "8.0 Oreo";
      case 27: return "8.1 Oreo";
      case 28: return "9 Pie";
      case 29: return "10";
      case 30: return "11";
      case 31: return "12";
      case 32: return "12L";
      case 33: return "13";
      case 34: return "14";
      case 35: return "15";
      default: return null;
    }
  }
}
