/*
 * Drives TextEditorActivity end to end under Robolectric. Each test writes a file into a
 * TemporaryFolder, opens it through an ACTION_VIEW intent carrying a LocalFile extra, and checks
 * which fragment lands in R.id.content_frame and how it behaves. Reads and saves finish later, so
 * await polls a condition while idling the main looper, and latestDialog idles before taking the
 * newest dialog. The controller field holds the activity a test opened so that tearDown can
 * dispose of it. Further tests cover the hex dump, the web editor, the empty editor with recent
 * files, and the launcher-entry setting.
 */
package com.jrummyapps.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.preferences.activities.PreferenceScreensTest;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.texteditor.activities.LauncherActivity;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.jrummyapps.texteditor.activities.TextEditorSettings;
import com.jrummyapps.texteditor.fragments.CodeEditorFragment;
import com.jrummyapps.texteditor.fragments.EmptyEditorFragment;
import com.jrummyapps.texteditor.fragments.HexDumpFragment;
import com.jrummyapps.texteditor.fragments.TextEditorSettingsFragment;
import com.jrummyapps.texteditor.fragments.WebEditorFragment;
import com.jrummyapps.texteditor.helpers.EditorPrefs;
import com.jrummyapps.texteditor.widget.WebEditor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The text editor's jobs through TextEditorActivity, each on a file the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

  /**
   * Each test gets a fresh directory that is removed afterwards, so file names can repeat across
   * tests.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Set by open. It stays null when a test never opens TextEditorActivity, which tearDown checks
   * for.
   */
  private ActivityController<TextEditorActivity> controller;

  @After public void tearDown() {
    // EditorPrefs is a singleton, so highlighting switched off by one test would otherwise carry
    // into later tests.
    EditorPrefs.getInstance().setHighlight(true);
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  /**
   * Polls every 10 ms for at most 20 s. Each pass idles the main looper so that results posted
   * from background work are delivered before the condition is checked again, and a condition that
   * never holds fails with "timed out" instead of hanging.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private File write(String name, byte[] data) throws IOException {
    // Files.write creates or truncates the file. The File is returned so the test can hand it to
    // open.
    return Files.write(new File(temp.getRoot(), name).toPath(), data).toFile();
  }

  private File write(String name, String text) throws IOException {
    // Encodes as UTF-8, the same charset readString decodes with, so round trips compare equal.
    return write(name, text.getBytes(StandardCharsets.UTF_8));
  }

  private TextEditorActivity open(File file) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setClassName("com.valdaza.apps.build.prop.editor", TextEditorActivity.class.getName());
    // With a null file no extra is set, which is how tests reach EmptyEditorFragment.
    if (file != null) {
      // The cast selects the putExtra(String, Parcelable) overload.
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) new LocalFile(file));
    }
    // setup runs the activity through create, start and resume. It also overwrites controller, so
    // a second open in one test leaves only the newer activity for tearDown.
    controller = Robolectric.buildActivity(TextEditorActivity.class, intent).setup();
    return controller.get();
  }

  private Menu menu() {
    // The menu is rebuilt after invalidateOptionsMenu, so callers fetch it again instead of
    // keeping it.
    return shadowOf(controller.get()).getOptionsMenu();
  }

  private static Fragment content(TextEditorActivity activity) {
    // This is the platform android.app FragmentManager, matching the android.app.Fragment the
    // fragments extend.
    return activity.getFragmentManager().findFragmentById(R.id.content_frame);
  }

  private <T extends Fragment> T awaitContent(final TextEditorActivity activity, final Class<T> type)
      throws InterruptedException {
    // Both checks are needed: the fragment is placed before its view exists, and callers look up
    // views on it straight away.
    await(() -> type.isInstance(content(activity)) && content(activity).getView() != null);
    return type.cast(content(activity));
  }

  private static AlertDialog latestDialog() {
    // Idling first lets a dialog posted by the last click appear before the lookup.
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private CodeEditorFragment openInCodeEditor(File file) throws InterruptedException {
    TextEditorActivity activity = open(file);
    CodeEditorFragment fragment = awaitContent(activity, CodeEditorFragment.class);
    // The fragment shows up before its read completes. Waiting for non-empty text means the file
    // has loaded, so this helper only suits non-empty files.
    await(() -> fragment.getCurrentText().length() > 0);
    return fragment;
  }

  private static EditText editor(CodeEditorFragment fragment) {
    // CodeEditor wraps the EditText that the tests type into.
    return ((CodeEditor) fragment.getView().findViewById(R.id.editor)).getEditor();
  }

  @Test public void smallTextFileOpensInCodeEditor() throws Exception {
    File file = write("notes.txt", "first line\nsecond line\n");
    CodeEditorFragment fragment = openInCodeEditor(file);
    assertEquals("first line\nsecond line\n", fragment.getCurrentText());
    assertEquals(file.getPath(), fragment.getFile().getPath());
  }

  @Test public void editThenSaveWritesTheFile() throws Exception {
    File file = write("edit.txt", "before\n");
    CodeEditorFragment fragment = openInCodeEditor(file);
    // Replacing the text marks the fragment as changed, and a successful save clears that flag.
    editor(fragment).setText("after\n");
    assertTrue(fragment.isTextChanged());
    shadowOf(controller.get()).clickMenuItem(R.id.action_save);
    // Waits for the new bytes on disk, then for the changed flag to be cleared.
    await(() -> readString(file).equals("after\n"));
    await(() -> !fragment.isTextChanged());
  }

  @Test public void saveAsWritesANewFile() throws Exception {
    File file = write("original.txt", "keep me\n");
    CodeEditorFragment fragment = openInCodeEditor(file);
    editor(fragment).setText("copied\n");
    File dir = temp.newFolder("out");
    // The directory picker's answer; the save-as dialog then asks for the name.
    controller.get().onDirectorySelected(new LocalFile(dir));
    // The name field starts with the current file's name, which the test replaces.
    AlertDialog dialog = latestDialog();
    EditText name = dialog.findViewById(R.id.text);
    assertEquals("original.txt", name.getText().toString());
    name.setText("copy.txt");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    File copy = new File(dir, "copy.txt");
    await(() -> copy.exists() && readString(copy).equals("copied\n"));
    // The original file keeps its text, and the fragment now points at the copy, so later saves go
    // to copy.txt.
    assertEquals("keep me\n", readString(file));
    assertEquals(copy.getPath(), fragment.getFile().getPath());
  }

  @Test public void leavingWithChangesAsksToSave() throws Exception {
    File file = write("leave.txt", "text\n");
    CodeEditorFragment fragment = openInCodeEditor(file);
    editor(fragment).setText("changed\n");
    controller.get().onBackPressed();
    AlertDialog dialog = latestDialog();
    assertTrue(dialog.isShowing());
    // The negative button discards the edit: the activity finishes and the file keeps its old
    // text.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(controller.get().isFinishing());
    assertEquals("text\n", readString(file));
  }

  @Test public void goToLineMovesTheCursor() throws Exception {
    File file = write("lines.txt", "one\ntwo\nthree\nfour\n");
    CodeEditorFragment fragment = openInCodeEditor(file);
    // The editor counts its lines when it draws.
    EditText editText = editor(fragment);
    editText.draw(new Canvas(Bitmap.createBitmap(editText.getWidth(), editText.getHeight(), Bitmap.Config.ARGB_8888)));
    shadowOf(controller.get()).clickMenuItem(R.id.action_go_to_line);
    AlertDialog dialog = latestDialog();
    ((EditText) dialog.findViewById(R.id.text)).setText("3");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("one\ntwo\n".length(), editText.getSelectionStart());
  }

  @Test public void textSizeDialogCancelledByBackRestoresTheSize() throws Exception {
    EditText text = editor(openInCodeEditor(write("size.txt", "text\n")));
    // The seekbar works in sp, so the pixel size is converted with ResUtils.pxToSp before adding
    // 4.
    float before = text.getTextSize();
    shadowOf(controller.get()).clickMenuItem(R.id.action_font_size);
    AlertDialog dialog = latestDialog();
    ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(ResUtils.pxToSp(before) + 4);
    // The new size is applied as the seekbar moves, before any button is pressed.
    assertTrue(text.getTextSize() > before);
    // What the back key and a tap outside do.
    dialog.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    // Cancelling must restore exactly the size read before the change, hence the zero delta.
    assertEquals(before, text.getTextSize(), 0f);
  }

  @Test public void failedReadHidesTheSpinner() throws Exception {
    // Opening without a file gives EmptyEditorFragment, a settled frame for the replacement below.
    TextEditorActivity activity = open(null);
    awaitContent(activity, EmptyEditorFragment.class);
    // The read waits here until the spinner is up.
    List<Runnable> reads = new ArrayList<>();
    // overrideExecutor makes each AsyncTask runnable be added to reads instead of being run.
    ShadowPausedAsyncTask.overrideExecutor(reads::add);
    // missing.txt is never created, so the read fails.
    CodeEditorFragment fragment = CodeEditorFragment.newInstance(new LocalFile(new File(temp.getRoot(), "missing.txt")));
    activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View progress = fragment.getView().findViewById(R.id.progress);
    assertEquals(View.VISIBLE, progress.getVisibility());
    // Running the queued read posts its failure back. The next idle delivers it, and the spinner
    // must then be GONE.
    reads.forEach(Runnable::run);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, progress.getVisibility());
  }

  @Test public void interruptedPermissionRequestShowsTheDenial() {
    TextEditorActivity activity = open(null);
    // An interrupted request answers with empty arrays; 0x57 is the storage request.
    activity.onRequestPermissionsResult(0x57, new String[0], new int[0]);
    shadowOf(Looper.getMainLooper()).idle();
    // The denial appears as a Snackbar, whose text view is found by id through the window's decor
    // view.
    TextView message = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
    assertEquals(activity.getString(R.string.write_external_storage_snackbar_message), message.getText().toString());
  }

  @Test public void languagePickerOpensWithHighlightingOff() throws Exception {
    openInCodeEditor(write("build.prop", "ro.a=1\n"));
    // The first action turns highlighting off from its default of on, which tearDown restores. The
    // language picker must still open afterwards.
    menu().performIdentifierAction(R.id.action_syntax_highlight, 0);
    menu().performIdentifierAction(R.id.action_language, 0);
    // Runs the committed transaction now so that the tag lookup can see the dialog fragment.
    controller.get().getFragmentManager().executePendingTransactions();
    assertNotNull(controller.get().getFragmentManager().findFragmentByTag("LanguagePickerDialog"));
  }

  @Test public void highlightingTurnsOffAndOnAgainAfterTheMenuIsRebuilt() throws Exception {
    CodeEditorFragment fragment = openInCodeEditor(write("build.prop", "ro.a=1\n"));
    CodeEditText text = (CodeEditText) editor(fragment);
    menu().performIdentifierAction(R.id.action_syntax_highlight, 0);
    // Turning highlighting off removes the highlighter from the CodeEditText entirely.
    assertNull(text.getHighlighter());
    controller.get().invalidateOptionsMenu();
    shadowOf(Looper.getMainLooper()).idle();
    // After the rebuild the item must read back as unchecked, so the next toggle turns
    // highlighting on rather than off again.
    assertFalse(menu().findItem(R.id.action_syntax_highlight).isChecked());
    menu().performIdentifierAction(R.id.action_syntax_highlight, 0);
    assertNotNull(text.getHighlighter());
  }

  @Test public void binaryFileOpensAsHexDump() throws Exception {
    // Twenty bytes: 0x00 through 0x0F, then "ABCD". The sixteen control bytes mark the file as
    // binary, so it opens as a hex dump.
    byte[] data = new byte[20];
    for (int i = 0; i < 16; i++) {
      data[i] = (byte) i;
    }
    System.arraycopy("ABCD".getBytes(StandardCharsets.US_ASCII), 0, data, 16, 4);
    TextEditorActivity activity = open(write("data.bin", data));
    HexDumpFragment fragment = awaitContent(activity, HexDumpFragment.class);
    ListView list = fragment.getListView();
    // Rows hold 16 bytes each, so the data makes 2 rows at offsets 00000000 and 00000010. The
    // short row's hex column is padded to the 32-character width, and unprintable bytes show as
    // '.'.
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("00000000 000102030405060708090A0B0C0D0E0F ................",
        stripTags((String) list.getAdapter().getItem(0)));
    assertEquals("00000010 41424344                         ABCD",
        stripTags((String) list.getAdapter().getItem(1)));
  }

  @Test public void largeFileOpensInWebEditor() throws Exception {
    StringBuilder text = new StringBuilder();
    // Builds more than 20000 characters, which the test expects to open in WebEditorFragment.
    // Every line carries "<" and "&" so that escaping can be checked.
    while (text.length() < 20000) {
      text.append("line ").append(text.length()).append(" a<b & c\n");
    }
    TextEditorActivity activity = open(write("large.txt", text.toString()));
    WebEditorFragment fragment = awaitContent(activity, WebEditorFragment.class);
    WebEditor webEditor = fragment.getView().findViewById(R.id.editor);
    ShadowWebView shadow = shadowOf((WebView) webEditor);
    String page = shadow.getLastLoadDataWithBaseURL().data;
    assertTrue(page.contains("<div id=\"text\""));
    // "&" is replaced before "<", so "a<b & c" becomes "a&lt;b &amp; c". The other order would
    // turn "&lt;" into "&amp;lt;".
    assertTrue(page.contains(text.toString().replace("&", "&amp;").replace("<", "&lt;")));
    assertFalse(fragment.isTextChanged());
    // What the page reports through window.editable becomes the text to save.
    Object editable = shadow.getJavascriptInterface("editable");
    Method afterTextChanged = editable.getClass().getMethod("afterTextChanged", String.class);
    afterTextChanged.setAccessible(true);
    afterTextChanged.invoke(editable, "edited in page");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("edited in page", fragment.getCurrentText());
    assertTrue(fragment.isTextChanged());
    // In the web editor, a text size change reaches the page as a javascript: URL.
    activity.onSetTextSize(21);
    assertEquals("javascript:setTextSize(21);", shadow.getLastLoadedUrl());
  }

  @Test public void noFileShowsEmptyEditorAndRecentFiles() throws Exception {
    File recent = write("recent.txt", "recent\n");
    // The file is stored as recent before the activity opens, so the drawer's recent-files submenu
    // lists it by file name.
    EditorPrefs.getInstance().addToRecentFiles(new LocalFile(recent));
    TextEditorActivity activity = open(null);
    awaitContent(activity, EmptyEditorFragment.class);
    NavigationView navigation = activity.findViewById(R.id.navigation_drawer);
    SubMenu recents = navigation.getMenu().findItem(R.id.item_recent_files).getSubMenu();
    boolean listed = false;
    for (int i = 0; i < recents.size(); i++) {
      // The |= keeps the flag set once any item matches.
      listed |= recents.getItem(i).getTitle().toString().equals("recent.txt");
    }
    assertTrue(listed);
    // Open a document: the ACTION_GET_CONTENT result opens the picked file.
    activity.findViewById(R.id.fab_open_file).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    File picked = write("picked.txt", "picked\n");
    // The result carries the picked path as a String, under the same extra key that the view
    // intent uses for a LocalFile.
    shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
        new Intent().putExtra("com.jrummyapps.FILE", picked.getPath()));
    CodeEditorFragment fragment = awaitContent(activity, CodeEditorFragment.class);
    await(() -> "picked\n".equals(fragment.getCurrentText()));
  }

  @Test public void launcherEntryPreferenceFlipsLauncherActivity() {
    // This activity is not held in controller, so tearDown never touches it and the test destroys
    // it itself.
    ActivityController<TextEditorSettings> settings =
        Robolectric.buildActivity(TextEditorSettings.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    TextEditorSettingsFragment fragment = PreferenceScreensTest.tab(settings.get(), TextEditorSettingsFragment.class);
    CheckBoxPreference pref = (CheckBoxPreference) fragment.findPreference("launcher_texteditoractivity");
    PackageManager pm = settings.get().getPackageManager();
    ComponentName launcher = new ComponentName(settings.get(), LauncherActivity.class);
    // Checking true and then false shows that the component state follows the stored preference
    // each time, rather than staying at a default.
    for (boolean enabled : new boolean[]{true, false}) {
      // What ticking the box stores. Prefs is set up once with the first test's application, so
      // the test stores it there.
      Prefs.getInstance().save("launcher_texteditoractivity", enabled);
      Preference.OnPreferenceClickListener listener = pref.getOnPreferenceClickListener();
      // The click listener reads the stored value and sets LauncherActivity's enabled state from
      // it.
      listener.onPreferenceClick(pref);
      assertEquals(enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
          : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
    }
    // The launcher entry opens the text editor.
    LauncherActivity entry = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    assertEquals(TextEditorActivity.class.getName(),
        shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    settings.pause().stop().destroy();
  }

  private static String stripTags(String html) {
    // Each match of "<[^>]+>" is one tag, so every tag is removed and the text between tags is
    // kept.
    return html.replaceAll("<[^>]+>", "");
  }

  private static String readString(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // A missing or unreadable file yields an empty string, so a condition given to await is
      // false and polling continues instead of throwing.
      return "";
    }
  }
}
