package com.jrummyapps.texteditor.syntaxhighlighter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of {@link ColorTheme}.
 */
public class Themes {

  /**
   * A list of all available themes.
   */
  public static final List<ColorTheme> THEMES = new ArrayList<>();

  /**
   * Not final. Reassigning it changes the fallback in getThemeById, but THEMES keeps the instance
   * added at class init.
   */
  public static ColorTheme DEFAULT_THEME = new DefualtTheme();

  public static final ColorTheme NOTEPAD_PLUS_PLUS = new NotepadPlusPlusTheme();
  public static final ColorTheme OBSIDIAN = new ObsidianTheme();
  public static final ColorTheme VIBRANT_INK = new VibrantInkTheme();

  static {
    // List order is insertion order, with the default first.
    THEMES.add(DEFAULT_THEME);
    THEMES.add(NOTEPAD_PLUS_PLUS);
    THEMES.add(OBSIDIAN);
    THEMES.add(VIBRANT_INK);
  }

  /**
   * @return the {@link ColorTheme} matching the {@code id}, or the default theme if none matches
   */
  public static ColorTheme getThemeById(String id) {
    for (ColorTheme theme : THEMES) {
      // TextUtils.equals accepts null, so a null id falls through to the default.
      if(TextUtils.equals(theme.getId(), id))
        return theme;
    }
    return DEFAULT_THEME;
  }

}
