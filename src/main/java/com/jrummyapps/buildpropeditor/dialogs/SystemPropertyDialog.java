/*
 * Takes a property and an optional file, stored in the fragment's arguments, and lists two
 * actions. A tap on edit opens EditSystemPropertyDialog with both values. A tap on delete opens
 * ConfirmRemovePropertyDialog with the property alone. Either way, this dialog then closes.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.adapter.DialogItemAdapter;
import com.jrummyapps.buildpropeditor.models.DialogItem;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

/**
 * Action list for one property: edit it, or remove it after confirmation.
 */
public class SystemPropertyDialog extends DialogFragment {

  public static void show(@NonNull Activity activity, @NonNull SystemProperty property, @Nullable LocalFile file) {
    DialogFragment dialogFragment = new SystemPropertyDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("property", property);
    // The file may be null, and it is carried through unchanged to the edit dialog.
    bundle.putParcelable("file", file);
    dialogFragment.setArguments(bundle);
    dialogFragment.show(activity.getFragmentManager(), "SystemPropertyDialog");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Both values are read back from the arguments, so they are present again after the fragment
    // is recreated.
    final SystemProperty property = getArguments().getParcelable("property");
    final LocalFile file = getArguments().getParcelable("file");

    // Dispatch goes by drawableId, as in BuildPropBackupDialog.
    final DialogItem[] items = new DialogItem[]{
        new DialogItem(getString(R.string.edit), R.drawable.ic_mode_edit_white_24dp),
        new DialogItem(getString(R.string.delete), R.drawable.ic_delete_white_24dp)
    };
    ListAdapter itemsAdapter = new DialogItemAdapter(getActivity(),
        android.R.layout.simple_list_item_1, android.R.id.text1, items);

    return new AlertDialog.Builder(getActivity())
        .setTitle(property.getKey())
        .setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's index in items, because the adapter is built from the same
            // array.
            DialogItem item = items[which];
            // Matching on the icon id instead of the row index keeps the dispatch right if the
            // rows are reordered.
            if (item.drawableId == R.drawable.ic_mode_edit_white_24dp) {
              EditSystemPropertyDialog.show(getActivity(), property, file);
            } else if (item.drawableId == R.drawable.ic_delete_white_24dp) {
              ConfirmRemovePropertyDialog.show(getActivity(), property);
            }
            // Runs for any row, including one whose icon matches neither action.
            dialog.dismiss();
          }
        })
        .setPositiveButton(android.R.string.cancel, null)
        .create();
  }
}
