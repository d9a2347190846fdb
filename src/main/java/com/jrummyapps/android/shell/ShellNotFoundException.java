/*
 * Checked exception signalling that a sh or su process could not be located or started, optionally
 * carrying the cause.
 */
package com.jrummyapps.android.shell;

/**
 * Thrown when a shell (sh, or a su for the root shell) can not be found or started.
 */
public class ShellNotFoundException extends Exception {

  public ShellNotFoundException(String message) {
    super(message);
  }

  public ShellNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

}
