/*
 * Shows an alert with a single-line field holding the current parameters; OK sends the field's
 * text to the host activity through EditParamsListener, and Cancel just dismisses. The starting
 * text travels in the fragment arguments, so show is the way to create it.
 */
package com.jrummyapps.texteditor.shell.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.texteditor.R;

/**
 * Edits the arguments passed to the script, as one line the shell splits; the new line goes to the
 * host activity.
 */
public class EditParamsDialog extends DialogFragment {

  public static void show(Activity activity, String params) {
    DialogFragment fragment = new EditParamsDialog();
    Bundle args = new Bundle();
    // Kept in arguments so a recreated dialog gets the same starting text.
    args.putString("params", params);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "EditParamsDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText editText = new EditText(getActivity());
    // The id lets the field's typed text be saved and restored with the dialog's view state.
    editText.setId(R.id.params);
    editText.setSingleLine();
    editText.setHint(R.string.no_parameters);
    editText.setText(getArguments().getString("params"));
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.parameters)
        .setView(editText)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // A host that doesn't implement the listener gets nothing, and the edit is lost.
            if (getActivity() instanceof EditParamsListener) {
              ((EditParamsListener) getActivity()).onSetParams(editText.getText().toString());
            }
          }
        })
        .create();
  }

  /**
   * Implemented by the host activity.
   */
  public interface EditParamsListener {

    void onSetParams(String params);

  }

}
