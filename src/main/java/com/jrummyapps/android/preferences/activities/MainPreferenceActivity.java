/*
 * Builds a three-tab preferences screen on top of RadiantTabActivity, with tabs for settings,
 * about and help in that order. The base class reads the title and icon arrays and asks for each
 * tab's fragment, primary color and accent color by index, so the positions in TITLES, ICONS and
 * the two color switches must stay aligned. Only a fresh launch is logged to analytics; a
 * recreation from saved state is not.
 */
package com.jrummyapps.android.preferences.activities;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.jrummyapps.android.activity.RadiantTabActivity;
import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.preferences.fragments.AboutPreferenceFragment;
import com.jrummyapps.android.preferences.fragments.HelpPreferenceFragment;
import com.jrummyapps.android.preferences.fragments.RadiantPreferenceFragment;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.template.R;

public class MainPreferenceActivity extends RadiantTabActivity {


    /**
     * Tab order is set here: index 0 is settings, 1 is about and 2 is help, and ICONS must list
     * its drawables in the same order.
     */
    private static final int[] TITLES = new int[]{R.string.settings, R.string.about, R.string.help};
    private static final int[] ICONS = new int[]{R.drawable.ic_settings_white_24dp, R.drawable.ic_information_white_24dp, R.drawable.ic_help_circle_white_24dp};


    @Override
    protected int getAccentColor(int index) {
        switch (index) {
            case 0:
                Radiant radiant = getRadiant();
                // When the theme's accent equals its primary color, an accent drawn on that
                // primary background would not stand out, so white is used instead; for example,
                // primary and accent both blue gives white.
                return radiant.primaryColor() == radiant.accentColor() ? Color.WHITE : radiant.accentColor();
            case 1:
                return ContextCompat.getColor(this, R.color.about_accent_color);
            case 2:
                return ContextCompat.getColor(this, R.color.help_accent_color);
            default:
                // Only indexes 0 to 2 exist; any other index throws rather than falling back to a
                // color.
                throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    protected Fragment getFragment(int index) {
        // The fragment is picked by comparing the string id that getStringId gives for the index
        // against the three title resources, not by a switch on the index as in the color methods.
        int stringId = getStringId(index);
        if (stringId == R.string.settings) {
            return new RadiantPreferenceFragment();
        }
        if (stringId == R.string.about) {
            return new AboutPreferenceFragment();
        }
        if (stringId == R.string.help) {
            return new HelpPreferenceFragment();
        }
        throw new RuntimeException("Unknown id");
    }

    @Override
    protected int getPrimaryColor(int index) {
        switch (index) {
            case 0:
                return getRadiant().primaryColor();
            case 1:
                return ContextCompat.getColor(this, R.color.about_primary_color);
            case 2:
                return ContextCompat.getColor(this, R.color.help_primary_color);
            default:
                throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    protected int[] getIcons() {
        return ICONS;
    }

    @Override
    protected int[] getTitles() {
        return TITLES;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh launch, so the open event is logged once and not again after
        // rotation or other recreation.
        if (savedInstanceState == null) {
            Analytics.log("opened_main_preferences");
        }
    }

}
