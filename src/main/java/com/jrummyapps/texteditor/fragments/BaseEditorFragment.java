/*
 * Base for the text editor fragments: subclasses supply the editor view through setText and
 * getCurrentText, and this class keeps the open file, its encoding and the last loaded or saved
 * text, called content. Unsaved changes mean content differs from the current text while no read
 * is in progress. File reads and saves report back through EventBus events, which update content,
 * the progress spinner and the action-bar subtitle. The events arrive only between register in
 * onCreate and unregister in onDestroy. Back press, the save prompt, the directory picker and Save
 * As chain together so that unsaved text can be saved before the activity finishes.
 */
package com.jrummyapps.texteditor.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.util.HtmlBuilder;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.GlobalPatterns;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.fragments.RadiantFragment;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.KeyboardUtils;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.jrummyapps.texteditor.dialogs.SaveAsDialog;
import com.jrummyapps.texteditor.dialogs.SaveFilePromptDialog;
import com.jrummyapps.texteditor.helpers.EditorPrefs;
import com.jrummyapps.texteditor.helpers.FileReadTask;
import com.jrummyapps.texteditor.helpers.FontListParser;
import com.jrummyapps.texteditor.helpers.SaveFileTask;
import com.jrummyapps.texteditor.interfaces.BackPressListener;
import com.jrummyapps.texteditor.interfaces.TextEditor;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseEditorFragment extends RadiantFragment
    implements TextEditor, BackPressListener, SearchView.OnQueryTextListener {

  static final String TAG = "EditorFragment";
  static final String DEFAULT_CHARSET = Charset.defaultCharset().name();
  /**
   * Parsed once when the class loads and shared by all instances; each font's index in this list
   * becomes its item id in the typeface submenu.
   */
  static final List<FontListParser.SystemFont> SYSTEM_FONTS = FontListParser.getSystemFonts();

  protected final EditorPrefs prefs = EditorPrefs.getInstance();
  /**
   * Shows the spinner only if a read is still running when this runs; onDestroy removes any
   * pending run from the app handler.
   */
  protected final Runnable progressrunnable = new Runnable() {
    @Override
    public void run() {
      if (reading) progress.setVisibility(View.VISIBLE);
    }
  };
  protected CircularProgressBar progress;
  @Nullable protected LocalFile file;
  @Nullable protected String content;
  @Nullable protected String encoding;
  protected boolean reading;
  /**
   * Mirrors the last result of isTextChanged, as computed by onTextModified, and is kept across
   * re-creation.
   */
  protected boolean changes;
  /**
   * Picks which menu onCreateOptionsMenu inflates; onBackPressed clears it to leave search.
   */
  protected boolean searching;

  public abstract void setText(String text);

  public abstract String getCurrentText();

  @CallSuper @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A null bundle, on a fresh start, leaves every field at its default.
    onRestoreInstanceState(savedInstanceState);
    progress = view.findViewById(R.id.progress);
  }

  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      file = savedInstanceState.getParcelable("file");
      reading = savedInstanceState.getBoolean("reading");
      content = savedInstanceState.getString("content");
      encoding = savedInstanceState.getString("encoding");
      changes = savedInstanceState.getBoolean("changes");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("file", file);
    outState.putBoolean("reading", reading);
    outState.putString("content", content);
    outState.putString("encoding", encoding);
    outState.putBoolean("changes", changes);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    App.getHandler().removeCallbacks(progressrunnable);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (searching) {
      inflater.inflate(R.menu.editor__find, menu);
    } else {
      inflater.inflate(R.menu.editor__menu, menu);
      MenuItem syntaxHighlight = menu.findItem(R.id.action_syntax_highlight);
      syntaxHighlight.setChecked(prefs.isHighlight());
      MenuItem lineWrap = menu.findItem(R.id.action_line_wrap);
      lineWrap.setChecked(prefs.isLineWrap());
      MenuItem lineNumbers = menu.findItem(R.id.action_line_numbers);
      lineNumbers.setChecked(prefs.showLineNumbers());
      // The saved font family falls back to the one chosen from the file type, so the check mark
      // lands on "monospace" or "sans-serif" when nothing is saved.
      String defaultTypeface = prefs.getFontFamily(getDefaultFontFamily());
      MenuItem typeface = menu.findItem(R.id.action_typeface);
      SubMenu subMenu = typeface.getSubMenu();
      for (int i = 0; i < SYSTEM_FONTS.size(); i++) {
        FontListParser.SystemFont candidate = SYSTEM_FONTS.get(i);
        // The title comes from name(), but the check compares the name field with the stored
        // family.
        subMenu.add(R.id.group_fonts, i, Menu.NONE, candidate.name())
            .setCheckable(true)
            .setChecked(candidate.name.equals(defaultTypeface));
      }
      // Exclusive, so checking one font unchecks the others.
      subMenu.setGroupCheckable(R.id.group_fonts, true, true);

      MenuItem item = menu.findItem(R.id.action_find);
      SearchView searchView = (SearchView) item.getActionView();
      searchView.setOnQueryTextListener(this);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false in both query callbacks leaves the SearchView's default handling in place.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }

  /**
   * Returns true when the press is consumed. Leaving search comes first. An unchanged buffer that
   * has a file lets the activity go back. A buffer with no file, even an unchanged one, or one
   * with edits shows the save prompt.
   */
  @Override
  public boolean onBackPressed() {
    if (searching) {
      searching = false;
      getActivity().invalidateOptionsMenu();
      return true;
    }
    if (!isTextChanged() && file != null) {
      return false;
    }
    new SaveFilePromptDialog().show(getFragmentManager(), "SaveFilePromptDialog");
    return true;
  }

  @Override
  public void onRequestSaveAs(File file) {
    // The new file must be set before getFile is read below, so the save and its result event both
    // use it.
    this.file = new LocalFile(file);
    prefs.addToRecentFiles(this.file);
    EventBus.getDefault().post(new TextEditorActivity.LoadRecentFilesEvent());
    KeyboardUtils.hideKeyboard(getView());
    new SaveFileTask(getFile(), getCurrentText(), getEncoding())
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onDirectorySelected(final LocalFile directory) {
    // Without a current file, Save As suggests "unknown.txt" in the picked directory.
    String filename = file == null ? "unknown.txt" : file.getName();
    SaveAsDialog.show(getActivity(), directory, filename);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressWarnings("unused")
  public void onEvent(FileReadTask.StartEvent event) {
    // Events for other files are ignored; LocalFile equality decides the match.
    if (event.file.equals(file)) reading = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressWarnings("unused")
  public void onEvent(FileReadTask.ProgressEvent event) {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressWarnings("unused")
  public void onEvent(FileReadTask.CompleteEvent event) {
    if (event.file.equals(file)) {
      // Runs while reading is still true, so isTextChanged is false and the subtitle drops the
      // "*". On error, content and text stay as they were; the spinner goes either way.
      onTextModified();
      reading = false;
      progress.setVisibility(View.GONE);
      // Only a read with no error and a stream replaces content. Content is assigned before
      // setText, so the new text becomes the baseline that isTextChanged compares against.
      if (event.error == null && event.stream != null) {
        content = event.getContent();
        encoding = event.encoding;
        setText(content);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressWarnings("unused")
  public void onEvent(final SaveFileTask event) {
    if (event.file.equals(file)) {
      // On failure content is left alone, so the text still counts as changed and the back press
      // will prompt again.
      if (!event.success) {
        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.error_saving_file, file.name), Snackbar.LENGTH_LONG);
        @SuppressWarnings("deprecation") TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(0xFFE53935);
        snackbar.show();
        return;
      }
      Jot.i("Saved " + file);
      // The saved text becomes the baseline; text typed after the save began still differs from
      // it, so the "*" stays.
      content = event.content;
      onTextModified();
      if (event.exitOnSave) {
        // A toast is used here because the activity is finishing.
        Toasts.show(getString(R.string.saved_file, file.name));
        getActivity().finish();
      }
      Snackbar snackbar = Snackbar.make(getView(), getString(R.string.saved_file, file.name), Snackbar.LENGTH_LONG);
      @SuppressWarnings("deprecation") TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.WHITE);
      snackbar.show();
    }
  }

  @Override
  public void onSavePromptResponse(boolean saveFirst) {
    // Saving with no file opens the directory picker, which leads to onDirectorySelected and then
    // SaveAsDialog. With a file, the save is flagged to finish the activity once the success event
    // arrives. Declining finishes at once and discards the edits.
    if (saveFirst) {
      if (getFile() == null) {
        DirectoryPickerDialog.show(getActivity());
      } else {
        new SaveFileTask(getFile(), getCurrentText(), getEncoding())
            .setExitOnSave(true)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      getActivity().finish();
    }
  }

  /**
   * These listener callbacks do nothing here; subclasses override the ones they support.
   */
  @Override
  public void onSetTextSize(int textSize) {

  }

  @Override
  public void onGoToLine(int line) {

  }

  @Override
  public void onProgrammingLanguageSelected(String languageName, String fileExtension) {

  }

  @Override
  public void onSelectedSyntaxColorTheme(ColorTheme theme) {

  }

  @Override
  public void onEncodingSelected(String encoding) {

  }

  /**
   * Returns "monospace" only when the file has an extension and its highlighter uses patterns
   * other than GlobalPatterns. Any other case, or any exception, gives "sans-serif". For example,
   * a file whose extension maps to GlobalPatterns, or a file with no extension, gets "sans-serif".
   */
  protected String getDefaultFontFamily() {
    try {
      if (file != null && !TextUtils.isEmpty(FileUtils.getExtension(file))) {
        ColorTheme colorTheme = prefs.getColorTheme();
        SyntaxHighlighter highlighter = SyntaxHighlighter.getHighlighter(colorTheme.getTheme(getActivity()), FileUtils.getExtension(file));
        System.out.println(highlighter.getPatterns().getClass().getName());
        if (!highlighter.getPatterns().getClass().equals(GlobalPatterns.class)) return "monospace";
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "sans-serif";
  }

  /**
   * Builds a small HTML subtitle of the file name, with an accent-coloured "*" in front when there
   * are changes, and records the result in changes. Nothing happens when there is no file.
   */
  protected void onTextModified() {
    if (file == null) return;
    HtmlBuilder builder = new HtmlBuilder();
    builder.small();
    if (isTextChanged()) {
      builder.font(getRadiant().accentColor(), "*");
      changes = true;
    } else {
      changes = false;
    }
    builder.append(file.name);
    builder.close();
    if (getActivity() instanceof AppCompatActivity) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setSubtitle(builder.build());
        // Returning here keeps the framework action bar from also being set when the support bar
        // exists.
        return;
      }
    }
    android.app.ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.setSubtitle(builder.build());
    }
  }

  public final LocalFile getFile() {
    return file;
  }

  @Nullable public final String getContent() {
    return content;
  }

  @Nullable public final String getEncoding() {
    return encoding;
  }

  public boolean isTextChanged() {
    // False while reading or before any content is loaded. TextUtils.equals copes with a null
    // current text. Example: content "abc" and editor text "abcd" gives true.
    return !reading && content != null && !TextUtils.equals(content, getCurrentText());
  }

}
