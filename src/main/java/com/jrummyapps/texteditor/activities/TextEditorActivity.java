/*
 * Hosts a drawer-based text editor whose file comes from the launching intent, a content picker,
 * or the recent-files submenu; openFile records the file, adds it to recent files and shows a
 * FileReaderFragment. When a FileReadTask.CompleteEvent for the current file arrives over
 * EventBus, the data decides the content fragment: a hex dump for small binary data, a web editor
 * for large text, and a code editor otherwise. Dialog callbacks sent to the activity are forwarded
 * to the fragment in content_frame if it implements the matching listener. Actions that need
 * storage permission store a command code, request WRITE_EXTERNAL_STORAGE and replay the command
 * once it is granted. The file, that command code and the recents array survive recreation through
 * the saved-state bundle.
 */
package com.jrummyapps.texteditor.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.activity.RadiantDrawerActivity;
import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.FileIntents;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.external.ExternalStorageHelper;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.radiant.activity.RadiantThemeChangeListener;
import com.jrummyapps.android.util.ArrayUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.dialogs.ColorThemePickerDialog;
import com.jrummyapps.texteditor.dialogs.EncodingPickerDialog;
import com.jrummyapps.texteditor.dialogs.GoToLineDialog;
import com.jrummyapps.texteditor.dialogs.LanguagePickerDialog;
import com.jrummyapps.texteditor.dialogs.SaveAsDialog;
import com.jrummyapps.texteditor.dialogs.SaveFilePromptDialog;
import com.jrummyapps.texteditor.dialogs.TextSizeDialog;
import com.jrummyapps.texteditor.fragments.CodeEditorFragment;
import com.jrummyapps.texteditor.fragments.EmptyEditorFragment;
import com.jrummyapps.texteditor.fragments.FileReaderFragment;
import com.jrummyapps.texteditor.fragments.HexDumpFragment;
import com.jrummyapps.texteditor.fragments.WebEditorFragment;
import com.jrummyapps.texteditor.helpers.EditorPrefs;
import com.jrummyapps.texteditor.helpers.FileReadTask;
import com.jrummyapps.texteditor.helpers.HexDumpTask;
import com.jrummyapps.texteditor.interfaces.BackPressListener;
import com.jrummyapps.texteditor.interfaces.TextEditor;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;
import com.jrummyapps.texteditor.syntaxhighlighter.DefualtTheme;
import com.jrummyapps.texteditor.syntaxhighlighter.Themes;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextEditorActivity extends RadiantDrawerActivity implements TextEditor, NavigationView.OnNavigationItemSelectedListener, RadiantThemeChangeListener {

  /**
   * Request codes that tell this activity's picker and permission results apart from those that
   * the helpers and the superclass handle.
   */
  private static final int REQUEST_CODE_PICK_FILE = 0x20;
  private static final int REQUEST_STORAGE = 0x57;

  /**
   * Holds which PermissionResultCommands action to rerun after a storage grant; it is saved and
   * restored with the instance state so it survives recreation.
   */
  private int permissionResultCommand;
  private NavigationView navigationView;
  /**
   * Current file, set by openFile and onRequestSaveAs; read and hex-dump events for any other file
   * are dropped by comparing against it.
   */
  private LocalFile file;
  /**
   * Backs the recent-files submenu, where each item id is an index into this array, so it must
   * match the submenu until the submenu is rebuilt.
   */
  private LocalFile[] recents;

  /**
   * Values for permissionResultCommand; the default of 0 matches none of them and only reaches the
   * logging branch.
   */
  public static final class PermissionResultCommands {

    private static final int OPEN_FILE = 1;
    private static final int PICK_FILE = 2;
    private static final int NEW_FILE = 3;
  }

  /**
   * Posted after a picked file is opened; this activity's own subscriber rebuilds the recents
   * submenu from prefs.
   */
  @SuppressWarnings("WeakerAccess")
  public static final class LoadRecentFilesEvent {

  }

  public LocalFile getFile() {
    return file;
  }

  /**
   * True only when a file is set, is neither readable nor writable, and the permission is missing;
   * with no file open, newFile and pickFile proceed without asking.
   */
  private boolean checkNeedsPermission() {
    return file != null && !file.canRead() && !file.canWrite()
        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
  }

  /**
   * With loadRecents true, rebuilds recents from EditorPrefs, or uses just the current file when
   * prefs return null; with false, it reuses the array restored from saved state. For example,
   * three stored paths give submenu items with ids 0, 1 and 2.
   */
  private void setRecentsSubMenu(boolean loadRecents) {
    if (loadRecents) {
      Set<String> recentFiles = EditorPrefs.getInstance().getRecentFiles();
      if (recentFiles != null) {
        recents = new LocalFile[recentFiles.size()];
        // Both arrays follow the set's iteration order, so filePaths[i] and recents[i] always
        // refer to the same entry.
        String[] filePaths = recentFiles.toArray(
            new String[recentFiles.size()]);
        for (int i = 0; i < recents.length; i++) {
          recents[i] = new LocalFile(filePaths[i]);
        }
      } else if (getFile() != null) {
        recents = new LocalFile[]{getFile()};
      }
    }
    // Stays null when prefs gave nothing and no file is open, or when nothing was restored; the
    // inflated submenu is then left as it is.
    if (recents == null) {
      return;
    }
    SubMenu subMenu = navigationView.getMenu()
        .findItem(R.id.item_recent_files)
        .getSubMenu();
    // Cleared first so that repeated rebuilds do not stack duplicate entries.
    subMenu.clear();
    for (int i = 0; i < recents.length; i++) {
      subMenu.add(R.id.group_recent_files, i, Menu.NONE, recents[i].name)
          .setIcon(R.drawable.ic_file_document_box_white_24dp);
    }
  }

  public void newFile() {
    if (checkNeedsPermission()) {
      permissionResultCommand = PermissionResultCommands.NEW_FILE;
      requestStoragePermission();
      return;
    }
    getSupportActionBar().setSubtitle("untitled");
    getFragmentManager().beginTransaction()
        .replace(R.id.content_frame, new CodeEditorFragment())
        .commit();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The storage helper gets the first look at every result and stops processing here if it
    // consumed it.
    if (ExternalStorageHelper.getInstance()
        .onActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == Activity.RESULT_OK) {
      // This local shadows the field; openFile sets the field itself.
      LocalFile file = FileIntents.getFileFromIntent(data);
      if (file != null) {
        openFile(file);
        // The file was just added to prefs by openFile, so the rebuilt submenu includes it.
        EventBus.getDefault()
            .post(new LoadRecentFilesEvent());
      } else {
        Toasts.show(R.string.error_opening_document);
      }
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    //noinspection SimplifiableIfStatement
    if (fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so read and hex-dump results reach the
    // activity for its whole lifetime.
    EventBus.getDefault()
        .register(this);
    // A fresh start takes the file from the intent, while a recreation restores the file and the
    // pending permission command.
    if (savedInstanceState == null) {
      file = FileIntents.getFileFromIntent(getIntent());
    } else {
      file = savedInstanceState.getParcelable("file");
      permissionResultCommand = savedInstanceState.getInt("permission_result_command");
    }
    if (savedInstanceState != null) {
      // If the copy throws, for example when an element is not a LocalFile, recents stays null and
      // the submenu is not filled from saved state.
      try {
        // After process death the array comes back as Parcelable[], so it is copied, not cast.
        Parcelable[] saved = savedInstanceState.getParcelableArray("recent_files");
        recents = saved == null ? null : Arrays.copyOf(saved, saved.length, LocalFile[].class);
      } catch (Exception e) {
        // swallow
      }
    }
    navigationView = findViewById(R.id.navigation_drawer);
    navigationView.inflateMenu(R.menu.editor__navigation_view);
    navigationView.setNavigationItemSelectedListener(this);
    navigationView.setBackgroundColor(getRadiant().backgroundColor());

    // Only a fresh start reads prefs; a restore reuses the saved array so the item indexes match
    // what the user saw.
    setRecentsSubMenu(savedInstanceState == null);

    // On restore the fragment manager brings back the previous content fragment, so nothing is
    // added here.
    if (savedInstanceState == null) {
      if (file != null) {
        openFile(file);
      } else {
        getFragmentManager().beginTransaction()
            .add(R.id.content_frame, new EmptyEditorFragment())
            .commit();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault()
        .unregister(this);
  }

  @Override
  public void onDirectorySelected(LocalFile directory) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof DirectoryPickerDialog.OnDirectorySelectedListener) {
      ((DirectoryPickerDialog.OnDirectorySelectedListener) fragment).onDirectorySelected(
          directory);
    }
  }

  @Override
  public void onEncodingSelected(String encoding) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof EncodingPickerDialog.OnSelectedEncodingListener) {
      ((EncodingPickerDialog.OnSelectedEncodingListener) fragment).onEncodingSelected(encoding);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(LoadRecentFilesEvent event) {
    setRecentsSubMenu(true);
  }

  @Override
  public void onGoToLine(int lineNumber) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof GoToLineDialog.GoToLineCallback) {
      ((GoToLineDialog.GoToLineCallback) fragment).onGoToLine(lineNumber);
    }
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int group = item.getGroupId();
    int itemId = item.getItemId();
    // For recent-file items, the item id is the index into recents that setRecentsSubMenu
    // assigned.
    if (group == R.id.group_recent_files) {
      openFile(recents[itemId]);
    } else if (itemId == R.id.action_open_document) {
      pickFile();
    } else if (itemId == R.id.action_settings) {
      // If starting TextEditorSettings throws, the base preference activity is opened instead.
      try {
        startActivity(new Intent(this, TextEditorSettings.class));
      } catch (Exception ignored) {
        startActivity(new Intent(this, MainPreferenceActivity.class));
      }
    } else {
      // Unhandled items return false without calling toggle().
      return false;
    }
    toggle();
    return true;
  }

  @Override
  public void onProgrammingLanguageSelected(String language, String alias) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof LanguagePickerDialog.ProgrammingLanguagePickListener) {
      ((LanguagePickerDialog.ProgrammingLanguagePickListener) fragment).onProgrammingLanguageSelected(
          language,
          alias);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Permiso handles its own request codes first.
    if (Permiso.getInstance()
        .onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      return;
    }
    if (requestCode == REQUEST_STORAGE) {
      // Exactly one result is expected because requestStoragePermission asks for a single
      // permission.
      if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // The rerun method calls checkNeedsPermission again, which now passes because the
        // permission is granted.
        switch (permissionResultCommand) {
          case PermissionResultCommands.OPEN_FILE:
            openFile(file);
            break;

          case PermissionResultCommands.PICK_FILE:
            pickFile();
            break;

          case PermissionResultCommands.NEW_FILE:
            newFile();
            break;

          default:
            Jot.d("Received invalid permission result command");
        }
      } else {
        Analytics.EventBuilder event =
            Analytics.newEvent("permission_denied");
        event.put("permissions", Arrays.toString(permissions));
        event.put("request_code", Integer.toString(requestCode));
        // Final so the anonymous click listener can read it.
        final int actionString;
        // After a denial, a false rationale means the system will not show the dialog again, so
        // the action opens app settings instead of asking again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          actionString = R.string.settings;
          event.put("denied_permanently", "true");
        } else {
          actionString = R.string.grant_permission;
          event.put("denied_permanently", Boolean.toString(false));
        }
        Snackbar snackbar = Snackbar.make(findViewById(R.id.content_frame),
            R.string.write_external_storage_snackbar_message,
            Snackbar.LENGTH_LONG);
        TextView text = snackbar.getView()
            .findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.setAction(actionString, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (actionString == R.string.settings) {
              // Opens this app's details page in system settings, where the permission can be
              // granted by hand.
              Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                  Uri.parse("package:" + getPackageName()));
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            } else {
              ActivityCompat.requestPermissions(TextEditorActivity.this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  REQUEST_STORAGE);
            }
          }
        });
        snackbar.show();
        // Logged after the snackbar is shown, carrying the permissions, the request code and
        // whether the denial was permanent.
        event.log();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onRequestSaveAs(File saveTo) {
    // The field is updated before forwarding, so getFile and later read events match the new path.
    file = new LocalFile(saveTo);
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof SaveAsDialog.SaveAsDialogListener) {
      ((SaveAsDialog.SaveAsDialogListener) fragment).onRequestSaveAs(saveTo);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("file", file);
    outState.putInt("permission_result_command", permissionResultCommand);
    // Recents may be null here; the restore path in onCreate handles a null array.
    outState.putParcelableArray("recent_files", recents);
  }

  @Override
  public void onSavePromptResponse(boolean isSave) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof SaveFilePromptDialog.SavePromptListener) {
      ((SaveFilePromptDialog.SavePromptListener) fragment).onSavePromptResponse(isSave);
    }
  }

  @Override
  public void onSelectedSyntaxColorTheme(ColorTheme colorTheme) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof ColorThemePickerDialog.OnSyntaxColorThemePickListener) {
      ((ColorThemePickerDialog.OnSyntaxColorThemePickListener) fragment).onSelectedSyntaxColorTheme(colorTheme);
    }
  }

  @Override
  public void onSetTextSize(int textSize) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    if (fragment instanceof TextSizeDialog.TextSizeUpdateListener) {
      ((TextSizeDialog.TextSizeUpdateListener) fragment).onSetTextSize(textSize);
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.editor__fullscreen_drawerlayout;
  }

  public void openFile(@NonNull LocalFile file) {
    // Set before the permission check so that the OPEN_FILE replay reopens this same file.
    this.file = file;
    if (checkNeedsPermission()) {
      permissionResultCommand = PermissionResultCommands.OPEN_FILE;
      requestStoragePermission();
      return;
    }

    EditorPrefs prefs = EditorPrefs.getInstance();
    // Added to the recent files before reading, but the submenu is rebuilt only when a
    // LoadRecentFilesEvent arrives.
    prefs.addToRecentFiles(file);

    String html = "<small>" + file.name + "</small>";
    getSupportActionBar().setSubtitle(Html.fromHtml(html));
    // The later FileReadTask.CompleteEvent for this file decides which fragment replaces this one.
    getFragmentManager().beginTransaction()
        .replace(R.id.content_frame, FileReaderFragment.newInstance(file))
        .commit();
  }

  public void pickFile() {
    if (checkNeedsPermission()) {
      permissionResultCommand = PermissionResultCommands.PICK_FILE;
      requestStoragePermission();
      return;
    }

    // Any MIME type may be picked; the result arrives in onActivityResult under
    // REQUEST_CODE_PICK_FILE.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");
    startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final FileReadTask.CompleteEvent event) {
    // Drops results for a file that is no longer current, such as an earlier file whose read
    // finished after another was opened.
    if (!event.file.equals(file)) {
      return;
    }
    if (event.isSuccess()) {
      int length = event.stream.size();
      boolean useHexDump = Prefs.getInstance().get("display_hex_dump", true);
      // The limit is 1,572,864 bytes. Short-circuiting means the binary check, and its full copy
      // of the stream, runs only for files within it. A 2,000,000-byte binary file fails the limit
      // and falls through to the web editor.
      if (useHexDump && length <= 1024 * 1024 + 512 * 1024 && FileReadTask.isBinaryData(event.stream.toByteArray())) {
        // Boxed so the bytes can be passed as the task's Byte parameters.
        Byte[] array = ArrayUtils.toObject(event.stream.toByteArray());
        // Runs on the thread-pool executor rather than AsyncTask's serial default; the lines come
        // back as a HexDumpEvent.
        new HexDumpTask(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array);
      } else if (length >= 17000) {
        WebEditorFragment fragment = WebEditorFragment.newInstance(event.file, event.getContent(), event.encoding);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
      } else {
        CodeEditorFragment fragment = CodeEditorFragment.newInstance(event.file, event.getContent(), event.encoding);
        getFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
      }
    } else {
      // On failure the subtitle is cleared, an empty editor carrying an error snackbar message is
      // shown, and the error is logged.
      if (getSupportActionBar() != null) {
        // noinspection ConstantConditions
        getSupportActionBar().setSubtitle(null);
      }
      Fragment fragment = new EmptyEditorFragment();
      Bundle args = new Bundle();
      args.putString("snackbar_message", getString(R.string.error_opening_document));
      fragment.setArguments(args);
      getFragmentManager().beginTransaction()
              .replace(R.id.content_frame, fragment)
              .commit();
      Jot.e(event.error);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final HexDumpTask.HexDumpEvent event) {
    // The same staleness check as for read results.
    if (event.file.equals(file)) {
      HexDumpFragment fragment = HexDumpFragment.newInstance(file, event.lines);
      getFragmentManager().beginTransaction()
          .replace(R.id.content_frame, fragment)
          .commit();
    }
  }

  @Override
  public void onThemeChanged() {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    // Acts only on a code editor that has a highlighter while the selected syntax theme is the
    // default; it swaps in a fresh default theme instance, reapplies it and refreshes, and leaves
    // other themes and fragments alone.
    if (fragment instanceof CodeEditorFragment) {
      CodeEditor codeEditor = ((CodeEditorFragment) fragment).getViewById(R.id.editor);
      EditorPrefs prefs = EditorPrefs.getInstance();
      if (codeEditor.getEditor().getHighlighter() != null && prefs.getColorTheme().getId().equals(
          Themes.DEFAULT_THEME.getId())) {
        Themes.DEFAULT_THEME = new DefualtTheme();
        codeEditor.setColorTheme(Themes.DEFAULT_THEME.getTheme(this));
        codeEditor.getEditor().refresh();
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void requestStoragePermission() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        REQUEST_STORAGE);
  }
}
