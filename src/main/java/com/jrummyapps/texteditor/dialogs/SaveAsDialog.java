/*
 * show puts the target directory and a suggested name into the arguments. The dialog shows the
 * directory's path and prefills the name. On save, it joins the trimmed name to the directory and
 * hands that File to a host that implements SaveAsDialogListener.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.texteditor.R;

import java.io.File;

/**
 * Asks for the file name to save under in a directory picked before; the file goes to the host
 * activity.
 */
public class SaveAsDialog extends DialogFragment {

  public static void show(Activity activity, LocalFile directory, String filename) {
    DialogFragment fragment = new SaveAsDialog();
    Bundle args = new Bundle();
    args.putParcelable("directory", directory);
    args.putString("filename", filename);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "SaveAsDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final LocalFile directory = getArguments().getParcelable("directory");
    final EditText editText = new EditText(getActivity());
    // With a fixed id, the edited name is kept when the dialog is recreated.
    editText.setId(R.id.text);
    editText.setSingleLine();
    editText.setText(getArguments().getString("filename"));
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.save_as)
        .setMessage(directory.path)
        .setView(editText)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.save_file, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Trimmed, so " notes.txt " becomes notes.txt under the directory. A name of only
            // spaces ends up empty and nothing is reported.
            String name = editText.getText().toString().trim();
            // The LocalFile serves as the parent File, so a name containing separators resolves to
            // a path below the directory.
            if (!TextUtils.isEmpty(name) && getActivity() instanceof SaveAsDialogListener) {
              ((SaveAsDialogListener) getActivity()).onRequestSaveAs(new File(directory, name));
            }
          }
        })
        .create();
  }

  /**
   * Implemented by the host activity.
   */
  public interface SaveAsDialogListener {

    void onRequestSaveAs(File saveTo);

  }

}
