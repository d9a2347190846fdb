/*
 * Colours property-file text in an Editable by running five regex passes from PropPatterns after
 * the base SyntaxHighlighter pass. initHighlighters pairs each regex with a theme attribute, and
 * highlight applies the passes in a fixed order ending with comments. The fields are set only in
 * initHighlighters, so it must have run before highlight. Numbers go through a NumberHighlighter
 * that colours a match only when the text after it checks out.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.PropPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPropHighlighter extends SyntaxHighlighter<PropPatterns> {

  private PatternHighlighter assignments;
  private PatternHighlighter bools;
  private PatternHighlighter comments;
  private NumberHighlighter numbers;
  private PatternHighlighter operators;

  public BuildPropHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String extension) {
    super(theme, new PropPatterns(), extension);
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme theme, PropPatterns patterns) {
    super.initHighlighters(theme, patterns);
    assignments = new PatternHighlighter(theme.assignment, patterns.assignment());
    bools = new PatternHighlighter(theme.bool, patterns.bools());
    // Only the comment pass gets setRemovePreviousSpans, driven by the isMarshmallowOrLater flag
    // from the base class.
    comments = new PatternHighlighter(theme.comment, patterns.comments())
        .setRemovePreviousSpans(isMarshmallowOrLater);
    numbers = new NumberHighlighter(theme.number, patterns.numbers());
    operators = new PatternHighlighter(theme.symbol, patterns.operators());
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    assignments.highlight(editable);
    numbers.highlight(editable);
    bools.highlight(editable);
    operators.highlight(editable);
    // Comments run last, so their colour is applied after every other pass over the same
    // characters.
    comments.highlight(editable);
    return editable;
  }

  private static class NumberHighlighter extends PatternHighlighter {

    NumberHighlighter(ThemeAttribute theme, Pattern pattern) {
      super(theme, pattern);
    }

    /**
     * For each match this reads text.charAt(end + 1), the second character after the match, and
     * colours the match at once if that character is whitespace. A match whose end + 1 reaches the
     * text length is never coloured.
     */
    @Override
    public void highlight(Editable editable) {
      String text = editable.toString();
      int length = text.length();
      Matcher m = pattern.matcher(editable);
      while (m.find()) {
        int end = m.end();
        if (end + 1 < length) {
          char c = text.charAt(end + 1);
          if (Character.isWhitespace(c)) {
            highlight(editable, m.start(), end);
          } else {
            // Otherwise the match is kept only if the text from its second character up to the
            // next newline parses as a float. If the text from the match start reads "=4.2\n", sub
            // is "4.2" and the match is coloured; "=4a\n" throws NumberFormatException. With no
            // newline after the match, end2 is -1 and substring throws. Either failure is
            // swallowed and the match stays plain.
            try {
              String fullMatch = text.substring(m.start());
              int end2 = fullMatch.indexOf("\n");
              String sub = fullMatch.substring(1, end2);
              Float.parseFloat(sub);
              highlight(editable, m.start(), end);
            } catch (Exception ignored) {
            }
          }
        }
      }
    }
  }

  /**
   * Android uses CREATOR to rebuild an instance from a Parcel through the protected constructor,
   * which hands the Parcel to SyntaxHighlighter.
   */
  public static final Parcelable.Creator<BuildPropHighlighter> CREATOR =
      new Parcelable.Creator<BuildPropHighlighter>() {
        public BuildPropHighlighter createFromParcel(Parcel in) {
          return new BuildPropHighlighter(in);
        }

        public BuildPropHighlighter[] newArray(int size) {
          return new BuildPropHighlighter[size];
        }
      };

  protected BuildPropHighlighter(Parcel in) {
    super(in);
  }
}
