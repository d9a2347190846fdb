package com.jrummyapps.android.files;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.jrummyapps.android.files.external.ExternalStorageHelper;
import com.jrummyapps.android.files.external.MediaStoreHack;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Performs file operations with root fallback when necessary.
 */
public class FileOperation {

  /**
   * Deletes a file or directory.
   *
   * @param file the file or directory to delete.
   * @return {@code true} if deleted successfully.
   */
  public static boolean delete(@NonNull File file) {
    if (file.isDirectory()) {
      LocalFile dir = file instanceof LocalFile ? (LocalFile) file : new LocalFile(file);
      return deleteDirectory(dir);
    } else {
      return deleteFile(file);
    }
  }

  /**
   * Recursively deletes a directory.
   *
   * @param directory the directory to delete.
   * @return {@code true} if deleted successfully.
   */
  public static boolean deleteDirectory(@NonNull final File directory) {
    // listFiles returns null for unreadable paths and non-directories. deleteFile then handles the
    // path directly, including its root fallback.
    File[] children = directory.listFiles();
    // deleteFile attempts to root delete if needed
    if (children == null) {
      return deleteFile(directory);
    }
    // Child results are ignored. Only the final deletion of the directory decides the return
    // value.
    for (File child : children) {
      if (child.isDirectory()) {
        deleteDirectory(child);
      } else {
        deleteFile(child);
      }
    }
    return deleteFile(directory);
  }

  /**
   * Delete a file.
   *
   * @param file the file to delete.
   * @return {@code true} if deleted successfully.
   */
  public static boolean deleteFile(@NonNull File file) {
    // Attempts run in order: plain delete, then Storage Access Framework (Lollipop and up) or
    // MediaStore (KitKat) on removable storage, then root rm.
    if (file.delete()) {
      return true;
    }

    if (Storage.isOnRemovableStorage(file)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // try deleting using the Storage Access Framework
        DocumentFile documentFile = ExternalStorageHelper.getInstance().findFile(file);
        if (documentFile != null && documentFile.delete()) {
          return true;
        }
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        // try deleting using the MediaStore hack
        if (MediaStoreHack.delete(file)) {
          return true;
        }
      }
    }

    // The rm result is ignored. Success is judged by whether the file still exists afterwards.
    if (RootTools.isRootAvailable()) {
      // fallback to root deletion
      ShellCommand.rm(file);
    }

    // retry a plain delete if the file still exists
    if (file.exists()) {
      return file.delete();
    }

    // A file that never existed is also reported as deleted.
    return true;
  }

  /**
   * Create a directory. Creates the directory named by this {@link File}, including any necessary but nonexistent
   * parent directories. Creates any necessary but nonexistent parent file directories
   * on the removable storage.
   *
   * @param dir the directory to create.
   * @return {@code true} if the directory was created or already exists.
   * @see File#mkdirs()
   * @see ExternalStorageHelper#mkdirs(File)
   */
  public static boolean mkdir(@NonNull final File dir) {
    // An existing path that is not a directory returns false, and no creation is tried.
    if (dir.exists()) return dir.isDirectory();
    if (dir.mkdirs()) return true;

    if (Storage.isOnRemovableStorage(dir)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        DocumentFile documentFile = ExternalStorageHelper.getInstance().mkdirs(dir);
        if (documentFile != null && documentFile.isDirectory()) {
          return true;
        }
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        try {
          MediaStoreHack.mkdir(dir);
          if (dir.isDirectory()) {
            return true;
          }
        } catch (IOException ignored) {
        }
      }
    }

    // chmod runs only for system files, and its result does not affect the return value.
    if (RootTools.isRootAvailable() && ShellCommand.mkdir(dir)) {
      // set permissions
      if (Storage.isSystemFile(dir)) {
        ShellCommand.chmod("0755", dir);
      }
      // directory created
      return true;
    }

    // unable to make the directory
    return false;
  }

  /**
   * Create a file. Modifies the {@code file} timestamp and creates the file named by this {@code File}
   * if it does not exist.
   *
   * @param file the file to create.
   * @see FileUtils#touch(File)
   * @see ExternalStorageHelper#mkfile(File)
   */
  public static boolean mkfile(@NonNull final File file) {
    // If setLastModified fails on an existing file, it falls through to touch.
    if (file.exists() && file.setLastModified(System.currentTimeMillis())) {
      // modified timestamp successfully
      return true;
    }

    try {
      // attempt a standard touch first
      FileUtils.touch(file);
      return true;
    } catch (IOException ignored) {
    }

    if (Storage.isOnRemovableStorage(file)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // use the Storage Access Framework
        DocumentFile documentFile = ExternalStorageHelper.getInstance().mkfile(file);
        // On Lollipop and up, a non-null DocumentFile decides the result, and root is not tried.
        if (documentFile != null) {
          return documentFile.isFile();
        }
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        MediaStoreHack.mkfile(file);
        if (file.exists()) {
          return true;
        }
      }
    }

    // Captured before the root touch so that 0644 is applied only to newly created files. Existing
    // files keep their mode.
    boolean exists = file.exists();

    if (RootTools.isRootAvailable() && ShellCommand.touch(file)) {
      // set permissions
      if (!exists && Storage.isSystemFile(file)) {
        ShellCommand.chmod("0644", file);
      }
      return true;
    }

    return false;
  }

  /**
   * Moves or renames a file.
   *
   * @param src  the source file to be renamed.
   * @param dest the new path of the file.
   * @return {@code true} if the rename succeeds; {@code false} otherwise.
   * @see File#renameTo(File)
   */
  public static boolean move(@NonNull File src, @NonNull File dest) {
    boolean moved = src.renameTo(dest);
    if (moved) {
      return true;
    }

    // On Lollipop and up with removable storage, the else-if below is never reached, even if src
    // exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Storage.isOnRemovableStorage(dest)) {

      // A rename within one directory goes through SAF. A move across directories becomes copy
      // plus delete.
      if (TextUtils.equals(src.getParent(), dest.getParent())) {
        DocumentFile documentFile = ExternalStorageHelper.getInstance().findFile(src);
        if (documentFile != null && (moved = documentFile.renameTo(dest.getName()))) {
          return true;
        }
      } else {
        // The && means the source is deleted only after a successful copy, so a failed copy leaves
        // it in place.
        moved = copy(src, dest) && delete(src);
        if (moved) {
          return true;
        }
      }
    }

    else if (src.exists()) {
      moved = copy(src, dest) && delete(src);
      if (moved) {
        return true;
      }
    }

    // Root mv is the last attempt, and its result is returned as is.
    if (RootTools.isRootAvailable()) {
      moved = ShellCommand.mv(src, dest);
    }

    return moved;
  }

  /**
   * Copy a file.
   *
   * @param source the file being copied.
   * @param target the destination path.
   * @return {@code true} if the file is copied successfully.
   */
  public static boolean copy(File source, File target) {
    return FileUtils.copy(source, target);
  }

}
