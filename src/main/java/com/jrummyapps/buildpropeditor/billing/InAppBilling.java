/*
 * A single shared instance holds at most one listener. purchasePremium asks the app store for the
 * premium product. On success it saves the flag through Prefs, then notifies whatever listener is
 * set at that moment.
 */
package com.jrummyapps.buildpropeditor.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vending.billing.AppStore;
import com.jrummyapps.android.prefs.Prefs;

/**
 * Buys the premium version from the app store. A purchase stores the premium flag that
 * AdsManager.canShowAds() reads and tells the listener given to {@link #initialize}.
 */
public class InAppBilling {

  /** The preference AdsManager reads: true once premium is bought. */
  public static final String PREF_PREMIUM_VERSION = "buildprop_premium_version";
  /** The store's product id of the premium version. */
  public static final String PRODUCT_PREMIUM_VERSION = "premium_version";

  private static final InAppBilling INSTANCE = new InAppBilling();

  public interface Listener {
    void onPremiumPurchased();
  }

  /**
   * Null before initialize and after destroy. The purchase callback checks it, so a purchase
   * finishing after destroy still saves the flag but tells no one.
   */
  @Nullable private Listener listener;

  public static InAppBilling getInstance() {
    return INSTANCE;
  }

  /**
   * Sets the listener told of a purchase until {@link #destroy()}.
   */
  public void initialize(@NonNull Activity activity, @NonNull Listener listener) {
    this.listener = listener;
  }

  public void destroy() {
    listener = null;
  }

  public void purchasePremium(@NonNull Activity activity) {
    AppStore.purchase(activity, PRODUCT_PREMIUM_VERSION, new AppStore.PurchaseListener() {
      @Override public void onPurchaseFinished(String productId, boolean purchased) {
        // A failed or cancelled purchase leaves both the flag and the listener untouched.
        if (purchased) {
          Prefs.getInstance().save(PREF_PREMIUM_VERSION, true);
          if (listener != null) listener.onPremiumPurchased();
        }
      }
    });
  }
}
