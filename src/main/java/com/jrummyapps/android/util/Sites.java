/*
 * Reads the app's site links and support address from string resources through the application
 * context, looking each one up again on every call.
 */
package com.jrummyapps.android.util;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.common.R;

/**
 * The app's web pages and support address, read from the string resources.
 */
public final class Sites {

  private Sites() {
    throw new AssertionError("no instances");
  }

  /**
   * The upper-case names read like constants, but each call is a fresh resource lookup.
   */
  public static String WEBSITE() {
    return App.getContext().getString(R.string.site_website);
  }

  public static String PRIVACY_POLICY() {
    return App.getContext().getString(R.string.site_privacy_policy);
  }

  public static String TERMS_OF_SERVICE() {
    return App.getContext().getString(R.string.site_terms_of_service);
  }

  public static String SUPPORT_URL() {
    return App.getContext().getString(R.string.site_support_url);
  }

  public static String SUPPORT_EMAIL() {
    return App.getContext().getString(R.string.site_support_email);
  }
}
