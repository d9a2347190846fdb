package com.jrummyapps.android.roottools.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.Jot;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides many utilities for working with the filesystem
 */
public class ShellCommand {

  /**
   * Throwing here also blocks instantiation through reflection.
   */
  private ShellCommand() {
    throw new AssertionError("no instances");
  }

  /**
   * Wraps the argument in single quotes for the shell, turning each embedded ' into '\'' (close,
   * escaped quote, reopen). For example, it's becomes 'it'\''s', which passes as one literal
   * argument.
   */
  private static String quote(@NonNull String arg) {
    return "'" + arg.replace("'", "'\\''") + "'";
  }

  /**
   * Works similar to the UNIX utility "cat".
   * <p/>
   * Given some files, this concatenates and prints the output.
   *
   * @param files the files to cat
   * @return the files concatenated and printed
   */
  @Nullable
  public static String cat(@NonNull File... files) {
    // Returns null when no cat binary is available or the command fails.
    String command = RootTools.getTool("cat");
    if (command == null) {
      return null;
    }
    for (File file : files) {
      command += (" " + quote(RootTools.getPathForRootShell(file)));
    }
    CommandResult result = Shell.SU.run(command);
    if (result.isSuccessful()) {
      return result.getStdout();
    }
    return null;
  }

  /**
   * Changes the permissions of some files.
   *
   * @param mode the permissions like "777" or "a=rwx"
   * @param recursive recurse into subdirectories
   * @param files the files to change permissions
   * @return whether the file permission change was successful
   */
  public static boolean chmod(@NonNull String mode, boolean recursive, @NonNull File... files) {
    String chmod = RootTools.getTool("chmod");
    // Returns false for an empty file list before any command is built.
    if (chmod == null || files.length == 0) {
      return false;
    }
    String command = chmod;
    if (recursive) {
      command += " -R";
    }
    // The mode is quoted so that symbolic modes like "a=rwx" reach chmod as one argument.
    command += " " + quote(mode);
    for (File file : files) {
      command += " " + quote(file.getAbsolutePath());
    }
    return RootTools.remountThenRun(files, command).isSuccessful();
  }

  /**
   * Changes the permissions of some files.
   *
   * @param mode the permissions like "777" or "a=rwx"
   * @param files the files to change permissions
   * @return whether the file permission change was successful
   */
  public static boolean chmod(@NonNull String mode, @NonNull File... files) {
    return chmod(mode, false, files);
  }

  /**
   * Change the owning user and group of some files.
   *
   * @param user the name of the user
   * @param group the name of the group
   * @param recursive recurse into subdirectories
   * @param files the files to change the user and group
   * @return whether the change of permission was successful
   */
  public static boolean chown(@NonNull String user, @Nullable String group, boolean recursive,
      @NonNull File... files) {
    return chown(user, group, recursive, false, files);
  }

  /**
   * Change the owning user and/or group of some files.
   *
   * @param user the name of the user
   * @param files the files to change the user and group
   * @return whether the change of permission was successful
   */
  public static boolean chown(@NonNull String user, @NonNull File... files) {
    return chown(user, null, false, files);
  }

  /**
   * Change the owning user and group of some files.
   *
   * @param user the name of the user
   * @param group the name of the group
   * @param files the files to change the user and group
   * @return whether the file permission change was successful
   */
  public static boolean chown(@NonNull String user, @NonNull String group, @NonNull File... files) {
    return chown(user, group, false, files);
  }

  /**
   * Change the owning user and group ID of some files.
   *
   * @param uid the ID of the user
   * @param gid the ID of the group
   * @param recursive recurse into subdirectories
   * @param files the files to change the user and group
   * @return whether the file permission change was successful
   */
  public static boolean chown(int uid, int gid, boolean recursive, @NonNull File... files) {
    // Numeric ids are passed as decimal text, which chown accepts in place of names.
    return chown(Integer.toString(uid), Integer.toString(gid), recursive, files);
  }

  /**
   * Change the owning user and group ID of some files.
   *
   * @param uid the ID of the user
   * @param gid the ID of the group
   * @param files the files to change the user and group
   * @return whether the file permission change was successful
   */
  public static boolean chown(int uid, int gid, @NonNull File... files) {
    return chown(Integer.toString(uid), Integer.toString(gid), false, files);
  }

