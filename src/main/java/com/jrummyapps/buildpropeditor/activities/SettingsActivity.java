/*
 * Settings screen that swaps in this app's settings fragment for one tab, routes permission
 * results through Permiso before the base activity, stores a chosen backup directory in
 * preferences, and answers the about-screen easter egg with a random joke toast.
 */
package com.jrummyapps.buildpropeditor.activities;

import android.app.Activity;
import android.app.Fragment;

import com.jrummyapps.android.directorypicker.DirectoryPickerDialog.OnDirectorySelectedListener;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.preferences.fragments.AboutPreferenceFragment.EasterEggCallback;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.fragments.BuildPropSettingsFragment;

import java.util.Random;

public class SettingsActivity extends MainPreferenceActivity implements OnDirectorySelectedListener, EasterEggCallback {

    /**
     * Joke strings picked at random by onRequestEgg; entries can be added or removed with no other
     * change because the index is drawn from the array length.
     */
    private static final String[] chuckNorrisFacts = {
            "Chuck Norris attended preschool at Harvard.",
            "Chuck Norris has already been to Mars; that's why there are no signs of life.",
            "Chuck Norris once threw a grenade that killed 20 people. Then it exploded.",
            "Chuck Norris can type 100 words per minute, with boxing gloves on.",
            "Chuck Norris counted to infinity - twice.",
            "Chuck Norris is the reason why Waldo is hiding.",
            "Death once had a near-Chuck Norris experience",
            "Chuck Norris knows the last digit of pi.",
            "Some magicans can walk on water, Chuck Norris can swim through land.",
            "Chuck Norris can kill 2 stones with 1 bird.",
            "Chuck Norris is the reason the Apple logo has a bite out of it."
    };

    @Override
    protected Fragment getFragment(int position) {
        // Only the settings tab gets this app's BuildPropSettingsFragment. Every other tab falls
        // back to the base activity.
        return getStringId(position) == R.string.settings ? new BuildPropSettingsFragment() : super.getFragment(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permiso sees the result first. Only results it does not consume reach the superclass.
        if (!Permiso.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDirectorySelected(LocalFile file) {
        // Stores the raw selected path under the key BuildPropBackup.getBackupDir reads; that
        // method appends the .BuildPropBackups folder when the stored path does not already end
        // with it, so selecting /storage/x makes backups go to /storage/x/.BuildPropBackups.
        Prefs.getInstance().save("pref_build_prop_backup_dir", file.path);
    }

    @Override
    public void onRequestEgg(Activity activity, int eggCount) {
        // nextInt(length) yields 0 to length-1, so the index is always in range. eggCount is
        // ignored.
        String randomFact = chuckNorrisFacts[new Random().nextInt(chuckNorrisFacts.length)];
        // Each call shows one of the eleven strings, chosen independently, so the same one can
        // appear twice in a row.
        Toasts.show(randomFact);
    }

}
