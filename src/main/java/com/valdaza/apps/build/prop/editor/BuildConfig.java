package com.valdaza.apps.build.prop.editor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valdaza.apps.build.prop.editor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 23410;
  public static final String VERSION_NAME = "2.5.1(23410)";
  public static final String BUILD_TIME = "2023-04-20T12:41Z";
  public static final String GIT_SHA = "b29ff7b";
}
