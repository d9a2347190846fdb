/*
 * Turns an Android EditText into a code editor that draws line numbers and a current-line
 * highlight, keeps an undo/redo history, runs syntax highlighting after a delay, searches the text
 * and adds keyboard shortcuts. Text changes pass through two watchers. One records each
 * replacement into EditHistory, which undo and redo replay with recording paused. The other posts
 * a delayed task that runs the SyntaxHighlighter. onDraw rebuilds the realLines array, which
 * getRealLineNumber and getRealLineCount read, so they depend on an earlier draw; history, search
 * matches and highlighter are saved in a Bundle and restored with the view state.
 */
package com.jrummyapps.android.codeeditor.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jrummyapps.android.codeeditor.R;
import com.jrummyapps.android.codeeditor.prefs.CodeEditorPrefs;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import java.util.LinkedList;
import java.util.List;

/**
 * A code editor that features line numbers, undo/redo and syntax highlighting.
 */
public class CodeEditText extends EditText {

  private static final String TAG = "CodeEditText";
  /**
   * Limit on recorded edits when the layout sets no codeeditor_max_history; past it, the oldest
   * records are dropped.
   */
  private static final int DEFAULT_HISTORY_SIZE = 1000;
  private static final int DEFAULT_INPUT_TYPE =
      InputType.TYPE_CLASS_TEXT
          | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
          | InputType.TYPE_TEXT_FLAG_MULTI_LINE
          | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
  /**
   * Asset path of the color theme loaded when the layout names no theme.
   */
  private static final String DEFAULT_THEME = "syntaxcolorthemes/notepadplusplus.json";
  // Line highlighting
  private final Rect drawingRect = new Rect();
  /**
   * getLineBounds fills this for each line in onDraw, and it is drawn as the current-line
   * highlight.
   */
  private final Rect lineBounds = new Rect();
  /**
   * Translucent black, drawn over the cursor's line while the view is focused.
   */
  private final Paint paintHighlight = new Paint();
  /**
   * Draws the right-aligned line numbers and the divider; its text size also sets the gutter
   * width.
   */
  private final Paint paintNumbers = new Paint();
  /**
   * Package-visible so the watchers and state restore can read or replace it;
   * onRestoreInstanceState swaps in a whole new instance.
   */
  EditHistory edits = new EditHistory();
  /**
   * Null when no search has run or after clearMatches; findNext then returns false.
   */
  SearchResult searchResult;
  /**
   * refresh clears this while it highlights, so HighlightWatcher posts no new refresh during that
   * pass.
   */
  boolean highlightEnabled = true;
  private int startingLineNumber = 1;
  private int padding;
  private int linePadding;
  private int extraLinePadding;
  private boolean wrapLines;
  private boolean showLineNumbers;
  /**
   * Right edge of the line-number column, where the right-aligned numbers end; the divider is
   * drawn padding pixels further right.
   */
  private int x;
  private int lineCount;
  /**
   * Digit count of lineCount last used to compute x, so x is recomputed only when the number of
   * digits changes.
   */
  private int maxLineCountLength;
  private float scale;
  /**
   * One entry per layout line, true where that line starts a logical line and false for a wrapped
   * continuation.
   */
  private boolean[] realLines;
  /**
   * The delay before the highlight text updates. Set to 750ms after the first refresh if unset.
   */
  int updateDelay;
  private boolean autoIndent;
  /**
   * Indicates whether this editor should record the document history.
   */
  boolean recordHistory;
  /**
   * The syntax highlighter used for this document.
   */
  SyntaxHighlighter highlighter;
  private FindCallback findCallback;
  private RequestSaveListener requestSaveListener;

  public CodeEditText(Context context) {
    this(context, null);
  }

  public CodeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public CodeEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CodeEditText(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
    super(context, attrs, defStyle, defStyleAttr);
    initialize(context, attrs);
  }

