/*
 * Converts ints and byte ranges to fixed-width upper-case hex text by indexing a 16-digit table
 * with four-bit nibbles.
 */
package com.jrummyapps.texteditor.printer;

/**
 * Upper-case hexadecimal text for the offsets and bytes of a hex dump.
 */
public final class HexDump {

  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  private HexDump() {
    throw new AssertionError("no instances");
  }

  /**
   * The value as eight hex digits, e.g. 16 gives "00000010".
   */
  public static String toHexString(int value) {
    char[] chars = new char[8];
    for (int i = 7; i >= 0; i--) {
      chars[i] = HEX_DIGITS[value & 0x0F];
      // The unsigned shift lets negative values print all eight digits, e.g. -1 gives FFFFFFFF.
      value >>>= 4;
    }
    return new String(chars);
  }

  /**
   * Two hex digits for each of length bytes from offset, with no separator, e.g. {0x0A, 0xFF}
   * gives "0AFF".
   */
  public static String toHexString(byte[] array, int offset, int length) {
    char[] chars = new char[length * 2];
    for (int i = 0; i < length; i++) {
      // Masking makes negative bytes 0 to 255 so b >>> 4 stays within the table, e.g. -1 gives FF.
      int b = array[offset + i] & 0xFF;
      chars[i * 2] = HEX_DIGITS[b >>> 4];
      chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
    }
    return new String(chars);
  }
}
