/*
 * Reports that setting a property failed, choosing the message by whether RootTools reports root
 * as available. The single button launches the app with package "com.jrummyapps.rootchecker", or
 * its Google Play page when no launch intent exists. An ActivityNotFoundException is caught and
 * ignored, so if neither can be opened the click does nothing.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.util.Intents;
import com.jrummyapps.buildpropeditor.R;

public class EditSystemPropertyErrorDialog extends DialogFragment {

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.error)
        .setMessage(RootTools.isRootAvailable() ? R.string.setprop_error_unknown : R.string.setprop_error_no_root)
        .setPositiveButton(R.string.root_info, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            try {
              // getLaunchIntentForPackage returns null when the package is not installed or has no
              // launchable activity.
              Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.jrummyapps.rootchecker");
              if (intent == null) {
                intent = Intents.newGooglePlayIntent("com.jrummyapps.rootchecker");
                startActivity(intent);
              } else {
                startActivity(intent);
              }
              // Logged only when startActivity returned without throwing.
              Analytics.newEvent("bpe_root_checker").log();
            } catch (ActivityNotFoundException ignored) {
            }
          }
        })
        .create();
  }
}
