/*
 * Stands in for the app's Resources so that getColor returns the Radiant theme's colors for a
 * fixed set of color ids. The constructor copies the original resources' assets, display metrics
 * and configuration, so every lookup that is not overridden resolves as before. Both getColor
 * overloads go through the same id mapping, and unknown ids fall back to the compiled value.
 */
package com.jrummyapps.android.radiant;

import android.content.res.Resources;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Resources that answer the theme's color ids with the colors of a {@link Radiant} instead of the
 * values compiled into the app. Every other lookup goes to the original resources.
 */
@SuppressWarnings("deprecation")
public class RadiantResources extends Resources {

  /**
   * The source of every replaced color, read on each call, so later changes to it show up without
   * a new instance.
   */
  private final Radiant radiant;

  /**
   * @param original the application's own resources
   * @param radiant  the theme whose colors replace the compiled ones
   */
  public RadiantResources(@NonNull Resources original, @NonNull Radiant radiant) {
    // Shares the original's assets, metrics and configuration, so non-color lookups give the same
    // values.
    super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
    this.radiant = radiant;
  }

  @Override
  public int getColor(@ColorRes int id) throws NotFoundException {
    // Sends the one-argument overload through the mapping too, so either call returns the theme
    // color.
    return getColor(id, null);
  }

  @Override
  public int getColor(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
    // Each color has a direct id and a _reference id, and both give the same theme value.
    if (id == R.color.color_primary || id == R.color.color_primary_reference) {
      return radiant.primaryColor();
    } else if (id == R.color.color_primary_dark || id == R.color.color_primary_dark_reference) {
      return radiant.primaryColorDark();
    } else if (id == R.color.color_primary_light || id == R.color.color_primary_light_reference) {
      return radiant.primaryColorLight();
    } else if (id == R.color.color_accent || id == R.color.color_accent_reference) {
      return radiant.accentColor();
    } else if (id == R.color.color_accent_dark || id == R.color.color_accent_dark_reference) {
      return radiant.accentColorDark();
    } else if (id == R.color.color_accent_light || id == R.color.color_accent_light_reference) {
      return radiant.accentColorLight();
    } else if (id == R.color.background_material_dark || id == R.color.color_background_dark) {
      // The background colors are read from fields, while the primary and accent colors come from
      // methods.
      return radiant.backgroundDark;
    } else if (id == R.color.background_material_dark_darker) {
      return radiant.backgroundDarkDarker;
    } else if (id == R.color.background_material_dark_lighter) {
      return radiant.backgroundDarkLighter;
    } else if (id == R.color.background_material_light || id == R.color.color_background_light) {
      return radiant.backgroundLight;
    } else if (id == R.color.background_material_light_darker) {
      return radiant.backgroundLightDarker;
    } else if (id == R.color.background_material_light_lighter) {
      return radiant.backgroundLightLighter;
    }
    // Any id not listed returns the value compiled into the app.
    return super.getColor(id, theme);
  }
}
