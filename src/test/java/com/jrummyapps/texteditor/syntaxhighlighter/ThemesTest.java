package com.jrummyapps.texteditor.syntaxhighlighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void eachBundledThemeLoadsFromItsAsset() {
    for (ColorTheme colorTheme : new ColorTheme[]{
        new NotepadPlusPlusTheme(), new ObsidianTheme(), new VibrantInkTheme()}) {
      SyntaxColorTheme theme = colorTheme.getTheme(context);
      assertNotEquals(colorTheme.getId(), theme.background, theme.foreground);
      assertNotEquals(colorTheme.getId(), theme.keyword.foreground, theme.string.foreground);
      assertNotEquals(colorTheme.getId(), theme.keyword.foreground, theme.comment.foreground);
      assertEquals("class", theme.classname.name);
    }
  }

  @Test
  public void missingAssetNamesThePath() {
    try {
      SyntaxColorTheme.fromAssets(context.getAssets(), "syntaxcolorthemes/none.json");
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().contains("syntaxcolorthemes/none.json"));
      return;
    }
    throw new AssertionError("no exception");
  }
}
