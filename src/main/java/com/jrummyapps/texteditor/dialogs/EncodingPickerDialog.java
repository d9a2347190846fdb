/*
 * show puts the current encoding in the arguments. onCreateDialog lists the canonical names from
 * Charset.availableCharsets, in that map's sorted order, and checks the one matching the argument.
 * A tap passes the chosen name to a host that implements OnSelectedEncodingListener.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.texteditor.R;

import java.nio.charset.Charset;

/**
 * Lists the charsets the platform supports with the current encoding checked; a pick goes to the
 * host activity.
 */
public class EncodingPickerDialog extends DialogFragment {

  public static void show(Activity activity, String encoding) {
    DialogFragment fragment = new EncodingPickerDialog();
    Bundle args = new Bundle();
    args.putString("encoding", encoding);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "EncodingPickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String encoding = getArguments().getString("encoding");
    // Built once and captured by the click listener, so which indexes the same array the rows were
    // drawn from.
    final String[] charsets = Charset.availableCharsets().keySet().toArray(new String[0]);
    int checked = -1;
    for (int i = 0; i < charsets.length; i++) {
      // Case is ignored, so "utf-8" checks "UTF-8". An alias that is not the canonical name, or a
      // null encoding, leaves checked at -1 and no row selected.
      if (charsets[i].equalsIgnoreCase(encoding)) {
        checked = i;
      }
    }
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.encoding)
        .setSingleChoiceItems(charsets, checked, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (getActivity() instanceof OnSelectedEncodingListener) {
              ((OnSelectedEncodingListener) getActivity()).onEncodingSelected(charsets[which]);
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  /**
   * Implemented by the host activity.
   */
  public interface OnSelectedEncodingListener {

    void onEncodingSelected(String encoding);

  }

}
