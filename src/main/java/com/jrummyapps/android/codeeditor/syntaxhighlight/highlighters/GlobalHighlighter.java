/*
 * Colours text with a GlobalPatterns set supplied by the caller, so one class can serve any
 * language whose rules fit symbols, numbers, keywords, variables, strings and comments.
 * initHighlighters pairs each pattern with a theme attribute. highlight runs the base pass and
 * then the six passes in a fixed order, skipping keywords and variables when their pattern is
 * null. Strings and comments run last and are the only passes given setRemovePreviousSpans.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.GlobalPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class GlobalHighlighter extends SyntaxHighlighter<GlobalPatterns> {

  private PatternHighlighter symbols;
  private PatternHighlighter numbers;
  private PatternHighlighter comments;
  private PatternHighlighter strings;
  private PatternHighlighter keywords;
  private PatternHighlighter variables;

  public GlobalHighlighter(@NonNull SyntaxColorTheme theme, @NonNull GlobalPatterns patterns,
                           @Nullable String extension) {
    super(theme, patterns, extension);
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme theme, GlobalPatterns patterns) {
    super.initHighlighters(theme, patterns);
    // Comments and strings both pass the isMarshmallowOrLater flag to setRemovePreviousSpans; the
    // other four passes do not.
    comments = new PatternHighlighter(theme.comment, patterns.comments())
        .setRemovePreviousSpans(isMarshmallowOrLater);
    keywords = new PatternHighlighter(theme.keyword, patterns.keywords());
    numbers = new PatternHighlighter(theme.number, patterns.numbers());
    strings = new PatternHighlighter(theme.string, patterns.strings())
        .setRemovePreviousSpans(isMarshmallowOrLater);
    symbols = new PatternHighlighter(theme.symbol, patterns.symbols());
    variables = new PatternHighlighter(theme.variable, patterns.variables());
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    symbols.highlight(editable);
    numbers.highlight(editable);
    // Keywords and variables may be absent from a GlobalPatterns set, so their passes are skipped
    // when the pattern is null. The other four passes have no such check and rely on their
    // patterns being set.
    if (keywords.pattern != null) {
      keywords.highlight(editable);
    }
    if (variables.pattern != null) {
      variables.highlight(editable);
    }
    // Strings and then comments come last, so they are applied after any symbols, numbers,
    // keywords or variables found inside them.
    strings.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  public static final Parcelable.Creator<GlobalHighlighter> CREATOR =
      new Parcelable.Creator<GlobalHighlighter>() {
        public GlobalHighlighter createFromParcel(Parcel in) {
          return new GlobalHighlighter(in);
        }

        public GlobalHighlighter[] newArray(int size) {
          return new GlobalHighlighter[size];
        }
      };

  /**
   * This is the Parcel constructor used by CREATOR; it passes the Parcel straight to
   * SyntaxHighlighter.
   */
  protected GlobalHighlighter(Parcel in) {
    super(in);
  }
}
