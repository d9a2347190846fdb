package com.jrummyapps.android.directorypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the name of a new folder and posts it on the default EventBus as a
 * {@link CreateFolderFromDirectoryPickerEvent}; the directory picker's sheet creates the folder in
 * its current directory and opens it.
 */
public class NewFolderDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText editText = new EditText(getActivity());
    editText.setId(R.id.new_folder_name);
    editText.setSingleLine();
    editText.setHint(R.string.folder_name);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.new_folder)
        .setView(editText)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String filename = editText.getText().toString().trim();
            // A blank name creates nothing.
            if (!TextUtils.isEmpty(filename)) {
              EventBus.getDefault().post(new CreateFolderFromDirectoryPickerEvent(filename));
            }
          }
        })
        .create();
  }

  /** The name the user gave the new folder. */
  public static class CreateFolderFromDirectoryPickerEvent {

    public final String filename;

    public CreateFolderFromDirectoryPickerEvent(String filename) {
      this.filename = filename;
    }
  }
}
