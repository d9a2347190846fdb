/*
 * show stores the current theme id in the arguments. onCreateDialog builds the names from
 * Themes.THEMES in list order, so a tapped row index maps straight back to the same ColorTheme for
 * the host callback.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;
import com.jrummyapps.texteditor.syntaxhighlighter.Themes;

/**
 * Lists the syntax colour themes with the current one checked; a pick goes to the host activity.
 */
public class ColorThemePickerDialog extends DialogFragment {

  public static void show(Activity activity, String themeId) {
    DialogFragment fragment = new ColorThemePickerDialog();
    Bundle args = new Bundle();
    args.putString("theme_id", themeId);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "ColorThemePickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String themeId = getArguments().getString("theme_id");
    // Sized from the theme list at creation time, and the same list is indexed again in the
    // callback.
    String[] names = new String[Themes.THEMES.size()];
    // Stays -1 when no theme has the given id, including a null id, so no row is checked.
    int checked = -1;
    for (int i = 0; i < names.length; i++) {
      ColorTheme theme = Themes.THEMES.get(i);
      names[i] = theme.getName();
      if (theme.getId().equals(themeId)) {
        checked = i;
      }
    }
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.color_theme)
        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Dismissed first. The pick is passed on only if the host implements the listener;
            // otherwise it is dropped.
            dialog.dismiss();
            if (getActivity() instanceof OnSyntaxColorThemePickListener) {
              ((OnSyntaxColorThemePickListener) getActivity()).onSelectedSyntaxColorTheme(Themes.THEMES.get(which));
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  /**
   * Implemented by the host activity.
   */
  public interface OnSyntaxColorThemePickListener {

    void onSelectedSyntaxColorTheme(ColorTheme colorTheme);

  }

}
