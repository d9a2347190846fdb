/*
 * URI scheme names; SCHEME_COMPONENT prefixes the component icon URIs in the picker's app list.
 */
package com.jrummyapps.android.files.opener;

@SuppressWarnings("WeakerAccess")
public class Schemes {

  public static final String SCHEME_COMPONENT = "cmp";
  public static final String SCHEME_PACKAGE = "pkg";
  public static final String SCHEME_APK = "apk";
}
