/*
 * Picks a File for a copy that does not overwrite an existing one. If the destination is free it
 * is returned unchanged; otherwise a numbered suffix goes between the base name and the extension,
 * and the number rises until no such file exists in the same parent. Callers build it with on(),
 * may chain setSource and setType, then call get(); the strategy picks the suffix pattern.
 */
package com.jrummyapps.android.files;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.common.R;
import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A utility to resolve the name of a copied file.
 */
public class FileCopyNamer {

  @Retention(RetentionPolicy.SOURCE)
  @IntDef({FileSuffixStrategy.WINDOWS, FileSuffixStrategy.MACOS, FileSuffixStrategy.ANDROID})
  public @interface FileSuffixStrategy {
    int WINDOWS = 1;
    int MACOS = 2;
    int ANDROID = 3;
  }

  public static FileCopyNamer on(File destination) {
    return new FileCopyNamer(destination);
  }

  @NonNull
  private final File destination;
  @Nullable
  private File source;
  /**
   * Stays 0 until setType is called, which matches none of the strategy constants and so takes the
   * default branch in get().
   */
  @FileSuffixStrategy
  private int type;

  private FileCopyNamer(@NonNull File destination) {
    this.destination = destination;
  }

  /**
   * Gets the file where it will be copied without overwriting the original file.
   */
  public File get() {
    File file = destination;
    // True only when the source path equals the destination path; only the WINDOWS strategy reads
    // it.
    boolean isCopyingToSameDirectory = source != null && source.equals(destination);

    if (!file.exists()) {
      return file;
    }

    String filename = FileUtils.getFilenameWithoutExtension(file);
    String extension = FileUtils.getExtension(file);
    String parent = file.getParent();
    // The dot is added only for a non-empty extension, so "notes" becomes "notes (1)" rather than
    // "notes (1).".
    if (!TextUtils.isEmpty(extension)) {
      extension = "." + extension;
    }
    // getParent is null for a bare relative name, so the copy falls back to the root directory.
    if (parent == null) {
      parent = "/";
    }

    int suffix = 0;

    // Suffix starts at 1; with ANDROID and "a (1).txt" already present, "a.txt" ends up as "a
    // (2).txt".
    do {
      suffix++;
      String newFilename;

      switch (type) {
        case FileSuffixStrategy.WINDOWS:
          if (isCopyingToSameDirectory) {
            newFilename = filename + " (" + String.valueOf(suffix) + ")" + extension;
          } else {
            Context context = App.getContext();
            String suffixString = context.getString(R.string.file_copy_suffix);
            // The first copy carries no number, "a - <suffix>.txt", and later ones add it, "a -
            // <suffix> (2).txt".
            if (suffix == 1) {
              newFilename = filename + " - " + suffixString + extension;
            } else {
              newFilename = filename + " - " + suffixString + " (" + String.valueOf(suffix) + ")" + extension;
            }
          }
          break;
        case FileSuffixStrategy.MACOS:
          newFilename = filename + " " + String.valueOf(suffix) + extension;
          break;
        case FileSuffixStrategy.ANDROID:
          newFilename = filename + " (" + String.valueOf(suffix) + ")" + extension;
          break;
        // Reached when no strategy was set, giving "a-1.txt".
        default:
          newFilename = filename + "-" + String.valueOf(suffix) + extension;
          break;
      }

      file = new File(parent, newFilename);

    } while (file.exists());

    return file;
  }

  /**
   * Sets the source file that is being copied.
   */
  public FileCopyNamer setSource(@Nullable File source) {
    this.source = source;
    return this;
  }

  /**
   * Sets the file suffix strategy.
   */
  public FileCopyNamer setType(@FileSuffixStrategy int strategy) {
    this.type = strategy;
    return this;
  }
}
