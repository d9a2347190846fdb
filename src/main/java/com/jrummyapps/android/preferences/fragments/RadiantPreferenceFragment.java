/*
 * Lets the user change the app's theme colors and navigation bar tinting. onCreate reads the
 * current values from the Radiant instance into the color pickers, and onPreferenceChange writes
 * choices back. Each accepted change is stored in Radiant, and the host activity is recreated
 * shortly after so the new colors take effect. The resource comes from getPreferenceXmlResId and
 * must define every key looked up in onCreate. The host must be a BaseRadiantActivity, since
 * change handling casts to it.
 */
package com.jrummyapps.android.preferences.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import androidx.annotation.XmlRes;
import androidx.core.graphics.ColorUtils;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.colorpicker.ColorPreference;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.activity.BaseRadiantActivity;
import com.jrummyapps.android.radiant.tinting.SystemBarTint;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.theming.RadiantThemesActivity;
import com.safedk.android.utils.Logger;

public class RadiantPreferenceFragment extends PreferenceFragment
    implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

  private Preference prefAppTheme;
  private ColorPreference prefPrimaryColor;
  private ColorPreference prefAccentColor;
  private ColorPreference prefBackgroundColor;
  private TwoStatePreference prefColorNavBarToggle;

  /**
   * Appends darker shades of the primary color to the background color presets, but only when the
   * primary color's luminance is above 0.1, so a near-black primary adds none.
   */
  private void setBackgroundPresetColors(final Radiant radiant) {
    if (ColorUtils.calculateLuminance(radiant.primaryColor()) > 0.1) {
      int i = 0;
      int[] presets = prefBackgroundColor.getPresets();
      int[] newPresets = new int[presets.length + 5];
      System.arraycopy(presets, 0, newPresets, 0, presets.length);
      // The darkening factor steps down from 0.3 by 0.05 while it stays at least 0.1, and each
      // shade fills the next slot reserved after the existing presets.
      for (float f = 0.3f; f >= 0.1f; f -= 0.05f) {
        newPresets[presets.length + i++] = Radiant.darker(radiant.primaryColor(), f);
      }
      prefBackgroundColor.setPresets(newPresets);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(getPreferenceXmlResId());

    prefAppTheme = findPreference("application_theme");
    prefPrimaryColor = (ColorPreference) findPreference("primary_color");
    prefAccentColor = (ColorPreference) findPreference("accent_color");
    prefBackgroundColor = (ColorPreference) findPreference("background_color");

    prefColorNavBarToggle = (TwoStatePreference) findPreference("color_navigation_bar");

    final Radiant radiant = Radiant.getInstance(getActivity());

    setBackgroundPresetColors(radiant);
    // Seeding the pickers from Radiant keeps them in step with the theme currently in use.
    prefPrimaryColor.saveValue(radiant.primaryColor());
    prefAccentColor.saveValue(radiant.accentColor());
    prefBackgroundColor.saveValue(radiant.backgroundColor());

    prefPrimaryColor.setOnPreferenceChangeListener(this);
    prefAccentColor.setOnPreferenceChangeListener(this);
    prefBackgroundColor.setOnPreferenceChangeListener(this);

    prefAppTheme.setOnPreferenceClickListener(this);

    // With no navigation bar, the toggle is disabled and removed from the appearance category.
    // With one, it only listens for changes when the primary color counts as dark at the 0.75
    // threshold, and is otherwise shown disabled.
    if (!new SystemBarTint(getActivity()).getSysBarConfig().hasNavigtionBar()) {
      // Remove the navigation bar preference
      prefColorNavBarToggle.setEnabled(false);
      PreferenceCategory catAppearance = (PreferenceCategory) findPreference("appearance");
      if (catAppearance != null) {
        catAppearance.removePreference(prefColorNavBarToggle);
      }
    } else if (Radiant.isDarkColor(radiant.primaryColor(), 0.75)) {
      prefColorNavBarToggle.setOnPreferenceChangeListener(this);
    } else {
      prefColorNavBarToggle.setEnabled(false);
    }
  }

  @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
    BaseRadiantActivity activity = (BaseRadiantActivity) getActivity();
    Radiant radiant = activity.getRadiant();
    // Each branch stores the new value in Radiant, and the cast matches its preference's value
    // type.
    if (preference == prefColorNavBarToggle) {
      Analytics.log("preference_color_navigation_bar");
      radiant.edit().shouldColorNavigationBar((Boolean) newValue).apply();
    } else if (preference == prefPrimaryColor) {
      Analytics.log("preference_primary_color");
      Radiant.setPrimaryColor(radiant, (Integer) newValue);
    } else if (preference == prefAccentColor) {
      Analytics.log("preference_accent_color");
      Radiant.setAccentColor(radiant, (Integer) newValue);
    } else if (preference == prefBackgroundColor) {
      Analytics.log("preference_background_color");
      Radiant.setBackgroundColor(radiant, (Integer) newValue);
    } else {
      // Returning false for an unknown preference rejects the change so it is not stored.
      return false;
    }
    // Recreate the activity after a short delay to apply the new colors
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        // Once the user has left the screen there is no activity to recreate.
        if (getActivity() != null) {
          getActivity().recreate();
        }
      }
    }, 200L);
    // Returning true lets the preference store newValue, and this happens before the posted
    // recreate, which waits at least 200 ms.
    return true;
  }

  @Override public boolean onPreferenceClick(Preference preference) {
    if (preference == prefAppTheme) {
      safeStartActivity(this, new Intent(getActivity(), RadiantThemesActivity.class));
      return true;
    }
    return false;
  }

  // Logs the call and starts the activity, ignoring a null intent
  public static void safeStartActivity(PreferenceFragment fragment, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/preference/PreferenceFragment;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    fragment.startActivity(intent);
  }

  /**
   * Subclasses can override this to supply another resource, which must define the same keys.
   */
  @XmlRes protected int getPreferenceXmlResId() {
    return R.xml.prefs_radiant;
  }
}
