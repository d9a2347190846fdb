/*
 * Loads the raw ivory_config resource as UTF-8 text and hands it to the Ivory SDK's LoadConfig.
 */
package com.jrummyapps.buildpropeditor.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jrummyapps.buildpropeditor.R;
import com.torverel.ivorysdk.core.Ivory_Java;

import java.io.InputStream;

public class IvoryHelper {

  private static final String TAG="IvoryHelper";

  /**
   * Sizes the buffer from available() and reads once. Any exception while reading or loading is
   * logged and swallowed, so callers get no signal that the config was not applied.
   */
  public static void initializeIvory(@NonNull Context context) {
    try {
      Log.d(TAG, "initializeIvory");
      InputStream is = context.getResources().openRawResource(R.raw.ivory_config);
      byte[] configBytes = new byte[is.available()];
      is.read(configBytes);
      is.close();
      Ivory_Java.Instance.LoadConfig(new String(configBytes, "UTF-8"));
    } catch (Exception e) {
      Log.e(TAG, "initializeIvory ERROR: " + e.getMessage());
    }
  }

}
