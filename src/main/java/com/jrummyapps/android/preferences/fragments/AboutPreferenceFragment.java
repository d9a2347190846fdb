package com.jrummyapps.android.preferences.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.radiant.tinting.EdgeEffectTint;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.util.Intents;
import com.jrummyapps.android.util.Sites;
import com.jrummyapps.android.util.Views;
import com.safedk.android.utils.Logger;

import java.util.Calendar;

public class AboutPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

  private Preference prefCopyright;
  private Preference prefVersion;
  private Preference prefRateApp;
  private Preference prefOpenSourceLicenses;
  private Preference prefPrivacyPolicy;
  private Preference prefTermsOfService;

  /**
   * Taps on the version row since the last egg, reset to zero whenever it reaches seven.
   */
  private int numTimesVersionClicked;

  /**
   * Walks the view tree depth first and rewrites each TextView so every non-whitespace character
   * becomes one emoji, keeping spaces and line breaks. The tag records the emoji used last: a view
   * tagged with the egg gets the other emoji, and any other view gets the egg, so repeated calls
   * alternate. For example, "Version 1" becomes seven eggs, a space and one egg, and the next call
   * swaps all eight for the other emoji.
   */
  private void emojify(ViewGroup viewGroup) {
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View childView = viewGroup.getChildAt(i);
      if (childView instanceof ViewGroup) {
        emojify((ViewGroup) childView);
      } else if (childView instanceof TextView) {
        TextView textView = (TextView) childView;
        Object prevTag = textView.getTag();
        String letter = "\uD83E\uDD5A"; // Egg emoji
        if (letter.equals(prevTag)) letter = "\uD83D\uDCA9"; // Poop emoji
        textView.setTag(letter);
        String text = textView.getText().toString();
        text = text.replaceAll("\\S", letter);
        textView.setText(text);
      }
    }
  }

  protected void onVersionClicked() {
    // The pre-increment makes the seventh tap match: counts 1 through 6 do nothing, and 7 fires
    // and resets.
    if (++numTimesVersionClicked == 7) {
      System.out.println("⊂(▀¯▀⊂)");
      numTimesVersionClicked = 0;
      // The stored total persists across sessions; one or less is logged as the first unlock,
      // anything higher as a repeat.
      int eggCount = Prefs.getInstance().increment("easter_egg_count");
      if (eggCount <= 1) Analytics.log("preference_unlocked_easter_egg");
      else Analytics.log("preference_clicked_easter_egg");
      // The activity is checked before the application, and the emoji fallback runs only if
      // neither implements the callback.
      if (getActivity() instanceof EasterEggCallback) {
        ((EasterEggCallback) getActivity()).onRequestEgg(getActivity(), eggCount);
      } else if (getActivity().getApplication() instanceof EasterEggCallback) {
        ((EasterEggCallback) getActivity().getApplication()).onRequestEgg(getActivity(), eggCount);
      } else {
        emojify(Views.getRootView(getActivity()));
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs_about);

    // Each key must exist in the resource, because the calls below use the results without a null
    // check.
    prefCopyright = findPreference("copyright");
    prefVersion = findPreference("version");
    prefRateApp = findPreference("rate_the_app");
    prefOpenSourceLicenses = findPreference("open_source_licenses");
    prefPrivacyPolicy = findPreference("privacy_policy");
    prefTermsOfService = findPreference("terms_of_service");

    String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    prefCopyright.setTitle(getString(R.string.copyright) + " © 2011-" + year);
    prefVersion.setSummary(App.getPackageInfo().versionName);

    prefCopyright.setOnPreferenceClickListener(this);
    prefVersion.setOnPreferenceClickListener(this);
    prefRateApp.setOnPreferenceClickListener(this);
    prefOpenSourceLicenses.setOnPreferenceClickListener(this);
    prefPrivacyPolicy.setOnPreferenceClickListener(this);
    prefTermsOfService.setOnPreferenceClickListener(this);
  }

  @Override public boolean onPreferenceClick(Preference preference) {
    if (preference == prefCopyright) {
      // Opening a page throws ActivityNotFoundException when no app handles the intent; it is
      // swallowed, so the tap does nothing and still counts as handled.
      try {
        Analytics.log("preference_website");
        safeStartActivity(this, Intents.newOpenWebBrowserIntent(Sites.WEBSITE()));
      } catch (ActivityNotFoundException ignored) {
      }
      return true;
    } else if (preference == prefVersion) {
      onVersionClicked();
      return true;
    } else if (preference == prefRateApp) {
      try {
        Analytics.log("preference_rate_5_stars");
        safeStartActivity(this, Intents.newAppStoreIntent(getActivity().getPackageName()));
      } catch (ActivityNotFoundException ignored) {
      }
      return true;
    } else if (preference == prefOpenSourceLicenses) {
      Analytics.log("preference_open_source_libraries");
      safeStartActivity(this, new Intent(getActivity(), OpenSourceLibrariesActivity.class));
      return true;
    } else if (preference == prefPrivacyPolicy) {
      try {
        Analytics.log("preference_privacy_policy");
        safeStartActivity(this, Intents.newOpenWebBrowserIntent(Sites.PRIVACY_POLICY()));
      } catch (ActivityNotFoundException ignored) {
      }
      return true;
    } else if (preference == prefTermsOfService) {
      try {
        Analytics.log("preference_terms_of_service");
        safeStartActivity(this, Intents.newOpenWebBrowserIntent(Sites.TERMS_OF_SERVICE()));
      } catch (ActivityNotFoundException ignored) {
      }
      return true;
    }
    return false;
  }

  @Override public void onStart() {
    super.onStart();
    // getView is null when no view was created, leaving no list to tint.
    if (getView() == null) {
      return;
    }

    ListView listView = getView().findViewById(android.R.id.list);
    if (listView != null) {
      EdgeEffectTint.setEdgeGlowColor(
        listView,
        ContextCompat.getColor(getActivity(), R.color.about_primary_color)
      );
    }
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
   * Lets the host replace the emoji fallback; it receives the activity and the stored egg count.
   */
  public interface EasterEggCallback {

    void onRequestEgg(Activity activity, int eggCount);
  }
}
