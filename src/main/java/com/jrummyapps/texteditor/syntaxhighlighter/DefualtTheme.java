/*
 * Builds a syntax color theme from the app's current palette, which Radiant reads from the
 * Context. Keywords use the primary color and class names and values use the accent, while the
 * other token kinds get fixed ARGB colors. When the background and the primary color are both very
 * light or both very dark, the keyword colors are replaced with fixed blues so keywords stay
 * visible. The id is a constant and the name is read from a string resource.
 */
package com.jrummyapps.texteditor.syntaxhighlighter;

import android.content.Context;
import android.util.Log;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.texteditor.R;

public class DefualtTheme implements ColorTheme {

  public DefualtTheme() {
  }

  /**
   * Keyword colors come from the palette: the primary color for keywords, the accent for class
   * names and values, the dark primary for assignments, attributes and variables, and the dark
   * accent for booleans.
   */
  @Override public SyntaxColorTheme getTheme(Context context) {
    Radiant radiant = Radiant.getInstance(context);
    int windowBackground = radiant.backgroundColor();
    int default_color = radiant.primaryTextColor();
    int subkeyword = radiant.primaryColor();
    int keyword = radiant.accentColor();
    int keyword_dark = radiant.primaryColorDark();

    int accentColorDark = radiant.accentColorDark();

    // The else-if runs only when this light test fails; for example, a white background with a
    // light primary takes this branch. A light background with a dark primary matches neither
    // branch, so the palette colors are kept.
    if(Radiant.isLightColor(windowBackground, 0.85) && Radiant.isLightColor(subkeyword, 0.85)) {
      Log.d("DefaultTheme", "background and primary colors are both light");
      subkeyword = 0xFF03A9F4;
      keyword_dark = 0xFF0277BD;
    }
    else if(Radiant.isDarkColor(windowBackground, 0.05) && Radiant.isDarkColor(subkeyword, 0.05)) {
      Log.d("DefaultTheme", "background and primary colors are both dark");
      subkeyword = 0xFF03A9F4;
      keyword_dark = 0xFF0277BD;
    }
    // Only logs; it changes no color.
    if(Radiant.isLightColor(subkeyword, 0.85)) {
      Log.d("DefaultTheme", "primary is light");
    }

    // The first two arguments are the background and the default text color, and each attribute
    // after them is keyed by a token-kind name.
    return new SyntaxColorTheme(windowBackground,
        default_color,
        ThemeAttribute.newThemeAttribute("annotation")
            .setForeground(0xFF9E9E9E)
            .setFont("sans-serif-light")
            .create(),
        ThemeAttribute.newThemeAttribute("assignment")
            .setForeground(keyword_dark)
            .create(),
        ThemeAttribute.newThemeAttribute("attribute")
            .setForeground(keyword_dark)
            .create(),
        ThemeAttribute.newThemeAttribute("backtick")
            .setForeground(0xFF804040)
            .setBackground(0xFFE1FFF3)
            .create(),
        ThemeAttribute.newThemeAttribute("bool")
            .setForeground(accentColorDark)
            .create(),
        ThemeAttribute.newThemeAttribute("classname")
            .setForeground(keyword)
            .create(),
        ThemeAttribute.newThemeAttribute("comment")
            .setForeground(0xFF808080)
            .create(),
        ThemeAttribute.newThemeAttribute("here_delim")
            .setForeground(0xFF0000FF)
            .setBackground(0xFFFF0000)
            .setFont("sans-serif-black")
            .create(),
        ThemeAttribute.newThemeAttribute("here_q")
            .setForeground(0xFFFF0000)
            .setBackground(0xFF0000FF)
            .setFont("sans-serif-light")
            .create(),
        ThemeAttribute.newThemeAttribute("keyword")
            .setForeground(subkeyword)
            .create(),
        ThemeAttribute.newThemeAttribute("number")
            .setForeground(0xFFF44336)
            .create(),
        ThemeAttribute.newThemeAttribute("operator")
            .setForeground(0xFF546E7A)
            .create(),
        ThemeAttribute.newThemeAttribute("scalar")
            .setForeground(0xFFFF8040)
            .setBackground(0xFFFFFFD9)
            .create(),
        ThemeAttribute.newThemeAttribute("shebang")
            .setForeground(0xFF808000)
            .create(),
        ThemeAttribute.newThemeAttribute("string")
            .setForeground(0xFF388E3C)
            .create(),
        ThemeAttribute.newThemeAttribute("symbol")
            .setForeground(0xFF5D4037)
            .create(),
        ThemeAttribute.newThemeAttribute("tag_begin")
            .setForeground(0xFF1976D2)
            .create(),
        ThemeAttribute.newThemeAttribute("tag_end")
            .setForeground(0xFF1976D2)
            .create(),
        ThemeAttribute.newThemeAttribute("value")
            .setForeground(keyword)
            .create(),
        ThemeAttribute.newThemeAttribute("variable")
            .setForeground(keyword_dark)
            .create());
  }

  /**
   * Themes.getThemeById matches this id, and falls back to this theme whenever no id matches.
   */
  @Override public String getId() {
    return "default_app_theme";
  }

  /**
   * Read from resources through the app context on each call, not cached.
   */
  @Override public String getName() {
    return App.getContext().getString(R.string.app_theme);
  }
}
