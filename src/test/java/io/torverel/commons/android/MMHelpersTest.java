/*
 * Robolectric tests of two helpers. The hourly interstitial cap is driven with explicit timestamps
 * instead of the clock, and the PendingIntent helper must state mutability in the flags it
 * returns.
 */
package io.torverel.commons.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MMHelpersTest {

  @Test
  public void hourlyCapAllowsUnderTheCapAndAgainAfterAnHour() {
    MM_HourlyInterstitialCap cap = MM_HourlyInterstitialCap.getInstance(RuntimeEnvironment.getApplication());
    cap.setUp(2);
    // A fixed instant far from zero keeps now minus 30 minutes positive and makes the test
    // independent of the wall clock.
    long now = TimeUnit.DAYS.toMillis(100);
    assertTrue(cap.canDisplayInterstitial(now));
    cap.onInterstitialDisplayed(now - TimeUnit.MINUTES.toMillis(30));
    assertTrue(cap.canDisplayInterstitial(now));
    cap.onInterstitialDisplayed(now - TimeUnit.MINUTES.toMillis(10));
    // With setUp(2), the displays 30 and 10 minutes ago are two within the last hour, which
    // reaches the cap.
    assertFalse(cap.canDisplayInterstitial(now));
    // Both entries are an hour old or older 50 minutes later.
    assertTrue(cap.canDisplayInterstitial(now + TimeUnit.MINUTES.toMillis(50)));
  }

  @Test
  public void pendingIntentFlagsStateTheirMutability() {
    int flags = MM_PendingIntentHelper.appendMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT);
    assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, flags);
    // Only the mutable bit is compared, so any other bits the helper adds do not affect this
    // check.
    assertEquals(PendingIntent.FLAG_MUTABLE,
        MM_PendingIntentHelper.appendMutabilityFlag(0, true) & PendingIntent.FLAG_MUTABLE);
  }
}
