/*
 * Exercises the file picker, the directory picker, the open/share sheet and "open as" under
 * Robolectric, plus a few helpers they rely on. Each test builds HostActivity and shows a dialog
 * fragment on its fragment manager, then fetches the dialog by tag with dialog(). It drives the
 * dialog's list through awaitRow and click, both of which drain the main looper because listings
 * load on worker threads. The apps offered in the sheets are registered with Robolectric's package
 * manager by register(). Results are read from HostActivity's fields or from the next intent the
 * application started.
 */
package com.jrummyapps.android.files.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.directorypicker.LinearLayoutDivider;
import com.jrummyapps.android.files.FileUriHelper;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.comparator.FileProxyComparator;
import com.jrummyapps.android.files.opener.FileIntentPickerDefaults;
import com.jrummyapps.android.files.opener.FileIntentPickerDialog;
import com.jrummyapps.android.files.opener.FileIntentPickerSheetView;
import com.jrummyapps.android.files.opener.OpenAsDialog;
import com.jrummyapps.android.files.thumbnails.CircleThumbnail;
import com.jrummyapps.android.radiant.TestRadiant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file picker, the directory picker, the open/share sheet and "open as", each shown from a
 * host activity the way the app's screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    // The theme is initialized again before every test.
    TestRadiant.init();
  }

  /** A screen that takes the pickers' answers. */
  public static class HostActivity extends Activity
      implements FilePickerDialog.OnFileSelectedListener, DirectoryPickerDialog.OnDirectorySelectedListener {

    /**
     * Null until the matching picker calls back.
     */
    LocalFile pickedFile;
    LocalFile pickedDirectory;

    @Override public void onPickedFile(LocalFile file) {
      pickedFile = file;
    }

    @Override public void onDirectorySelected(LocalFile file) {
      pickedDirectory = file;
    }
  }

  @Test
  public void pickingAFileInASubfolderReachesTheActivity() throws IOException {
    File root = tmp.newFolder("root");
    File prop = write(new File(root, "sub/other.prop"));
    write(new File(root, "top.txt"));
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    FilePickerDialog.show(activity, new LocalFile(root));
    ListView list = listOf(dialog(activity, "FilePickerDialog"));
    // Opening sub replaces the list contents, so the row for other.prop is looked up only after it
    // has loaded.
    click(list, awaitRow(list, "sub"));
    int row = awaitRow(list, "other.prop");
    click(list, row); // selects
    click(list, row); // a second tap on the selected file picks it

    assertEquals(prop.getAbsolutePath(), activity.pickedFile.getAbsolutePath());
  }

  @Test
  public void directoryPickerCreatesAFolderAndReturnsTheChosenDirectory() throws IOException {
    File root = tmp.newFolder("dirs");
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    DirectoryPickerDialog.show(activity, new LocalFile(root));
    Dialog sheet = dialog(activity, "DirectoryPickerDialog");
    awaitRow(listOf(sheet), "..");
    // Add folder opens a NewFolderDialog on the same host fragment manager.
    sheet.findViewById(com.jrummyapps.android.directorypicker.R.id.add_folder).performClick();
    AlertDialog newFolder = (AlertDialog) dialog(activity, "NewFolderDialog");
    ((EditText) newFolder.findViewById(com.jrummyapps.android.directorypicker.R.id.new_folder_name)).setText("made");
    newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    final File made = new File(root, "made");
    final TextView title = sheet.findViewById(com.jrummyapps.android.directorypicker.R.id.title);
    // The title becomes the new folder's path once the folder exists and is shown; the test waits
    // for that before selecting.
    await(new Condition() {
      @Override public boolean holds() {
        return made.getAbsolutePath().equals(title.getText().toString());
      }
    });
    assertTrue(made.isDirectory());
    // Select returns the directory shown in the title, which is now the new folder.
    sheet.findViewById(com.jrummyapps.android.directorypicker.R.id.button_select).performClick();

    assertEquals(made.getAbsolutePath(), activity.pickedDirectory.getAbsolutePath());
  }

  @Test
  public void shareSheetListsAnAppForTheTypeAndStartsItWithTheFile() throws IOException {
    LocalFile file = new LocalFile(write(new File(tmp.getRoot(), "shared.prop")));
    // The MIME type is unique to this test, so the registered app is the one expected to match.
    ComponentName app = register("com.example.mail", "com.example.mail.Compose", "Mail",
        Intent.ACTION_SEND, "application/x-share-test");
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    FileIntentPickerDialog.newBuilder(file).setMimeType("application/x-share-test")
        .setSheetView(FileIntentPickerSheetView.SHEET_VIEW_SHARE_WITH).show(activity);
    ListView list = listOf(dialog(activity, "FileIntentPickerDialog"));
    int row = awaitRow(list, "Mail");
    // As in the file picker, the first click selects the row and the second starts the app.
    click(list, row);
    click(list, row);

    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, started.getAction());
    assertEquals(app, started.getComponent());
    // The file is sent as EXTRA_STREAM using its content Uri.
    assertEquals(file.getUri(), started.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void openAsStartsAViewerOfTheChosenType() throws IOException {
    LocalFile file = new LocalFile(write(new File(tmp.getRoot(), "picture.prop")));
    ComponentName viewer = register("com.example.gallery", "com.example.gallery.View", "Gallery",
        Intent.ACTION_VIEW, "image/*");
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    OpenAsDialog.newInstance(file).show(activity.getFragmentManager(), "OpenAsDialog");
    ListView types = findList(dialog(activity, "OpenAsDialog").getWindow().getDecorView());
    click(types, 0); // the first row: image
    // Choosing a type opens the open/share sheet for that type.
    ListView apps = listOf(dialog(activity, "FileIntentPickerDialog"));
    int row = awaitRow(apps, "Gallery");
    click(apps, row);
    click(apps, row);

    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    // The intent carries the chosen type, not one derived from the file's .prop extension.
    assertEquals("image/*", started.getType());
    assertEquals(viewer, started.getComponent());
  }

  @Test
  public void listingsKeepUpFirstThenFoldersThenFilesByName() throws IOException {
    File root = tmp.newFolder("order");
    new File(root, "beta").mkdir();
    new File(root, "Alpha").mkdir();
    write(new File(root, "zeta.txt"));
    write(new File(root, "Gamma.txt"));
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    FilePickerDialog.show(activity, new LocalFile(root));
    ListView list = listOf(dialog(activity, "FilePickerDialog"));
    awaitRow(list, "zeta.txt");
    // ".." comes first, then folders, then files, each sorted by name without regard to case:
    // Alpha before beta, and Gamma.txt before zeta.txt.
    assertEquals(Arrays.asList("..", "Alpha", "beta", "Gamma.txt", "zeta.txt"), rows(list));

    // Sort type 5 puts the largest file first.
    File small = write(new File(root, "small.bin"));
    File large = new File(root, "large.bin");
    try (FileWriter writer = new FileWriter(large)) {
      writer.write("more than the small one");
    }
    List<LocalFile> bySize = new ArrayList<>(Arrays.asList(new LocalFile(small), new LocalFile(large)));
    // small.bin holds the 10 bytes from write() and large.bin holds 23, so large.bin must sort
    // first.
    FileProxyComparator.sort(bySize, 5, true);
    assertEquals("large.bin", bySize.get(0).getName());
  }

  @Test
  public void lastUsedAndOwnAppsGetTheirOwnSectionAboveTheRest() throws IOException {
    LocalFile file = new LocalFile(write(new File(tmp.getRoot(), "notes.toptest")));
    String type = "application/x-top-test";
    String ownPackage = RuntimeEnvironment.getApplication().getPackageName();
    register(ownPackage, ownPackage + ".TopTestViewer", "Beta", Intent.ACTION_VIEW, type);
    ComponentName last = register("com.example.zeta", "com.example.zeta.Viewer", "Zeta", Intent.ACTION_VIEW, type);
    register("com.example.mid", "com.example.mid.Viewer", "Mid", Intent.ACTION_VIEW, type);
    register("com.example.alpha", "com.example.alpha.Viewer", "Alpha", Intent.ACTION_VIEW, type);
    // Records Zeta as the app last used for this file.
    FileIntentPickerDefaults.getInstance().setLastOpenedWith(file, last);
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    FileIntentPickerDialog.newBuilder(file).setMimeType(type).show(activity);
    ListView list = listOf(dialog(activity, "FileIntentPickerDialog"));
    awaitRow(list, "Alpha");

    // The top section holds the app from this test's own package (Beta) and the last-used app
    // (Zeta). Then comes the section header, then the remaining apps by label.
    assertEquals(Arrays.asList("Beta", "Zeta", "Use a different app", "Alpha", "Mid"), rows(list));
  }

  @Test
  public void shareButtonSharesWithTheSelectedApp() throws IOException {
    LocalFile file = new LocalFile(write(new File(tmp.getRoot(), "button.prop")));
    ComponentName app = register("com.example.chat", "com.example.chat.Send", "Chat",
        Intent.ACTION_SEND, "application/x-button-test");
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    FileIntentPickerDialog.newBuilder(file).setMimeType("application/x-button-test")
        .setSheetView(FileIntentPickerSheetView.SHEET_VIEW_SHARE_WITH).show(activity);
    Dialog sheet = dialog(activity, "FileIntentPickerDialog");
    click(listOf(sheet), awaitRow(listOf(sheet), "Chat")); // selects
    // After a single click selects Chat, button2 shares with the selected app.
    sheet.findViewById(com.jrummyapps.android.filepicker.R.id.button2).performClick();

    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, started.getAction());
    assertEquals(app, started.getComponent());
  }

  @Test
  public void openAsIsShownAgainAfterTheShareSheetOnADeviceWithoutNfc() throws IOException {
    LocalFile file = new LocalFile(write(new File(tmp.getRoot(), "toggle.prop")));
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    FileIntentPickerDialog.newBuilder(file).show(activity);
    Dialog sheet = dialog(activity, "FileIntentPickerDialog");
    // Each tap on imagebutton3 switches sheets; idling 2 seconds lets the switch finish before the
    // next tap.
    for (int i = 0; i < 2; i++) { // to the share sheet and back
      sheet.findViewById(com.jrummyapps.android.filepicker.R.id.imagebutton3).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
    View openAs = sheet.findViewById(com.jrummyapps.android.filepicker.R.id.imagebutton1);
    // A scale and alpha of 1 mean the open-as button is fully shown again.
    assertEquals(1f, openAs.getScaleX(), 0f);
    assertEquals(1f, openAs.getAlpha(), 0f);
  }

  @Test
  public void savedDefaultAppOpensTheFileThroughAContentUri() throws IOException {
    LocalFile file = new LocalFile(write(new File(tmp.getRoot(), "saved.defaulttest")));
    // A saved default component for this file.
    FileIntentPickerDefaults.getInstance().setAsDefault(file, new ComponentName("com.example.viewer", "com.example.viewer.View"));
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    // launch returns true and starts the saved app with the file's content Uri as data and the
    // read grant flag set.
    assertTrue(FileIntentPickerDefaults.getInstance().launch(activity, file));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(file.getUri(), started.getData());
    assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void aPickedContentUriIsCopiedAfreshEachTime() throws IOException {
    File prop = write(new File(tmp.getRoot(), "fresh.prop"));
    Uri uri = new LocalFile(prop).getUri();
    // The first call copies the file. The file is then rewritten, and the second call must return
    // the new contents, so an earlier copy is never reused.
    FileUriHelper.getFileFromUri(uri, false);
    try (FileWriter writer = new FileWriter(prop)) {
      writer.write("ro.test=2\n");
    }

    File copy = FileUriHelper.getFileFromUri(uri, false);
    assertEquals("ro.test=2\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void thumbnailsOfTypesSharingAGlyphKeepTheirOwnColors() {
    CircleThumbnail thumbnails = new CircleThumbnail();
    // The zip drawable is made first; rar, drawn after it, must still get its own color.
    thumbnails.getDrawable(new LocalFile("/sdcard/a.zip"));
    assertEquals(0xFF795548, ((ShapeDrawable) thumbnails.getDrawable(new LocalFile("/sdcard/b.rar"))).getPaint().getColor());
  }

  @Test
  public void dividerLayoutInflatedWithoutABackgroundDrawsItsLine() {
    // Built from an empty attribute set, so no background is given.
    LinearLayoutDivider divider = new LinearLayoutDivider(RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().build());
    // willNotDraw must be false, or the view would skip drawing without a background.
    assertFalse(divider.willNotDraw());
  }

  // ---------------------------------------------------------------------------------------------

  private static File write(File file) throws IOException {
    // Creates parent folders, then writes (overwriting) the same 10-byte line.
    file.getParentFile().mkdirs();
    try (FileWriter writer = new FileWriter(file)) {
      writer.write("ro.test=1\n");
    }
    return file;
  }

  /** Registers an app activity that takes the given action for the given type. */
  private static ComponentName register(String pkg, String cls, String label, String action, String type) {
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ComponentName component = new ComponentName(pkg, cls);
    // addActivityIfNotPresent returns the existing info if there is one; the label is then set and
    // stored again with addOrUpdateActivity.
    ActivityInfo info = pm.addActivityIfNotPresent(component);
    info.nonLocalizedLabel = label;
    pm.addOrUpdateActivity(info);
    IntentFilter filter = new IntentFilter(action);
    // Activities started with implicit intents must declare CATEGORY_DEFAULT to match them.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    try {
      filter.addDataType(type);
    } catch (IntentFilter.MalformedMimeTypeException e) {
      throw new AssertionError(e);
    }
    pm.addIntentFilterForActivity(component, filter);
    return component;
  }

  private static Dialog dialog(Activity activity, String tag) {
    // Idles first so the show transaction has run before the lookup; a missing tag fails with the
    // tag as the message.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    assertNotNull(tag, fragment);
    return fragment.getDialog();
  }

  private static ListView listOf(Dialog dialog) {
    // The pickers' lists use the framework id android.R.id.list.
    return dialog.findViewById(android.R.id.list);
  }

  /**
   * Depth-first search returning the first ListView found, or null; used for the open-as dialog,
   * whose list is found without an id.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView list = findList(((ViewGroup) view).getChildAt(i));
        if (list != null) {
          return list;
        }
      }
    }
    return null;
  }

  /** The rows' texts: file names, app labels and section titles. */
  private static List<String> rows(ListView list) {
    List<String> rows = new ArrayList<>();
    ListAdapter adapter = list.getAdapter();
    // A null adapter gives an empty list. File items give their name, ResolveInfo items their
    // label, and any other item the text of its row view.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      if (item instanceof File) {
        rows.add(((File) item).getName());
      } else if (item instanceof ResolveInfo) {
        rows.add(String.valueOf(((ResolveInfo) item).activityInfo.nonLocalizedLabel));
      } else {
        // Builds a fresh view for the row to read its header text.
        TextView header = adapter.getView(i, null, list).findViewById(com.jrummyapps.android.filepicker.R.id.text);
        rows.add(header.getText().toString());
      }
    }
    return rows;
  }

  /** Waits (the listings load on worker threads) until the list shows the row; returns its position. */
  private static int awaitRow(final ListView list, final String text) {
    await(new Condition() {
      @Override public boolean holds() {
        return rows(list).contains(text);
      }
    });
    // Returns the position of the first row with that text, read again after the wait.
    return rows(list).indexOf(text);
  }

  private static void click(ListView list, int position) {
    // Clicks through the list's item-click path using the row's id, then drains the main looper so
    // any dialog or intent the click posts is in place.
    list.performItemClick(null, position, list.getItemIdAtPosition(position));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private interface Condition {
    boolean holds();
  }

  private static void await(Condition condition) {
    // Up to 500 tries, 10 ms apart, for about 5 seconds plus idle time. The condition is checked
    // once more in the assertion, so a late success still counts.
    for (int i = 0; i < 500 && !condition.holds(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.holds());
  }
}
