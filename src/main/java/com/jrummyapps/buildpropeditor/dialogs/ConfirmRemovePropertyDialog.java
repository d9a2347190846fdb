/*
 * Asks the user to confirm removing one SystemProperty, naming its key in the message. OK posts a
 * RequestRemoveSystemPropertyEvent on the default EventBus and logs the key, while Cancel closes
 * without posting anything. The removal itself is left to whichever subscriber handles the event.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.events.RequestRemoveSystemPropertyEvent;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import org.greenrobot.eventbus.EventBus;

public class ConfirmRemovePropertyDialog extends DialogFragment {

  /**
   * The property travels in the argument bundle so a recreated fragment can rebuild the same
   * prompt.
   */
  public static void show(@NonNull Activity activity, @NonNull SystemProperty property) {
    DialogFragment dialogFragment = new ConfirmRemovePropertyDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("property", property);
    dialogFragment.setArguments(bundle);
    dialogFragment.show(activity.getFragmentManager(), "ConfirmRemovePropertyDialog");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Declared final so the click listener below can capture it.
    final SystemProperty property = getArguments().getParcelable("property");
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.confirm_before_deleting)
        .setMessage(getString(R.string.system_property_will_be_removed, property.getKey()))
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The event is posted before the analytics call and the dismiss, so a failure in
            // logging cannot stop the request.
            EventBus.getDefault().post(new RequestRemoveSystemPropertyEvent(property));
            Analytics.newEvent("bpe_remove_property")
                .put("key", property.getKey())
                .log();
            dialog.dismiss();
          }
        })
        .create();
  }
}
