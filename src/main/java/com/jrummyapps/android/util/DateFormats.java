/*
 * Hands out SimpleDateFormat instances for date, time, combined and default patterns, cached by
 * pattern string in an LRU of five entries. Patterns come from user preferences when set,
 * otherwise from the locale's best pattern for a default skeleton. On a miss the cache builds a
 * formatter with the current default locale, so the same instance comes back for a pattern while
 * it stays among the five most recently used.
 */
package com.jrummyapps.android.util;

import android.text.format.DateFormat;
import android.util.LruCache;

import com.jrummyapps.android.prefs.Prefs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

  public static final String DEFAULT_DATETIME_FORMAT = "MMM d, yyyy KK:mm:ss a";
  public static final String DEFAULT_DATE_FORMAT = "MMM d, yyyy";
  public static final String DEFAULT_TIME_FORMAT = "KK:mm:ss a";

  public static final String PREF_DATE_FORMAT = "date_format";
  public static final String PREF_TIME_FORMAT = "time_format";

  /**
   * The size counts entries, so a sixth distinct pattern evicts the least recently used formatter;
   * create runs on each cache miss.
   */
  private static final LruCache<String, SimpleDateFormat> CACHE = new LruCache<String, SimpleDateFormat>(5) {
    @Override
    protected SimpleDateFormat create(String pattern) {
      return new SimpleDateFormat(pattern, Locale.getDefault());
    }
  };

  private DateFormats() {
    throw new AssertionError("no instances");
  }

  public static SimpleDateFormat getDateFormatter() {
    synchronized (CACHE) {
      String dateFormatPattern = Prefs.getInstance().get(PREF_DATE_FORMAT, getBestDateTimePattern(DEFAULT_DATE_FORMAT));
      return CACHE.get(dateFormatPattern);
    }
  }

  public static SimpleDateFormat getDateTimeFormatter() {
    String dateFormatPattern = Prefs.getInstance().get(PREF_DATE_FORMAT, getBestDateTimePattern(DEFAULT_DATE_FORMAT));
    String timeFormatPattern = Prefs.getInstance().get(PREF_TIME_FORMAT, getBestDateTimePattern(DEFAULT_TIME_FORMAT));
    // The cache key is both patterns joined by a space: preferences of "dd/MM/yyyy" and "HH:mm"
    // give "dd/MM/yyyy HH:mm".
    String dateTimeFormatPattern = dateFormatPattern + " " + timeFormatPattern;
    synchronized (CACHE) {
      return CACHE.get(dateTimeFormatPattern);
    }
  }

  public static SimpleDateFormat getDefaultFormatter() {
    synchronized (CACHE) {
      return CACHE.get(getBestDateTimePattern(DEFAULT_DATETIME_FORMAT));
    }
  }

  public static SimpleDateFormat getTimeFormatter() {
    synchronized (CACHE) {
      String timeFormatPattern = Prefs.getInstance().get(PREF_TIME_FORMAT, getBestDateTimePattern(DEFAULT_TIME_FORMAT));
      return CACHE.get(timeFormatPattern);
    }
  }

  public static String getBestDateTimePattern(String skeleton) {
    return DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
  }
}
