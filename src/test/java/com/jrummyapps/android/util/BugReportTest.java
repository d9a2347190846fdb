/*
 * Checks that a BugReport writes a device information file into its cache directory and builds an
 * email intent that attaches it. It also checks that send offers each resolved mail app its own
 * intent through a chooser. The second test registers two mail apps for the mailto intent with the
 * shadow package manager. It then polls the main looper until an activity start appears.
 */
package com.jrummyapps.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

  @Test
  public void aBugReportWritesTheDeviceInformationFileAndAttachesIt() throws Exception {
    // No READ_LOGS and no root here: the log is left out and no su or logcat runs.
    Intent intent = BugReport.newBuilder(null).build().createIntent();

    // createIntent has already written info.txt into BugReport.cacheDir, so the file is read back
    // directly from there.
    File info = new File(BugReport.cacheDir, "info.txt");
    String text = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("Package name: " + RuntimeEnvironment.getApplication().getPackageName() + "\n"));
    assertTrue(text, text.contains("Density: "));

    assertEquals("message/rfc822", intent.getType());
    assertEquals(Sites.SUPPORT_EMAIL(), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    // The single stream is the information file; with logs left out, nothing else is attached.
    assertEquals(1, streams.size());
  }

  @Test
  public void eachMailAppInTheChooserGetsItsOwnIntent() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The mailto intent uses the same recipient, so the resolve infos registered for it match the
    // query made during send.
    Intent mailTo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Sites.SUPPORT_EMAIL(), null));
    for (String packageName : new String[]{"com.example.mail", "com.example.other"}) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = packageName;
      info.activityInfo.name = packageName + ".Compose";
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mailTo, info);
    }

    BugReport.newBuilder(activity).includeLogs(false).build().send();
    Intent chooser = null;
    // Polls for up to 1500 rounds of 10 ms, about 15 seconds. Each round idles the main looper so
    // posted work runs, and the loop stops at the first started activity.
    for (int i = 0; i < 1500 && chooser == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      chooser = shadowOf(activity).getNextStartedActivity();
    }

    // The last registered app becomes the chooser's main intent and the earlier one goes into
    // EXTRA_INITIAL_INTENTS; each intent is pinned to its package.
    assertEquals("com.example.other", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    assertEquals("com.example.mail", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
  }
}
