/*
 * Builds the help screen from a preference resource and handles taps on its three rows. The
 * support row opens the support web page, while the feedback and bug report rows both start a
 * support contact carrying the list of owned purchases. onCreate wires the click listener and must
 * run before any click, since the handler matches the stored fields by identity. onStart tints the
 * list's overscroll glow with the help color.
 */
package com.jrummyapps.android.preferences.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.radiant.tinting.EdgeEffectTint;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.util.BugReport;
import com.jrummyapps.android.util.Sites;
import com.safedk.android.utils.Logger;

import io.torverel.commons.android.MM_SupportHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HelpPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

  private Preference prefSupport;
  private Preference prefSendFeedback;
  private Preference prefBugReport;

  private void contactSupport() {
    MM_SupportHelper.contactSupport(
      getActivity(),
      Sites.SUPPORT_EMAIL(),
      "BuildProp Editor Support",
      getPurchases()
    );
  }

  /**
   * Copies the stored set of owned SKUs into a list; when nothing is stored, the empty default
   * yields an empty list and support is still contacted.
   */
  private List<String> getPurchases() {
    Set<String> ownedSkus = Prefs.getInstance().get("owned_skus", Collections.<String>emptySet());
    return new ArrayList<>(ownedSkus);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs_help);

    // All three keys must exist in the resource, because the listener calls below do not check for
    // null.
    prefSupport = findPreference("support");
    prefSendFeedback = findPreference("send_feedback");
    prefBugReport = findPreference("report_a_bug");

    prefSupport.setOnPreferenceClickListener(this);
    prefSendFeedback.setOnPreferenceClickListener(this);
    prefBugReport.setOnPreferenceClickListener(this);

    BugReport.cleanup();
  }

  @Override public boolean onPreferenceClick(Preference preference) {
    if (preference == prefSupport) {
      // A missing browser raises ActivityNotFoundException, which is ignored so the tap is still
      // reported as handled.
      try {
        Analytics.log("preference_support_url");
        safeStartActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(Sites.SUPPORT_URL())));
      } catch (ActivityNotFoundException ignored) {
      }
      return true;
    } else if (preference == prefSendFeedback) {
      Analytics.log("preference_send_feedback");
      contactSupport();
      return true;
    } else if (preference == prefBugReport) {
      Analytics.log("preference_send_bug_report");
      contactSupport();
      return true;
    }
    // Any other preference returns false and falls back to its default click handling.
    return false;
  }

  @Override public void onStart() {
    super.onStart();
    if (getView() == null) {
      return;
    }

    ListView listView = getView().findViewById(android.R.id.list);
    if (listView != null) {
      EdgeEffectTint.setEdgeGlowColor(listView, ContextCompat.getColor(getActivity(), R.color.help_primary_color));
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
}
