/*
 * Shows a dialog with a discrete seek bar, limited to 6–32, for picking the editor's text size,
 * starting from the size passed to show. Every seek-bar change is sent straight to the host
 * activity as a preview, if it implements TextSizeUpdateListener, and the label shows the value as
 * "N pt". OK sends the bar's final value. Cancel sends the starting size back only when the bar
 * was moved, so the host ends up where it began.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;
import com.jrummyapps.texteditor.R;

import java.util.Locale;

public class TextSizeDialog extends DialogFragment {

  /**
   * The size travels in the fragment's arguments under "textsize", so it survives re-creation;
   * onCreateDialog and onCancel read it back with 16 as the fallback.
   */
  public static void show(Activity activity, int textSize) {
    DialogFragment fragment = new TextSizeDialog();
    Bundle args = new Bundle();
    args.putInt("textsize", textSize);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "TextSizeDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.editor__dialog_text_size, null);
    final DiscreteSeekBar bar = view.findViewById(R.id.seekbar);
    final TextView text = view.findViewById(R.id.text);
    final int textSize = getArguments().getInt("textsize", 16);
    // Each change, from the user or from code, is sent to the host at once, so the editor previews
    // sizes while the dialog is still open.
    bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (getActivity() instanceof TextSizeUpdateListener) {
          ((TextSizeUpdateListener) getActivity()).onSetTextSize(value);
        }
        text.setText(String.format(Locale.ENGLISH, "%d pt", value));
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
      }
    });
    // The label is set here as well because the listener fills it in only when the bar changes.
    text.setText(String.format(Locale.ENGLISH, "%d pt", textSize));
    bar.setProgress(textSize);
    bar.setMin(6);
    bar.setMax(32);
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.font_size)
        .setView(view)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Example: opened at 16 and dragged to 20, so the previews sent 17 through 20; Cancel
            // then sends 16. If the bar is still at 16, nothing is sent.
            if (textSize != bar.getProgress() && getActivity() instanceof TextSizeUpdateListener) {
              ((TextSizeUpdateListener) getActivity()).onSetTextSize(textSize);
            }
          }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (getActivity() instanceof TextSizeUpdateListener) {
              ((TextSizeUpdateListener) getActivity()).onSetTextSize(bar.getProgress());
            }
          }
        })
        .create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // The back key and a tap outside cancel without the Cancel button, so the original size the
    // previews replaced is sent back here too.
    if (getActivity() instanceof TextSizeUpdateListener) {
      ((TextSizeUpdateListener) getActivity()).onSetTextSize(getArguments().getInt("textsize", 16));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The buttons are recoloured in onStart, after the dialog has been shown and its buttons
    // exist, rather than in onCreateDialog.
    if (getDialog() instanceof AlertDialog) {
      final AlertDialog dialog = (AlertDialog) getDialog();
      Radiant radiant = Radiant.getInstance(getActivity());
      dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(radiant.primaryTextColor());
      dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(radiant.accentColor());
    }
  }

  /**
   * Implemented by the host activity. It receives every preview change, the value confirmed by OK,
   * and the original size restored by Cancel, the back key or a tap outside.
   */
  public interface TextSizeUpdateListener {

    void onSetTextSize(int textSize);

  }

}
