/*
 * Wraps Firebase Remote Config behind static calls. init applies a fetch interval and XML
 * defaults, then fetches and activates. When the fetch completes it marks the config ready and
 * tells AdsManager. The getters read straight from the Firebase singleton, so before activation
 * they return the defaults or Firebase's built-in fallbacks.
 */
package com.jrummyapps.buildpropeditor.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.ads.AdsManager;

public class RemoteConfig {
  /**
   * Starts false and becomes true only from the fetch completion callback; it is never reset.
   */
  private static boolean isReady = false;

  private static final boolean USE_IVORY = false;

  private static final String PRESTITIAL_ENABLED = "pre_interstitial";

  public static void init() {
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(fetchInterval())
            .build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    remoteConfig.setDefaultsAsync(R.xml.defaults);

    // The completion listener runs on success and on failure alike, so isReady turns true and
    // AdsManager is notified even when the fetch fails.
    remoteConfig.fetchAndActivate()
            .addOnCompleteListener(task -> {
              onConfigUpdated(null, null);
            });
  }


  private static void onConfigUpdated(final String key, final String value) {
    isReady = true;
    AdsManager.onRemoteConfigLoaded();
  }

  /**
   * 3600 × 12 = 43200 seconds; Firebase serves cached values instead of fetching again within this
   * window.
   */
  private static long fetchInterval() {
    return 3600 * 12; // 12 hours
  }


  public static boolean getBoolean(String key) {
    return FirebaseRemoteConfig.getInstance().getBoolean(key);
  }

  public static long getLong(String key){
    return FirebaseRemoteConfig.getInstance().getLong(key);
  }

  public static String getString(String key) {
    return FirebaseRemoteConfig.getInstance().getString(key);
  }

  public static boolean isReady() {
    return isReady;
  }


  /**
   * Reads the "pre_interstitial" flag; it is false when neither the remote values nor the defaults
   * define it.
   */
  public static boolean prestitialEnabled(){
    return getBoolean(PRESTITIAL_ENABLED);
  }
}