  /**
   * Copies a file or directory.
   * <p/>
   * The file/directory will not retain its original permissions.
   *
   * @param src the source file/directory
   * @param dst the destination file/directory
   * @return whether the the copy was successful
   */
  public static boolean cp(@NonNull File src, @NonNull File dst) {
    return cp(src, dst, false);
  }

  /**
   * Copies a file or directory.
   *
   * @param src the source file/directory
   * @param dst the destination file/directory
   * @param preserve if permissions should be preserved during copy
   * @return whether the the copy was successful
   */
  public static boolean cp(@NonNull File src, @NonNull File dst, boolean preserve) {
    // The first available tool among cp, cat and dd is returned, and the branches below tell them
    // apart by suffix. Only cp can copy a directory, so a directory source with cat or dd fails
    // immediately.
    String command = RootTools.getTool("cp", "cat", "dd");
    if (command == null || (src.isDirectory() && !command.endsWith("cp"))) {
      return false;
    }
    if (command.endsWith("cp")) {
      if (src.isDirectory()) {
        command += " -R ";
      } else {
        command += " ";
      }
      if (preserve) {
        command += "-p ";
      }
      command += "-f " + quote(RootTools.getPathForRootShell(src)) + " "
          + quote(RootTools.getPathForRootShell(dst));
      // Cleared so the manual chmod/chown step below runs only for the cat and dd paths.
      preserve = false; // cp preserves permissions itself with -p
    } else if (command.endsWith("cat")) {
      // The redirect is interpreted by the root shell, which creates or truncates dst.
      command += " " + quote(RootTools.getPathForRootShell(src))
          + " > " + quote(RootTools.getPathForRootShell(dst));
    } else {
      command += " if=" + quote(RootTools.getPathForRootShell(src))
          + " of=" + quote(RootTools.getPathForRootShell(dst));
    }

    // copyRO is true only when a read-only mount was successfully remounted rw, so only then is it
    // switched back. If no mount point is found, the copy still runs.
    MountPoint mp = null;
    boolean copyRO = false; // when copying to an r/o file system
    try {
      // remount the destination's file system read-write if needed
      mp = MountPoint.findMountPoint(dst.getAbsolutePath());
      if (mp.isReadOnly()) {
        copyRO = mp.remount("rw");
      }
    } catch (MountPoint.MountPointNotFoundException e) {
      // failed to find mount point
    }

    CommandResult result = Shell.SU.run(command);

    // preserve file permission (including ownership)
    if (result.isSuccessful() && preserve) {
      try {
        FilePermission filePermission = FilePermission.from(src.getAbsolutePath());
        chmod(filePermission.mode, dst);
        chown(filePermission.uid, filePermission.gid, false, dst);
      } catch (Exception e) {
        Jot.d("Failed to set permission on " + dst.getPath());
      }
    }

    // The read-only mount is restored whether or not the copy succeeded.
    if (copyRO) {
      // finally re-mount it as r/o again
      mp.remount("ro");
    }

    return result.isSuccessful();
  }

  /**
   * Returns the MD5 digest of some file.
   *
   * @param file the file
   * @return the MD5 digest
   */
  @Nullable
  public static String md5sum(@NonNull File file) {
    String command = RootTools.getTool("md5sum", "md5");
    if (command == null) {
      return null;
    }
    command += " " + quote(RootTools.getPathForRootShell(file));
    CommandResult result = Shell.SU.run(command);
    if (result.isSuccessful()) {
      // Without MULTILINE, ^ matches only the start of stdout, so only the first 32 hex characters
      // of the output are taken.
      Pattern md5sumPattern = Pattern.compile("^([A-Fa-f0-9]{32})");
      Matcher m = md5sumPattern.matcher(result.getStdout());
      if (m.find()) {
        return m.group(1);
      }
    }
    return null;
  }

  /**
   * Create a new directory including any necessary but nonexistent
   * parent directories. Note that if this operation fails it may have
   * succeeded in creating some of the necessary parent directories.
   *
   * @param dir the directory
   * @return whether or not the directory was able to be created
   */
  public static boolean mkdir(@NonNull File dir) {
    String mkdir = RootTools.getTool("mkdir");
    if (mkdir == null) {
      // Without a mkdir tool, this falls back to File.mkdirs() in the app's own process, without
      // root or remounting.
      return dir.mkdirs();
    }
    final String dirPath = RootTools.getPathForRootShell(dir);
    return RootTools.remountThenRun(dir, mkdir + " -p " + quote(dirPath)).isSuccessful();
  }

