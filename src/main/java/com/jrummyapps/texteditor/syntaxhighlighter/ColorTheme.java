/*
 * Contract for a syntax color theme: a stable id, a display name and its colors built from a
 * Context.
 */
package com.jrummyapps.texteditor.syntaxhighlighter;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public interface ColorTheme {
  String getId();
  String getName();
  SyntaxColorTheme getTheme(Context context);
}
