/*
 * Turns a folder listing that the shell's ls returns into LocalFile entries, for folders that this
 * process cannot read directly. The static helper keeps no state, and each call runs one ls
 * command.
 */
package com.jrummyapps.android.files;

import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.File;
import java.util.List;

/**
 * Helpers for {@link LocalFile}.
 */
final class LocalFileUtils {

  /**
   * Throws even when reached by reflection, so the class stays a holder of static helpers.
   */
  private LocalFileUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Lists a folder this process can't read through the plain shell's ls, which may still see it.
   *
   * @return the files, or null if ls listed none
   */
  static LocalFile[] listSystemFiles(LocalFile directory) {
    // The trailing separator makes ls list the folder's contents. When the folder is a link, ls
    // follows it.
    List<LsEntry> entries = LsCommand.ls(false, directory.path + File.separator);
    if (entries.isEmpty()) {
      // Callers get null rather than an empty array, so they must check for it.
      return null;
    }
    LocalFile[] files = new LocalFile[entries.size()];
    for (int i = 0; i < files.length; i++) {
      files[i] = new LocalFile(entries.get(i));
    }
    return files;
  }

}