  /**
   * Create a new directory including any necessary but nonexistent
   * parent directories. Note that if this operation fails it may have
   * succeeded in creating some of the necessary parent directories.
   *
   * @param dir the directory
   * @param mode the mode to use (eg "0777")
   * @return whether or not the directory was able to be created
   */
  public static boolean mkdir(@NonNull File dir, @NonNull String mode) {
    String mkdir = RootTools.getTool("mkdir");
    if (mkdir == null) {
      // The mode is not applied on this fallback path.
      return dir.mkdirs();
    }
    final String dirPath = RootTools.getPathForRootShell(dir);
    return RootTools.remountThenRun(dir, mkdir + " -p -m " + quote(mode) + " " + quote(dirPath))
        .isSuccessful();
  }

  /**
   * Moves a file or directory.
   *
   * @param src the source file/directory
   * @param dst the destination file/directory
   * @return whether the the move was successful
   */
  public static boolean mv(@NonNull File src, @NonNull File dst) {
    String mv = RootTools.getTool("mv");
    if (mv == null) {
      // Without an mv tool, this uses File.renameTo() in the app's own process.
      return src.renameTo(dst);
    }
    mv += " -f " + quote(RootTools.getPathForRootShell(src)) + " " + quote(RootTools.getPathForRootShell(dst));
    // The remount check is based on the destination, where the write lands.
    return RootTools.remountThenRun(dst, mv).isSuccessful();
  }

