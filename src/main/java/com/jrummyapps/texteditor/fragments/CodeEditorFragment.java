/*
 * Hosts a text editor with syntax highlighting for one optional LocalFile, and turns menu picks,
 * dialog results and search queries into calls on the CodeEditor widget and the preferences
 * object. The text comes either from the fragment arguments, when a caller already holds it, or
 * from FileReadTask, which reads it in the background. Every edit passes through afterTextChanged,
 * which compares the buffer with the inherited content field and calls onTextModified only when
 * the changes flag must flip. The searching flag chooses which menu items onPrepareOptionsMenu
 * manages, and each change to it is followed by invalidateOptionsMenu.
 */
package com.jrummyapps.texteditor.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.tinting.EdgeEffectTint;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.dialogs.ColorThemePickerDialog;
import com.jrummyapps.texteditor.dialogs.EncodingPickerDialog;
import com.jrummyapps.texteditor.dialogs.GoToLineDialog;
import com.jrummyapps.texteditor.dialogs.LanguagePickerDialog;
import com.jrummyapps.texteditor.dialogs.TextSizeDialog;
import com.jrummyapps.texteditor.helpers.FileReadTask;
import com.jrummyapps.texteditor.helpers.FontListParser;
import com.jrummyapps.texteditor.helpers.SaveFileTask;
import com.jrummyapps.texteditor.printer.PrintHelper;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;

import java.io.UnsupportedEncodingException;

/**
 * Code editor with syntax highlighting
 */
public class CodeEditorFragment extends BaseEditorFragment implements TextWatcher {

  /**
   * Looked up in onViewCreated, so every callback below assumes the view has already been created.
   */
  protected CodeEditor editor;

