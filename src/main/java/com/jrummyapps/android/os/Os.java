/*
 * Wraps android.system.Os for file mode changes and turns failures into a boolean.
 */
package com.jrummyapps.android.os;

import android.system.ErrnoException;

/**
 * System calls on files.
 */
public class Os {

  private Os() {
    throw new AssertionError("no instances");
  }

  /**
   * Sets the mode of a file, e.g. {@code chmod(path, 0644)}.
   *
   * @return true if the mode was set
   */
  public static boolean chmod(String path, int mode) {
    try {
      // The mode is the octal permission bits, so 0644 is 420 in decimal.
      android.system.Os.chmod(path, mode);
      return true;
    } catch (ErrnoException e) {
      // Only ErrnoException becomes false; any other exception still propagates.
      return false;
    }
  }

}
