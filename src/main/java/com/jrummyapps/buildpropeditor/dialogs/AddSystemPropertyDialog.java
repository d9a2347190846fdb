/*
 * Shows a dialog for typing a new property name and value, and on Save posts a
 * RequestAddSystemPropertyEvent on the default EventBus for the file given to show. The name field
 * suggests entries from SystemPropertyUtils.getKnownSystemProperties. The fragment is the
 * TextWatcher for both fields, so Save stays disabled until each field holds at least one
 * character. onCreateDialog fills the input fields before onStart, and onStart both reads them and
 * fetches the Save button that afterTextChanged toggles.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.KeyboardUtils;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.events.RequestAddSystemPropertyEvent;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyUtils;

import org.greenrobot.eventbus.EventBus;

public class AddSystemPropertyDialog extends DialogFragment implements TextWatcher {

  /**
   * Assigned in onCreateDialog, while confirmButton stays null until onStart fetches it from the
   * shown dialog.
   */
  AutoCompleteTextView nameInput;
  AutoCompleteTextView valueInput;
  Button confirmButton;

  /**
   * The file goes into the argument bundle rather than a field, so a recreated fragment still has
   * it; the Save handler reads it back from there.
   */
  public static void show(@NonNull Activity activity, @NonNull LocalFile file) {
    DialogFragment dialogFragment = new AddSystemPropertyDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("file", file);
    dialogFragment.setArguments(bundle);
    dialogFragment.show(activity.getFragmentManager(), "AddSystemPropertyDialog");
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Runs after any edit in either field; for example, name "ro.debuggable" with an empty value
   * leaves Save disabled. The null check covers edits made before onStart has assigned
   * confirmButton.
   */
  @Override public void afterTextChanged(Editable editable) {
    if (confirmButton != null) {
      confirmButton.setEnabled(nameInput.length() > 0 && valueInput.length() > 0);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A null parent is passed because AlertDialog supplies the container through setView.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_system_property, null);
    nameInput = view.findViewById(R.id.name);
    valueInput = view.findViewById(R.id.value);

    // Only the name gets suggestions; the value field has no adapter in this dialog.
    nameInput.setAdapter(new ArrayAdapter<>(getActivity(),
        android.R.layout.simple_dropdown_item_1line,
        SystemPropertyUtils.getKnownSystemProperties()));

    nameInput.addTextChangedListener(this);
    valueInput.addTextChangedListener(this);

    Radiant radiant = Radiant.getInstance(getActivity());

    // mutate() gives this dialog its own drawable state, so the color filter does not tint other
    // users of the same icon.
    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_white_24dp).mutate();
    icon.setColorFilter(radiant.primaryTextColor(), PorterDuff.Mode.SRC_IN);

    return new AlertDialog.Builder(getActivity())
        .setIcon(icon)
        .setTitle(R.string.new_system_property)
        .setView(view)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The text is sent exactly as typed, with no trimming, and only the name is logged to
            // analytics, not the value.
            LocalFile file = getArguments().getParcelable("file");
            String name = nameInput.getText().toString();
            String value = valueInput.getText().toString();

            EventBus.getDefault().post(new RequestAddSystemPropertyEvent(file, name, value));
            Analytics.newEvent("bpe_add_system_prop").put("name", name).log();

            dialog.dismiss();
          }
        })
        .create();
  }

  @Override
  public void onStart() {
    // super.onStart() shows the dialog, and AlertDialog buttons only exist after that, so this
    // call must come before getButton.
    super.onStart();

    Radiant radiant = Radiant.getInstance(getActivity());

    // The cast holds because onCreateDialog always returns an androidx AlertDialog.
    AlertDialog alertDialog = (AlertDialog) getDialog();
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(radiant.primaryTextColor());
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(radiant.accentColor());
    confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

    KeyboardUtils.showKeyboard(nameInput, true);
    // Save is enabled each time the dialog starts only while both fields hold text, for example
    // after a rotation restored them.
    confirmButton.setEnabled(nameInput.length() > 0 && valueInput.length() > 0);
  }
}
