/*
 * Offers three buttons. Discard and save both go through respond, which passes false or true to a
 * host that implements SavePromptListener. Cancel has no listener and reports nothing, so the host
 * keeps its current state.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.texteditor.R;

/**
 * Asks whether to save the changes before leaving: save, discard, or cancel to stay.
 */
public class SaveFilePromptDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // No cancel callback is set, so closing with back and pressing the neutral button look the
    // same to the host: no response.
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.unsaved_changes)
        .setMessage(R.string.save_changes_prompt)
        .setNeutralButton(android.R.string.cancel, null)
        .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            respond(false);
          }
        })
        .setPositiveButton(R.string.save_file, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            respond(true);
          }
        })
        .create();
  }

  /**
   * A host that does not implement SavePromptListener gets no answer from either button.
   */
  private void respond(boolean save) {
    if (getActivity() instanceof SavePromptListener) {
      ((SavePromptListener) getActivity()).onSavePromptResponse(save);
    }
  }

  /**
   * Implemented by the host activity; true means save first.
   */
  public interface SavePromptListener {

    void onSavePromptResponse(boolean isSave);

  }

}
