/*
 * Locates device programs by checking fixed program folders on disk, and can add the applet of the
 * first runnable utility box. It also runs root commands through Shell.SU. getBinDirs decides the
 * folders: either the fixed Android list or the bin folder that Shell.getDeviceStandIn names.
 * Every lookup goes through it. remountThenRun ties in MountPoint: it remounts read-only file
 * systems read-write, runs the command as root, then sets those file systems back to read-only.
 */
package com.jrummyapps.android.roottools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.storage.MountPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the device's tools and runs commands in the root shell.
 *
 * <p>Tools are looked up in the device's program folders, never on this process's PATH. With the
 * device stand-in set (see {@link Shell}), its bin/ is the only program folder.
 */
public class RootTools {

  /** The folders Android keeps its programs in, searched in this order. */
  private static final String[] BIN_DIRS = {
      "/system/bin", "/system/xbin", "/vendor/bin", "/system/sbin", "/su/bin", "/su/xbin",
      "/magisk/.core/bin"
  };

  private RootTools() {
    throw new AssertionError("no instances");
  }

  private static List<File> getBinDirs() {
    File standIn = Shell.getDeviceStandIn();
    // With the device.standin property set, its bin folder is searched alone and the fixed Android
    // folders are ignored.
    if (standIn != null) {
      return Collections.singletonList(new File(standIn, "bin"));
    }
    List<File> dirs = new ArrayList<>();
    for (String dir : BIN_DIRS) {
      dirs.add(new File(dir));
    }
    return dirs;
  }

  private static List<String> findBinaries(String name) {
    List<String> paths = new ArrayList<>();
    for (File dir : getBinDirs()) {
      File file = new File(dir, name);
      // isFile excludes folders that carry the tool's name; nothing here checks that the file can
      // be executed.
      if (file.isFile()) {
        paths.add(file.getPath());
      }
    }
    return paths;
  }

  /**
   * @return the path of the program in the first program folder that holds it, else its path in
   * the first program folder
   */
  @NonNull
  public static String findBinary(@NonNull String name) {
    List<String> paths = findBinaries(name);
    // With no match the path is still built in the first folder, e.g. findBinary("mount") on a
    // device with none gives /system/bin/mount. The caller always gets a path, which may not
    // exist.
    return paths.isEmpty() ? new File(getBinDirs().get(0), name).getPath() : paths.get(0);
  }

  /**
   * @return every way to run the tool: its programs, then the applet of the utility box
   */
  @NonNull
  public static List<String> getTools(@NonNull String name) {
    // findBinaries returns a fresh list, so the applet can be appended. For ls present in
    // /system/bin and /system/xbin with busybox runnable, the result is those two paths, then
    // busybox's ls applet.
    List<String> tools = findBinaries(name);
    UtilityBox box = getUtilityBox();
    if (box != null && box.containsApplet(name)) {
      tools.add(box.getApplet(name));
    }
    return tools;
  }

  /**
   * @param names the tools to look for, the preferred first
   * @return the command that runs the first tool found, or null if none is
   */
  @Nullable
  public static String getTool(@NonNull String... names) {
    // Names are tried in the order given and a name's first tool wins, so a program file is
    // preferred over an applet of the same name.
    for (String name : names) {
      List<String> tools = getTools(name);
      if (!tools.isEmpty()) {
        return tools.get(0);
      }
    }
    return null;
  }

  /**
   * @return the first utility box that runs: busybox, toybox, then toolbox; or null
   */
  @Nullable
  public static UtilityBox getUtilityBox() {
    // BusyBox is taken over ToyBox and ToolBox whenever it can run, whatever the others offer.
    for (UtilityBox box : Arrays.<UtilityBox>asList(BusyBox.getInstance(), ToyBox.getInstance(), ToolBox.getInstance())) {
      if (box.canExecute()) {
        return box;
      }
    }
    return null;
  }

  /**
   * @return true if there is a su to run (see {@link Shell.SU})
   */
  public static boolean isRootAvailable() {
    return Shell.SU.available();
  }

  /**
   * The path a root shell sees for a file. Where Android mounts emulated storage per user (its
   * environment names the source and the target view), a root shell lacks the target view, so a
   * path under it is given under the source.
   */
  @NonNull
  public static String getPathForRootShell(@NonNull File file) {
    String path = file.getAbsolutePath();
    String target = System.getenv("EMULATED_STORAGE_TARGET");
    String source = System.getenv("EMULATED_STORAGE_SOURCE");
    // Appending "/" stops a sibling path from matching. With target /storage/emulated and source
    // /mnt/shell/emulated, /storage/emulated/0/a.txt becomes /mnt/shell/emulated/0/a.txt, while
    // /storage/emulatedX is returned unchanged. If either variable is unset, the path is returned
    // as is.
    if (target != null && source != null && (path.equals(target) || path.startsWith(target + "/"))) {
      return source + path.substring(target.length());
    }
    return path;
  }

  /**
   * Runs a command in the root shell, with the file system of the file mounted read-write for it.
   */
  @NonNull
  public static CommandResult remountThenRun(@NonNull File file, @NonNull String command) {
    return remountThenRun(new File[]{file}, command);
  }

  /**
   * Runs a command in the root shell. Read-only file systems that hold the files are mounted
   * read-write first and read-only again after.
   */
  @NonNull
  public static CommandResult remountThenRun(@NonNull File[] files, @NonNull String command) {
    // Keyed by mount point, so a file system holding several of the files is remounted only once.
    // LinkedHashMap keeps the remount order for the restore loop.
    Map<String, MountPoint> remounted = new LinkedHashMap<>();
    for (File file : files) {
      try {
        MountPoint mountPoint = MountPoint.findMountPoint(file.getAbsolutePath());
        // Only file systems this call actually switched to read-write are recorded. Those already
        // writable, or whose remount failed, are not touched again afterwards.
        if (mountPoint.isReadOnly() && !remounted.containsKey(mountPoint.getMountPoint())
            && mountPoint.remount("rw")) {
          remounted.put(mountPoint.getMountPoint(), mountPoint);
        }
      } catch (MountPoint.MountPointNotFoundException ignored) {
        // the command still runs
      }
    }
    // The command runs even if remounts failed or no mount was found. Its result is returned
    // whatever the later read-only remounts do, and their results are ignored.
    CommandResult result = Shell.SU.run(command);
    for (MountPoint mountPoint : remounted.values()) {
      mountPoint.remount("ro");
    }
    return result;
  }

}
