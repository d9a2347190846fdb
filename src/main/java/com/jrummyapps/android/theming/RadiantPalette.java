/*
 * Holds one preset colour scheme as three ARGB ints and moves it between a Radiant theme and the
 * preset list. getPalettes builds the list the picker shows, matches tells which preset the theme
 * currently uses, and applyInto writes a chosen preset back. Palettes never change after
 * construction, so one instance can be shared by the list and the grid.
 */
package com.jrummyapps.android.theming;

import androidx.annotation.ColorInt;

import com.jrummyapps.android.radiant.Radiant;

import java.util.ArrayList;

/**
 * A named set of primary, accent and background colours that can be applied to a {@link Radiant}.
 */
public class RadiantPalette {

  /**
   * This is the background shared by the dark presets; LIGHT is the one used by the light presets.
   */
  private static final int DARK = 0xFF303030;
  private static final int LIGHT = 0xFFFAFAFA;

  public final String name;
  @ColorInt public final int primary;
  @ColorInt public final int accent;
  @ColorInt public final int background;

  public RadiantPalette(String name, @ColorInt int primary, @ColorInt int accent, @ColorInt int background) {
    this.name = name;
    this.primary = primary;
    this.accent = accent;
    this.background = background;
  }

  /**
   * The preset palettes, a new list on every call.
   */
  public static ArrayList<RadiantPalette> getPalettes() {
    // A fresh list on each call lets a caller shuffle or change it without touching anyone else's
    // copy.
    ArrayList<RadiantPalette> palettes = new ArrayList<>();
    palettes.add(new RadiantPalette("Indigo", 0xFF3F51B5, 0xFFFF4081, LIGHT));
    palettes.add(new RadiantPalette("Midnight", 0xFF263238, 0xFF00E5FF, DARK));
    palettes.add(new RadiantPalette("Crimson", 0xFFD32F2F, 0xFFFFC107, LIGHT));
    palettes.add(new RadiantPalette("Forest", 0xFF2E7D32, 0xFFFFEB3B, DARK));
    palettes.add(new RadiantPalette("Ocean", 0xFF0277BD, 0xFFFF6E40, LIGHT));
    palettes.add(new RadiantPalette("Grape", 0xFF6A1B9A, 0xFF69F0AE, DARK));
    palettes.add(new RadiantPalette("Teal", 0xFF00897B, 0xFFFF5252, LIGHT));
    palettes.add(new RadiantPalette("Amber", 0xFFFF8F00, 0xFF448AFF, DARK));
    palettes.add(new RadiantPalette("Slate", 0xFF455A64, 0xFFFFAB40, LIGHT));
    palettes.add(new RadiantPalette("Cocoa", 0xFF5D4037, 0xFF64FFDA, DARK));
    palettes.add(new RadiantPalette("Rose", 0xFFC2185B, 0xFF40C4FF, LIGHT));
    palettes.add(new RadiantPalette("Carbon", 0xFF212121, 0xFFFF1744, DARK));
    return palettes;
  }

  /**
   * True when the theme's primary, accent and background colours are this palette's.
   */
  public boolean matches(Radiant radiant) {
    // The comparison is on exact ints, alpha included, so a theme whose colours differ by even one
    // unit matches no preset and no cell is shown as current.
    return radiant.primaryColor() == primary
        && radiant.accentColor() == accent
        && radiant.backgroundColor() == background;
  }

  /**
   * Writes the palette into the theme, with the shades Radiant derives from each colour.
   */
  public void applyInto(Radiant radiant) {
    Radiant.setPrimaryColor(radiant, primary);
    Radiant.setAccentColor(radiant, accent);
    Radiant.setBackgroundColor(radiant, background);
  }
}