  /**
   * Reads the CodeEditor styleable attributes, each falling back to CodeEditorPrefs or a fixed
   * default, then sets up the paints, input type, padding and watchers. Every constructor calls it
   * after super, so field initializers have already run.
   */
  protected void initialize(Context context, AttributeSet attrs) {
    final CodeEditorPrefs prefs = new CodeEditorPrefs(getContext());
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CodeEditor);
    showLineNumbers = ta
        .getBoolean(R.styleable.CodeEditor_codeeditor_line_numbers, prefs.showLineNumbers());
    wrapLines = ta.getBoolean(R.styleable.CodeEditor_codeeditor_wrap_lines, prefs.isLineWrap());
    int textSize = ta.getInt(R.styleable.CodeEditor_codeeditor_text_size, prefs.getTextSize());
    boolean history = ta.getBoolean(R.styleable.CodeEditor_codeeditor_history, true);
    boolean syntaxHighlight = ta
        .getBoolean(R.styleable.CodeEditor_codeeditor_syntax_highlight, prefs.isHighlight());
    String extension = ta.getString(R.styleable.CodeEditor_codeeditor_file_extension);
    String fontFamily = ta.getString(R.styleable.CodeEditor_codeeditor_font_family);
    String theme = ta.getString(R.styleable.CodeEditor_codeeditor_syntax_highlight_theme);
    if (theme == null) {
      theme = DEFAULT_THEME;
    }
    int historySize = ta.getInt(R.styleable.CodeEditor_codeeditor_max_history, DEFAULT_HISTORY_SIZE);
    // Auto-indent is on by default only when a file extension is given.
    autoIndent = ta.getBoolean(R.styleable.CodeEditor_codeeditor_auto_indent, !TextUtils.isEmpty(extension));
    // scale must be set before setTextSize below, which uses it to size the line-number paint.
    scale = getContext().getResources().getDisplayMetrics().density;
    // 4 and 1 density-independent pixels converted to pixels; at density 2.0 these are 8 and 2.
    padding = (int) Math.round(4.0 * scale);
    extraLinePadding = (int) Math.round(1.0 * scale);
    ta.recycle();

    paintHighlight.setColor(Color.BLACK);
    paintHighlight.setAlpha(45);
    paintNumbers.setColor(Color.GRAY);
    paintNumbers.setTextAlign(Paint.Align.RIGHT);
    paintNumbers.setTypeface(Typeface.MONOSPACE);
    paintNumbers.setAntiAlias(true);

    setInputType(DEFAULT_INPUT_TYPE);
    setSingleLine(false);
    setHorizontallyScrolling(false);
    setTextSize(textSize);
    setGravity(Gravity.TOP);

    // In layout previews the steps below are skipped, so no font, history watcher or highlighter
    // is set up.
    if (isInEditMode()) {
      return;
    }

    if (fontFamily == null) {
      fontFamily = prefs.getFontFamily();
    }
    // Any failure while creating the typeface is ignored, and the current font stays.
    try {
      setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
    } catch (Throwable ignored) {
    }

    // The history watcher is attached only when history is on; with it off, recordHistory stays
    // false and nothing is recorded.
    if (history) {
      addTextChangedListener(new EditTextChangeListener());
      edits.setMaxSize(historySize);
      recordHistory = true;
    }

    postInvalidate();
    refreshDrawableState();

    // Initial gutter width from the current line count; onDraw recomputes it through
    // updateLinePadding as lines are added.
    linePadding = padding;
    if (showLineNumbers) {
      linePadding =
          (int) ((Integer.toString(getLineCount()).length()
              * paintNumbers.getTextSize() + scale)) + extraLinePadding;
      setPadding(linePadding, padding, padding, padding);
    } else {
      setPadding(padding, padding, padding, padding);
    }
    setBackground(null);

    // Attached whatever syntaxHighlight says; it only posts refreshes while a highlighter is set,
    // so a later setHighlighter starts highlighting edits.
    addTextChangedListener(new HighlightWatcher());

