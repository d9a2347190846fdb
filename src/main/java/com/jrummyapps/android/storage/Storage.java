/*
 * Classifies files and folders by which storage they sit on, comparing canonical paths against
 * storage roots found at call time. The primary root comes from Environment. The secondary roots
 * are cut out of the app's external files folders, and each is sorted into USB or not by its
 * storage volume's description or, failing that, by its path. Every check resolves symbolic links
 * first through readlink, so two paths that lead to the same place count as the same root. Nothing
 * is cached, so each check asks the system again and sees cards mounted or removed since the last
 * call.
 */
package com.jrummyapps.android.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.common.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells where a file lives: the primary (internal) storage, a removable card, a USB drive, or the
 * system, which the app changes only with root.
 */
public class Storage {

  private Storage() {
    throw new AssertionError("no instances");
  }

  /**
   * Looks for a program in the folders of this process's PATH.
   *
   * @return the program, or null if no folder holds it
   * @throws IOException if its canonical path can't be resolved
   */
  @Nullable
  public static File getFileInPath(@NonNull String name) throws IOException {
    String path = System.getenv("PATH");
    if (path == null) {
      return null;
    }
    // Folders are searched in PATH order, so the first folder holding the name wins; an empty
    // entry is skipped rather than being taken as the working folder.
    for (String dir : path.split(File.pathSeparator)) {
      File file = new File(dir, name);
      if (!dir.isEmpty() && file.isFile()) {
        // The canonical form follows symbolic links, so a program reached through a linked folder
        // comes back with its real location.
        return file.getCanonicalFile();
      }
    }
    return null;
  }

  public static long getFreeSpace(@NonNull StatFs statFs) {
    // These are the bytes this app may use, which is usually less than the raw free count because
    // reserved blocks are left out.
    return statFs.getAvailableBytes();
  }

  public static long getTotalSpace(@NonNull StatFs statFs) {
    return statFs.getTotalBytes();
  }

  /**
   * @return the name shown for a storage root, or the file's path for anything else
   */
  @NonNull
  public static String getStorageLabel(@NonNull File storage) {
    Context context = App.getContext();
    // The order of the tests sets the label: primary is checked first, then USB, then card. USB
    // and card can never both match, because they query the roots with true and with false.
    if (isPrimaryStorage(storage)) {
      return context.getString(R.string.internal_storage);
    } else if (isUsbDrive(storage)) {
      return context.getString(R.string.usb_drive);
    } else if (isRemovableStorage(storage)) {
      return context.getString(R.string.sd_card);
    }
    return storage.getAbsolutePath();
  }

  public static boolean isPrimaryStorage(@NonNull File file) {
    return same(file, Environment.getExternalStorageDirectory());
  }

  public static boolean isOnPrimaryStorage(@NonNull File file) {
    return isInside(file, Environment.getExternalStorageDirectory());
  }

  public static boolean isRemovableStorage(@NonNull File file) {
    for (File root : getSecondaryStorages(false)) {
      if (same(file, root)) return true;
    }
    return false;
  }

  public static boolean isOnRemovableStorage(@NonNull File file) {
    for (File root : getSecondaryStorages(false)) {
      if (isInside(file, root)) return true;
    }
    return false;
  }

  public static boolean isUsbDrive(@NonNull File file) {
    for (File root : getSecondaryStorages(true)) {
      if (same(file, root)) return true;
    }
    return false;
  }

  public static boolean isOnUsbDrive(@NonNull File file) {
    for (File root : getSecondaryStorages(true)) {
      if (isInside(file, root)) return true;
    }
    return false;
  }

  /**
   * A system file lies outside the storages and the app's own data folder, so the app needs root
   * to change it.
   */
  public static boolean isSystemFile(@NonNull File file) {
    File primary = Environment.getExternalStorageDirectory();
    // A file inside a storage root, or the root itself, is never a system file.
    if (same(file, primary) || isInside(file, primary)) {
      return false;
    }
    // Null asks for every secondary root, USB or not.
    for (File root : getSecondaryStorages(null)) {
      if (same(file, root) || isInside(file, root)) return false;
    }
    File dataDir = new File(App.getContext().getApplicationInfo().dataDir);
    // The app's own data folder is excluded as well, since the app can change it without root.
    return !same(file, dataDir) && !isInside(file, dataDir);
  }

  /**
   * @return the file with every symbolic link in its path resolved, or its absolute path if that
   * fails
   */
  @NonNull
  public static File readlink(@NonNull File file) {
    try {
      return file.getCanonicalFile();
    } catch (IOException e) {
      return file.getAbsoluteFile();
    }
  }

  /**
   * The roots of the secondary storages: each app folder on external storage after the first lies
   * under one.
   *
   * @param usb true for USB drives only, false for the others, null for all
   */
  private static List<File> getSecondaryStorages(@Nullable Boolean usb) {
    List<File> roots = new ArrayList<>();
    File[] dirs = ContextCompat.getExternalFilesDirs(App.getContext(), null);
    // Index 0 is the primary storage's folder, which isPrimaryStorage covers, so the loop starts
    // at 1. An entry is null when that volume is not mounted at the moment.
    for (int i = 1; i < dirs.length; i++) {
      if (dirs[i] == null) continue;
      String path = dirs[i].getAbsolutePath();
      int at = path.indexOf("/Android/data/");
      // The root is the text before "/Android/data/": for
      // "/storage/ABCD-1234/Android/data/pkg/files" it is "/storage/ABCD-1234". A path without
      // that part is dropped, and so is one where it starts at index 0, which would leave an empty
      // root.
      if (at > 0) {
        File root = new File(path.substring(0, at));
        // With usb null every root passes; otherwise only roots whose isUsb result equals the flag
        // are kept.
        if (usb == null || usb == isUsb(root)) {
          roots.add(root);
        }
      }
    }
    return roots;
  }

  private static boolean isUsb(File root) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      StorageManager storageManager = (StorageManager) App.getContext().getSystemService(Context.STORAGE_SERVICE);
      StorageVolume volume = storageManager == null ? null : storageManager.getStorageVolume(root);
      if (volume != null) {
        // The volume's description is compared in lower case, so "USB drive" and "usb storage"
        // both match.
        return volume.getDescription(App.getContext()).toLowerCase(Locale.ENGLISH).contains("usb");
      }
    }
    // This is the fallback before Android N, or when no volume is known for the root: the path
    // itself must contain "usb".
    return root.getAbsolutePath().toLowerCase(Locale.ENGLISH).contains("usb");
  }

  private static boolean same(File file, File other) {
    return readlink(file).equals(readlink(other));
  }

  private static boolean isInside(File file, File dir) {
    String path = readlink(file).getPath();
    String dirPath = readlink(dir).getPath();
    // The separator is added so that "/storage/emulated/01" is not counted as inside
    // "/storage/emulated/0". A folder is never inside itself, which is why callers pair this check
    // with same.
    return path.startsWith(dirPath.endsWith("/") ? dirPath : dirPath + "/");
  }

}
