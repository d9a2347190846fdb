/*
 * Drives the build.prop editor's settings screens: choosing a backup folder through the directory
 * picker, the summary the folder preference shows, and the version preference's tap counter. The
 * folder key lives in the Prefs singleton, so noFolderChosen clears it before each test. The event
 * test registers its subscriber only around the picker call and removes it in finally, so no
 * listener stays on the default EventBus.
 */
package com.jrummyapps.buildpropeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;

import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.preferences.activities.PreferenceScreensTest;
import com.jrummyapps.android.preferences.fragments.AboutPreferenceFragment;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.events.OnBackupLocationChangedEvent;
import com.jrummyapps.buildpropeditor.fragments.BuildPropSettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivitiesTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Counts the backup location events. */
  public static class LocationEvents {
    /**
     * Incremented by onEvent; the test reads it only after unregistering, once posting is over.
     */
    int count;

    @Subscribe public void onEvent(OnBackupLocationChangedEvent event) {
      count++;
    }
  }

  @Before
  public void noFolderChosen() {
    // Prefs is a singleton that outlives each test's Application.
    Prefs.getInstance().remove("pref_build_prop_backup_dir");
  }

  @Test
  public void settingsTabStoresTheChosenBackupFolderAndPostsTheEvent() throws Exception {
    BuildPropSettingsActivity activity = Robolectric.setupActivity(BuildPropSettingsActivity.class);
    BuildPropSettingsFragment settings = PreferenceScreensTest.tab(activity, BuildPropSettingsFragment.class);
    Preference folder = settings.findPreference("pref_build_prop_backup_dir");
    assertNotNull(settings.findPreference("pref_create_backup_on_load"));

    // The click only commits the picker dialog's transaction; executePendingTransactions runs it
    // so the dialog can then be found by its tag.
    assertTrue(settings.onPreferenceClick(folder));
    activity.getFragmentManager().executePendingTransactions();
    DirectoryPickerDialog picker =
        (DirectoryPickerDialog) activity.getFragmentManager().findFragmentByTag("DirectoryPickerDialog");
    assertNotNull(picker);

    LocationEvents events = new LocationEvents();
    EventBus.getDefault().register(events);
    try {
      // Choosing the temporary root must store its absolute path, update the summary and post
      // exactly one location event.
      picker.onDirectorySelected(new LocalFile(tmp.getRoot()));
    } finally {
      EventBus.getDefault().unregister(events);
    }
    String path = tmp.getRoot().getAbsolutePath();
    assertEquals(path, Prefs.getInstance().get("pref_build_prop_backup_dir"));
    assertEquals(path, folder.getSummary().toString());
    assertEquals(1, events.count);
  }

  @Test
  public void withNoFolderTheSummaryStaysTheDefaultAndAStoredOneShowsItsFolder() throws Exception {
    BuildPropSettingsActivity activity = Robolectric.setupActivity(BuildPropSettingsActivity.class);
    Preference folder = PreferenceScreensTest.tab(activity, BuildPropSettingsFragment.class).findPreference("pref_build_prop_backup_dir");
    // With the key removed in setup, the summary is the default string resource.
    assertEquals(activity.getString(R.string.pref_backup_location_summary), folder.getSummary().toString());

    // A stored folder is shown as the folder that holds the backups' own folder.
    String path = tmp.newFolder("sdcard").getAbsolutePath();
    Prefs.getInstance().save("pref_build_prop_backup_dir", path);
    // The activity is built again so the summary is read from the path just saved, not from the
    // screen set up before.
    activity = Robolectric.setupActivity(BuildPropSettingsActivity.class);
    folder = PreferenceScreensTest.tab(activity, BuildPropSettingsFragment.class).findPreference("pref_build_prop_backup_dir");
    assertEquals(path, folder.getSummary().toString());
  }

  @Test
  public void theSeventhTapOnTheVersionShowsAFact() {
    SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    assertNotNull(PreferenceScreensTest.tab(activity, BuildPropSettingsFragment.class));
    AboutPreferenceFragment about = PreferenceScreensTest.tab(activity, AboutPreferenceFragment.class);
    Preference version = about.findPreference("version");
    // Six taps must not show a toast; the main looper is idled so any posted toast would run
    // before the null check.
    for (int i = 0; i < 6; i++) {
      about.onPreferenceClick(version);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowToast.getLatestToast());
    // The seventh tap is the one that must show the message.
    about.onPreferenceClick(version);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.getTextOfLatestToast().contains("Chuck Norris"));
  }
}
