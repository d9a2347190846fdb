/*
 * Checks under Robolectric that the three bundled syntax colour themes load from their assets with
 * colours that differ from each other. It also checks that the default theme takes its colours
 * from the Radiant palette, and that loading a missing asset fails with an error naming the path.
 */
package com.jrummyapps.texteditor.syntaxhighlighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.TestRadiant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void eachBundledThemeLoadsFromItsAsset() {
    // Each assertion message carries the theme's id, so a failure names the asset that broke.
    for (ColorTheme colorTheme : new ColorTheme[]{
        Themes.NOTEPAD_PLUS_PLUS, Themes.OBSIDIAN, Themes.VIBRANT_INK}) {
      SyntaxColorTheme theme = colorTheme.getTheme(context);
      // These checks only require the parsed colours to differ, not to match fixed values, so
      // changing an asset's palette keeps the test passing.
      assertNotEquals(colorTheme.getId(), theme.background, theme.foreground);
      assertNotEquals(colorTheme.getId(), theme.keyword.foreground, theme.string.foreground);
      assertNotEquals(colorTheme.getId(), theme.keyword.foreground, theme.comment.foreground);
      assertEquals("class", theme.classname.name);
    }
  }

  @Test
  public void appThemeTakesRadiantColours() {
    // Runs before the theme is built, so the expected colours below come from the Radiant set up
    // for this test.
    Radiant radiant = TestRadiant.init();
    // A null id is expected to resolve to the default theme, whose name the last assertion checks.
    SyntaxColorTheme theme = Themes.getThemeById(null).getTheme(context);
    assertEquals(radiant.backgroundColor(), theme.background);
    assertEquals(radiant.primaryTextColor(), theme.foreground);
    // The cast makes both sides plain int values for the comparison.
    assertEquals(radiant.primaryColor(), (int) theme.keyword.foreground);
    assertEquals("App theme", Themes.DEFAULT_THEME.getName());
  }

  @Test
  public void missingAssetNamesThePath() {
    // Passes only if fromAssets throws a RuntimeException whose message contains the path. The
    // return skips the AssertionError below, which fires when nothing is thrown.
    try {
      SyntaxColorTheme.fromAssets(context.getAssets(), "syntaxcolorthemes/none.json");
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().contains("syntaxcolorthemes/none.json"));
      return;
    }
    throw new AssertionError("no exception");
  }
}
