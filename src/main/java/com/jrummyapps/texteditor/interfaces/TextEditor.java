/*
 * Groups eight dialog callback interfaces into one interface that adds no members of its own. A
 * single class implementing it receives the callbacks of the color theme, encoding, text size,
 * save prompt, go-to-line, directory, save-as and language dialogs, and can be passed wherever any
 * one of those listeners is expected.
 */
package com.jrummyapps.texteditor.interfaces;

import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.texteditor.dialogs.ColorThemePickerDialog;
import com.jrummyapps.texteditor.dialogs.EncodingPickerDialog;
import com.jrummyapps.texteditor.dialogs.GoToLineDialog;
import com.jrummyapps.texteditor.dialogs.LanguagePickerDialog;
import com.jrummyapps.texteditor.dialogs.SaveAsDialog;
import com.jrummyapps.texteditor.dialogs.SaveFilePromptDialog;
import com.jrummyapps.texteditor.dialogs.TextSizeDialog;

public interface TextEditor extends ColorThemePickerDialog.OnSyntaxColorThemePickListener,
        EncodingPickerDialog.OnSelectedEncodingListener,
        TextSizeDialog.TextSizeUpdateListener,
        SaveFilePromptDialog.SavePromptListener,
        GoToLineDialog.GoToLineCallback,
        DirectoryPickerDialog.OnDirectorySelectedListener,
        SaveAsDialog.SaveAsDialogListener,
        LanguagePickerDialog.ProgrammingLanguagePickListener {

}
