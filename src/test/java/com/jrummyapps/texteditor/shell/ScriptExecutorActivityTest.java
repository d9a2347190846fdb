/*
 * Runs ScriptExecutorActivity against real shell scripts written to a temp folder. A finished run
 * is seen through ScriptRunner.CommandResultEvent on the default EventBus. The test registers
 * itself in setUp and collects events into results, and run clicks the fab, waits for that list to
 * grow, then reads the output view. tearDown unregisters, clears the Shell.PROPERTY_DEVICE_STANDIN
 * system property set by the root test, and destroys the activity.
 */
package com.jrummyapps.texteditor.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.shell.activities.ScriptExecutorActivity;
import com.jrummyapps.texteditor.shell.utils.ScriptRunner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The script executor through ScriptExecutorActivity, each on a script the test writes; root runs
 * go to the device stand-in's su.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExecutorActivityTest {

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  /**
   * The list may be added to from another thread while the test thread reads its size.
   */
  private final List<ScriptRunner.CommandResultEvent> results = new CopyOnWriteArrayList<>();
  private ActivityController<ScriptExecutorActivity> controller;

  /**
   * EventBus calls this for every CommandResultEvent posted while the test is registered.
   */
  @Subscribe public void on(ScriptRunner.CommandResultEvent event) {
    results.add(event);
  }

  @Before public void setUp() {
    EventBus.getDefault().register(this);
  }

  @After public void tearDown() {
    EventBus.getDefault().unregister(this);
    // System properties are process-wide, so leaving this one set would change how later tests
    // find a root shell.
    System.clearProperty(Shell.PROPERTY_DEVICE_STANDIN);
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      // Each pass advances the main looper clock by 50 ms so that delayed posts also run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
  }

  private File script(String text) throws Exception {
    // Every test writes the same name, script.sh, which the bookmark test expects as the shortcut
    // name.
    File file = new File(temp.getRoot(), "script.sh");
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private ScriptExecutorActivity open(Intent intent) {
    controller = Robolectric.buildActivity(ScriptExecutorActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  private ScriptExecutorActivity open(File file) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScriptExecutorActivity.class);
    // The cast selects the putExtra(String, Parcelable) overload.
    return open(intent.putExtra("com.jrummyapps.FILE", (Parcelable) new LocalFile(file)));
  }

  private String run(ScriptExecutorActivity activity) throws InterruptedException {
    // Counting from the current size lets run be called again on the same activity and wait for
    // the next result.
    int before = results.size();
    activity.findViewById(R.id.fab).performClick();
    await(() -> results.size() > before);
    return output(activity);
  }

  private static String output(ScriptExecutorActivity activity) {
    // Idles 100 ms so that output posted after the result event is on screen before it is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return ((TextView) activity.findViewById(R.id.output)).getText().toString();
  }

  @Test public void runShowsStdoutStderrAndExitCode() throws Exception {
    String text = "echo 'out <b>line</b> & more'\necho err line >&2\nexit 3\n";
    ScriptExecutorActivity activity = open(script(text));
    assertEquals(text, ((TextView) activity.findViewById(R.id.codeeditor)).getText().toString());
    // Without a root shell the run-as-root card stays hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.cardview_runasroot).getVisibility());
    String output = run(activity);
    // stdout and stderr are read apart, so their lines may come in either order.
    // Brackets and ampersands in the output show as printed.
    assertTrue(output.contains("out <b>line</b> & more\n") && output.contains("err line\n"));
    // The two lines are 23 and 9 characters, so a length of 32 rules out any other text in the
    // view.
    assertEquals("out <b>line</b> & more\nerr line\n".length(), output.length());
    assertEquals(3, results.get(0).exitCode);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.terminal).getVisibility());
  }

  @Test public void paramsFromTheDialogReachTheScript() throws Exception {
    ScriptExecutorActivity activity = open(script("echo first=$1 second=$2\n"));
    // Tapping the params view opens the dialog. After OK the view shows the text, and run splits
    // it on spaces, so $1 is alpha and $2 is beta.
    activity.findViewById(R.id.params).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.params)).setText("alpha beta");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("alpha beta", ((TextView) activity.findViewById(R.id.params)).getText().toString());
    assertEquals("first=alpha second=beta\n", run(activity));
  }

  @Test public void withNoParamsTheScriptGetsNoArguments() throws Exception {
    // Like a shortcut, this intent names the script as a file Uri in its data instead of the
    // LocalFile extra.
    Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), ScriptExecutorActivity.class)
        .setData(Uri.fromFile(script("echo args=$# [$@]\n")));
    ScriptExecutorActivity activity = open(shortcut);
    assertEquals(activity.getString(R.string.no_parameters), ((TextView) activity.findViewById(R.id.params)).getText().toString());
    // $# is 0 and $@ is empty, so the placeholder text shown for no parameters is not passed to
    // the script.
    assertEquals("args=0 []\n", run(activity));
  }

  @Test public void stopEndsALongRunningScript() throws Exception {
    File pidFile = new File(temp.getRoot(), "pid");
    ScriptExecutorActivity activity = open(script(
        "echo $$ > " + pidFile + "\nwhile true; do echo tick; sleep 0.1; done\n"));
    activity.findViewById(R.id.fab).performClick();
    await(() -> output(activity).contains("tick"));
    File proc = new File("/proc/" + new String(Files.readAllBytes(pidFile.toPath())).trim());
    assertTrue(proc.exists());
    // Stop is an action view, so its view is clicked rather than the menu item.
    shadowOf(activity).getOptionsMenu().findItem(R.id.action_stop).getActionView().performClick();
    await(() -> !proc.exists());
    String stopped = output(activity);
    // Output read 300 ms after stopping must be unchanged, which shows no further ticks arrive.
    Thread.sleep(300);
    assertEquals(stopped, output(activity));
  }

  @Test public void runAsRootGoesThroughTheDeviceSu() throws Exception {
    // With the property set to the absolute path of stubs/device, the run-as-root card appears,
    // and a run with the switch on reports an su context in id's output.
    System.setProperty(Shell.PROPERTY_DEVICE_STANDIN, new File("stubs/device").getAbsolutePath());
    ScriptExecutorActivity activity = open(script("id\n"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.cardview_runasroot).getVisibility());
    ((Switch) activity.findViewById(R.id.switch_run_as_root)).setChecked(true);
    assertTrue(run(activity).contains("context=u:r:su:s0"));
  }

  @Test public void bookmarkSendsTheShortcutForThisScript() throws Exception {
    File file = script("echo hi\n");
    ScriptExecutorActivity activity = open(file);
    shadowOf(activity).clickMenuItem(R.id.action_bookmark);
    Intent broadcast = null;
    for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      // Keeps the last INSTALL_SHORTCUT broadcast, skipping any other broadcasts sent.
      if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
        broadcast = intent;
      }
    }
    assertEquals("script.sh", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertTrue(broadcast.hasExtra(Intent.EXTRA_SHORTCUT_ICON));
    Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    assertEquals(ScriptExecutorActivity.class.getName(), shortcut.getComponent().getClassName());
    assertEquals(Uri.fromFile(file), shortcut.getData());
    // The shortcut opens this script.
    controller.pause().stop().destroy();
    ScriptExecutorActivity fromShortcut = open(shortcut);
    assertEquals("echo hi\n", ((TextView) fromShortcut.findViewById(R.id.codeeditor)).getText().toString());
    // The activity stays open, which shows it accepts the shortcut's file Uri.
    assertFalse(fromShortcut.isFinishing());
  }
}
