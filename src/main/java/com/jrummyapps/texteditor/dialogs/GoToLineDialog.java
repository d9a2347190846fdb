/*
 * show stores the line count. onCreateDialog builds a numeric EditText with a range hint. When OK
 * is pressed, it parses the input and calls the host's GoToLineCallback, but only for a number in
 * range.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.texteditor.R;

/**
 * Asks for a line number between 1 and the editor's line count; a valid number goes to the host
 * activity.
 */
public class GoToLineDialog extends DialogFragment {

  public static void show(Activity activity, int lineCount) {
    DialogFragment fragment = new GoToLineDialog();
    Bundle args = new Bundle();
    args.putInt("line_count", lineCount);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "GoToLineDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final int lineCount = getArguments().getInt("line_count");
    final EditText editText = new EditText(getActivity());
    // A fixed id lets the typed text be restored when the dialog is recreated.
    editText.setId(R.id.text);
    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    editText.setHint(getString(R.string.line_range, lineCount));
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.go_to_line)
        .setView(editText)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            int line;
            try {
              line = Integer.parseInt(editText.getText().toString());
            } catch (NumberFormatException e) {
              // Empty input, or a number too large for an int, ends here. The dialog still closes
              // and nothing is reported.
              return;
            }
            // With lineCount 120, the inputs 0 and 121 are dropped and 45 is passed on. A host
            // without the interface gets nothing.
            if (line >= 1 && line <= lineCount && getActivity() instanceof GoToLineCallback) {
              ((GoToLineCallback) getActivity()).onGoToLine(line);
            }
          }
        })
        .create();
  }

  /**
   * Implemented by the host activity. Lines start at 1.
   */
  public interface GoToLineCallback {

    void onGoToLine(int lineNumber);

  }

}
