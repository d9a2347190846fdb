/*
 * Keeps the editor's settings in the shared preferences inherited from CodeEditorPrefs, through
 * one lazily built instance: the chosen color theme, stored by its id, and a set of recently
 * opened file paths that each add rebuilds.
 */
package com.jrummyapps.texteditor.helpers;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.codeeditor.prefs.CodeEditorPrefs;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;
import com.jrummyapps.texteditor.syntaxhighlighter.Themes;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class EditorPrefs extends CodeEditorPrefs {

  /**
   * Volatile so the double-checked lock in getInstance hands other threads a fully built object.
   */
  private static volatile EditorPrefs instance;

  public static EditorPrefs getInstance() {
    if (instance == null) {
      synchronized (EditorPrefs.class) {
        if (instance == null) {
          instance = new EditorPrefs();
        }
      }
    }
    return instance;
  }

  private EditorPrefs() {
    super(App.getContext());
  }

  public ColorTheme getColorTheme() {
    // Falls back to the default theme's id when nothing has been saved yet.
    return Themes.getThemeById(preferences.getString("color_theme", Themes.DEFAULT_THEME.getId()));
  }

  public void setColorTheme(ColorTheme colorTheme) {
    preferences.edit()
        .putString("color_theme", colorTheme.getId())
        .apply();
  }

  public Set<String> getRecentFiles() {
    // Null until addToRecentFiles has run once.
    return preferences.getStringSet("recent_files", null);
  }

  /**
   * Stores the new path plus at most 15 older paths whose files still exist, so up to 16 entries;
   * the given path is never counted twice.
   */
  public void addToRecentFiles(LocalFile file) {
    Set<String> currentFilePaths = new HashSet<>();
    currentFilePaths.add(file.path);
    Set<String> recentFilePaths = getRecentFiles();
    if (recentFilePaths != null) {
      int addedCount = 0;
      for (String filePath : recentFilePaths) {
        if (!file.path.equals(filePath) && new File(filePath).exists()) {
          currentFilePaths.add(filePath);
          ++addedCount;
          if (addedCount >= 15)
            break;
        }
      }
    }
    preferences.edit()
        .putStringSet("recent_files", currentFilePaths)
        .apply();
  }
}
