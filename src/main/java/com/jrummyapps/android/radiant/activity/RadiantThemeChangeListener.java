/*
 * Lets an activity run its own steps when a theme change is noticed, before it is recreated.
 */
package com.jrummyapps.android.radiant.activity;

/**
 * A {@link RadiantAppCompatActivity} that implements this is told when the theme changed while it
 * was in the background, before it is recreated with the new colors.
 */
public interface RadiantThemeChangeListener {

  void onThemeChanged();
}
