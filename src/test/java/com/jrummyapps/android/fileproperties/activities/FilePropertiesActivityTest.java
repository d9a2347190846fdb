/*
 * Drives the file properties activity under Robolectric on real files in a temporary folder, and
 * reads results from the views of its tab pages. Each test writes its file and starts the activity
 * through start(...), which builds the controller, runs setup and drains the main looper. It then
 * finds a page fragment by class and polls that page's views with waitFor until background work
 * has filled them. The controller field holds the most recently started screen so that tearDown
 * can take it down. setUp and tearDown set and clear the shell's two system properties around
 * every test.
 */
package com.jrummyapps.android.fileproperties.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.fragments.AppDetailsFragment;
import com.jrummyapps.android.fileproperties.fragments.ChecksumsFragment;
import com.jrummyapps.android.fileproperties.fragments.FileGroupFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePropertiesFragment;
import com.jrummyapps.android.fileproperties.fragments.LargeFilesFragment;
import com.jrummyapps.android.fileproperties.fragments.PermissionsFragment;
import com.jrummyapps.android.fileproperties.tasks.AppDetailsRunnable;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.opener.FileIntentPickerDialog;
import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.shell.Shell;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The file properties screen, started with a file or folder made here, one test per page.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePropertiesActivityTest {

  /**
   * Each test gets its own directory, removed after the test; write(), appApk() and plainApk() all
   * place their files in its root.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Overwritten by every start(...) and restartFromParcel(), and only the latest screen is torn
   * down in tearDown, so a test that opens a second screen must destroy the first itself.
   */
  private ActivityController<FilePropertiesActivity> controller;

  @Before
  public void setUp() throws Exception {
    // Given as an absolute path built from the working directory.
    System.setProperty(Shell.PROPERTY_DEVICE_STANDIN, new File("stubs/device").getAbsolutePath());
    // A fresh log file inside this test's temporary folder.
    System.setProperty(Shell.PROPERTY_DEVICE_LOG, tmp.newFile("device.log").getPath());
  }

  @After
  public void tearDown() {
    // Skipped when no screen was started, for example when a test failed before reaching start.
    if (controller != null) {
      controller.pause().stop().destroy();
    }
    // System properties are JVM-wide, so they are cleared to keep them out of later tests.
    System.clearProperty(Shell.PROPERTY_DEVICE_STANDIN);
    System.clearProperty(Shell.PROPERTY_DEVICE_LOG);
  }

  @Test
  public void propertiesPageShowsNameSizeAndType() throws Exception {
    File file = write("notes.txt", "hello properties\n");
    FilePropertiesActivity activity = start(file);

    assertEquals("notes.txt", activity.getTitle().toString());
    // A plain file gets three pages; an APK adds "App details" and a folder swaps in "File types"
    // and "Large files" (see the tests below).
    assertEquals(List.of("Properties", "Checksums", "Permissions"), tabs(activity));
    TableLayout table = page(activity, FilePropertiesFragment.class).getView().findViewById(R.id.table_properties);
    // The table is filled in the background, so rows are read only once at least one exists.
    waitFor(() -> table.getChildCount() > 0);
    Map<String, String> rows = rows(table);
    assertEquals(file.getAbsolutePath(), rows.get("Path"));
    // The expected size comes from the same Android formatter with the activity as context, so the
    // check does not depend on locale or unit rules.
    assertEquals(Formatter.formatFileSize(activity, file.length()), rows.get("Size"));
    assertEquals("text/plain", rows.get("MIME type"));
  }

  @Test
  public void checksumsPageShowsAndComparesMd5AndSha1() throws Exception {
    File file = write("data.bin", "checksum me");
    FilePropertiesActivity activity = start(file);
    View view = page(activity, ChecksumsFragment.class).getView();
    TextView md5 = view.findViewById(R.id.md5layout).findViewById(R.id.textview_checksum);
    TextView sha1 = view.findViewById(R.id.sha1layout).findViewById(R.id.textview_checksum);
    // Both digests are computed in the background; the test waits until both text views are
    // non-empty.
    waitFor(() -> md5.length() > 0 && sha1.length() > 0);

    // The page's text is lower-cased because digest() returns lower-case hex.
    assertEquals(digest("MD5", file), md5.getText().toString().toLowerCase());
    assertEquals(digest("SHA-1", file), sha1.getText().toString().toLowerCase());

    View md5Layout = view.findViewById(R.id.md5layout);
    EditText paste = md5Layout.findViewById(R.id.edittext);
    TextInputLayout compare = md5Layout.findViewById(R.id.textinputlayout);
    // Pasting the upper-case MD5 still reports a match, so the comparison ignores case. Pasting
    // the SHA-1 then reports a mismatch; both outcomes appear as the input layout's error text.
    paste.setText(digest("MD5", file).toUpperCase());
    assertEquals("Checksums are the same", compare.getError().toString());
    paste.setText(digest("SHA-1", file));
    assertEquals("Checksums are different", compare.getError().toString());
  }

  @Test
  public void propertiesPageKeepsTheFileSizeFromSavedState() throws Exception {
    // 5000 ASCII bytes, so the file is exactly 5000 bytes long.
    File file = write("sized.txt", "x".repeat(5000));
    FilePropertiesActivity activity = start(file);
    String size = Formatter.formatFileSize(activity, 5000);
    TextView item = page(activity, FilePropertiesFragment.class).getView().findViewById(R.id.text_item);
    // Waits for the computed size before saving, so that the saved state holds it.
    waitFor(() -> item.getText().toString().contains(size));

    // The restored page is read right after setup with no waitFor, so the size has to come from
    // the saved state and not from a new computation.
    activity = restartFromParcel();
    TextView restored = page(activity, FilePropertiesFragment.class).getView().findViewById(R.id.text_item);
    assertEquals("File size " + size, restored.getText().toString());
  }

  @Test
  public void permissionsPageShowsTheModeAndAppliesABox() throws Exception {
    File file = write("mode.txt", "x");
    // Mode 0640, set through NIO; startListed is used so the page sees the file's real mode.
    Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));
    FilePropertiesActivity activity = startListed(file);
    View view = page(activity, PermissionsFragment.class).getView();
    TextView perm = view.findViewById(R.id.text_perm);
    TextView octal = view.findViewById(R.id.text_octal);
    assertEquals("-rw-r-----", perm.getText().toString());
    assertEquals("0640", octal.getText().toString());

    // Ticking owner execute adds 0100, so 0640 becomes 0740 and the owner triplet gains x, before
    // anything is written to disk.
    view.findViewById(R.id.permissions_owner_execute).performClick();
    assertEquals("-rwxr-----", perm.getText().toString());
    assertEquals("0740", octal.getText().toString());
    // Apply changes the mode in the background, so the test polls the real file until owner
    // execute appears and then checks the whole set.
    view.findViewById(R.id.button_apply_chmod).performClick();
    waitFor(() -> Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_EXECUTE));
    assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
  }

  @Test
  public void specialBitsShowAsLettersAndFollowTheBoxes() throws Exception {
    File file = write("special.sh", "x");
    // An external chmod sets bits that NIO's POSIX permissions cannot express: 5754 is setuid
    // (4000) plus sticky (1000) plus rwxr-xr--.
    assertEquals(0, new ProcessBuilder("chmod", "5754", file.getPath()).start().waitFor());
    FilePropertiesActivity activity = startListed(file);
    View view = page(activity, PermissionsFragment.class).getView();
    TextView perm = view.findViewById(R.id.text_perm);
    TextView octal = view.findViewById(R.id.text_octal);
    // Setuid with owner execute shows as s in the owner slot; sticky without others execute shows
    // as T in the last slot.
    assertEquals("-rwsr-xr-T", perm.getText().toString());
    assertEquals("5754", octal.getText().toString());

    // Without execute the special letter turns upper case; without special it is plain again.
    view.findViewById(R.id.permissions_owner_execute).performClick();
    // Clearing owner execute: 5754 − 0100 = 5654, and s becomes S.
    assertEquals("-rwSr-xr-T", perm.getText().toString());
    assertEquals("5654", octal.getText().toString());
    // Clearing the others special box removes sticky (−1000) and ticking others execute adds 0001,
    // so 5654 becomes 4655 and T becomes x.
    view.findViewById(R.id.permissions_others_special).performClick();
    view.findViewById(R.id.permissions_others_execute).performClick();
    assertEquals("-rwSr-xr-x", perm.getText().toString());
    assertEquals("4655", octal.getText().toString());
  }

  @Test
  public void apkShowsItsAppDetails() throws Exception {
    // appApk() copies the build's own resource package, so its package name is this test app's.
    FilePropertiesActivity activity = start(appApk());
    assertEquals(List.of("Properties", "App details", "Checksums", "Permissions"), tabs(activity));

    TableLayout table = appTable(activity);
    waitFor(() -> table.getChildCount() > 0);
    assertEquals(activity.getPackageName(), rows(table).get("Package name"));
  }

  @Test
  public void apkWithoutPermissionsShowsItsAppDetails() throws Exception {
    // plainApk() declares only a package name and a target SDK, with no permissions.
    TableLayout table = appTable(start(plainApk()));
    waitFor(() -> table.getChildCount() > 0);
    assertEquals("com.example.plain", rows(table).get("Package name"));
  }

  @Test
  public void pagesShowOnlyTheirOwnFileWhenTwoScreensAreOpen() throws Exception {
    File apk = appApk();
    // Kept because starting the second screen overwrites the controller field.
    FilePropertiesActivity activity = start(apk);
    ActivityController<FilePropertiesActivity> firstScreen = controller;
    TableLayout table = appTable(activity);
    TextView md5 = md5(activity);
    // Both screens must finish loading before the first is destroyed, so the first screen's views
    // are read back after a second screen has loaded a different APK.
    waitFor(() -> table.getChildCount() > 0 && md5.length() > 0);
    FilePropertiesActivity second = start(plainApk());
    waitFor(() -> appTable(second).getChildCount() > 0 && md5(second).length() > 0);
    // tearDown destroys only the second screen.
    firstScreen.pause().stop().destroy();

    assertEquals(digest("MD5", apk), md5.getText().toString().toLowerCase());
    assertEquals(activity.getPackageName(), rows(table).get("Package name"));
  }

  @Test
  public void appPageRecreatedBeforeTheAppInfoLoadsTheRestAndKeepsItsButtonOff() throws Exception {
    // Subscribes with priority 1, above EventBus's default of 0, so it receives ApkInfoEvent
    // first. Under the default posting thread mode it blocks the task's own thread there.
    HeldApkInfo held = new HeldApkInfo();
    EventBus.getDefault().register(held);
    try {
      start(appApk());
      // Waits up to 15 seconds for the task to post that event; a false result fails the test.
      assertTrue(held.reached.await(15, TimeUnit.SECONDS));
      // Rotated before the app info reaches the page: the new page never gets it, but the task
      // goes on with the rest.
      controller.recreate();
    } finally {
      // Done in finally so that the held task thread is always freed and the subscriber removed,
      // even when the wait or the recreate throws; otherwise the task thread would stay blocked.
      held.release.countDown();
      EventBus.getDefault().unregister(held);
    }

    // controller.get() now returns the recreated activity.
    View view = page(controller.get(), AppDetailsFragment.class).getView();
    TableLayout table = view.findViewById(R.id.properties_table);
    // The package name row must still arrive on the new page, although that page never received
    // the app info event.
    waitFor(() -> rows(table).containsKey("Package name"));
    assertFalse(view.findViewById(R.id.main_app_button).isEnabled());
  }

  @Test
  public void folderPagesShowAnAnalysisThatEndsWhileTheyHaveNoView() throws Exception {
    File dir = tmp.newFolder("docs");
    write("docs/a.jpg", "x".repeat(3000));
    // AsyncTask work is collected instead of run, so the folder analysis starts only after the
    // pages lose their views.
    List<Runnable> tasks = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    FilePropertiesActivity activity = start(dir);
    // Detached as a pager does with pages out of reach: the view goes, the page stays.
    Fragment groups = page(activity, FileGroupFragment.class);
    Fragment large = page(activity, LargeFilesFragment.class);
    // commitNow applies the detach at once, so both views are gone before any collected task runs.
    activity.getSupportFragmentManager().beginTransaction().detach(groups).detach(large).commitNow();
    // Runs the collected tasks on the real thread pool while the two pages have no view.
    tasks.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    TableLayout table = page(activity, FilePropertiesFragment.class).getView().findViewById(R.id.table_properties);
    // The Files row reaching "1" is what signals that the folder analysis has ended.
    waitFor(() -> "1".equals(rows(table).get("Files")));
    // Reattaching recreates the views, and they must show the finished results without any further
    // wait.
    activity.getSupportFragmentManager().beginTransaction().attach(groups).attach(large).commitNow();

    assertEquals("1 files, " + Formatter.formatFileSize(activity, 3000),
        cards(groups.getView().findViewById(R.id.layout)).get("Images"));
    assertEquals(List.of("a.jpg"), new ArrayList<>(cards(large.getView().findViewById(R.id.layout)).keySet()));
  }

  @Test
  public void folderShowsFileTypesAndLargeFiles() throws Exception {
    File dir = tmp.newFolder("media");
    // Sizes: the images are 3000 + 1000 + 500 = 4500 bytes over three files, including the one in
    // sub. Music is 2000, and the total is 6500 bytes over four files and one folder.
    write("media/a.jpg", "x".repeat(3000));
    write("media/b.jpg", "x".repeat(1000));
    write("media/song.mp3", "x".repeat(2000));
    write("media/sub/c.jpg", "x".repeat(500));
    FilePropertiesActivity activity = start(dir);
    assertEquals(List.of("Properties", "File types", "Large files", "Permissions"), tabs(activity));

    LinearLayout groups = page(activity, FileGroupFragment.class).getView().findViewById(R.id.layout);
    waitFor(() -> groups.getChildCount() > 0);
    Map<String, String> cards = cards(groups);
    assertEquals("3 files, " + Formatter.formatFileSize(activity, 4500), cards.get("Images"));
    assertEquals("1 files, " + Formatter.formatFileSize(activity, 2000), cards.get("Music"));

    LinearLayout large = page(activity, LargeFilesFragment.class).getView().findViewById(R.id.layout);
    waitFor(() -> large.getChildCount() > 0);
    // Largest first, each with its size
    List<String> names = new ArrayList<>(cards(large).keySet());
    // Descending by size (3000, 2000, 1000, 500), including the file in the subfolder.
    assertEquals(List.of("a.jpg", "song.mp3", "b.jpg", "c.jpg"), names);

    View properties = page(activity, FilePropertiesFragment.class).getView();
    TableLayout table = properties.findViewById(R.id.table_properties);
    waitFor(() -> "4".equals(rows(table).get("Files")));
    // Only sub is counted; the folder the screen was opened on is not.
    assertEquals("1", rows(table).get("Folders"));
    TextView item = properties.findViewById(R.id.text_item);
    waitFor(() -> item.length() > 0);
    assertEquals("File size " + Formatter.formatFileSize(activity, 6500), item.getText().toString());
  }

  @Test
  public void shareSheetInfoItemOpensThisScreen() throws Exception {
    LocalFile file = new LocalFile(write("shared.txt", "share me"));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    FileIntentPickerDialog.newBuilder(file).show(host);
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment sheet = (DialogFragment) host.getFragmentManager().findFragmentByTag("FileIntentPickerDialog");
    // The button in the sheet starts an activity; the next lines check that the intent resolves to
    // this screen and carries the file.
    sheet.getDialog().findViewById(R.id.imagebutton2).performClick();

    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    ResolveInfo target = host.getPackageManager().resolveActivity(started, 0);
    assertEquals(FilePropertiesActivity.class.getName(), target.activityInfo.name);
    // Starting the screen from that very intent shows the file's name as its title.
    assertEquals("shared.txt", start(started).getTitle().toString());
  }

  // ---------------------------------------------------------------------------------------------

  private FilePropertiesActivity start(File file) {
    // Wraps the file in a LocalFile and starts the screen on it.
    return start(new LocalFile(file));
  }

  /**
   * Starts the screen on the file as a file list gives it: with its line of ls, whose mode is the
   * file's own (Robolectric's stat reports one made up from the access checks).
   */
  private FilePropertiesActivity startListed(File file) {
    return start(new LocalFile(LsCommand.getEntry(file.getPath())));
  }

  private FilePropertiesActivity start(LocalFile file) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePropertiesActivity.class);
    // The cast selects the Parcelable overload of putExtra; the screen reads the file back under
    // this key.
    intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
    return start(intent);
  }

  private FilePropertiesActivity start(Intent intent) {
    // setup() takes the activity through create, start, resume and visible. Idling the main looper
    // then runs whatever the screen posted during those steps.
    controller = Robolectric.buildActivity(FilePropertiesActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /**
   * Saves the screen's state through a Parcel, as when its process is ended, and starts it again
   * from that state.
   */
  private FilePropertiesActivity restartFromParcel() {
    Bundle state = new Bundle();
    // The state is saved between stop and destroy, so the bundle holds what the activity and its
    // fragments wrote in onSaveInstanceState.
    controller.pause().stop().saveInstanceState(state).destroy();
    Parcel parcel = Parcel.obtain();
    parcel.writeBundle(state);
    // Rewound before reading. Writing and reading back makes every saved value go through real
    // parcelling, so a value that cannot be written or read fails here.
    parcel.setDataPosition(0);
    // The test's class loader lets custom Parcelable classes inside the bundle be found.
    Bundle restored = parcel.readBundle(getClass().getClassLoader());
    parcel.recycle();
    // The new controller reuses the old intent, so the same file is shown with the restored state.
    controller = Robolectric.buildActivity(FilePropertiesActivity.class, controller.getIntent()).setup(restored);
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** The resource package the build makes: an APK with this app's manifest. */
  private File appApk() throws Exception {
    File apk = new File(tmp.getRoot(), "app.apk");
    // Files.copy throws if app.apk already exists, so this is called at most once per test.
    Files.copy(new File("target/resources.apk").toPath(), apk.toPath());
    return apk;
  }

  /** An APK of another package that requests no permissions, linked as the build links. */
  private File plainApk() throws Exception {
    File manifest = write("AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
        + " package=\"com.example.plain\"><uses-sdk android:targetSdkVersion=\"34\"/></manifest>");
    File apk = new File(tmp.getRoot(), "plain.apk");
    // Packages the manifest against a framework resource package with aapt; a non-zero exit code
    // fails the test.
    assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
        "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
    return apk;
  }

  private File write(String name, String text) throws Exception {
    File file = new File(tmp.getRoot(), name);
    // Creates parent folders so that names such as "docs/a.jpg" work.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String digest(String algorithm, File file) throws Exception {
    byte[] hash = MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file.toPath()));
    // BigInteger(1, hash) reads the bytes as a positive number. The width of hash.length*2
    // zero-pads the result, so leading zero bytes keep their digits; a 16-byte MD5 gives the
    // format "%032x".
    return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
  }

  private static <T extends Fragment> T page(FilePropertiesActivity activity, Class<T> type) {
    // Returns the first of the activity's support fragments that is an instance of the given
    // class.
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    throw new AssertionError("no page " + type.getSimpleName());
  }

  private static TableLayout appTable(FilePropertiesActivity activity) {
    return page(activity, AppDetailsFragment.class).getView().findViewById(R.id.properties_table);
  }

  private static TextView md5(FilePropertiesActivity activity) {
    return page(activity, ChecksumsFragment.class).getView().findViewById(R.id.md5layout).findViewById(R.id.textview_checksum);
  }

  /**
   * Tab titles in display order.
   */
  private static List<String> tabs(FilePropertiesActivity activity) {
    TabLayout tabLayout = activity.findViewById(R.id.tabs);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      titles.add(tabLayout.getTabAt(i).getText().toString());
    }
    return titles;
  }

  /**
   * Maps each row's first TextView (the label) to its second (the value). Since it is a HashMap,
   * row order is lost and a repeated label keeps the last value.
   */
  private static Map<String, String> rows(TableLayout table) {
    Map<String, String> rows = new HashMap<>();
    for (int i = 0; i < table.getChildCount(); i++) {
      TableRow row = (TableRow) table.getChildAt(i);
      rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
    }
    return rows;
  }

  /** Each card's name and info text, in order. */
  private static Map<String, String> cards(ViewGroup layout) {
    // A LinkedHashMap keeps card order, which the large-files checks rely on; children that are
    // not CardViews are skipped.
    Map<String, String> cards = new java.util.LinkedHashMap<>();
    for (int i = 0; i < layout.getChildCount(); i++) {
      if (layout.getChildAt(i) instanceof CardView) {
        View card = layout.getChildAt(i);
        cards.put(((TextView) card.findViewById(R.id.file_name)).getText().toString(),
            ((TextView) card.findViewById(R.id.file_info)).getText().toString());
      }
    }
    return cards;
  }

  /** Holds the APK details task at its first post, the app info, until released. */
  public static final class HeldApkInfo {
    /**
     * reached opens when the event arrives; release is what the handler then waits on.
     */
    final CountDownLatch reached = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);

    @Subscribe(priority = 1)
    public void onEvent(AppDetailsRunnable.ApkInfoEvent event) throws InterruptedException {
      reached.countDown();
      // Blocks the thread that posted the event until the test counts release down.
      release.await();
    }
  }

  private interface Check {
    boolean test() throws Exception;
  }

  /**
   * Polls for up to 15 seconds. Each pass drains the main looper so posted results reach the
   * views, tests the check, and sleeps 20 ms. Because the deadline is checked after the test, a
   * check that turns true on the last pass still passes.
   */
  private static void waitFor(Check check) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (check.test()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        // fail throws, which ends the loop.
        fail("timed out");
      }
      Thread.sleep(20);
    }
  }
}
