/*
 * Hosts a CodeEditText inside a scroll container that is rebuilt whenever line wrapping changes: a
 * vertical ScrollView when wrapping, a TwoDScrollView otherwise. Line-number queries turn the
 * container's vertical scroll offset into a Layout line, then into a text line with
 * getRealLineNumber. Scrolling to a line goes the other way through getYAtLine, which estimates a
 * pixel offset from the average line height. The scroller field is the shared state here:
 * setWrapLines replaces it, and the find callback and posted scroll tasks read it only when they
 * run.
 */
package com.jrummyapps.android.codeeditor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.jaredrummler.android.widget.TwoDScrollView;
import com.jrummyapps.android.codeeditor.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class CodeEditor extends FrameLayout {

  private CodeEditText editor;
  ViewGroup scroller;
  private boolean wrapLines;
  private boolean fillViewport;
  private AttributeSet attributeSet;

  public CodeEditor(Context context) {
    this(context, null);
  }

  public CodeEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public CodeEditor(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CodeEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context, attrs);
  }

  protected void initialize(Context context, AttributeSet attrs) {
    editor = new CodeEditText(context, attrs);
    editor.setId(R.id.codeeditor);
    // The callback reads the scroller field at call time, so it keeps working after setWrapLines
    // swaps containers.
    editor.setFindCallback(new CodeEditText.FindCallback() {
      @Override
      public void scrollTo(int yPos) {
        scroller.scrollTo(0, yPos);
      }
    });
    // fillViewport must be read before setWrapLines, because setWrapLines applies it to the new
    // container. attributeSet is stored afterwards, so it reaches only containers built by later
    // setWrapLines calls.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CodeEditor);
    fillViewport = typedArray.getBoolean(R.styleable.CodeEditor_codeeditor_fill_viewport, true);
    setWrapLines(editor.isWrapLines());
    attributeSet = attrs;
    typedArray.recycle();
  }

  /**
   * Get the text line number for the line at the bottom of the edit text
   */
  public int getBottomLineNumber() {
    // Returns -1 until the editor has a layout.
    Layout layout = editor.getLayout();
    if (layout == null) {
      return -1;
    }
    Rect scrollBounds = new Rect();
    // The visible height plus the scroll offset gives the pixel row at the bottom edge.
    // getLineForVertical maps that row to a layout line, which getRealLineNumber then converts to
    // a text line.
    scroller.getDrawingRect(scrollBounds);
    int height = scrollBounds.height();
    int baseline = scroller.getScrollY() + height;
    int bottomLine = layout.getLineForVertical(baseline);
    return editor.getRealLineNumber(bottomLine);
  }

  /**
   * Get the text line number for the line at the top of the edit text
   */
  public int getTopLineNumber() {
    Layout layout = editor.getLayout();
    if (layout == null) {
      return -1;
    }
    int baseline = scroller.getScrollY();
    int topLine = layout.getLineForVertical(baseline);
    return editor.getRealLineNumber(topLine);
  }

  public int getYAtLine(int lineNumber) {
    // An empty editor returns 0, which also avoids dividing by zero below.
    int lineCount = editor.getLineCount();
    if (lineCount == 0) {
      return 0;
    }
    int height = editor.getHeight();
    // This is the average pixel height per layout line, rounded down by integer division. For
    // example, a height of 1000 with 50 lines gives 20.
    int fontHeightPerLine = height / lineCount;
    if (wrapLines) {
      // The loop walks the per-row flags, counting true entries as real lines and false entries as
      // wrapped rows, until it has passed lineNumber real lines or reached the end of the array.
      // With flags [T,F,T,T] and lineNumber 3, it counts real 3 and wrapped 1, so the line becomes
      // visual row 4.
      boolean[] realLines = editor.getRealLines();
      if (realLines != null) {
        int realLineCount = 0;
        int wrappedLineCount = 0;
        int realLineIndex = 0;
        int total = Math.min(lineNumber, realLines.length);
        while (realLineCount < total && realLineIndex < realLines.length) {
          if (realLines[realLineIndex]) {
            realLineCount++;
          } else {
            wrappedLineCount++;
          }
          realLineIndex++;
        }
        lineNumber = realLineCount + wrappedLineCount;
      }
    }
    int yPos = (lineNumber - 1) * fontHeightPerLine;
    if (yPos < 0) {
      return 0;
    } else if (yPos > height) {
      return height;
    }
    return yPos;
  }

  public CodeEditText getEditor() {
    return editor;
  }

  public ViewGroup getScroller() {
    return scroller;
  }

  public CharSequence getText() {
    return editor.getText();
  }

  public boolean isWrapLines() {
    return wrapLines;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      // Unwraps the Bundle built by onSaveInstanceState; the key names must match. A line number
      // of 0, which is also the value when the key is absent, skips the scroll. The scroll is
      // posted 100 ms later.
      Parcelable parcelable = bundle.getParcelable("state");
      int lineNumber = bundle.getInt("line_number");
      if (scroller != null && lineNumber != 0) {
        scrollToLine(lineNumber, 100);
      }
      state = parcelable;
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable parcelable = super.onSaveInstanceState();
    Bundle bundle = new Bundle();
    bundle.putParcelable("state", parcelable);
    bundle.putInt("line_number", getTopLineNumber());
    return bundle;
  }

  public void scrollToLine(final int lineNumber) {
    scrollToLine(lineNumber, 0);
  }

  public void scrollToLine(final int lineNumber, final int millis) {
    // Posted on the scroller, so the offset is computed on the UI thread when the task runs, not
    // when it is scheduled.
    scroller.postDelayed(new Runnable() {
      @Override
      public void run() {
        int yPos = getYAtLine(lineNumber);
        scroller.scrollTo(0, yPos);
      }
    }, millis);
  }

  public void setColorTheme(SyntaxColorTheme theme) {
    editor.setColorTheme(theme);
    // The theme background is applied to both this view and the current container.
    setBackgroundColor(theme.background);
    scroller.setBackgroundColor(theme.background);
  }

  public void setFillViewport(boolean fillViewport) {
    // The value is kept in a field so that setWrapLines can reapply it to each new container.
    this.fillViewport = fillViewport;
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).setFillViewport(fillViewport);
    } else if (scroller instanceof TwoDScrollView) {
      ((TwoDScrollView) scroller).setFillViewport(fillViewport);
    }
  }

  public void setHighlighter(SyntaxHighlighter highlighter) {
    // A null highlighter is only passed to the editor, and the colors are left as they were.
    editor.setHighlighter(highlighter);
    if (highlighter != null) {
      SyntaxColorTheme theme = highlighter.getTheme();
      setBackgroundColor(theme.background);
      scroller.setBackgroundColor(theme.background);
      editor.setBackgroundColor(theme.background);
      editor.setTextColor(theme.foreground);
      // The editor refreshes now and again 500 ms later.
      editor.refresh();
      editor.postDelayed(new Runnable() {
        @Override
        public void run() {
          editor.refresh();
        }
      }, 500);
    }
  }

  public void setText(CharSequence text) {
    editor.setText(text);
  }

  public void setWrapLines(boolean wrapLines) {
    this.wrapLines = wrapLines;
    editor.setWrapLines(wrapLines);
    // The top line is captured before the editor is detached. The editor must leave the old
    // container before it can be added to the new one, since a view can have only one parent.
    int lineNumber = getTopLineNumber();
    if (scroller != null) {
      scroller.removeView(editor);
    }
    if (getChildCount() > 0) {
      removeAllViews();
    }
    if (wrapLines) {
      scroller = new ScrollView(getContext(), attributeSet);
    } else {
      scroller = new TwoDScrollView(getContext(), attributeSet);
    }
    scroller.setLayoutParams(
        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    scroller.addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    scroller.setId(R.id.codescroller);
    setFillViewport(fillViewport);
    // The scroll is posted only for a known line greater than 0, and it runs after the new
    // container has been attached.
    if (lineNumber > 0) {
      scrollToLine(lineNumber);
    }
    addView(scroller);
  }

  public void smoothScrollTo(int lineNumber) {
    // Takes a line number, not pixels, and converts it with getYAtLine.
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).smoothScrollTo(0, getYAtLine(lineNumber));
    } else if (scroller instanceof TwoDScrollView) {
      ((TwoDScrollView) scroller).smoothScrollTo(0, getYAtLine(lineNumber));
    }
  }
}
