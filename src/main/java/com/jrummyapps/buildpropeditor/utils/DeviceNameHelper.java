/*
 * A single shared instance builds a display name from Build.MANUFACTURER and Build.MODEL, afresh
 * on every getName call.
 */
package com.jrummyapps.buildpropeditor.utils;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * The device's name for the user, from its manufacturer and model ("Samsung SM-G960F").
 */
public class DeviceNameHelper {

  private static final DeviceNameHelper SINGLETON = new DeviceNameHelper();

  public static DeviceNameHelper getSingleton() {
    return SINGLETON;
  }

  /**
   * The model alone when it already starts with the manufacturer, else both; the first letter
   * capitalised.
   */
  @NonNull public String getName() {
    String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
    String model = Build.MODEL == null ? "" : Build.MODEL.trim();
    String name;
    // Matching ignores case. For example, manufacturer "abc" with model "ABC 5" gives "ABC 5".
    // With model "z5" it gives "abc z5", which then becomes "Abc z5".
    if (TextUtils.isEmpty(manufacturer) || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
      name = model;
    } else {
      name = manufacturer + " " + model;
    }
    // If both fields are missing or blank, the empty name is returned here, before charAt(0) could
    // throw.
    if (name.isEmpty()) return name;
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }
}
