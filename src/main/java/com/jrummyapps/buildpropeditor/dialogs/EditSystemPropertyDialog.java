/*
 * Edits an existing SystemProperty with both fields prefilled from it. The name field suggests
 * known properties and the value field suggests SystemPropertyUtils.getPossibleValues for that
 * property. Save posts a RequestEditSystemPropertyEvent carrying the file, the original property
 * and the new name and value, so a subscriber can locate the old entry even if the name changed.
 * Save is never disabled here, so empty text is posted as it stands. onStart selects the whole
 * value and raises the keyboard on that field.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.KeyboardUtils;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.events.RequestEditSystemPropertyEvent;
import com.jrummyapps.buildpropeditor.models.SystemProperty;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyUtils;

import org.greenrobot.eventbus.EventBus;

public class EditSystemPropertyDialog extends DialogFragment {

  /**
   * Assigned in onCreateDialog and read again in onStart and the Save handler.
   */
  AutoCompleteTextView nameInput;
  AutoCompleteTextView valueInput;

  public static void show(@NonNull final Activity activity, @NonNull final SystemProperty systemProperty,
                          @Nullable final LocalFile file) {
    DialogFragment dialogFragment = new EditSystemPropertyDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("property", systemProperty);
    // file may be null and is stored and later posted as-is.
    bundle.putParcelable("file", file);
    dialogFragment.setArguments(bundle);
    // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
    // state, where show() would throw; the dialog may then be lost if that state is restored.
    activity.getFragmentManager()
        .beginTransaction()
        .add(dialogFragment, "EditSystemPropertyDialog")
        .commitAllowingStateLoss();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_system_property, null);

    final SystemProperty property = getArguments().getParcelable("property");

    nameInput = view.findViewById(R.id.name);
    valueInput = view.findViewById(R.id.value);

    nameInput.setAdapter(new ArrayAdapter<>(getActivity(),
        android.R.layout.simple_dropdown_item_1line,
        SystemPropertyUtils.getKnownSystemProperties()));

    // Suggestions depend on the original property, not on whatever is later typed into the name
    // field.
    valueInput.setAdapter(new ArrayAdapter<>(getActivity(),
        android.R.layout.simple_dropdown_item_1line,
        SystemPropertyUtils.getPossibleValues(property)));

    nameInput.setText(property.getKey());
    valueInput.setText(property.getValue());

    Radiant radiant = Radiant.getInstance(getActivity());

    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mode_edit_white_24dp).mutate();
    icon.setColorFilter(radiant.primaryTextColor(), PorterDuff.Mode.SRC_IN);

    return new AlertDialog.Builder(getActivity())
        .setIcon(icon)
        .setTitle(R.string.edit)
        .setView(view)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            LocalFile file = getArguments().getParcelable("file");
            String name = nameInput.getText().toString();
            String value = valueInput.getText().toString();

            // The original property is passed alongside the new name, so a rename can be told
            // apart from a change of value.
            EventBus.getDefault().post(new RequestEditSystemPropertyEvent(file, property, name, value));
            Analytics.newEvent("bpe_edit_property").put("name", name).log();

            dialog.dismiss();
          }
        })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();

    Radiant radiant = Radiant.getInstance(getActivity());

    AlertDialog alertDialog = (AlertDialog) getDialog();
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(radiant.primaryTextColor());
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(radiant.accentColor());

    // Selecting the full value means the first keystroke replaces it; for a value "0" the range is
    // 0 to 1.
    valueInput.setSelection(0, valueInput.length());
    KeyboardUtils.showKeyboard(valueInput, true);
  }
}
