package com.jrummyapps.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    File info = new File(BugReport.cacheDir, "info.txt");
    String text = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("Package name: " + RuntimeEnvironment.getApplication().getPackageName() + "\n"));
    assertTrue(text, text.contains("Density: "));

    assertEquals("message/rfc822", intent.getType());
    assertEquals(Sites.SUPPORT_EMAIL(), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertEquals(1, streams.size());
  }
}
