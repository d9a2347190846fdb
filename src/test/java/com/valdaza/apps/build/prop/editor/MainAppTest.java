/*
 * Robolectric tests of what starting MainApp sets up. The shared App statics and Radiant all point
 * at the one application and its main-looper handler. Jot passes warnings that carry a throwable
 * to Crashlytics, with the message and priority as custom keys, while debug lines stay out. An ad
 * configuration naming a banner is handed to Ivory_Java.
 */
package com.valdaza.apps.build.prop.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.Jot;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

  @Test
  public void startsAsTheApplication() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
    // Robolectric keeps static state between tests, so App holds the first test's MainApp.
    assertTrue(App.getApp() instanceof MainApp);
    assertSame(App.getApp(), App.getContext());
    // The handler must be bound to the main looper, so that work posted through it runs on the UI
    // thread.
    assertSame(Looper.getMainLooper(), App.getHandler().getLooper());
    assertSame(App.getApp(), Radiant.getContext());
  }

  @Test
  public void warningsWithThrowableReachCrashlyticsButDebugDoesNot() {
    RuntimeEnvironment.getApplication();
    // The assertions reread this same list object after each Jot call, which works because
    // getRecordedExceptions hands back the live list.
    List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
    // Counting from the current size keeps the test independent of records left by earlier tests
    // in the same run.
    int before = recorded.size();
    Jot.d("debug only");
    assertEquals(before, recorded.size());

    IllegalStateException failure = new IllegalStateException("boom");
    Jot.w(failure, "warned");
    assertEquals(before + 1, recorded.size());
    // Records only append, so the new one sits at index before.
    assertSame(failure, recorded.get(before));
    assertEquals("warned", FirebaseCrashlytics.getInstance().getCustomKeys().get("message"));
    assertEquals(android.util.Log.WARN, FirebaseCrashlytics.getInstance().getCustomKeys().get("priority"));
  }

  @Test
  public void ivoryConfigIsReadAndHandedOver() {
    RuntimeEnvironment.getApplication();
    String config = Ivory_Java.Instance.GetConfig();
    assertNotNull(config);
    assertTrue(config.contains("\"banner\""));
  }
}
