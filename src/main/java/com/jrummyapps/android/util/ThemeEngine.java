/*
 * Gives static access to the shared Radiant instance and to the Context that Radiant holds, so
 * callers need not pass a context.
 */
package com.jrummyapps.android.util;

import android.content.Context;

import com.jrummyapps.android.radiant.Radiant;

/**
 * The app's theme: the shared {@link Radiant} and the context it was set up with.
 */
public final class ThemeEngine {

  private ThemeEngine() {
    throw new AssertionError("no instances");
  }

  public static Radiant radiant() {
    return Radiant.getInstance();
  }

  public static Context context() {
    return Radiant.getContext();
  }
}
