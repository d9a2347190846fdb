/*
 * Colours markup text in an Editable using XHtmlPatterns. After the base SyntaxHighlighter pass it
 * marks opening tags, closing tags, attributes, operators, strings and comments, in that order.
 * initHighlighters pairs each regex with a theme attribute, giving opening and closing tags
 * separate tagBegin and tagEnd colours. Comments run last and are the only pass given
 * setRemovePreviousSpans.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.XHtmlPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class HtmlHighlighter extends SyntaxHighlighter<XHtmlPatterns> {

  private PatternHighlighter attrs;
  private PatternHighlighter tagsClose;
  private PatternHighlighter tagsOpen;
  private PatternHighlighter operators;
  private PatternHighlighter strings;
  private PatternHighlighter comments;

  public HtmlHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String extension) {
    super(theme, new XHtmlPatterns(), extension);
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme theme, XHtmlPatterns patterns) {
    super.initHighlighters(theme, patterns);
    attrs = new PatternHighlighter(theme.attribute, patterns.attrs());
    tagsClose = new PatternHighlighter(theme.tagEnd, patterns.tagsClose());
    tagsOpen = new PatternHighlighter(theme.tagBegin, patterns.tagsOpen());
    operators = new PatternHighlighter(theme.operator, patterns.operators());
    strings = new PatternHighlighter(theme.string, patterns.strings());
    // Unlike the Java and Global highlighters, strings here do not get setRemovePreviousSpans;
    // only comments do.
    comments = new PatternHighlighter(theme.comment, patterns.comments())
        .setRemovePreviousSpans(isMarshmallowOrLater);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    // Tags are coloured first, so the attribute, operator and string passes are applied after any
    // tag match they overlap, and comments are applied after all of them.
    tagsOpen.highlight(editable);
    tagsClose.highlight(editable);
    attrs.highlight(editable);
    operators.highlight(editable);
    strings.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  /**
   * CREATOR rebuilds an HtmlHighlighter from a Parcel through the protected constructor.
   */
  public static final Parcelable.Creator<HtmlHighlighter> CREATOR =
      new Parcelable.Creator<HtmlHighlighter>() {
        public HtmlHighlighter createFromParcel(Parcel in) {
          return new HtmlHighlighter(in);
        }

        public HtmlHighlighter[] newArray(int size) {
          return new HtmlHighlighter[size];
        }
      };

  protected HtmlHighlighter(Parcel in) {
    super(in);
  }
}
