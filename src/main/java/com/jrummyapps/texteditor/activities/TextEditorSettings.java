/*
 * Reuses the base preference activity but shows TextEditorSettingsFragment on the page titled
 * R.string.settings, and the parent's fragment on every other page.
 */
package com.jrummyapps.texteditor.activities;

import android.app.Fragment;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.fragments.TextEditorSettingsFragment;

public class TextEditorSettings extends MainPreferenceActivity {

  @Override
  protected Fragment getFragment(int position) {
    if (getStringId(position) == R.string.settings) {
      return new TextEditorSettingsFragment();
    }
    return super.getFragment(position);
  }
}
