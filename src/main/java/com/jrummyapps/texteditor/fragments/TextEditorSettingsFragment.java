/*
 * Shows the text editor's preference screen. When the launcher preference is clicked, it enables
 * or disables the LauncherActivity component to match the stored boolean, asks the home apps to
 * restart, and prompts the user to restart the launcher.
 */
package com.jrummyapps.texteditor.fragments;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;

import com.jrummyapps.android.preferences.fragments.RadiantPreferenceFragment;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.activities.LauncherActivity;

public class TextEditorSettingsFragment extends RadiantPreferenceFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Preference openWithPref = findPreference("launcher_texteditoractivity");
    openWithPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The value is read under the preference's own key and defaults to false when nothing is
        // stored; DONT_KILL_APP below keeps this app running while the component state changes.
        boolean enabled = Prefs.getInstance().get(preference.getKey(), false);
        PackageManager pm = getActivity().getPackageManager();
        ComponentName component = new ComponentName(getActivity(), LauncherActivity.class);
        pm.setComponentEnabledSetting(component, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // Each package that answers the home intent is asked to restart; any exception here is
        // swallowed, so the toast below still appears.
        try {
          Intent home = new Intent(Intent.ACTION_MAIN);
          home.addCategory(Intent.CATEGORY_HOME);
          ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
          for (ResolveInfo launcher : pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
            am.restartPackage(launcher.activityInfo.packageName);
          }
        } catch (Exception ignored) {
        }
        Toasts.show(R.string.prompt_restart_home_launcher);
        return true;
      }
    });
  }

  @Override
  public int getPreferenceXmlResId() {
    return R.xml.prefs_texteditor;
  }
}
