/*
 * Colors JSON text held in an Editable. The base SyntaxHighlighter pass runs first. Then regex
 * passes run for symbols, numbers, booleans and strings, each built from one theme attribute and
 * one JsonPatterns regex. setThemeAndPatterns creates those four PatternHighlighter fields, and
 * highlight dereferences them, so setThemeAndPatterns must have run before highlight. CREATOR and
 * the Parcel constructor rebuild an instance from a Parcel through the base class.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.JsonPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class JsonHighlighter extends SyntaxHighlighter<JsonPatterns> {

  private PatternHighlighter strings;
  private PatternHighlighter numbers;
  private PatternHighlighter bools;
  private PatternHighlighter symbols;

  public JsonHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String extension) {
    super(theme, new JsonPatterns(), extension);
  }

  @Override
  protected void setThemeAndPatterns(SyntaxColorTheme theme, JsonPatterns patterns) {
    super.setThemeAndPatterns(theme, patterns);
    bools = new PatternHighlighter(theme.bool, patterns.bools());
    numbers = new PatternHighlighter(theme.number, patterns.numbers());
    strings = new PatternHighlighter(theme.string, patterns.strings())
        .setRemovePreviousSpans(SyntaxHighlighter.isMarshmallowOrLater);
    symbols = new PatternHighlighter(theme.symbol, patterns.symbols());
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    symbols.highlight(editable);
    numbers.highlight(editable);
    bools.highlight(editable);
    // Strings go last. Where isMarshmallowOrLater holds, this pass hands each match to removeSpans
    // for the span classes it sets before adding its own, so the string style is applied over a
    // number or boolean inside quotes.
    strings.highlight(editable);
    return editable;
  }

  public static final Parcelable.Creator<JsonHighlighter> CREATOR = new Parcelable.Creator<JsonHighlighter>() {
    @Override
    public JsonHighlighter createFromParcel(Parcel in) {
      return new JsonHighlighter(in);
    }

    @Override
    public JsonHighlighter[] newArray(int size) {
      return new JsonHighlighter[size];
    }
  };

  protected JsonHighlighter(Parcel in) {
    super(in);
  }
}
