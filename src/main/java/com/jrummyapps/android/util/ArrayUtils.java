/*
 * Small array helpers: a null-aware search, and conversion between byte and Byte arrays in both
 * directions.
 */
package com.jrummyapps.android.util;

/**
 * Helpers for arrays.
 */
public class ArrayUtils {

  private ArrayUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * @return true if an element equals {@code value} (null matches null)
   */
  public static <T> boolean contains(T[] array, T value) {
    if (array == null) {
      return false;
    }
    for (T element : array) {
      // The test uses equals, not identity, so two equal strings built separately still match.
      if (element == null ? value == null : element.equals(value)) {
        return true;
      }
    }
    return false;
  }

  public static Byte[] toObject(byte[] array) {
    Byte[] result = new Byte[array.length];
    for (int i = 0; i < array.length; i++) {
      result[i] = array[i];
    }
    return result;
  }

  public static byte[] toPrimitive(Byte[] array) {
    byte[] result = new byte[array.length];
    for (int i = 0; i < array.length; i++) {
      // Unboxing needs every element to be non-null. A null element throws NullPointerException,
      // and so does a null array, here and in toObject.
      result[i] = array[i];
    }
    return result;
  }

}
