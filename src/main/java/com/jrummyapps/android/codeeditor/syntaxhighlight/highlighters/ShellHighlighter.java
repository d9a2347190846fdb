/*
 * Colors shell scripts in an Editable. setThemeAndPatterns builds one highlighter per token kind
 * from the theme and ShellPatterns. highlight runs them after the base pass in a fixed order:
 * operators, numbers, keywords, scalars, variables, strings, comments, backticks, shebang, then
 * here-documents. Strings, comments, backticks, the shebang and both here-document parts clear
 * earlier spans of their class when isMarshmallowOrLater holds, so these later passes restyle text
 * that earlier passes already colored. Here-documents are located with the here-delimiter regex,
 * then parsed by hand into a delimiter range and a body range.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.ShellPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellHighlighter extends SyntaxHighlighter<ShellPatterns> {

  private ShebangHighligher shebangs;
  private PatternHighlighter operators;
  private PatternHighlighter keywords;
  private PatternHighlighter scalars;
  private PatternHighlighter variables;
  private PatternHighlighter numbers;
  private PatternHighlighter strings;
  private PatternHighlighter backticks;
  private PatternHighlighter comments;
  private HereDocumentHighlighter docs;

  public ShellHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String extension) {
    super(theme, new ShellPatterns(), extension);
  }

  @Override
  protected void setThemeAndPatterns(SyntaxColorTheme theme, ShellPatterns patterns) {
    super.setThemeAndPatterns(theme, patterns);
    // This regex also drives HereDocumentHighlighter's search for here-document openings, not only
    // the coloring of delimiters.
    PatternHighlighter delims = new PatternHighlighter(theme.hereDelim, patterns.heredelim())
        .setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);
    // No pattern: this highlighter is only called with body ranges computed by the here-document
    // parser.
    PatternHighlighter heredoc = new PatternHighlighter(theme.hereQ)
        .setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);

    this.backticks = new PatternHighlighter(theme.backtick, patterns.backticks())
        .setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);
    this.comments = new PatternHighlighter(theme.comment, patterns.comments())
        .setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);
    this.docs = new HereDocumentHighlighter(delims, heredoc);
    this.keywords = new PatternHighlighter(theme.keyword, patterns.keywords());
    this.numbers = new PatternHighlighter(theme.number, patterns.numbers());
    this.operators = new PatternHighlighter(theme.operator, patterns.operators());
    this.scalars = new PatternHighlighter(theme.scalar, patterns.scaler());
    this.shebangs = new ShebangHighligher(theme.shebang, patterns.shebang());
    this.strings = new PatternHighlighter(theme.string, patterns.strings())
        .setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);
    this.variables = new PatternHighlighter(theme.variable, patterns.variables());
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    operators.highlight(editable);
    numbers.highlight(editable);
    keywords.highlight(editable);
    scalars.highlight(editable);
    variables.highlight(editable);
    strings.highlight(editable);
    comments.highlight(editable);
    backticks.highlight(editable);
    shebangs.highlight(editable);
    docs.highlight(editable);
    return editable;
  }

  private static class ShebangHighligher extends PatternHighlighter {

    public ShebangHighligher(ThemeAttribute theme, Pattern pattern) {
      super(theme, pattern);
      setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);
    }

    @Override
    public void highlight(Editable editable) {
      Matcher matcher = pattern.matcher(editable);
      // Only the first match anywhere in the text is styled; later matches are left alone.
      if (matcher.find()) {
        highlight(editable, matcher.start(), matcher.end());
      }
    }
  }

  /**
   * Walks the text one here-document at a time. It colors the opening delimiter with
   * delimHighlighter and the body, through the closing delimiter, with hereQHighlighter.
   */
  private static class HereDocumentHighlighter implements Highlighter {

    private final PatternHighlighter delimHighlighter;
    private final PatternHighlighter hereQHighlighter;

    HereDocumentHighlighter(PatternHighlighter delimHighlighter, PatternHighlighter hereQHighlighter) {
      this.delimHighlighter = delimHighlighter;
      this.hereQHighlighter = hereQHighlighter;
    }

    /**
     * Offsets are absolute within the string given to parseHereDocument. dStart..dEnd covers the
     * two skipped characters and the delimiter word, and qStart..qEnd runs from the end of the
     * first line through the closing word.
     */
    private static class HereDocument {
      private final int dStart;
      private final int dEnd;
      private final int qStart;
      private final int qEnd;

      private HereDocument(int dStart, int dEnd, int qStart, int qEnd) {
        this.dStart = dStart;
        this.dEnd = dEnd;
        this.qStart = qStart;
        this.qEnd = qEnd;
      }
    }

    /**
     * Skips two characters, then builds the delimiter from the rest of the match's first line. A
     * letter starts it, letters and digits extend it, and whitespace after a letter ends it; other
     * characters are dropped. Example: match "<<EOF x\nhi\nEOF" at 0 gives delim "EOF x", dEnd 5,
     * qStart 7, and a closing "\nEOF" at 10, so the delimiter is 0..5 and the body is 7..14. A
     * first line shorter than two characters throws.
     */
    private HereDocument parseHereDocument(String text, int start, int end) throws IndexOutOfBoundsException {
      String hereDoc = text.substring(start, end);
      // Only the first line is used; \r?\n also splits CRLF endings, which leaves the \r out of
      // lines[0].
      String[] lines = hereDoc.split("\r?\n"); // Microsoft newlines
      boolean foundLetter = false;
      StringBuilder delimSb = new StringBuilder();
      String delim = lines[0].substring(2);
      boolean endDelim = false;
      // Both offsets begin past the two skipped characters. qStart advances for every character of
      // the first line, while dEnd advances only until the word ends.
      int qStart = start + 2;
      int dEnd = qStart;
      for (char c : delim.toCharArray()) {
        if (Character.isWhitespace(c)) {
          if (foundLetter) endDelim = true;
        } else if (Character.isLetter(c) && !endDelim) {
          delimSb.append(c);
          foundLetter = true;
        } else if (Character.isDigit(c) && foundLetter && !endDelim) {
          delimSb.append(c);
        }

        if (!endDelim) dEnd += 1;
        qStart += 1;
      }

      String delimString = "\n" + delimSb.toString();
      // The closing line is searched for only inside the matched text, so the delimiter regex's
      // match must reach it; otherwise null is returned.
      int endHereQuote = hereDoc.indexOf(delimString);
      if (endHereQuote == -1) return null;
      // endHereQuote is relative to the match, so adding start makes it absolute, and adding the
      // length of the newline plus the word puts qEnd just past the closing word: 10 + 0 + 4 = 14
      // in the example above.
      int offset = start + delimString.length();
      return new HereDocument(start, dEnd, qStart, endHereQuote + offset);
    }

    @Override
    public void highlight(Editable editable) {
      // Searching works on a String copy. Each loop searches only the text after the previous
      // body, and offset maps positions in that remainder back to the Editable.
      String text = editable.toString();
      int offset = 0;
      while (true) {
        Matcher matcher = delimHighlighter.pattern.matcher(text);
        if (!matcher.find()) return;
        try {
          HereDocument doc = parseHereDocument(text, matcher.start(), matcher.end());
          if (doc != null) {
            delimHighlighter.highlight(editable, doc.dStart + offset, doc.dEnd + offset);
            hereQHighlighter.highlight(editable, doc.qStart + offset, doc.qEnd + offset);
            // The offsets in doc are relative to the current remainder, so qEnd is both the cut
            // point and the amount added to offset. For example, a first body ending at 14 and a
            // second opening found at 3 in the remainder gives absolute position 17.
            text = text.substring(doc.qEnd);
            offset += doc.qEnd;
          }
          // An opening with no closing line ends the scan, so here-documents after it stay
          // uncolored.
          if (doc == null) break;
        } catch (Exception e) {
          break;
        }
      }
    }
  }

  public static final Parcelable.Creator<ShellHighlighter> CREATOR = new Parcelable.Creator<ShellHighlighter>() {
    @Override
    public ShellHighlighter createFromParcel(Parcel in) {
      return new ShellHighlighter(in);
    }

    @Override
    public ShellHighlighter[] newArray(int size) {
      return new ShellHighlighter[size];
    }
  };

  protected ShellHighlighter(Parcel in) {
    super(in);
  }
}
