/*
 * Stand-in for Google Play services' GoogleApiAvailability (the Play services app of a device, absent
 * here): it answers SUCCESS when the Play services package is installed, SERVICE_MISSING otherwise.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

  /** The package of the Play services app. */
  public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

  private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

  public static GoogleApiAvailability getInstance() {
    return INSTANCE;
  }

  /**
   * Installation alone decides the answer here. Play services also checks version and enabled
   * state, and answers other codes.
   */
  public int isGooglePlayServicesAvailable(Context context) {
    try {
      context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
      return ConnectionResult.SUCCESS;
    } catch (PackageManager.NameNotFoundException e) {
      return ConnectionResult.SERVICE_MISSING;
    }
  }
}
