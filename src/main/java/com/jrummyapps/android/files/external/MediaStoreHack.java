/*
 * Creates and deletes files on removable storage by adding and removing rows in the media
 * provider's external files table, which creates or removes the file itself. mkdir is built on
 * mkfile and delete. Each method checks the file system afterwards to decide whether it succeeded.
 */
package com.jrummyapps.android.files.external;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.jrummyapps.android.app.App;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Changes files on removable storage through the media provider, which may write there when apps
 * may not (Android 4.4).
 */
public class MediaStoreHack {

  private MediaStoreHack() {
    throw new AssertionError("no instances");
  }

  private static Uri getFilesUri() {
    // The files table of the "external" volume, which every call here reads or writes.
    return MediaStore.Files.getContentUri("external");
  }

  /**
   * @return true if the file is gone
   */
  public static boolean delete(@NonNull File file) {
    ContentResolver resolver = App.getContext().getContentResolver();
    String[] args = {file.getAbsolutePath()};
    // Removes the rows whose DATA column equals the path. The row count is ignored, and the file
    // system decides the result.
    resolver.delete(getFilesUri(), MediaStore.MediaColumns.DATA + "=?", args);
    return !file.exists();
  }

  /**
   * Creates an empty file by adding it to the media provider and writing to it there.
   *
   * @return true if the file exists
   */
  public static boolean mkfile(@NonNull File file) {
    ContentResolver resolver = App.getContext().getContentResolver();
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
    // Adds a row for the path. A null URI means the provider refused it.
    Uri uri = resolver.insert(getFilesUri(), values);
    if (uri == null) {
      return false;
    }
    try {
      // Opening and closing the stream without writing leaves an empty file on disk.
      OutputStream out = resolver.openOutputStream(uri);
      if (out != null) {
        out.close();
      }
    } catch (IOException | SecurityException e) {
      return false;
    }
    // The file's presence on disk is the result, not the calls before it.
    return file.exists();
  }

  /**
   * Creates a folder: the media provider creates the parents of a file it writes.
   *
   * @throws IOException if the folder could not be created
   */
  public static void mkdir(@NonNull File dir) throws IOException {
    // The provider creates a file's missing parent folders, so writing a placeholder inside dir
    // brings dir into being.
    File placeholder = new File(dir, ".mkdir");
    boolean created = mkfile(placeholder);
    // Runs whether or not the placeholder was created. Removing it leaves the folder behind.
    delete(placeholder);
    if (!created || !dir.isDirectory()) {
      throw new IOException("Could not create " + dir);
    }
  }

}
