/*
 * Edits a file inside a WebEditor page and keeps currentText in step with what the page holds.
 * Text enters through setText, either straight from the arguments or later from the file read
 * started in onViewCreated. Edits flow back through TextAreaInterface: the page calls
 * onTextChanged, which asks the page for its innerText, and afterTextChanged stores that text and
 * signals onTextModified when the modified state flips. Saving, printing and encoding changes read
 * the stored text, and the searching flag decides which menu items are shown.
 */
package com.jrummyapps.texteditor.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.dialogs.ColorThemePickerDialog;
import com.jrummyapps.texteditor.dialogs.EncodingPickerDialog;
import com.jrummyapps.texteditor.dialogs.TextSizeDialog;
import com.jrummyapps.texteditor.helpers.FileReadTask;
import com.jrummyapps.texteditor.helpers.FontListParser;
import com.jrummyapps.texteditor.helpers.SaveFileTask;
import com.jrummyapps.texteditor.printer.PrintHelper;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;
import com.jrummyapps.texteditor.widget.WebEditor;

import java.io.UnsupportedEncodingException;

public class WebEditorFragment extends BaseEditorFragment {

  /**
   * The text set on the page, then the text the page last reported through afterTextChanged. Save
   * uses this value.
   */
  protected String currentText;
  protected WebEditor editor;

  /**
   * Builds an editor that reads the file itself; the three-argument overload below supplies the
   * text up front instead.
   */
  public static WebEditorFragment newInstance(LocalFile file) {
    WebEditorFragment editorFragment = new WebEditorFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("com.jrummyapps.FILE", file);
    editorFragment.setArguments(bundle);
    return editorFragment;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Outside search mode these items are hidden; each id must exist in the base menu, or findItem
    // returns null and the call throws.
    if (!searching) {
      menu.findItem(R.id.action_undo).setVisible(false);
      menu.findItem(R.id.action_redo).setVisible(false);
      menu.findItem(R.id.action_syntax_highlight).setVisible(false);
      menu.findItem(R.id.action_line_wrap).setVisible(false);
      menu.findItem(R.id.action_line_numbers).setVisible(false);
      menu.findItem(R.id.action_go_to_line).setVisible(false);
      menu.findItem(R.id.action_language).setVisible(false);
    }
  }

