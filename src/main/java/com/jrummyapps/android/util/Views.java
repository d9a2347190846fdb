/*
 * Returns the ViewGroup that holds an Activity's content, found under android.R.id.content.
 */
package com.jrummyapps.android.util;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * View lookups.
 */
public final class Views {

  private Views() {
    throw new AssertionError("no instances");
  }

  /**
   * The view that holds the activity's content.
   */
  public static ViewGroup getRootView(Activity activity) {
    // The generic findViewById casts the result to ViewGroup.
    return activity.findViewById(android.R.id.content);
  }
}
