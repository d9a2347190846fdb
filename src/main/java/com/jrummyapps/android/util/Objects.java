/*
 * Returns the first of two values unless it is null, falling back to the second, which may itself
 * be null.
 */
package com.jrummyapps.android.util;

/**
 * Helpers for objects that may be null.
 */
public class Objects {

  private Objects() {
    throw new AssertionError("no instances");
  }

  /**
   * @return {@code first} unless it is null, else {@code second}
   */
  public static <T> T firstNonNull(T first, T second) {
    return first != null ? first : second;
  }

}
