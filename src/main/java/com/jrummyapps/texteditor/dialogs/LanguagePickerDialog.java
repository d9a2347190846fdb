/*
 * LANGUAGES and EXTENSIONS are parallel arrays, shown after an auto-detect row. Every row index is
 * therefore one more than its array index. The same offset is used both to check the current
 * extension and to map a tap back to its pair.
 */
package com.jrummyapps.texteditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.texteditor.R;

/**
 * Lists the languages the syntax highlighter knows, each with the file extension that selects it.
 * The first entry, auto detect, hands back R.string.auto_detect_language as its extension.
 */
public class LanguagePickerDialog extends DialogFragment {

  /**
   * Must keep the same length and order as EXTENSIONS, since entry i pairs with EXTENSIONS[i].
   */
  private static final String[] LANGUAGES = {
      "ActionScript", "AppleScript", "C/C++", "C#", "ColdFusion", "CSS", "Groovy", "HTML", "Java",
      "JavaScript", "JSON", "Pascal", "Perl", "PHP", "Plain text", "PowerShell", "Properties",
      "Python", "Ruby", "Sass", "Scala", "Shell", "SQL", "Visual Basic", "XML"
  };

  private static final String[] EXTENSIONS = {
      "as", "applescript", "c", "cs", "cfm", "css", "groovy", "html", "java",
      "js", "json", "pas", "pl", "php", "txt", "ps1", "prop",
      "py", "rb", "sass", "scala", "sh", "sql", "vb", "xml"
  };

  public static void show(Activity activity, String extension) {
    DialogFragment fragment = new LanguagePickerDialog();
    Bundle args = new Bundle();
    args.putString("extension", extension);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "LanguagePickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String extension = getArguments().getString("extension");
    // Read once and reused both as row 0's label and as its alias, so the host receives exactly
    // the string shown.
    final String autoDetect = getString(R.string.auto_detect_language);
    // One extra slot, at index 0, for the auto-detect label.
    final String[] names = new String[LANGUAGES.length + 1];
    names[0] = autoDetect;
    System.arraycopy(LANGUAGES, 0, names, 1, LANGUAGES.length);
    int checked = -1;
    for (int i = 0; i < EXTENSIONS.length; i++) {
      if (EXTENSIONS[i].equals(extension)) {
        // Extension "java" is at index 8, so row 9 is checked. An unknown or null extension leaves
        // -1, so nothing is checked, not even auto detect.
        checked = i + 1;
      }
    }
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.language)
        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (getActivity() instanceof ProgrammingLanguagePickListener) {
              // Row 0 returns the auto-detect label itself as the alias. Row 9 returns "Java" with
              // the alias "java".
              String alias = which == 0 ? autoDetect : EXTENSIONS[which - 1];
              ((ProgrammingLanguagePickListener) getActivity()).onProgrammingLanguageSelected(names[which], alias);
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  /**
   * Implemented by the host activity; alias is the file extension of the language.
   */
  public interface ProgrammingLanguagePickListener {

    void onProgrammingLanguageSelected(String language, String alias);

  }

}
