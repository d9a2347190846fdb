/*
 * Settings screen that supplies its own fragment for the settings page and stores the directory
 * picked for build.prop backups.
 */
package com.jrummyapps.buildpropeditor.activities;

import android.app.Fragment;

import androidx.annotation.NonNull;

import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.fragments.BuildPropSettingsFragment;

public class BuildPropSettingsActivity extends MainPreferenceActivity implements DirectoryPickerDialog.OnDirectorySelectedListener {

  /**
   * Only the page titled R.string.settings gets the app's fragment; other indexes fall back to the
   * superclass.
   */
  @Override protected Fragment getFragment(int index) {
    if (getStringId(index) == R.string.settings) {
      return new BuildPropSettingsFragment();
    }
    return super.getFragment(index);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (Permiso.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      return;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override public void onDirectorySelected(LocalFile directory) {
    // Stores only the path string of the chosen directory, under the backup-directory preference
    // key.
    Prefs.getInstance().save("pref_build_prop_backup_dir", directory.path);
  }
}