  /**
   * Carries only the file, so onViewCreated reads it from disk with FileReadTask.
   */
  public static CodeEditorFragment newInstance(LocalFile file) {
    CodeEditorFragment fragment = new CodeEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Also carries text already loaded and its charset name, which makes onViewCreated show the text
   * at once and skip the file read.
   */
  public static CodeEditorFragment newInstance(LocalFile file, String text, String encoding) {
    CodeEditorFragment fragment = new CodeEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putString("content", text);
    args.putString("encoding", encoding);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Calls onTextModified only when the changes flag disagrees with the buffer: for example, if
   * changes is false and typing makes the text differ from content, it is called once; undoing
   * back to the exact content while changes is true calls it again.
   */
  @Override
  public void afterTextChanged(Editable s) {
    if (changes && TextUtils.equals(content, s.toString())) {
      onTextModified();
    } else if (!changes && !TextUtils.equals(content, s.toString())) {
      onTextModified();
    }
  }

  @Override
  public void onEncodingSelected(String encoding) {
    // Choosing the charset already in use does nothing.
    if (!TextUtils.equals(this.encoding, encoding)) {
      try {
        // Encodes the current text to bytes in the new charset and decodes those bytes straight
        // back, so the editor shows the text as that charset carries it.
        byte[] bytes = editor.getEditor().getText().toString().getBytes(encoding);
        editor.getEditor().setText(new String(bytes, encoding));
        editor.getEditor().refresh();
        // Updated only after the round trip succeeds, so on either failure below the old charset
        // stays in force and the text is left unchanged.
        this.encoding = encoding;
      } catch (UnsupportedEncodingException e) {
        Toasts.show("Unsupported encoding");
      } catch (OutOfMemoryError e) {
        Log.e("FileReadTask", e.getMessage(), e);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int groupId = item.getGroupId();
    int id = item.getItemId();
    if (groupId == R.id.group_fonts) {
      // The menu item id doubles as the lookup key into SYSTEM_FONTS. The chosen family is saved
      // to prefs so onViewCreated restores it next time.
      FontListParser.SystemFont font = SYSTEM_FONTS.get(item.getItemId());
      prefs.setFontFamily(font.name);
      editor.getEditor().setTypeface(Typeface.create(font.name, Typeface.NORMAL));
      item.setChecked(true);
    } else if (id == R.id.action_save || id == R.id.action_save_and_exit) {
      // The save runs on the shared thread pool; exit-on-save is set only for the save-and-exit
      // item.
      new SaveFileTask(getFile(), getCurrentText(), getEncoding())
          .setExitOnSave(item.getItemId() == R.id.action_save_and_exit)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    } else if (id == R.id.action_save_as) {
      if (file != null) {
        // Save-as opens the directory picker at the file's folder when there is one, and at its
        // default place otherwise.
        DirectoryPickerDialog.show(getActivity(), file.getParentFile());
      } else {
        DirectoryPickerDialog.show(getActivity());
      }
    } else if (id == R.id.action_print) {
      StringBuilder builder = new StringBuilder(getCurrentText());
      String filename = file == null ? null : file.name;
      // With no file, the size passed to printing is the character count of the text.
      long filesize = file == null ? builder.length() : file.length();
      PrintHelper.printStringDocument(getActivity(), filename, filesize, builder);
    } else if (id == R.id.action_undo) {
      editor.getEditor().undo();
    } else if (id == R.id.action_redo) {
      editor.getEditor().redo();
    } else if (id == R.id.action_font_size) {
      TextSizeDialog.show(getActivity(), ResUtils.pxToSp(editor.getEditor().getTextSize()));
    } else if (id == R.id.action_theme) {
      ColorThemePickerDialog.show(getActivity(), prefs.getColorTheme().getId());
    } else if (id == R.id.action_syntax_highlight) {
      // The checked state is flipped by hand, and the new state drives both the saved preference
      // and whether a highlighter is built.
      item.setChecked(!item.isChecked());
      prefs.setHighlight(item.isChecked());
      SyntaxHighlighter highlighter = null;
      if (item.isChecked()) {
        SyntaxColorTheme theme = prefs.getColorTheme().getTheme(getActivity());
        // With no file the extension is an empty string. A null highlighter turns highlighting
        // off.
        highlighter = SyntaxHighlighter.getHighlighter(theme, file == null ? "" : FileUtils.getExtension(file));
      }
      editor.setHighlighter(highlighter);
    } else if (id == R.id.action_line_wrap) {
      item.setChecked(!item.isChecked());
      prefs.setLineWrap(item.isChecked());
      editor.setWrapLines(item.isChecked());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // On API 23 and up, the edge glow of the scroller is tinted with the theme's primary color
        // again after the wrap mode changes.
        EdgeEffectTint.setEdgeGlowColor(editor.getScroller(), getRadiant().primaryColor());
      }
    } else if (id == R.id.action_line_numbers) {
      item.setChecked(!item.isChecked());
      prefs.setShowLineNumbers(item.isChecked());
      editor.getEditor().setShowLineNumbers(item.isChecked());
    } else if (id == R.id.action_go_to_line) {
      GoToLineDialog.show(getActivity(), editor.getEditor().getRealLineCount());
    } else if (id == R.id.action_language) {
      // Preselects the active highlighter's extension, otherwise the file's extension, otherwise
      // an empty string.
      LanguagePickerDialog.show(getActivity(), editor.getEditor().getHighlighter() != null ? editor.getEditor().getHighlighter().getExtension() : file == null ? "" : FileUtils.getExtension(file));
    } else if (id == R.id.action_encoding) {
      EncodingPickerDialog.show(getActivity(), encoding);
    } else if (id == R.id.action_next) {
      editor.getEditor().findNext(true);
    } else if (id == R.id.action_previous) {
      editor.getEditor().findNext(false);
    } else if (id == R.id.action_quit_find) {
      // Leaving search mode and invalidating the menu makes onPrepareOptionsMenu manage the
      // editing items again.
      searching = false;
      getActivity().invalidateOptionsMenu();
      editor.getEditor().clearMatches();
    } else if (id == R.id.action_properties) {
      Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      startActivity(intent);
    } else {
      // Items not matched here go to the base class; every matched item returns true below.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // During a search these items are left as they are, so only the non-search menu depends on
    // undo and redo state and on whether a file exists.
    if (!searching) {
      menu.findItem(R.id.action_undo).setVisible(editor.getEditor().canUndo());
      menu.findItem(R.id.action_redo).setVisible(editor.getEditor().canRedo());
      // Save, save-and-exit and properties all need a file, so they are hidden for text that has
      // none.
      menu.findItem(R.id.action_save).setVisible(file != null);
      menu.findItem(R.id.action_save_and_exit).setVisible(file != null);
      menu.findItem(R.id.action_properties).setVisible(file != null);
    }
  }

  @Override
  public void onProgrammingLanguageSelected(String language, String extension) {
    // The auto-detect choice is recognised by comparing with the localized string resource. With a
    // file it becomes the file's extension; with no file the string itself is passed on as the
    // extension.
    if (extension.equals(getString(R.string.auto_detect_language))) {
      if (file != null) {
        extension = FileUtils.getExtension(file);
      }
    }
    editor.getEditor().setExtension(extension);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // On API 23 and up, color and typeface spans are stripped before refresh so highlighting
      // from the previous language does not remain.
      SyntaxHighlighter.removeSpans(editor.getEditor().getText(), ForegroundColorSpan.class);
      SyntaxHighlighter.removeSpans(editor.getEditor().getText(), BackgroundColorSpan.class);
      SyntaxHighlighter.removeSpans(editor.getEditor().getText(), TypefaceSpan.class);
    }
    editor.getEditor().refresh();
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Search mode starts before the menu is invalidated, so onPrepareOptionsMenu skips the editing
    // items from then on.
    searching = true;
    editor.getEditor().findAllAsync(query);
    // Moves forward to the next match as soon as matching has been started.
    editor.getEditor().findNext(true);
    getActivity().invalidateOptionsMenu();
    return false;
  }

  @Override
  public void onSelectedSyntaxColorTheme(ColorTheme theme) {
    prefs.setColorTheme(theme);
    editor.setColorTheme(theme.getTheme(getActivity()));
  }

  @Override
  public void onSetTextSize(int newSize) {
    prefs.setTextSize(newSize);
    editor.getEditor().setTextSize(newSize);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    // The widget, the default charset and the text listener are set on every view creation,
    // including after a restore, before any text is loaded.
    editor = getViewById(R.id.editor);
    encoding = BaseEditorFragment.DEFAULT_CHARSET;
    editor.getEditor().addTextChangedListener(this);
    editor.getEditor().setTypeface(Typeface.create(prefs.getFontFamily(getDefaultFontFamily()), Typeface.NORMAL));
    editor.setColorTheme(prefs.getColorTheme().getTheme(getActivity()));

    // Text is loaded only on a first creation with a file argument; a restored fragment loads
    // nothing here.
    if (savedInstanceState == null && getArguments() != null && getArguments().containsKey("com.jrummyapps.FILE")) {

      file = getArguments().getParcelable("com.jrummyapps.FILE");
      editor.getEditor().setExtension(FileUtils.getExtension(file));

      if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {

        // The caller's text and charset are used as they are, and progress is hidden at once
        // because no read takes place.
        onTextModified();
        content = getArguments().getString("content");
        encoding = getArguments().getString("encoding");

        progress.setVisibility(View.GONE);
        setText(content);

      } else {

        onTextModified();
        FileReadTask.read(file);
        // The progress runnable is posted with a 500 ms delay, which gives a quick read time to
        // finish before it runs.
        App.getHandler().postDelayed(progressrunnable, 500);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_code_editor, container, false);
  }

  @Override
  public void setText(String text) {
    editor.setText(text);
  }

  @Override
  public String getCurrentText() {
    return editor.getText().toString();
  }

  @Override
  public void onGoToLine(final int line) {
    // Waits 500 ms before moving the cursor.
    editor.postDelayed(new Runnable() {
      public void run() {
        String text = editor.getText().toString();
        String[] split = text.split("\n");
        int offset = 0;
        for (int i = 0, len = split.length; i < len; i++) {
          if (i == line - 1) {
            break;
          }
          offset += split[i].length() + 1;
        }
        editor.getEditor().setSelection(offset);
        editor.smoothScrollTo(line);
      }
    }, 500);
  }
}
