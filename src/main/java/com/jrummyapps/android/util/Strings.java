/*
 * Text helpers for capitalizing, case-insensitive search and hashing. getChecksum's output can
 * feed digestToHex, but its null for an unknown algorithm must be checked first, since digestToHex
 * reads the array's length.
 */
package com.jrummyapps.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Helpers for text.
 */
public class Strings {

  private Strings() {
    throw new AssertionError("no instances");
  }

  /**
   * @return the text with its first character in upper case
   */
  public static String capitalize(String text) {
    if (text == null || text.isEmpty()) {
      return text;
    }
    // Only the first character changes and it uses the default locale, so results can differ with
    // the device language; "hello world" becomes "Hello world".
    return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
  }

  /**
   * @return true if {@code text} holds {@code search}, ignoring case; false if either is null
   */
  public static boolean containsIgnoreCase(String text, String search) {
    if (text == null || search == null) {
      return false;
    }
    // Both sides are lowered with the English locale, so the match does not depend on the device
    // language.
    return text.toLowerCase(Locale.ENGLISH).contains(search.toLowerCase(Locale.ENGLISH));
  }

  /**
   * @return the bytes as lower-case hex, two digits each
   */
  public static String digestToHex(byte[] digest) {
    StringBuilder sb = new StringBuilder(digest.length * 2);
    for (byte b : digest) {
      // Masking with 0xff turns the signed byte into 0 to 255, so the byte -1 prints "ff" rather
      // than a sign-extended value, and 10 prints "0a".
      sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
    }
    return sb.toString();
  }

  /**
   * @param algorithm a {@link MessageDigest} name such as "MD5" or "SHA-1"
   * @return the digest of the bytes, or null if the algorithm is unknown
   */
  public static byte[] getChecksum(byte[] bytes, String algorithm) {
    try {
      return MessageDigest.getInstance(algorithm).digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
  }

}
