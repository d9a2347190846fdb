/*
 * Gives a fixed color theme loaded from a bundled JSON asset, with a constant id that
 * Themes.getThemeById matches and a literal display name.
 */
package com.jrummyapps.texteditor.syntaxhighlighter;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class NotepadPlusPlusTheme implements ColorTheme {

  @Override public String getId() {
    return "notepad++";
  }

  @Override public String getName() {
    return "Notepad++";
  }

  @Override public SyntaxColorTheme getTheme(Context context) {
    return SyntaxColorTheme.fromAssets(context.getAssets(), "syntaxcolorthemes/notepadplusplus.json");
  }
}
