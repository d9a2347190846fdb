/*
 * Exercises CodeEditor and its CodeEditText under Robolectric: layout attributes, the swap between
 * wrapping and two-way scrolling, undo and redo history, find, line numbering, auto-indent, and
 * TwoDScrollView's scroll limits. Tests that need measured text first call layout to give the
 * editor an 800 by 600 size.
 */
package com.jrummyapps.android.codeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import org.robolectric.RuntimeEnvironment;

import com.jaredrummler.android.widget.TwoDScrollView;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JavaHighlighter;
import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeEditorTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void takesAttributesFromLayout() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.codeeditor_wrap_lines, "false")
        .addAttribute(R.attr.codeeditor_line_numbers, "false")
        .addAttribute(R.attr.codeeditor_file_extension, "java")
        .addAttribute(R.attr.codeeditor_syntax_highlight_theme, "syntaxcolorthemes/obsidian.json")
        .addAttribute(R.attr.codeeditor_text_size, "20")
        .build();
    CodeEditor editor = new CodeEditor(context, attrs);
    CodeEditText text = editor.getEditor();
    // wrap_lines false gives the two-way scroller.
    assertTrue(editor.getScroller() instanceof TwoDScrollView);
    assertEquals(R.id.codescroller, editor.getScroller().getId());
    assertSame(text, editor.findViewById(R.id.codeeditor));
    assertFalse(text.isShowingLineNumbers());
    assertSame(JavaHighlighter.class, text.getHighlighter().getClass());
    assertEquals(Color.parseColor("#293134"), text.getHighlighter().getTheme().background);
    // The size of 20 is scaled by display density.
    assertEquals(20 * context.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01f);
  }

  @Test
  public void wrapLinesUsesScrollView() {
    CodeEditor editor = new CodeEditor(context);
    editor.setWrapLines(true);
    assertTrue(editor.getScroller() instanceof ScrollView);
    // The editor is moved into the new scroller.
    assertSame(editor.getScroller(), editor.getEditor().getParent());
    editor.setWrapLines(false);
    assertTrue(editor.getScroller() instanceof TwoDScrollView);
    // Only the current scroller stays as a child after switching back.
    assertEquals(1, editor.getChildCount());
  }

  @Test
  public void undoAndRedoRestoreText() {
    CodeEditText text = new CodeEditor(context).getEditor();
    text.setText("a");
    // setText starts the history, so the first text can't be undone.
    assertFalse(text.canUndo());
    text.getText().append("b");
    text.getText().append("c");
    // Each append is one step: undo removes c, then b, and redo brings b back.
    text.undo();
    assertEquals("ab", text.getText().toString());
    text.undo();
    assertEquals("a", text.getText().toString());
    text.redo();
    assertEquals("ab", text.getText().toString());
    // A new edit after an undo drops what could be redone.
    text.getText().append("d");
    assertFalse(text.canRedo());
    // Undo still steps back over the new edit, from abd to ab.
    text.undo();
    assertEquals("ab", text.getText().toString());
  }

  @Test
  public void setTextStartsNewHistory() {
    CodeEditText text = new CodeEditor(context).getEditor();
    text.setText("a");
    text.getText().append("b");
    text.setText("xyz");
    // Nothing before xyz can be undone.
    text.undo();
    assertEquals("xyz", text.getText().toString());
    // Restoring a saved view keeps its history for its text.
    text.getText().append("!");
    CodeEditText restored = new CodeEditor(context).getEditor();
    restored.onRestoreInstanceState(text.onSaveInstanceState());
    // The restored history undoes the appended !, back to xyz.
    restored.undo();
    assertEquals("xyz", restored.getText().toString());
  }

  @Test
  public void findNextSelectsEachMatchOnOneLine() {
    CodeEditor editor = new CodeEditor(context);
    CodeEditText text = editor.getEditor();
    text.setText("ab ab");
    layout(editor);
    text.findAll("ab");
    // Matches are visited in order: the first at 0, then the one at 3 after the space.
    assertTrue(text.findNext(true));
    assertEquals(0, text.getSelectionStart());
    assertTrue(text.findNext(true));
    assertEquals(3, text.getSelectionStart());
  }

  @Test
  public void realLineNumberMatchesDrawnNumber() {
    CodeEditor editor = new CodeEditor(context);
    CodeEditText text = editor.getEditor();
    text.setText("a\nb\nc");
    layout(editor);
    // The newline positions must be rebuilt before lines are mapped; in a, b, c the line at index
    // 1 is numbered 2.
    text.updateNewLineArray();
    assertEquals(2, text.getRealLineNumber(1));
  }

  @Test
  public void drawWithLineNumbersSettlesPadding() {
    CodeEditor editor = new CodeEditor(context);
    CodeEditText text = editor.getEditor();
    text.setShowLineNumbers(true);
    layout(editor);
    text.draw(new Canvas());
    // The first draw may change the padding and invalidate; the second must not, or every frame
    // would ask for another.
    shadowOf(text).clearWasInvalidated();
    text.draw(new Canvas());
    assertFalse(shadowOf(text).wasInvalidated());
    // The left side holds the line-number gutter.
    assertTrue(text.getPaddingLeft() > text.getPaddingRight());
  }

  @Test
  public void enterKeepsIndentAndIndentsAfterBrace() {
    CodeEditor editor = new CodeEditor(context);
    CodeEditText text = editor.getEditor();
    text.setAutoIndent(true);
    text.setText("  if (x) {");
    layout(editor);
    text.setSelection(text.length());
    text.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    // Enter keeps the two-space indent and adds four more after the brace, six spaces in all.
    assertEquals("  if (x) {\n      ", text.getText().toString());
  }

  @Test
  public void twoDScrollViewScrollsBothWaysWithinChild() {
    TwoDScrollView scroller = new TwoDScrollView(context);
    View child = new View(context);
    child.setMinimumWidth(500);
    child.setMinimumHeight(800);
    scroller.addView(child);
    // A 200 by 300 viewport over a 500 by 800 child.
    scroller.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    scroller.layout(0, 0, 200, 300);
    // The child keeps its full width instead of being squeezed to the viewport.
    assertEquals(500, child.getWidth());
    scroller.scrollTo(100, 50);
    assertEquals(100, scroller.getScrollX());
    assertEquals(50, scroller.getScrollY());
    scroller.scrollTo(1000, 1000);
    // Scrolling is clamped to child size minus viewport: 500 - 200 = 300 and 800 - 300 = 500.
    assertEquals(300, scroller.getScrollX());
    assertEquals(500, scroller.getScrollY());
  }

  private static void layout(View view) {
    // Exact specs give the view exactly 800 by 600 whatever its content.
    view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 800, 600);
  }
}
