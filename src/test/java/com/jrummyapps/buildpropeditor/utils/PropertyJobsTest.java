/*
 * Runs the build.prop jobs against files in a temporary folder: loading, editing, adding,
 * removing, backing up and rebooting. setUp points the Shell's system properties at the
 * stubs/device directory, at a properties file that getprop reads and at a log file of setprop and
 * reboot lines. It also registers a catch-all EventBus subscriber; tearDown undoes both. Jobs that
 * finish on other threads are waited for with await.
 */
package com.jrummyapps.buildpropeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.RebootCommand;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.buildpropeditor.events.OnBuildPropBackupEvent;
import com.jrummyapps.buildpropeditor.events.OnEditSystemProperty;
import com.jrummyapps.buildpropeditor.models.BuildPropBackup;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The property file jobs on a file in a temporary folder, with the device stand-in as the device:
 * its su is the root shell, its getprop reads the test's property file, its setprop and reboot
 * record to the test's log.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyJobsTest {

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  private final Events events = new Events();
  private File deviceProps;
  private File deviceLog;

  public static class Events {
    /**
     * A copy-on-write list, because events may be added from worker threads while the test thread
     * iterates over the list in get.
     */
    final List<Object> posted = new CopyOnWriteArrayList<>();

    /**
     * Subscribing to Object receives every event posted on the default bus, whatever its type.
     */
    @Subscribe public void on(Object event) {
      posted.add(event);
    }

    <T> T get(Class<T> type) {
      // Returns the first posted event of the type, in posting order, and fails when there is
      // none.
      for (Object event : posted) {
        if (type.isInstance(event)) return type.cast(event);
      }
      throw new AssertionError("no " + type.getSimpleName() + " posted");
    }
  }

  @Before public void setUp() {
    deviceProps = new File(temp.getRoot(), "device.prop");
    deviceLog = new File(temp.getRoot(), "device.log");
    // The relative stubs/device path resolves against the working directory, so the tests expect
    // to run from the module root.
    System.setProperty(Shell.PROPERTY_DEVICE_STANDIN, new File("stubs/device").getAbsolutePath());
    System.setProperty(Shell.PROPERTY_DEVICE_PROPS, deviceProps.getPath());
    System.setProperty(Shell.PROPERTY_DEVICE_LOG, deviceLog.getPath());
    EventBus.getDefault().register(events);
  }

  @After public void tearDown() {
    // Unregistering first stops late events from earlier jobs from landing in the next test's
    // list.
    EventBus.getDefault().unregister(events);
    System.clearProperty(Shell.PROPERTY_DEVICE_STANDIN);
    System.clearProperty(Shell.PROPERTY_DEVICE_PROPS);
    System.clearProperty(Shell.PROPERTY_DEVICE_LOG);
  }

  /**
   * Writes the text and wraps the file as the LocalFile the jobs take.
   */
  private LocalFile write(File file, String text) throws IOException {
    FileUtils.write(file, text);
    return new LocalFile(file);
  }

  private LocalFile write(String name, String text) throws IOException {
    return write(new File(temp.getRoot(), name), text);
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // The deadline is twenty seconds away; the assertion fails the test once it passes without
    // done turning true. Each round idles the main looper so callbacks posted there run.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static List<String> keys(List<SystemProperty> properties) {
    List<String> keys = new ArrayList<>();
    for (SystemProperty property : properties) keys.add(property.key);
    return keys;
  }

  @Test public void loadGroupsByCategorySortsAddsDescriptionsAndBacksUp() throws Exception {
    // Comment lines, the blank line and the indented comment are skipped. The expected order shows
    // grouping by category, keys sorted within a group (ro.build.version.sdk before
    // ro.sf.lcd_density), and my.custom.key last.
    final LocalFile file = write("build.prop", "# comment\n\nro.sf.lcd_density=320\nmy.custom.key=x\n"
        + "net.bt.name=Android\nro.config.ringtone=a=b.ogg\n  # indented\npersist.sys.usb.config=mtp\n"
        + "ro.build.version.sdk=35\n");
    final SystemPropertyLoader loader = new SystemPropertyLoader(file);
    loader.load();
    await(loader::isFinishedLoading);

    List<SystemProperty> properties = loader.getProperties();
    assertEquals(Arrays.asList("ro.config.ringtone", "ro.build.version.sdk", "ro.sf.lcd_density",
        "net.bt.name", "persist.sys.usb.config", "my.custom.key"), keys(properties));
    assertEquals("Audio", properties.get(0).category);
    // The value keeps everything after the first '=', so a=b.ogg survives whole.
    assertEquals("a=b.ogg", properties.get(0).getValue());
    SystemProperty density = properties.get(2);
    assertEquals("Build info", density.category);
    assertTrue(density.getDescription().contains("density"));
    // Usages list the packages that read the key; the first one for the density key is
    // android.util.
    assertEquals("android.util", density.getUsages().get(0).getPackageName());
    // pref_create_backup_on_load is on by default
    await(() -> PropBackupUtils.exists(file, true));
  }

  @Test public void runtimePropertiesComeFromGetprop() throws Exception {
    write(deviceProps, "ro.product.model=Stand-in phone\nro.debuggable=0\n");
    // A null file makes the loader read runtime properties through getprop, which here prints the
    // deviceProps file.
    SystemPropertyLoader loader = new SystemPropertyLoader(null);
    loader.load();
    await(loader::isFinishedLoading);

    SystemProperty model = loader.getProperties().get(keys(loader.getProperties()).indexOf("ro.product.model"));
    assertEquals("Stand-in phone", model.getValue());
    assertTrue(model.getDescription().contains("model"));
    // Only the two lines from deviceProps are loaded, so nothing else is added on top of getprop's
    // output.
    assertEquals(2, loader.getProperties().size());
  }

  @Test public void editReplacesWholeLinesThroughSedAndSetsTheProperty() throws Exception {
    // Only the first line, an exact ro.foo=1, may change: ro.foo=10 and xro.foo=1 must stay, so
    // the match covers the whole line. The & in the new value must be written literally.
    LocalFile file = write("edit.prop", "ro.foo=1\nro.foo=10\nxro.foo=1\n");
    SystemProperty property = new SystemProperty("ro.foo", "1");
    SystemPropertyEdit.newSystemPropertyEdit().file(file).property(property).newValue("a&b").build().run();

    assertEquals("ro.foo=a&b\nro.foo=10\nxro.foo=1\n", FileUtils.readFileToString(file));
    OnEditSystemProperty event = events.get(OnEditSystemProperty.class);
    assertTrue(event.fileEdited && event.propertySet && event.success);
    assertEquals("a&b", property.getValue());
    // Setting the property goes through setprop, which the log records with the key and the new
    // value.
    assertTrue(FileUtils.readFileToString(deviceLog).contains("setprop ro.foo a&b\n"));
  }

  @Test public void editOfAnEntryTheFileSpellsOtherwiseIsNotReportedAsDone() throws Exception {
    // The file writes the entry with spaces around '=', so the key=value line matches nothing. The
    // file stays as it was, and the event reports that no edit was made.
    LocalFile file = write("spaced.prop", "ro.foo = 1\n");
    SystemPropertyEdit.newSystemPropertyEdit().file(file).property(new SystemProperty("ro.foo", "1"))
        .newValue("2").build().run();

    assertEquals("ro.foo = 1\n", FileUtils.readFileToString(file));
    assertFalse(events.get(OnEditSystemProperty.class).fileEdited);
  }

  @Test public void addAppendsTheEntryAndPostsTheResult() throws Exception {
    // The file has no trailing newline, so the new entry must start on its own line instead of
    // being glued to ro.a=1.
    LocalFile file = write("add.prop", "ro.a=1");
    SystemPropertyCreator.newSystemPropertyCreator().file(file).key("ro.new").val("on").build().run();

    assertEquals("ro.a=1\nro.new=on", FileUtils.readFileToString(file));
    SystemPropertyCreator.Result result = events.get(SystemPropertyCreator.Result.class);
    assertEquals("ro.new", result.property.key);
    assertEquals("on", result.property.getValue());
    // the file is backed up before its first change
    assertEquals("ro.a=1", FileUtils.readFileToString(PropBackupUtils.getBackups(file.path).get(0).propFile));
  }

  @Test public void removeDropsTheEntryAndClearsTheValue() throws Exception {
    // The entry ro.b, whose value is empty, is dropped entirely while its neighbours stay. The
    // event carries the same property object, now with a null value.
    LocalFile file = write("remove.prop", "ro.a=1\nro.b=\nro.c=3");
    SystemProperty property = new SystemProperty("ro.b", "");
    SystemPropertyRemover.newSystemPropertyRemover().file(file).property(property).build().run();

    assertEquals("ro.a=1\nro.c=3", FileUtils.readFileToString(file));
    assertSame(property, events.get(SystemPropertyRemover.Result.class).property);
    assertNull(property.getValue());
  }

  @Test public void backupIsListedRestoredAndDeleted() throws Exception {
    LocalFile file = write("backup.prop", "ro.a=1\n");
    // The event is checked right after backup returns, so backup posts it before returning.
    BuildPropBackup backup = PropBackupUtils.backup(file);
    assertSame(backup, events.get(OnBuildPropBackupEvent.class).backup);

    List<BuildPropBackup> backups = PropBackupUtils.getBackups(file.path);
    assertEquals(1, backups.size());
    assertEquals(backup.md5, backups.get(0).md5);
    assertEquals(PropBackupUtils.getBackupDir(), backups.get(0).propFile.getParentFile());

    write(file, "ro.a=2\n");
    // After the contents change, exists(file, true) reports false; restoring the old copy makes it
    // true again.
    assertFalse(PropBackupUtils.exists(file, true));
    assertTrue(PropBackupUtils.restore(backups.get(0).propFile, file));
    assertEquals("ro.a=1\n", FileUtils.readFileToString(file));
    assertTrue(PropBackupUtils.exists(file, true));

    // Deleting the backup removes its file, so the listing for the path is empty afterwards.
    assertTrue(backups.get(0).delete());
    assertTrue(PropBackupUtils.getBackups(file.path).isEmpty());
    assertFalse(backup.propFile.exists());
  }

  @Test public void rebootRunsTheStandInRebootThroughSu() throws Exception {
    final boolean[] result = new boolean[1];
    // result is read right after run, so the callback has already run by then. The log must hold
    // exactly one reboot bootloader line.
    RebootCommand.REBOOT_BOOTLOADER.getCommand(success -> result[0] = success).run();
    assertTrue(result[0]);
    assertEquals("reboot bootloader\n", FileUtils.readFileToString(deviceLog));
  }

}
