/*
 * Stand-in for the SafeDK SDK's application hook (not available here): it has no SDK to set up,
 * so the application's own onCreate goes on as it would without it.
 */
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {

  private DexBridge() {
  }

  public static void appClassOnCreateBefore(Context context) {
  }
}
