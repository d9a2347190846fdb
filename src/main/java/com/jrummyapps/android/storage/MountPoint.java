/*
 * One line of /proc/mounts: it answers which mount holds a path and whether that mount is
 * read-only. findMountPoint resolves the path with Storage.readlink, rereads all mounts on each
 * call, and picks the deepest mount point containing the path. remount changes a mount's mode by
 * running the mount tool found by RootTools as root.
 */
package com.jrummyapps.android.storage;

import androidx.annotation.NonNull;

import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.shell.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A mounted file system, as the kernel lists it in /proc/mounts.
 */
public class MountPoint {

  private final String device;
  private final String mountPoint;
  private final String type;
  private final List<String> options;

  MountPoint(String device, String mountPoint, String type, List<String> options) {
    this.device = device;
    this.mountPoint = mountPoint;
    this.type = type;
    this.options = options;
  }

  /**
   * @param path a file or folder
   * @return the mount that holds the path: the one with the longest mount point the path is in
   * @throws MountPointNotFoundException if the mounts can't be read or none holds the path
   */
  @NonNull
  public static MountPoint findMountPoint(@NonNull String path) throws MountPointNotFoundException {
    // The path is resolved first, so a link into another file system is matched against the one it
    // points to.
    String canonical = Storage.readlink(new File(path)).getPath();
    MountPoint found = null;
    for (MountPoint mount : getMounts()) {
      String dir = mount.mountPoint;
      // The root mount holds every path; the "/" suffix stops /system from holding /systemx.
      boolean holds = canonical.equals(dir) || dir.equals("/") || canonical.startsWith(dir + "/");
      // The deepest mount point wins: /system/app/a.apk with mounts /, /system and /system/app
      // picks /system/app. With >=, a later line with an equal mount point replaces an earlier
      // one.
      if (holds && (found == null || dir.length() >= found.mountPoint.length())) {
        found = mount;
      }
    }
    if (found == null) {
      throw new MountPointNotFoundException("No mount point for " + path);
    }
    return found;
  }

  private static List<MountPoint> getMounts() throws MountPointNotFoundException {
    List<MountPoint> mounts = new ArrayList<>();
    try {
      BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          // device mount-point type options dump pass
          String[] fields = line.split(" ");
          // Lines with fewer than four fields are skipped; type and options are kept without
          // unescaping.
          if (fields.length >= 4) {
            mounts.add(new MountPoint(unescape(fields[0]), unescape(fields[1]), fields[2],
                Arrays.asList(fields[3].split(","))));
          }
        }
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      throw new MountPointNotFoundException("Can't read /proc/mounts");
    }
    return mounts;
  }

  /**
   * The kernel writes a space, tab, newline and backslash in a field as octal escapes (\040...).
   */
  private static String unescape(String field) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < field.length(); i++) {
      char c = field.charAt(i);
      // Only a backslash followed by exactly three octal digits is decoded into one char, and i +=
      // 3 skips the digits; any other backslash is copied as is.
      if (c == '\\' && i + 3 < field.length() && field.substring(i + 1, i + 4).matches("[0-7]{3}")) {
        sb.append((char) Integer.parseInt(field.substring(i + 1, i + 4), 8));
        i += 3;
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public String getMountPoint() {
    return mountPoint;
  }

  public boolean isReadOnly() {
    // Options are split on commas and only an exact "ro" entry counts.
    return options.contains("ro");
  }

  /**
   * Mounts this file system again, read-write or read-only, in the root shell.
   *
   * @param mode "rw" or "ro"
   * @return true if the mount tool succeeded
   */
  public boolean remount(@NonNull String mode) {
    String mount = RootTools.getTool("mount");
    if (mount == null) {
      return false;
    }
    // The mount point goes in single quotes, each embedded quote written as '\'', so the shell
    // passes it as one argument even with spaces.
    String command = mount + " -o remount," + mode + " '" + mountPoint.replace("'", "'\\''") + "'";
    return Shell.SU.run(command).isSuccessful();
  }

  @Override
  public String toString() {
    return device + " on " + mountPoint + " type " + type + " (" + options + ")";
  }

  /**
   * Thrown when no mount holds a path.
   */
  public static class MountPointNotFoundException extends Exception {

    public MountPointNotFoundException(String message) {
      super(message);
    }

  }

}