  @Override
  public void onEncodingSelected(String encoding) {
    if (!TextUtils.equals(this.encoding, encoding)) {
      try {
        // Round-trips the current text through the chosen charset, so characters it cannot encode
        // are replaced; for example, 'é' under US-ASCII comes back as '?'. The WebEditor is
        // updated directly rather than through setText, so currentText is not assigned here. The
        // encoding field changes only after the conversion succeeds.
        byte[] bytes = getCurrentText().getBytes(encoding);
        editor.setText(new String(bytes, encoding));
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
    int itemId = item.getItemId();
    if (groupId == R.id.group_fonts) {
      // The menu item's id is the lookup key into SYSTEM_FONTS.
      FontListParser.SystemFont font = SYSTEM_FONTS.get(item.getItemId());
      editor.setFontFamily(font.name);
      item.setChecked(true);
    } else if (itemId == R.id.action_save || itemId == R.id.action_save_and_exit) {
      // Saves currentText with the current encoding on the shared thread pool; save-and-exit
      // differs only in the exit flag.
      new SaveFileTask(getFile(), getCurrentText(), getEncoding())
          .setExitOnSave(item.getItemId() == R.id.action_save_and_exit)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (itemId == R.id.action_save_as) {
      // The picker starts in the file's folder when a file is known.
      if (file != null) {
        DirectoryPickerDialog.show(getActivity(), file.getParentFile());
      } else {
        DirectoryPickerDialog.show(getActivity());
      }
    } else if (itemId == R.id.action_print) {
      // The page's text is passed back through the JavaScript interface's printDocument.
      editor.loadUrl("javascript:window.editable.printDocument(document.getElementById('text').innerText);");
    } else if (itemId == R.id.action_font_size) {
      TextSizeDialog.show(getActivity(), editor.getTextSize());
    } else if (itemId == R.id.action_theme) {
      ColorThemePickerDialog.show(getActivity(), prefs.getColorTheme().getId());
    } else if (itemId == R.id.action_encoding) {
      EncodingPickerDialog.show(getActivity(), encoding);
    } else if (itemId == R.id.action_next) {
      editor.findNext(true);
    } else if (itemId == R.id.action_previous) {
      editor.findNext(false);
    } else if (itemId == R.id.action_quit_find) {
      // Leaves search mode and rebuilds the menu so that onCreateOptionsMenu hides the editing
      // items again.
      searching = false;
      editor.clearMatches();
      getActivity().invalidateOptionsMenu();
    } else if (itemId == R.id.action_properties) {
      Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      startActivity(intent);
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public String getCurrentText() {
    return currentText;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Once a query has been submitted, further typing does not rerun the highlight search.
    if (searching) return true;
    editor.findAllAsync(newText);
    return super.onQueryTextSubmit(newText);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Setting searching before invalidating means the rebuilt menu keeps the items that
    // onCreateOptionsMenu would otherwise hide.
    searching = true;
    getActivity().invalidateOptionsMenu();
    return super.onQueryTextSubmit(query);
  }

  @Override
  public void onSelectedSyntaxColorTheme(ColorTheme theme) {
    SyntaxColorTheme syntaxTheme = theme.getTheme(getActivity());
    // The colors are applied to the page first, then the choice is stored so the next
    // onViewCreated applies the same theme.
    editor.setBackgroundColor(syntaxTheme.background);
    editor.setTextColor(syntaxTheme.foreground);
    prefs.setColorTheme(theme);
  }

  @Override
  public void onSetTextSize(int sizeInDp) {
    editor.setTextSize(sizeInDp);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_web_editor, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    editor = getViewById(R.id.editor);
    // The interface is attached before any text is loaded, so the page's callbacks have a receiver
    // from the start.
    editor.setEditableInterface(new TextAreaInterface());
    file = getArguments().getParcelable("com.jrummyapps.FILE");
    SyntaxColorTheme syntaxTheme = prefs.getColorTheme().getTheme(getActivity());
    editor.setBackgroundColor(syntaxTheme.background);
    editor.setTextColor(syntaxTheme.foreground);
    // The text is shown at once, with the progress view hidden, only when the three-argument
    // newInstance supplied both content and encoding.
    if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {
      onTextModified();
      content = getArguments().getString("content");
      encoding = getArguments().getString("encoding");
      progress.setVisibility(View.GONE);
      setText(content);
    } else {
      onTextModified();
      // Otherwise the file is read through FileReadTask, and progressrunnable is posted to run 500
      // ms later.
      FileReadTask.read(file);
      App.getHandler().postDelayed(progressrunnable, 500);
    }
  }

  @Override
  public void setText(String content) {
    // Sets both the stored copy and the page, so a save works even before the page reports any
    // edit.
    currentText = content;
    editor.setText(content);
  }

  public static WebEditorFragment newInstance(LocalFile file, String content, String encoding) {
    WebEditorFragment editorFragment = new WebEditorFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("com.jrummyapps.FILE", file);
    bundle.putString("content", content);
    bundle.putString("encoding", encoding);
    editorFragment.setArguments(bundle);
    return editorFragment;
  }

  private final class TextAreaInterface implements WebEditor.EditableInterface {
    @Override
    @JavascriptInterface
    public void onTextChanged() {
      // JavaScript interface methods run on a WebView background thread, so the loadUrl call is
      // posted to the editor to run 50 ms later.
      editor.postDelayed(new Runnable() {
        @Override
        public void run() {
          editor.loadUrl("javascript:window.editable.afterTextChanged(document.getElementById('text').innerText);");
        }
      }, 50);
    }

    @JavascriptInterface
    public void afterTextChanged(String text) {
      // The text is stored before the check, so a later save sees the latest page text even when
      // no notification follows.
      currentText = text;
      // Notify only when the modified state flips relative to the loaded content.
      boolean unsavedChanges = changes && TextUtils.equals(content, text) || !changes && !TextUtils.equals(content, text);
      // With content "a": an edit to "ab" while changes is false gives true, typing back to "a"
      // while changes is true gives true, and "abc" while changes is true gives false.
      // onTextModified is posted through App's handler rather than called on the bridge thread.
      if (unsavedChanges) {
        App.getHandler().post(new Runnable() {
          @Override
          public void run() {
            onTextModified();
          }
        });
      }
    }

    @JavascriptInterface
    public void printDocument(String content) {
      // A page printed with no file gets an empty title.
      String title = file == null ? "" : file.name;
      PrintHelper.printStringDocument(getActivity(), title, content);
    }
  }
}
