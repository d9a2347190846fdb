/*
 * Colours stylesheet text in an Editable: after the base SyntaxHighlighter pass it runs attribute,
 * value, symbol and comment regexes from CssPatterns, in that fixed order. initHighlighters pairs
 * each regex with a theme attribute. The fields stay null until initHighlighters has run.
 * Instances are rebuilt from a Parcel through CREATOR.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.CssPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class CssHighlighter extends SyntaxHighlighter<CssPatterns> {

  private PatternHighlighter attributes;
  private PatternHighlighter values;
  private PatternHighlighter symbols;
  private PatternHighlighter comments;

  public CssHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String extension) {
    super(theme, new CssPatterns(), extension);
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme theme, CssPatterns patterns) {
    super.initHighlighters(theme, patterns);
    attributes = new PatternHighlighter(theme.attribute, patterns.attrs());
    values = new PatternHighlighter(theme.value, patterns.values());
    symbols = new PatternHighlighter(theme.symbol, patterns.symbols());
    // Only comments get setRemovePreviousSpans, driven by the base class's isMarshmallowOrLater
    // flag.
    comments = new PatternHighlighter(theme.comment, patterns.comments())
        .setRemovePreviousSpans(isMarshmallowOrLater);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    attributes.highlight(editable);
    values.highlight(editable);
    symbols.highlight(editable);
    // Comments go last, so they are applied after the attribute, value and symbol passes that may
    // have marked the same characters.
    comments.highlight(editable);
    return editable;
  }

  /**
   * CREATOR rebuilds a CssHighlighter from a Parcel through the protected constructor below.
   */
  public static final Parcelable.Creator<CssHighlighter> CREATOR =
      new Parcelable.Creator<CssHighlighter>() {
        public CssHighlighter createFromParcel(Parcel in) {
          return new CssHighlighter(in);
        }

        public CssHighlighter[] newArray(int size) {
          return new CssHighlighter[size];
        }
      };

  protected CssHighlighter(Parcel in) {
    super(in);
  }
}
