/*
 * Static front for the Ivory ad SDK, with flags shared across the whole process. initializeAds
 * does its work only once, and only while the premium preference is unset. It starts the GDPR
 * consent flow, which initializes the ads in its callback, and it registers a one-time listener
 * that checks for a prestitial when an interstitial loads. The prestitial is emitted at most once,
 * and only when ads are allowed, the remote config is ready and enables it, and the interstitial
 * is loaded. onRemoteConfigLoaded repeats that check because either event may come first. Each
 * on*Clicked method emits a named event and runs the given DismissAction from that event's
 * callback.
 */
package com.jrummyapps.buildpropeditor.ads;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.buildpropeditor.remoteconfig.RemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

public class AdsManager {

  private static final String BANNER_NAME = "banner";
  private static final String INTERSTITIAL_NAME = "interstitial";
  private static final String TAG = "AdsManager";
  /**
   * Set before the consent flow starts and never reset, so later calls neither restart consent nor
   * register the interstitial listener a second time.
   */
  private static boolean sInitializationStarted = false;
  /**
   * Set only once a prestitial has been emitted, which limits the prestitial to one per process.
   */
  private static boolean prestitialDisplayed = false;

  public static void disableAds() {
    // Exceptions from the SDK are logged at debug level and otherwise swallowed.
    try {
      Ivory_Java.Instance.Ads.Disable();
    } catch (Exception e) {
      Log.d(TAG, e.getMessage(), e);
    }
  }

  public static void initializeAds() {
    if (!canShowAds()) return;
    if (!sInitializationStarted) {
      sInitializationStarted = true;
      initConsent();
      Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Loaded,
          (eventName, parameters) -> checkForPrestitial());
    }
  }

  public static void onBannerLoaded(final BannerLoadedListener loadedListener) {
    Ivory_Java ivoryAds = Ivory_Java.Instance;
    View banner = ivoryAds.Ads.GetBannerView(BANNER_NAME);
    // If the banner already exists, it is delivered at once; otherwise delivery waits for a
    // banner-loaded event.
    if (banner != null) {
      loadedListener.onBannerLoaded(banner);
    } else {
      ivoryAds.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.ADS_BANNER_Loaded,
          (eventName, parameters) -> {
            // Only load events whose parameters mention this banner's name deliver the view; any
            // other event returns false without calling the listener.
            if (parameters.contains(BANNER_NAME)) {
              loadedListener.onBannerLoaded(Ivory_Java.Instance.Ads.GetBannerView(BANNER_NAME));
              return true;
            }
            return false;
          });
    }
  }

  public static boolean canShowAds() {
    // The preference defaults to false, so ads are allowed until the premium flag has been stored
    // as true.
    return !Prefs.getInstance().get("buildprop_premium_version", false);
  }

  private static void initConsent() {
    // Ads.Initialize runs only inside the consent callback, so the SDK is initialized after the
    // consent process reports back, not at this call.
    PlatformHelper.Instance.StartGDPRConsentProcess(() -> {
      try {
        Ivory_Java.Instance.Ads.Initialize();
      } catch (Exception e) {
        Log.d(TAG, e.getMessage(), e);
      }
    });
  }

  public static void onBackupClicked(DismissAction dismissAction) {
    // dismissAction runs from the emit callback, so when it runs depends on the SDK handling this
    // event.
    Ivory_Java.Instance.Events.Emit("on_backup_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void onEditClicked(DismissAction dismissAction) {
    Ivory_Java.Instance.Events.Emit("on_edit_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void onItemClicked(@NonNull DismissAction dismissAction) {
    Ivory_Java.Instance.Events.Emit("on_item_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void onNewClicked(DismissAction dismissAction) {
    Ivory_Java.Instance.Events.Emit("on_new_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void onPropertiesClicked(DismissAction dismissAction) {
    Ivory_Java.Instance.Events.Emit("on_properties_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void onRemoteConfigLoaded() {
    checkForPrestitial();
  }

  public static void onSelectFileClicked(DismissAction dismissAction) {
    Ivory_Java.Instance.Events.Emit("on_select_file_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void onShareClicked(DismissAction dismissAction) {
    Ivory_Java.Instance.Events.Emit("on_share_clicked", (eventName, parameters) -> dismissAction.execute());
  }

  public static void showBanner() {
    Ivory_Java.Instance.Ads.ShowBanner(BANNER_NAME);
  }

  private static void checkForPrestitial() {
    // All four conditions must hold. If the remote config is not ready yet, onRemoteConfigLoaded
    // retries later; if the interstitial is not loaded, the one-time loaded listener retries.
    if (canShowAds() && !prestitialDisplayed && RemoteConfig.isReady() && RemoteConfig.prestitialEnabled()) {
      Ivory_Java Ivory_Ads = Ivory_Java.Instance;
      if (Ivory_Ads.Ads.IsInterstitialLoaded(INTERSTITIAL_NAME)) {
        // The flag is set before emitting, so a check that runs again cannot show a second
        // prestitial.
        prestitialDisplayed = true;
        Ivory_Ads.Events.Emit("show_prestitial");
      }
    }
  }


  public interface BannerLoadedListener {
    void onBannerLoaded(View banner);
  }

  public interface DismissAction {
    void execute();
  }


}
