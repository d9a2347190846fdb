package com.jrummyapps.android.files;

import com.valdaza.apps.build.prop.editor.BuildConfig;

/**
 * Gives other apps content URIs for the app's files (the paths are in res/xml/file_provider_paths).
 */
public class FileProvider extends androidx.core.content.FileProvider {

  public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

}
