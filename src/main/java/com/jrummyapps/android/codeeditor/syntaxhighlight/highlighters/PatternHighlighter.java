/*
 * Turns regex matches in an Editable into styled regions. highlight(Editable) finds each match of
 * pattern and hands its bounds to the ranged highlight. That method adds a foreground, background
 * or typeface span for whichever of the theme's three attributes are non-null. The ranged overload
 * can also be called directly with any range, which is how a highlighter built without a pattern
 * is used. When removePreviousSpans is set, each range is passed to SyntaxHighlighter.removeSpans
 * for the same span class before the new span is added.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a {@link ThemeAttribute} to a {@link Pattern}
 */
public class PatternHighlighter implements Highlighter {

  public final Pattern pattern;
  public final ThemeAttribute theme;
  private boolean removePreviousSpans;

  public PatternHighlighter(@NonNull ThemeAttribute theme) {
    this(theme, null);
  }

  public PatternHighlighter(@NonNull ThemeAttribute theme, Pattern pattern) {
    this.pattern = pattern;
    this.theme = theme;
  }

  @Override
  public void highlight(Editable editable) {
    // A highlighter built without a pattern styles nothing here; only explicit ranges reach it.
    if (pattern == null) return;
    Matcher matcher = pattern.matcher(editable);
    while (matcher.find()) {
      highlight(editable, matcher.start(), matcher.end());
    }
  }

  public void highlight(Editable editable, int start, int end) {
    // Empty matches, such as those from a pattern that can match zero characters, add no span.
    if (start == end) {
      return;
    }

    if (theme.foreground != null) {
      if (removePreviousSpans) {
        SyntaxHighlighter.removeSpans(editable, start, end, ForegroundColorSpan.class);
      }
      editable.setSpan(new ForegroundColorSpan(theme.foreground), start, end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (theme.background != null) {
      if (removePreviousSpans) {
        SyntaxHighlighter.removeSpans(editable, start, end, BackgroundColorSpan.class);
      }
      editable.setSpan(new BackgroundColorSpan(theme.background), start, end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (theme.font != null) {
      if (removePreviousSpans) {
        SyntaxHighlighter.removeSpans(editable, start, end, TypefaceSpan.class);
      }
      // Unlike the two color spans, the typeface span is inclusive at its end, so text typed right
      // after the range takes the same font.
      editable.setSpan(new TypefaceSpan(theme.font), start, end,
          Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
  }

  public PatternHighlighter setRemovePreviousSpans(boolean newValue) {
    removePreviousSpans = newValue;
    return this;
  }
}