    // A missing extension is passed to getHighlighter as an empty string.
    if (syntaxHighlight) {
      setHighlighter(
          SyntaxHighlighter.getHighlighter(
              SyntaxColorTheme.fromAssets(context.getAssets(), theme),
              extension == null ? "" : extension));
    }
  }

  /**
   * Inserts a string of text into the EditText at the current selection.
   *
   * @param text The text to be inserted.
   */
  protected void insertText(String text) {
    Editable editable = getText();
    // The selection getters return -1 when there is no selection, and clamping to 0 then inserts
    // at the document start.
    int selStart = Math.max(getSelectionStart(), 0);
    int selEnd = Math.max(getSelectionEnd(), 0);
    // The selection anchor can come after its end, so start and end are put in order before
    // replacing.
    int start = Math.min(selStart, selEnd);
    int end = Math.max(selStart, selEnd);
    editable.replace(start, end, text, 0, text.length());
  }

  /**
   * Handles the enter key press if auto-indent is enabled.
   *
   * @param keyCode The key code.
   * @param event The key event.
   * @return True if the listener has consumed the event, false otherwise.
   */
  protected boolean handleEnterKey(int keyCode, KeyEvent event) {
    if (!autoIndent) {
      return super.onKeyDown(keyCode, event);
    }
    // Example: on the line "  if (a) {" with the cursor at its end, whitespace becomes the two
    // leading spaces plus four more, so the new line starts with six spaces.
    boolean handled = false;
    try {
      // Indentation is taken from the layout line that holds the cursor, from its start up to the
      // cursor.
      int line = getCurrentCursorLine();
      int start = getLayout().getLineStart(line);
      int cursor = getSelectionStart();
      String text = getText().toString();
      String lineText = text.substring(start, cursor);
      String whitespace = "";
      char[] chars = lineText.toCharArray();
      for (char c : chars) {
        if (Character.isWhitespace(c)) {
          whitespace = whitespace + c;
        } else {
          break;
        }
      }
      // With the cursor at offset 0, charAt(-1) throws, and the catch falls back to plain key
      // handling.
      if (text.charAt(cursor - 1) == '{') {
        whitespace = whitespace + "    ";
      }
      // super inserts the newline first, so the whitespace lands at the start of the new line.
      handled = super.onKeyDown(keyCode, event);
      insertText(whitespace);
    } catch (Exception e) {
      // If the failure happened after super had already inserted the newline, the event counts as
      // handled and is not passed on a second time.
      if (!handled) {
        return super.onKeyDown(keyCode, event);
      }
    }
    return true;
  }

  /**
   * Updates the line number padding.
   */
  protected void updateLinePadding() {
    // Gutter width is the digit count times the numbers' text size plus scale, plus
    // extraLinePadding; with 120 lines, text size 20 and scale 2 that is 3 * 20 + 2 = 62, plus 2
    // gives 64 pixels.
    if (showLineNumbers) {
      int linePadding =
          (int) (Integer.toString(lineCount).length() * paintNumbers.getTextSize() + scale)
              + extraLinePadding;
      // This runs from onDraw on every frame, so setPadding is called only when the width actually
      // changes.
      if (getPaddingLeft() != linePadding) {
        this.linePadding = linePadding;
        setPadding(this.linePadding, padding, padding, padding);
      }
    } else {
      // With numbers hidden only the field changes; the padding set by setShowLineNumbers stays.
      this.linePadding = padding + extraLinePadding;
    }
  }

  public void findAllAsync(String text) {
    // Searches a snapshot of the text on the thread pool and stores the result on the main thread
    // when done, with the text as params[0] and the query as params[1]. A findNext before it
    // finishes sees the earlier searchResult or null.
    new AsyncTask<String, Void, SearchResult>() {
      @SuppressWarnings("deprecation")
      @Override
      protected SearchResult doInBackground(String... params) {
        return new SearchResult.Query(params[0]).search(params[1]);
      }

      @Override
      protected void onPostExecute(SearchResult result) {
        searchResult = result;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getText().toString(), text);
  }

  /**
   * Moves to the next or previous match, wrapping at either end, then scrolls so the match's line
   * sits about one line below the top and selects the match. Returns false when there is no search
   * or no match.
   */
  public boolean findNext(boolean next) {
    if (searchResult == null) {
      return false;
    }
    int lineCount = getLineCount();
    int position = searchResult.getPosition();
    // position starts at -1, so the first findNext(true) lands on 0 and the first findNext(false)
    // wraps to the last match.
    position = position + (next ? 1 : -1);
    final List<Integer> locations = searchResult.locations;
    final int size = locations.size();
    if (size == 0) {
      return false;
    } else if (position >= size) {
      position = next ? 0 : size - 1;
    } else if (position < 0) {
      position = next ? 0 : size - 1;
    }
    int loc;
    try {
      loc = locations.get(position);
    } catch (IndexOutOfBoundsException e) {
      Log.e(TAG, "Error getting location at " + position, e);
      return false;
    }
    searchResult.setPosition(position);
    final Layout layout = getLayout();
    int lineNumber = lineCount;
    int totalLength = 0;
    for (int i = 0; i < lineCount; i++) {
      totalLength += layout.getLineEnd(i) - layout.getLineStart(i);
      if (totalLength > loc) {
        lineNumber = i;
        break;
      }
    }
    // Average line height taken from the view height, used to leave one line of space above the
    // match.
    final int lineHeight = getHeight() / lineCount;
    final int yPos = layout.getLineTop(lineNumber) - lineHeight;
    if (findCallback != null) {
      findCallback.scrollTo(yPos);
    } else {
      scrollTo(0, yPos);
    }
    try {
      // The selection covers the stored query's length; for a case-insensitive search that is the
      // lowercased query.
      setSelection(
          searchResult.locations.get(position),
          searchResult.locations.get(position) + searchResult.query.length());
    } catch (IndexOutOfBoundsException ignored) {
    }
    return true;
  }

  /**
   * Clears the search matches.
   */
  public void clearMatches() {
    searchResult = null;
  }

  /**
   * Sets a callback used to scroll to a search result.
   *
   * @param callback The callback.
   */
  protected void setFindCallback(FindCallback callback) {
    findCallback = callback;
  }

  /**
   * Finds and stores a set of results based on a search query.
   *
   * @param text The query.
   */
  public void findAll(String text) {
    // Synchronous form of findAllAsync, run on the caller's thread against the current text.
    searchResult = SearchResult.on(this).search(text);
  }

  /**
   * Gets the current line position of the cursor.
   *
   * @return The current line number.
   */
  public int getCurrentCursorLine() {
    // Returns -1 when there is no selection or when no layout has been built yet.
    int selectionStart = Selection.getSelectionStart(getText());
    if (selectionStart == -1) {
      return -1;
    }
    if (getLayout() == null) {
      return -1;
    }
    return getLayout().getLineForOffset(selectionStart);
  }

  /**
   * Maps a layout line index to the logical line number shown in the gutter, counting from
   * startingLineNumber. It reads realLines, which onDraw builds through updateNewLineArray, and
   * returns 0 for n <= 0 or n outside the line count.
   */
  public int getRealLineNumber(int n) {
    if (n <= 0) {
      return 0;
    }
    int count = getLineCount();
    for (int i = count - 1; i >= 0; i--) {
      if (i == n) {
        // Steps back from a wrapped continuation to the layout line that starts its logical line.
        while (!realLines[i]) {
          i--;
        }
        // Counts the lines that start a logical line up to that one; with realLines [true, false,
        // true] and n = 2, entries 0 and 2 count, giving 2 when startingLineNumber is 1.
        int thisLine = startingLineNumber - 1;
        for (int j = 0; j < count; j++) {
          if (realLines[j]) {
            thisLine++;
          }
          if (j == i) {
            return thisLine;
          }
        }
      }
    }
    return 0;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // When the superclass constructor calls this, field initializers have not run yet, so
    // recordHistory is false and edits is not touched.
    boolean record = recordHistory;
    recordHistory = false;
    super.setText(text, type);
    recordHistory = record;
    // New text starts a new history, as the old records' offsets belong to the old text.
    if (record) {
      edits.clear();
    }
  }

  /**
   * Highlights the keywords of the input string based on the color scheme you define.
   */
  public void highlight() {
    // Errors during highlighting are logged and swallowed, so they do not propagate out of refresh
    // or the posted refresh task.
    if (highlighter != null) {
      try {
        highlighter.highlight(getText());
      } catch (Exception e) {
        Log.e(TAG, "Error highlighting text", e);
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Each frame updates realLines and the gutter width before drawing, so the numbers follow
    // edits and changes in wrapping.
    getDrawingRect(drawingRect);
    updateNewLineArray();
    final int selectedLine = getCurrentCursorLine();
    updateLinePadding();
    // x is three quarters of the numbers' text size per digit; at text size 20 with 3 digits it is
    // 45.
    if (Integer.toString(lineCount).length() != maxLineCountLength) {
      maxLineCountLength = Integer.toString(lineCount).length();
      x = (int) (maxLineCountLength * paintNumbers.getTextSize() * 0.75f);
    }
    int currentLineNumber = startingLineNumber;
    for (int line = 0; line < lineCount; line++) {
      int baseline = getLineBounds(line, lineBounds);
      // The current line is shaded only while the view has focus.
      if (selectedLine == line && isFocused()) {
        canvas.drawRect(lineBounds, paintHighlight);
      }
      if (showLineNumbers) {
        // Without wrapping, every layout line gets a number; with wrapping, only lines that start
        // a logical line do, so continuations share their line's number.
        if (!wrapLines) {
          canvas.drawText(Integer.toString(currentLineNumber), x, baseline, paintNumbers);
          currentLineNumber++;
        } else {
          if (realLines[line]) {
            canvas.drawText(Integer.toString(currentLineNumber), x, baseline, paintNumbers);
            currentLineNumber++;
          }
        }
        // The divider is drawn inside the loop, so the same line is painted once per text line.
        canvas.drawLine(
            x + padding,
            drawingRect.top,
            x + padding,
            drawingRect.bottom,
            paintNumbers
        );
      }
    }
    // Gutter and highlight are drawn first, so the text drawn by super appears on top of them.
    super.onDraw(canvas);
  }

  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Ctrl shortcuts are routed to context menu actions, so undo and redo go through
    // onTextContextMenuItem.
    if (event.isCtrlPressed()) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_A:
          return onTextContextMenuItem(android.R.id.selectAll);
        case KeyEvent.KEYCODE_C:
          return onTextContextMenuItem(android.R.id.copy);
        case KeyEvent.KEYCODE_V:
          return onTextContextMenuItem(android.R.id.paste);
        case KeyEvent.KEYCODE_X:
          return onTextContextMenuItem(android.R.id.cut);
        case KeyEvent.KEYCODE_Z:
          // With nothing to undo or redo, the switch breaks and the final return true still
          // consumes the key.
          if (canUndo()) {
            return onTextContextMenuItem(R.id.undo);
          }
          break;
        case KeyEvent.KEYCODE_Y:
          if (canRedo()) {
            return onTextContextMenuItem(R.id.redo);
          }
          break;
        case KeyEvent.KEYCODE_S:
          // Ctrl+S is consumed even when no save listener is set.
          if (requestSaveListener != null) {
            requestSaveListener.onRequestSave(this);
          }
          return true;
        default:
          return super.onKeyDown(keyCode, event);
      }
    } else {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
          return handleEnterKey(keyCode, event);
        case KeyEvent.KEYCODE_TAB:
          // Tab inserts four spaces rather than a tab character.
          insertText("    ");
          return true;
        default:
          return super.onKeyDown(keyCode, event);
      }
    }
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Release events are consumed for each key that onKeyDown handles itself, so super never
    // receives a release without its press.
    if (event.isCtrlPressed()) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_A:
        case KeyEvent.KEYCODE_C:
        case KeyEvent.KEYCODE_V:
        case KeyEvent.KEYCODE_X:
        case KeyEvent.KEYCODE_Z:
        case KeyEvent.KEYCODE_Y:
        case KeyEvent.KEYCODE_S:
          return true;
        default:
          return super.onKeyUp(keyCode, event);
      }
    } else {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_TAB:
          return true;
        default:
          return super.onKeyUp(keyCode, event);
      }
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    Parcelable superState;
    // Only a Bundle made by onSaveInstanceState carries the editor extras; any other state goes
    // straight to super.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      superState = bundle.getParcelable("state");
      edits = bundle.getParcelable("edits");
      searchResult = bundle.getParcelable("matches");
      highlighter = bundle.getParcelable("highlighter");
    } else {
      superState = state;
    }
    // Recording is paused so that the restored text keeps the restored history instead of
    // clearing it in setText.
    boolean record = recordHistory;
    recordHistory = false;
    super.onRestoreInstanceState(superState);
    recordHistory = record;
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // These keys must match the ones read in onRestoreInstanceState.
    Bundle bundle = new Bundle();
    bundle.putParcelable("state", super.onSaveInstanceState());
    bundle.putParcelable("edits", edits);
    bundle.putParcelable("matches", searchResult);
    bundle.putParcelable("highlighter", highlighter);
    return bundle;
  }

  @Override
  public boolean onTextContextMenuItem(int id) {
    // Handles the editor's own undo and redo ids and passes every other id to super.
    if (id == R.id.undo) {
      undo();
      return true;
    } else if (id == R.id.redo) {
      redo();
      return true;
    }
    return super.onTextContextMenuItem(id);
  }

  /**
   * Gets the edit history of this document.
   *
   * @return The edit history.
   */
  public EditHistory getEdits() {
    return edits;
  }

  /**
   * Re-does the last edit.
   */
  public void redo() {
    // Redo replaces the range from start to start + oldText length with newText; for the item (5,
    // "x", "ab") it replaces offsets 5 to 6 with "ab" and puts the cursor at 7.
    EditItem editItem = edits.next();
    if (editItem == null) {
      return;
    }
    Editable editable = getEditableText();
    int start = editItem.start;
    int end =
        start
            + (editItem.oldText != null ? editItem.oldText.length() : 0);
    // Recording is paused so the replay is not stored as a new edit, which would discard the rest
    // of the redo records.
    recordHistory = false;
    editable.replace(start, end, editItem.newText);
    recordHistory = true;
    // Every underline span in the document is removed after the replace.
    UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
    for (UnderlineSpan span : spans) {
      editable.removeSpan(span);
    }
    Selection.setSelection(
        editable, editItem.newText != null ? start + editItem.newText.length() : start);
  }

  /**
   * Undoes the last edit.
   */
  public void undo() {
    // Undo replaces the range from start to start + newText length with oldText; for the item (5,
    // "x", "ab") it replaces offsets 5 to 7 with "x" and puts the cursor at 6.
    EditItem editItem = edits.previous();
    if (editItem == null) {
      return;
    }
    Editable editable = getEditableText();
    int start = editItem.start;
    int end =
        (start
            + (editItem.newText != null ? editItem.newText.length() : 0));
    recordHistory = false;
    editable.replace(start, end, editItem.oldText);
    recordHistory = true;
    UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
    for (UnderlineSpan span : spans) {
      editable.removeSpan(span);
    }
    Selection.setSelection(
        editable, editItem.oldText != null ? start + editItem.oldText.length() : start);
  }

  /**
   * Checks whether the document has undone edits.
   *
   * @return True if there is an edit that can be redone.
   */
  public boolean canRedo() {
    // cursor counts the applied records, so any record at index cursor or above can be redone.
    return edits.cursor < edits.items.size();
  }

  /**
   * Checks whether the document has any edits to undo.
   *
   * @return True if there is an edit to undo.
   */
  public boolean canUndo() {
    return edits.cursor > 0;
  }

  /**
   * Enables or disables the use of the auto-indent feature.
   *
   * @param autoIndent True to enable auto-indentation.
   */
  public void setAutoIndent(boolean autoIndent) {
    this.autoIndent = autoIndent;
  }

  /**
   * Gets the syntax highlighter used in this document.
   *
   * @return The currently set syntax highlighter.
   */
  public SyntaxHighlighter getHighlighter() {
    return highlighter;
  }

  /**
   * Sets the syntax highlighter which will be used to colorize languages.
   *
   * @param highlighter The highlighter.
   */
  public void setHighlighter(SyntaxHighlighter highlighter) {
    // Removing the highlighter first clears its spans from the text; replacing one highlighter
    // with another leaves the existing spans until the next highlight.
    if (highlighter == null && this.highlighter != null) {
      this.highlighter.clear(getText());
    }
    this.highlighter = highlighter;
    // The view takes the theme's background and foreground colors.
    if (highlighter != null) {
      setBackgroundColor(highlighter.getTheme().background);
      setTextColor(highlighter.getTheme().foreground);
    }
  }

  public void setColorTheme(SyntaxColorTheme theme) {
    if (highlighter != null) {
      highlighter.setTheme(theme);
    }
    // Colors are applied even without a highlighter; refresh then does nothing, because highlight
    // needs one.
    setBackgroundColor(theme.background);
    setTextColor(theme.foreground);
    refresh();
  }

  /**
   * Sets the file extension to assist the highlighter in choosing a proper language scheme.
   *
   * @param extension The file extension.
   */
  public void setExtension(String extension) {
    // Without a highlighter the extension is ignored; with one, a new highlighter is built for the
    // extension using the current theme.
    if (highlighter != null) {
      setHighlighter(
          SyntaxHighlighter.getHighlighter(highlighter.getTheme(), extension));
    }
  }

  public boolean isShowingLineNumbers() {
    return showLineNumbers;
  }

  public void setShowLineNumbers(boolean showLineNumbers) {
    this.showLineNumbers = showLineNumbers;
    // Padding is reset to equal sides; when numbers are shown, the next onDraw widens the left
    // side through updateLinePadding.
    setPadding(padding, padding, padding, padding);
    invalidate();
  }

  public boolean isWrapLines() {
    return wrapLines;
  }

  public void setWrapLines(boolean wrapLines) {
    this.wrapLines = wrapLines;
  }

  /**
   * The delay before the highlight text updates after an edit.
   *
   * @return The delay in milliseconds.
   */
  public int getUpdateDelay() {
    return updateDelay;
  }

  /**
   * The delay before the highlight text updates after an edit.
   *
   * @param rate The delay in milliseconds.
   */
  public void setUpdateDelay(int rate) {
    updateDelay = rate;
  }

  /**
   * A runnable task which occurs after the last change to the rich edit. It recolors all the
   * text.
   */
  final Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      if (updateDelay == 0) {
        updateDelay = 750;
      }
      refresh();
    }
  };

  /**
   * Recolors the text that is already colorized. Used mostly with {@link #setColorTheme(SyntaxColorTheme)}
   */
  public void refresh() {
    // highlightEnabled is false only for the length of the highlight pass.
    highlightEnabled = false;
    highlight();
    highlightEnabled = true;
  }

  @Override
  public void setTextSize(float size) {
    // Line numbers are drawn at 85% of the text size, scaled by display density; size 14 at
    // density 2 gives 23.8.
    paintNumbers.setTextSize(size * scale * 0.85f);
    maxLineCountLength = Integer.toString(lineCount).length();
    x = (int) (maxLineCountLength * paintNumbers.getTextSize() * 0.75f);
    super.setTextSize(size);
  }

  public void updateNewLineArray() {
    // The array is rebuilt only when the layout line count changes.
    if (realLines == null || lineCount != getLineCount()) {
      lineCount = getLineCount();
      realLines = new boolean[lineCount];
      Layout layout = getLayout();
      String text = getText().toString();
      // Before a layout exists, the new array is left all false.
      if (layout == null || lineCount == 0) {
        return;
      }
      // The first line always starts a logical line; each later line starts one when the character
      // just before it is a newline or carriage return, and otherwise it is a wrap.
      realLines[0] = true;
      for (int i = 1; i < lineCount; i++) {
        char newLine = text.charAt(layout.getLineStart(i) - 1);
        realLines[i] = newLine == '\n' || newLine == '\r';
      }
    }
  }

  public int getRealLineCount() {
    int count = 0;
    // Counts the logical lines in the array that onDraw builds; [true, false, true] gives 2.
    for (boolean line : realLines) {
      if (line) {
        count++;
      }
    }
    return count;
  }

  public boolean[] getRealLines() {
    return realLines;
  }

  public interface FindCallback {

    void scrollTo(int yPos);
  }

  public interface RequestSaveListener {

    /**
     * Requests the listener to save the file.
     *
     * @param editText The {@link com.jrummyapps.android.codeeditor.widget.CodeEditText} which is
     * requesting a save.
     */
    void onRequestSave(EditText editText);
  }

  /**
   * Debounces highlighting: each change cancels the pending refresh and posts a new one after
   * updateDelay, so a burst of typing leads to one highlight after it stops.
   */
  private final class HighlightWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
      removeCallbacks(refreshTask);
      if (highlightEnabled && highlighter != null) {
        postDelayed(refreshTask, updateDelay);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  /**
   * Records each text change as an EditItem: beforeTextChanged keeps the text about to be
   * replaced, and onTextChanged pairs it with the inserted text.
   */
  private final class EditTextChangeListener implements TextWatcher {

    private CharSequence beforeChange;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      if (!recordHistory) {
        return;
      }
      // The count characters from start are about to be replaced; a pure insert gives an empty
      // sequence.
      beforeChange = s.subSequence(start, start + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (recordHistory) {
        // start + count spans the newly inserted text; a pure delete gives an empty newText.
        edits.add(new EditItem(start, beforeChange, s.subSequence(start, start + count)));
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

  /**
   * Linear undo history: records are kept in order, and cursor separates the applied ones before
   * it from the undone ones at or after it.
   */
  public static final class EditHistory implements Parcelable {

    final LinkedList<EditItem> items = new LinkedList<>();
    /**
     * -1 means unlimited; trimming runs only for values of 0 or more.
     */
    private int maxHistorySize = -1;
    int cursor = 0;

    EditHistory() {
    }

    EditHistory(Parcel src) {
      src.readList(items, EditItem.class.getClassLoader());
      cursor = src.readInt();
      maxHistorySize = src.readInt();
    }

    private void add(EditItem item) {
      // A new edit made after undos discards the undone records, so they can no longer be redone.
      while (items.size() > cursor) {
        items.removeLast();
      }
      items.add(item);
      cursor++;
      if (maxHistorySize >= 0) {
        trimHistory();
      }
    }

    private void trimHistory() {
      // Drops the oldest records and moves cursor back with them; with a maximum of 2 and 3
      // records at cursor 3, one is removed and cursor becomes 2. The clamp keeps cursor at 0 when
      // more records are removed than were applied.
      while (items.size() > maxHistorySize) {
        items.removeFirst();
        cursor--;
      }
      if (cursor < 0) {
        cursor = 0;
      }
    }

    EditItem next() {
      // Returns the record to redo and moves past it, or null at the end.
      if (cursor >= items.size()) {
        return null;
      }
      EditItem item = items.get(cursor);
      cursor++;
      return item;
    }

    EditItem previous() {
      // Moves cursor back onto the record to undo and returns it, or returns null when no record
      // is applied.
      if (cursor == 0) {
        return null;
      }
      cursor--;
      return items.get(cursor);
    }

    /**
     * @return The number of edit records in history.
     */
    public int getSize() {
      return items.size();
    }

    /**
     * Clears all edit records from history.
     */
    public void clear() {
      cursor = 0;
      items.clear();
    }

    void setMaxSize(int size) {
      maxHistorySize = size;
      if (maxHistorySize >= 0) {
        trimHistory();
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Fields are written in the same order the Parcel constructor reads them.
      dest.writeList(items);
      dest.writeInt(cursor);
      dest.writeInt(maxHistorySize);
    }

    public static final Creator<EditHistory> CREATOR = new Creator<EditHistory>() {
      @Override
      public EditHistory createFromParcel(Parcel source) {
        return new EditHistory(source);
      }

      @Override
      public EditHistory[] newArray(int size) {
        return new EditHistory[size];
      }
    };
  }

  /**
   * One replacement: at offset start, oldText was replaced by newText, and either one may be
   * empty.
   */
  public static final class EditItem implements Parcelable {

    final int start;
    final CharSequence oldText;
    final CharSequence newText;

    EditItem(int start, CharSequence oldText, CharSequence newText) {
      this.start = start;
      this.oldText = oldText;
      this.newText = newText;
    }

    EditItem(Parcel src) {
      start = src.readInt();
      oldText = (CharSequence) src.readValue(CharSequence.class.getClassLoader());
      newText = (CharSequence) src.readValue(CharSequence.class.getClassLoader());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(start);
      dest.writeValue(oldText);
      dest.writeValue(newText);
    }

    public static final Creator<EditItem> CREATOR = new Creator<EditItem>() {
      @Override
      public EditItem createFromParcel(Parcel source) {
        return new EditItem(source);
      }

      @Override
      public EditItem[] newArray(int size) {
        return new EditItem[size];
      }
    };
  }

  public static class SearchResult implements Parcelable {

    public final LinkedList<Integer> locations;
    public final String query;
    /**
     * -1 until findNext first moves; after that, the index into locations of the selected match.
     */
    private int position = -1;

    SearchResult(LinkedList<Integer> locations, String query) {
      this.locations = locations;
      this.query = query;
    }

    /**
     * Takes the editor's text as a String now, so later edits do not change the Query.
     */
    public static Query on(EditText editText) {
      return new Query(editText.getText().toString());
    }

    public static final class Query {

      private final String text;
      private boolean ignoreCase = true;

      public Query(String text) {
        this.text = text;
      }

      public SearchResult search(String query) {
        LinkedList<Integer> locations = new LinkedList<>();
        // With ignoreCase, both query and text are lowercased; otherwise the text is searched as
        // it is. Example: text "Foo foo" and query "FOO" give query "foo" and matches at 0 and 4.
        String searchIn = ignoreCase ? query = query.toLowerCase() : text;
        if (ignoreCase) {
          searchIn = text.toLowerCase();
        }
        // An empty query would match at every index forever
        int index = query.isEmpty() ? -1 : searchIn.indexOf(query);
        while (index >= 0) {
          locations.add(index);
          // Searching from index + 1 finds overlapping matches. Example: "aa" in "aaa" matches at
          // 0 and 1.
          index = searchIn.indexOf(query, index + 1);
        }
        // The stored query is the lowercased one when ignoreCase is set.
        return new SearchResult(locations, query);
      }

      public Query setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        return this;
      }
    }

    public int getPosition() {
      return position;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Locations are written as a count followed by each int, and the Parcel constructor reads
      // them back in that order.
      dest.writeInt(locations.size());
      for (Integer location : locations) {
        dest.writeInt(location);
      }
      dest.writeString(query);
      dest.writeInt(position);
    }

    protected SearchResult(Parcel in) {
      locations = new LinkedList<>();
      int locationSize = in.readInt();
      for (int i = 0; i < locationSize; i++) {
        locations.add(in.readInt());
      }
      query = in.readString();
      position = in.readInt();
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
      @Override
      public SearchResult createFromParcel(Parcel source) {
        return new SearchResult(source);
      }

      @Override
      public SearchResult[] newArray(int size) {
        return new SearchResult[size];
      }
    };
  }
}
