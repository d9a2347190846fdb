package com.jrummyapps.android.exceptions;

/**
 * Thrown when a file can not be read as an Android package.
 */
public class InvalidApkException extends Exception {

  public InvalidApkException(String message) {
    super(message);
  }
}
