/*
 * Reads and writes the code editor's display settings in one private SharedPreferences file, each
 * under its own key, and returns a fixed default when a key was never written. Setters use apply,
 * which updates the in-memory values at once and writes to disk later, so a getter called right
 * after sees the new value.
 */
package com.jrummyapps.android.codeeditor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class CodeEditorPrefs {

    /**
     * Every instance opens the file by this name, so all of them share the same stored values.
     */
    public static final String NAME = "bamboo_editor_preferences";

    public static final String PREF_FONT_FAMILY = "font_family";
    public static final String PREF_TEXT_SIZE = "text_size";
    public static final String PREF_WEBVIEW_TEXT_SIZE = "webview_text_size";
    public static final String PREF_HIGHLIGHT = "syntax_highlight";
    public static final String PREF_LINE_NUMBERS = "line_numbers";
    public static final String PREF_LINE_WRAP = "line_wrap";

    /**
     * Protected so subclasses can keep more keys in the same file.
     */
    @NonNull
    protected final SharedPreferences preferences;


    public CodeEditorPrefs(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public String getFontFamily() {
        return preferences.getString(PREF_FONT_FAMILY, "sans-serif");
    }

    /**
     * Lets the caller choose the fallback instead of sans-serif.
     */
    @NonNull
    public String getFontFamily(@NonNull String defaultValue) {
        return preferences.getString(PREF_FONT_FAMILY, defaultValue);
    }

    public int getTextSize() {
        return preferences.getInt(PREF_TEXT_SIZE, 16);
    }

    /**
     * Kept apart from the editor size: the default is 11 here, against 16 in getTextSize.
     */
    public int getWebViewTextSize() {
        return preferences.getInt(PREF_WEBVIEW_TEXT_SIZE, 11);
    }

    public boolean isHighlight() {
        return preferences.getBoolean(PREF_HIGHLIGHT, true);
    }

    public boolean isLineWrap() {
        return preferences.getBoolean(PREF_LINE_WRAP, true);
    }

    public void setFontFamily(@NonNull String font) {
        preferences.edit().putString(PREF_FONT_FAMILY, font).apply();
    }

    public void setHighlight(boolean highlight) {
        preferences.edit().putBoolean(PREF_HIGHLIGHT, highlight).apply();
    }

    public void setLineWrap(boolean lineWrap) {
        preferences.edit().putBoolean(PREF_LINE_WRAP, lineWrap).apply();
    }

    public void setShowLineNumbers(boolean show) {
        preferences.edit().putBoolean(PREF_LINE_NUMBERS, show).apply();
    }

    public void setTextSize(int size) {
        preferences.edit().putInt(PREF_TEXT_SIZE, size).apply();
    }

    public void setWebViewTextSize(int size) {
        preferences.edit().putInt(PREF_WEBVIEW_TEXT_SIZE, size).apply();
    }

    /**
     * Defaults to true, like highlighting and wrapping, so all three are on until a setter turns
     * them off.
     */
    public boolean showLineNumbers() {
        return preferences.getBoolean(PREF_LINE_NUMBERS, true);
    }
}
