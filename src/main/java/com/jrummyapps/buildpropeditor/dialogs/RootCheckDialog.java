/*
 * A DialogFragment that carries the device name in its arguments and builds a one-button alert
 * from it.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.buildpropeditor.R;

/**
 * Tells the user that root access was not found on the named device, so changes to system files
 * will fail.
 */
public class RootCheckDialog extends DialogFragment {

  public static void show(@NonNull Activity activity, @NonNull String deviceName) {
    DialogFragment dialogFragment = new RootCheckDialog();
    Bundle bundle = new Bundle();
    // Passed through the arguments Bundle rather than a field, so the name survives when the
    // system recreates the fragment.
    bundle.putString("device_name", deviceName);
    dialogFragment.setArguments(bundle);
    dialogFragment.show(activity.getFragmentManager(), "RootCheckDialog");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String deviceName = getArguments().getString("device_name");
    // The OK button has no listener, so pressing it only closes the dialog.
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.root_not_found)
        .setMessage(getString(R.string.root_not_found_message, deviceName))
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}
