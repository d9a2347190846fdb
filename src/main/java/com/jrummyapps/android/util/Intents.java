/*
 * Builds intents without starting them; the caller passes each one to startActivity and handles
 * ActivityNotFoundException when no app can take it.
 */
package com.jrummyapps.android.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

/**
 * Builders for the intents the app starts.
 */
public final class Intents {

  private Intents() {
    throw new AssertionError("no instances");
  }

  /**
   * Opens the given address in a web browser.
   */
  public static Intent newOpenWebBrowserIntent(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  /**
   * Opens the app's page in whichever app store handles market links.
   */
  public static Intent newAppStoreIntent(String packageName) {
    // The market scheme lets any installed store answer, and Android offers a chooser if more than
    // one does.
    return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
  }

  /**
   * Opens the app's page in the Google Play app.
   */
  public static Intent newGooglePlayIntent(String packageName) {
    // The intent is limited to the Play Store package, so it fails to resolve on devices that lack
    // it.
    return newAppStoreIntent(packageName).setPackage("com.android.vending");
  }

  /**
   * Opens the system settings page of an installed app.
   */
  public static Intent newAppDetailsIntent(String packageName) {
    // This builds the URI "package:" followed by the package name, which is the form that settings
    // screen reads.
    return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
  }

  /**
   * Asks the package installer to install the APK at the given path.
   */
  public static Intent newApkInstallIntent(String path) {
    // The new-task flag lets this intent start from a context that is not an activity.
    return new Intent(Intent.ACTION_VIEW)
        .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
