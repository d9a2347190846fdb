/*
 * Stand-in for the app store's billing service (the store app of a device, absent here): every
 * purchase answers unpaid. Only a test's own call to setAnswerPurchased makes it answer purchased.
 */
package com.android.vending.billing;

import android.app.Activity;

public final class AppStore {

  /** Told how a purchase ended. */
  public interface PurchaseListener {
    void onPurchaseFinished(String productId, boolean purchased);
  }

  private static volatile boolean answerPurchased;

  private AppStore() {
  }

  /** Starts the store's purchase flow for the product; the listener hears the answer. */
  public static void purchase(Activity activity, String productId, PurchaseListener listener) {
    listener.onPurchaseFinished(productId, answerPurchased);
  }

  /** For tests only: whether later purchases answer purchased (false, unpaid, by default). */
  public static void setAnswerPurchased(boolean purchased) {
    answerPurchased = purchased;
  }
}
