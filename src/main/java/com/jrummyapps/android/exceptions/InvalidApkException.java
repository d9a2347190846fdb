package com.jrummyapps.android.exceptions;

/**
 * Thrown when a file cannot be read as an Android package.
 */
public class InvalidApkException extends Exception {

  public InvalidApkException(String message) {
    super(message);
  }
}
