/*
 * Drives the preference screens of MainPreferenceActivity and OpenSourceLibrariesActivity under
 * Robolectric and checks what they show and which intents their items start. tab finds a pager
 * fragment by class. click fires a preference's own listener and returns the next activity the
 * shadow recorded, so each check reads exactly one started intent, in click order. The colour test
 * changes the shared Radiant accent and restores it in a finally block, because Radiant state
 * outlives the test.
 */
package com.jrummyapps.android.preferences.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jrummyapps.android.preferences.fragments.AboutPreferenceFragment;
import com.jrummyapps.android.preferences.fragments.HelpPreferenceFragment;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.util.Sites;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

  /** The tab's fragment of the given type (the pager keeps all three). */
  public static <T extends Fragment> T tab(MainPreferenceActivity activity, Class<T> type) {
    for (Fragment fragment : activity.getFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  /**
   * Calls the listener directly instead of clicking a view, asserts that it reports the click as
   * handled, and then pops the next started activity from the shadow. The shadow queues started
   * intents, so each call must consume exactly the intent its own click started, or later calls
   * read the wrong one. A key with no preference makes findPreference return null, and the next
   * line then throws.
   */
  private static Intent click(PreferenceFragment fragment, String key, ShadowActivity shadow) {
    Preference preference = fragment.findPreference(key);
    assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    return shadow.getNextStartedActivity();
  }

  @Test
  public void tabsTakeTheThemeColorsThenTheAboutAndHelpColors() {
    MainPreferenceActivity activity = Robolectric.setupActivity(MainPreferenceActivity.class);
    Radiant radiant = activity.getRadiant();
    int accent = radiant.accentColor();
    // The captured accent is put back in finally, so later tests that share the Radiant instance
    // see the original scheme even if an assertion here fails.
    try {
      assertEquals(radiant.primaryColor(), activity.getPrimaryColor(0));
      assertEquals(ContextCompat.getColor(activity, R.color.about_primary_color), activity.getPrimaryColor(1));
      assertEquals(ContextCompat.getColor(activity, R.color.help_accent_color), activity.getAccentColor(2));
      // The expected accent for tab 0 is white when accent and primary are equal and the accent
      // itself otherwise, so this assertion holds whatever colours the scheme starts with.
      assertEquals(accent == radiant.primaryColor() ? Color.WHITE : accent, activity.getAccentColor(0));
      // An accent equal to the primary colour would not show on the bar, so the tab turns white.
      Radiant.setAccentColor(radiant, radiant.primaryColor());
      assertEquals(Color.WHITE, activity.getAccentColor(0));
    } finally {
      Radiant.setAccentColor(radiant, accent);
    }
    // Tabs 0 to 2 have colours, so index 3 must throw ArrayIndexOutOfBoundsException; the
    // AssertionError is reached only if the call returns normally.
    try {
      activity.getPrimaryColor(3);
      throw new AssertionError("a fourth tab has no colour");
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
  }

  @Test
  public void aboutItemsStartTheIntentsTheyName() {
    MainPreferenceActivity activity = Robolectric.setupActivity(MainPreferenceActivity.class);
    AboutPreferenceFragment about = tab(activity, AboutPreferenceFragment.class);
    ShadowActivity shadow = shadowOf(activity);

    Intent website = click(about, "copyright", shadow);
    assertEquals(Intent.ACTION_VIEW, website.getAction());
    assertEquals(Sites.WEBSITE(), website.getDataString());
    // The store link is built from the running package name, so it matches whatever application id
    // the test build uses.
    assertEquals("market://details?id=" + activity.getPackageName(),
        click(about, "rate_the_app", shadow).getDataString());
    // The licences item starts an explicit intent, so it is checked by its component class rather
    // than by a data URI.
    assertEquals(OpenSourceLibrariesActivity.class.getName(),
        click(about, "open_source_licenses", shadow).getComponent().getClassName());
    assertEquals(Sites.PRIVACY_POLICY(), click(about, "privacy_policy", shadow).getDataString());
    assertEquals(Sites.TERMS_OF_SERVICE(), click(about, "terms_of_service", shadow).getDataString());
  }

  @Test
  public void contactingSupportStartsAnEmailWithTheDeviceLines() {
    MainPreferenceActivity activity = Robolectric.setupActivity(MainPreferenceActivity.class);
    HelpPreferenceFragment help = tab(activity, HelpPreferenceFragment.class);
    ShadowActivity shadow = shadowOf(activity);

    assertEquals(Sites.SUPPORT_URL(), click(help, "support", shadow).getDataString());

    // Feedback goes through a chooser; the wrapped email intent sits in EXTRA_INTENT and is
    // unpacked to check its recipient and its body.
    Intent chooser = click(help, "send_feedback", shadow);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, email.getAction());
    assertEquals("mailto:", email.getDataString());
    assertEquals(Sites.SUPPORT_EMAIL(), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    String text = email.getStringExtra(Intent.EXTRA_TEXT);
    // Passing the body as the assertion message prints the whole text when a line is missing.
    assertTrue(text, text.contains("App ID: " + activity.getPackageName()));
    assertTrue(text, text.contains("Device: " + Build.MANUFACTURER + " " + Build.MODEL));
    assertTrue(text, text.contains("IAP: No"));
  }

  @Test
  public void openSourceLibrariesListsTheRawFileSortedAndOpensLicences() throws Exception {
    // Created but not laid out: only the row bound below is made, and it is not on GitHub, so
    // no avatar lookup goes out.
    OpenSourceLibrariesActivity activity =
        Robolectric.buildActivity(OpenSourceLibrariesActivity.class).create().get();
    InputStream in = activity.getResources().openRawResource(R.raw.open_source_libraries);
    // The row count is compared with the raw JSON array's length, so every entry in the resource
    // must become exactly one row.
    JSONArray raw = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    in.close();

    ListView list = activity.findViewById(android.R.id.list);
    Adapter adapter = list.getAdapter();
    assertEquals(raw.length(), adapter.getCount());

    // Sorted by name ignoring case: "Android Multidex Support Library" comes first.
    View row = adapter.getView(0, null, list);
    assertEquals("Android Multidex Support Library", ((TextView) row.findViewById(R.id.title)).getText().toString());
    assertEquals("Copyright © The Android Open Source Project\nApache License, Version 2.0",
        ((TextView) row.findViewById(R.id.license_info)).getText().toString());
    // btn1 opens the licence URL and btn2 opens the project page; each click queues one intent,
    // and the intents are read back in that order.
    row.findViewById(R.id.btn1).performClick();
    Intent licence = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, licence.getAction());
    assertEquals("https://www.apache.org/licenses/LICENSE-2.0", licence.getDataString());
    row.findViewById(R.id.btn2).performClick();
    assertEquals("https://developer.android.com/studio/build/multidex",
        shadowOf(activity).getNextStartedActivity().getDataString());
  }
}