  /**
   * Delete the contents of a directory including the directory.
   *
   * @param dir the directory to delete
   * @return whether the directory was deleted
   */
  private static boolean deleteDirectory(@NonNull File dir) {
    // Best effort: child deletion failures are ignored, and the final delete fails if anything is
    // left behind. When listFiles() returns null, the directory itself is deleted directly.
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();
      if (files == null) {
        return dir.delete();
      }

      for (File file : files) {
        if (file.isDirectory()) {
          deleteDirectory(file);
        } else {
          file.delete();
        }
      }
    }
    return dir.delete();
  }

  /**
   * Deletes a file or directory.
   *
   * @param file the file/directory
   * @return whether the deletion was successful
   */
  public static boolean rm(@NonNull File file) {
    String rm = RootTools.getTool("rm");
    if (rm == null) {
      if (file.isDirectory()) {
        return deleteDirectory(file);
      } else {
        return file.delete();
      }
    }
    String command = rm;
    // -R is added only for directories.
    if (file.isDirectory()) command += " -R ";
    else command += " ";
    command += "-f ";
    command += quote(RootTools.getPathForRootShell(file));
    return RootTools.remountThenRun(file, command).isSuccessful();
  }

  /**
   * Get the SHA1 checksum of a file
   *
   * @param file the file
   * @return the SHA1 checksum
   */
  @Nullable
  public static String sha1sum(@NonNull File file) {
    String command = RootTools.getTool("sha1sum");
    if (command == null) {
      return null;
    }
    command += " " + quote(RootTools.getPathForRootShell(file));
    CommandResult result = Shell.SU.run(command);
    if (result.isSuccessful()) {
      Pattern sha1sumPattern = Pattern.compile("^([A-Fa-f0-9]{40})");
      Matcher m = sha1sumPattern.matcher(result.getStdout());
      if (m.find()) {
        return m.group(1);
      }
    }
    return null;
  }

  /**
   * Get the size of a file. Falls back to {@link File#length()} if "du" is missing or fails.
   *
   * @param file you want the size of
   * @return the size of the file
   */
  public static long du(@NonNull File file) {
    String command = RootTools.getTool("du");
    if (command == null) {
      return file.length();
    }
    // -H follows a symlink given on the command line, -s prints one total, and -k reports KiB. The
    // result is disk usage, not byte length: for example, output "12\t/data/x" gives 12 * 1024 =
    // 12288. Any failure or non-matching output falls back to File.length().
    command += " -Hsk " + quote(RootTools.getPathForRootShell(file));
    Pattern duPattern = Pattern.compile("(\\d+)\\s+[\\/.].*");
    CommandResult result = Shell.SU.run(command);
    if (result.isSuccessful()) {
      try {
        Matcher m = duPattern.matcher(result.getStdout());
        if (m.find()) {
          long diskUsage = Long.parseLong(m.group(1));
          return diskUsage * 1024;
        }
      } catch (NumberFormatException ignored) {
      }
    }
    return file.length();

  }

  /**
   * Touches a file or directory.
   *
   * @param file the file/directory
   * @return whether the the file was modified successfully
   */
  public static boolean touch(File file) {
    String touch = RootTools.getTool("touch");
    if (touch == null) {
      // There is no fallback: this returns false when no touch tool is available.
      return false;
    }
    String command = touch + " " + quote(RootTools.getPathForRootShell(file));
    return RootTools.remountThenRun(file, command).isSuccessful();
  }

  /**
   * Changes the owner and/or group of a file or directory.
   *
   * @param owner the owner
   * @param group the group
   * @param recursive whether to change ownership recursively
   * @param derefence if symbolic links should be dereferenced
   * @param files the files or directories
   * @return whether the change of ownership was successful
   */
  public static boolean chown(@NonNull String owner, @Nullable String group, boolean recursive,
      boolean derefence, @NonNull File... files) {
    String chown = RootTools.getTool("chown");
    if (chown == null || files.length == 0) return false;
    String command = chown;
    if (recursive) {
      command += " -R ";
    } else {
      command += " ";
    }
    if (derefence) {
      command += "-L ";
    }
    // A null or empty group passes only the owner; otherwise the argument is "owner:group".
    command += quote(TextUtils.isEmpty(group) ? owner : owner + ':' + group);

    for (File file : files) {
      command += " " + quote(file.getAbsolutePath());
    }
    return RootTools.remountThenRun(files, command).isSuccessful();
  }

  /**
   * Returns canonical path of the given file resolving any symlinks
   *
   * @param file the file to look for
   * @return the canonical path
   */
  public static String readlink(@NonNull File file) {
    String command = RootTools.getTool("readlink");
    if (command != null) {
      // -f resolves every symlink in the path. Stdout is returned as given; if the command fails,
      // Storage.readlink is used.
      command += " -f " + quote(RootTools.getPathForRootShell(file));
      CommandResult result = Shell.SU.run(command);
      if (result.isSuccessful()) {
        return result.getStdout();
      }
    }
    return Storage.readlink(file).getAbsolutePath();
  }

  /**
   * Creates a symlink.
   *
   * @param target the symlink
   * @param link the link to create
   * @return true if then link was created, false otherwise
   */
  public static boolean ln(@NonNull File target, @NonNull File link) {
    String command = RootTools.getTool("ln");
    if (command == null) return false;
    // The target text is stored as given, so a relative target resolves against the link's
    // directory. The remount check applies to the link's file system.
    command += " -s " + quote(target.toString()) + " " + quote(link.toString());
    return RootTools.remountThenRun(link, command).isSuccessful();
  }

  /**
   * Returns a list of files found in the directory.
   *
   * @param path the path to a directory
   * @return a list of files in the directory or an empty list
   */
  public static List<LsEntry> ls(@NonNull File path) {
    // With the trailing slash, ls treats a symlink to a directory as the directory and lists its
    // contents.
    return LsCommand.ls(path.getAbsolutePath() + '/');
  }

  /**
   * Executes setprop command
   *
   * @param property the property to be set
   * @param value the new value
   * @return whether the command was successful
   */
  public static boolean setprop(@NonNull String property, @NonNull String value) {
    return Shell.SU.run("setprop " + quote(property) + " " + quote(value)).isSuccessful();
  }

  /**
   * Ends one or more Linux processes matching the given name.<br>
   * Usage: killall [-iqvw] [-SIGNAL] PROCESS_NAME
   *
   * @param processName the name of process(es) to kill
   */
  public static boolean killall(@NonNull String processName) {
    // killall is tried first. If it is missing or fails, the fallback sends kill -9 to the pid
    // reported by pidof.
    String command = RootTools.getTool("killall");
    if (command != null && Shell.SU.run(command + " " + quote(processName)).isSuccessful()) {
      return true;
    }
    command = RootTools.getTool("kill");
    if (command != null) {
      int procId = -1;
      String pidof = RootTools.getTool("pidof");
      if (pidof != null) {
        CommandResult result = Shell.SU.run(pidof + " " + quote(processName));
        if (result.isSuccessful()) {
          try {
            // The whole stdout must parse as one integer. If pidof prints several pids, parsing
            // fails, procId stays -1, and the method returns false.
            procId = Integer.parseInt(result.getStdout());
          } catch (NumberFormatException ignored) {
          }
        }
      }
      if (procId != -1) {
        return Shell.SU.run(command + " -9 " + procId).isSuccessful();
      }
    }
    return false;
  }
}
