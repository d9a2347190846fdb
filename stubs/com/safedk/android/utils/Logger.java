/*
 * Stand-in for the SafeDK SDK's logger (an ad-network SDK instrumentation layer that is not available
 * here). It writes the instrumented call records to logcat.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

  private Logger() {
  }

  public static void d(String message) {
    Log.d("SafeDK", message);
  }
}
