/*
 * Checks Radiant's colour arithmetic and how the background and primary colours choose the
 * action-bar and no-action-bar theme resources. Each theme test uses its own named instance, so
 * setting colours on one does not affect another. setUp first makes sure the shared Radiant is
 * bound to a context.
 */
package com.jrummyapps.android.radiant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadiantTest {

  @Before
  public void setUp() {
    // TestRadiant.init binds Radiant only once, so calling it before every test is cheap and keeps
    // getInstance usable.
    TestRadiant.init();
  }

  @Test
  public void lighterBlendsTowardWhiteAndDarkerKeepsAShare() {
    // The expected channels fit the arithmetic: 0x30 is 48; lighter by .15 gives 48 + (255 - 48) *
    // .15 = 79.05, kept as 79 = 0x4F; darker by .85 gives 48 * .85 = 40.8, kept as 40 = 0x28.
    assertEquals(0xFF4F4F4F, Radiant.lighter(0xFF303030, .15f));
    assertEquals(0xFF282828, Radiant.darker(0xFF303030, .85f));
    // Alpha is kept by both.
    assertEquals(0x80282828, Radiant.darker(0x80303030, .85f));
  }

  @Test
  public void darkAndLightColorsAreJudgedByLuminance() {
    assertTrue(Radiant.isDarkColor(0xFF3F51B5));
    assertFalse(Radiant.isDarkColor(0xFFFFEB3B));
    assertTrue(Radiant.isLightColor(0xFFFFEB3B));
  }

  @Test
  public void lightBaseThemePicksActionBarStyleByPrimaryColor() {
    Radiant radiant = Radiant.getInstance("radiant_test_light");
    Radiant.setBackgroundColor(radiant, 0xFFFAFAFA);
    // A background of 0xFFFAFAFA makes the instance light, which picks the Radiant_Light styles
    // below.
    assertTrue(radiant.isLight());

    Radiant.setPrimaryColor(radiant, 0xFF3F51B5);
    assertTrue(radiant.isDarkActionBar());
    assertEquals(R.style.Radiant_Light_DarkActionBar, radiant.getActionBarTheme());
    assertEquals(R.style.Radiant_Light_DarkActionBar_NoActionBar, radiant.getNoActionBarTheme());
    // With a dark action bar, the navigation bar takes the primary colour itself.
    assertEquals(0xFF3F51B5, radiant.navigationBarColor());

    // A very light primary gets the light action bar and a black navigation bar.
    Radiant.setPrimaryColor(radiant, 0xFFFFEB3B);
    assertTrue(radiant.isLightActionBar());
    assertEquals(R.style.Radiant_Light, radiant.getActionBarTheme());
    assertEquals(R.style.Radiant_Light_NoActionBar, radiant.getNoActionBarTheme());
    assertEquals(0xFF000000, radiant.navigationBarColor());
  }

  @Test
  public void darkBackgroundSwitchesToDarkThemes() {
    Radiant radiant = Radiant.getInstance("radiant_test_dark");
    Radiant.setBackgroundColor(radiant, 0xFF303030);
    assertTrue(radiant.isDark());
    // The dark and light background variants equal darker(.85) and lighter(.15) of 0xFF303030, the
    // same values the first test works out.
    assertEquals(0xFF282828, radiant.backgroundColorDark());
    assertEquals(0xFF4F4F4F, radiant.backgroundColorLight());

    Radiant.setPrimaryColor(radiant, 0xFF3F51B5);
    assertEquals(R.style.Radiant_Dark, radiant.getActionBarTheme());
    // On a dark background, a light primary selects the dark theme's light-action-bar style.
    Radiant.setPrimaryColor(radiant, 0xFFFFEB3B);
    assertEquals(R.style.Radiant_Dark_LightActionBar_NoActionBar, radiant.getNoActionBarTheme());
  }

  @Test
  public void defaultsComeFromTheResources() {
    Radiant radiant = Radiant.getInstance("radiant_test_defaults");
    assertEquals(0xFF3F51B5, radiant.primaryColor());
    assertTrue(radiant.isLight());
    // A freshly named instance takes its colours from the resources and has nothing stored, so
    // isThemeChanged is false.
    assertFalse(radiant.isThemeChanged());
  }

  @Test
  public void aGradientShapeKeepsItsColorsWhenTheSchemeIsApplied() {
    int[] colors = {0xFF3F51B5, 0xFFFFEB3B};
    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    // Applying the scheme must leave a gradient's colour array unchanged rather than tinting it
    // with the theme.
    Radiant.getInstance().applyColorScheme(gradient);
    assertArrayEquals(colors, gradient.getColors());
  }
}
