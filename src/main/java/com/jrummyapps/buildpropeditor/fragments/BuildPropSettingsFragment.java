/*
 * Shows the editor's settings from prefs_buildpropeditor. The backup-location preference opens a
 * directory picker when clicked. A shared-preference listener, registered in onCreate and removed
 * in onDestroy, keeps that preference's summary in step with the stored directory and posts a
 * sticky event on each change.
 */
package com.jrummyapps.buildpropeditor.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.preferences.fragments.RadiantPreferenceFragment;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.events.OnBackupLocationChangedEvent;
import com.jrummyapps.buildpropeditor.utils.PropBackupUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Displays settings for Build Prop Editor.
 */
public class BuildPropSettingsFragment extends RadiantPreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  private Preference prefBackupLocation;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The key must match the one checked in onSharedPreferenceChanged and in the condition below.
    prefBackupLocation = getPreferenceScreen().findPreference("pref_build_prop_backup_dir");

    // The summary is set only once a backup directory has been stored, and it shows the parent of
    // the backup directory.
    if (Prefs.getInstance().get("pref_build_prop_backup_dir") != null) {
      prefBackupLocation.setSummary(
          PropBackupUtils.getBackupDir().getParent());
    }

    prefBackupLocation.setOnPreferenceClickListener(this);

    Prefs.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Prefs.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public int getPreferenceXmlResId() {
    return R.xml.prefs_buildpropeditor;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference == prefBackupLocation) {
      DirectoryPickerDialog.show(getActivity());
      return true;
    }
    return super.onPreferenceClick(preference);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Other keys are ignored. If the key has no value, the summary falls back to the parent of the
    // backup directory.
    if (key.equals("pref_build_prop_backup_dir")) {
      prefBackupLocation.setSummary(sharedPreferences.getString(key, PropBackupUtils.getBackupDir().getParent()));
      // Posted sticky, so subscribers that register later still receive the latest change.
      EventBus.getDefault().postSticky(new OnBackupLocationChangedEvent());
    }
  }
}
