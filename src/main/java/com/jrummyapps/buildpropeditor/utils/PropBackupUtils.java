package com.jrummyapps.buildpropeditor.utils;

import android.util.JsonWriter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.content.PermissionChecker;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.os.Os;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.buildpropeditor.events.OnBuildPropBackupEvent;
import com.jrummyapps.buildpropeditor.models.BuildPropBackup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Utilities to manage build.prop backups
 */
public class PropBackupUtils {

  private static final String TAG = "PropBackupUtils";

  private static final String BACKUP_FOLDER_NAME = ".BuildPropBackups";

  /** SharedPrefs key that indicates build.prop should be backed up when loaded */
  public static final String PREF_CREATE_BACKUP_ON_LOAD = "pref_create_backup_on_load";
  /** SharedPrefs key that indicates a backup should be created each time build.prop is saved */
  public static final String PREF_ALWAYS_CREATE_A_PROP_BACKUP = "pref_always_create_a_prop_backup";
  /** SharedPrefs key of the path where build.prop Backups are saved */
  public static final String PREF_BUILD_PROP_BACKUP_DIR = "pref_build_prop_backup_dir";

  /**
   * Backup a build.prop to disk
   *
   * @param propFile the build.prop file.
   * @return the new backup
   * @throws IOException if errors occur while backing up.
   */
  @WorkerThread
  public static BuildPropBackup backup(@NonNull File propFile) throws IOException {
    Date date = new Date();
    // This timestamp names both the .prop and the .json files, so two backups made in the same
    // second get the same names. The English locale keeps the digits ASCII.
    String backupName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(date);
    File backupDir = getBackupDir();

    // Writing continues right after the request; nothing here waits for the user to grant the
    // permission.
    if (Storage.isOnPrimaryStorage(backupDir)) {
      if (PermissionChecker.checkSelfPermission(App.getContext(), WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
        Permiso.getInstance().request(WRITE_EXTERNAL_STORAGE);
      }
    }

    File backupFile = new File(backupDir, backupName + ".prop");
    File backupFileStats = new File(backupDir, backupName + ".json");
    backupDir.mkdirs();

    String pattern = DateFormats.getDateTimeFormatter().toPattern();
    String path = propFile.getAbsolutePath();
    String backupDate = new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    String md5sum = FileUtils.md5sum(propFile);
    long time = date.getTime();

    // The .json sidecar is written before the copy so it can be removed if the copy fails.
    // getBackups finds backups only through these sidecars and their path, date, md5 and time
    // keys.
    new JsonWriter(new FileWriter(backupFileStats))
            .beginObject()
            .name("path").value(path)
            .name("date").value(backupDate)
            .name("md5").value(md5sum)
            .name("time").value(time)
            .endObject()
            .close();

    // The plain copy is tried first; the root shell cp runs only when it fails.
    boolean success = FileUtils.copyFile(propFile, backupFile) || ShellCommand.cp(propFile, backupFile);

    if (!success) {
      backupFileStats.delete();
      throw new IOException(String.format("Failed copying '%s' to '%s'", propFile.getPath(), backupFile.getPath()));
    }

    // 0644 gives the owner read and write and everyone else read only.
    Os.chmod(backupFileStats.getAbsolutePath(), 0644);
    Os.chmod(backupFile.getAbsolutePath(), 0644);

    BuildPropBackup backup = new BuildPropBackup(path, md5sum, backupDate, backupFileStats, backupFile, time);

    // Subscribers are notified only after both files are written.
    EventBus.getDefault().post(new OnBuildPropBackupEvent(propFile, backup));

    return backup;
  }

  /**
   * Check if a build.prop file has a backup.
   *
   * @param buildProp the build.prop to check
   * @param validate whether or not to validate the md5sum of the build.prop file and backup
   * @return true if found
   */
  @WorkerThread
  public static boolean exists(@NonNull File buildProp, boolean validate) {
    // A backup matches by absolute path. With validate, its md5 must also equal the current
    // file's, so a file edited since its backup counts as having none.
    for (BuildPropBackup backup : getBackups(buildProp.getAbsolutePath())) {
      if (backup.path.equals(buildProp.getAbsolutePath())) {
        if (!validate) {
          return true;
        }
        String md5 = FileUtils.md5sum(buildProp);
        if (md5 != null && md5.equals(backup.md5)) {
          return true;
        }
      }
    }
    return false;
  }

  /** @return the build.prop backups directory */
  public static File getBackupDir() {
    // The preference may hold any parent folder. The folder name is appended unless the path
    // already ends with it, e.g. "/sdcard" becomes "/sdcard/.BuildPropBackups".
    File defaultBackupDir = new File(App.getContext().getFilesDir(), BACKUP_FOLDER_NAME);
    String path = Prefs.getInstance().get(PREF_BUILD_PROP_BACKUP_DIR, defaultBackupDir.getAbsolutePath());
    if (!path.endsWith(BACKUP_FOLDER_NAME)) {
      path += File.separator + BACKUP_FOLDER_NAME;
    }
    return new File(path);
  }

  /**
   * Get all build.prop backups for a build.prop file.
   *
   * @param buildPropPath the build.prop path
   * @return a list of backups
   */
  @WorkerThread
  public static ArrayList<BuildPropBackup> getBackups(String buildPropPath) {
    ArrayList<BuildPropBackup> backups = new ArrayList<>();

    File backupFolder = getBackupDir();
    File[] files = backupFolder.listFiles();

    // listFiles gives null when the folder is missing or unreadable; callers then get an empty
    // list.
    if (files == null) {
      return backups;
    }

    for (File backupFileStats : files) {
      if (FileUtils.getExtension(backupFileStats).equals("json")) {
        try {
          String content = FileUtils.readFileToString(backupFileStats);
          JSONObject backupFileStatsJson = new JSONObject(content);
          String propFilePath = backupFileStatsJson.getString("path");
          // A null path collects the backups of every file.
          if (buildPropPath == null || buildPropPath.equals(propFilePath)) {
            String md5 = backupFileStatsJson.getString("md5");
            String date = backupFileStatsJson.getString("date");
            long time = backupFileStatsJson.getLong("time");
            String backupName = FileUtils.getFilenameWithoutExtension(backupFileStats);
            // The .prop is expected to share the sidecar's base name; its existence is not checked
            // here.
            File backupFile = new File(backupFolder, backupName + ".prop");
            backups.add(new BuildPropBackup(propFilePath, md5, date, backupFileStats, backupFile, time));
          }
        } catch (IOException | JSONException e) {
          Log.e(TAG, "Corrupt backup found at " + backupFileStats.getAbsolutePath(), e);
        }
      }
    }
    return backups;
  }

  /**
   * Restores a build.prop backup
   *
   * @param buildPropBackup the build.prop backup file
   * @param buildProp the build.prop file
   * @return true if the build.prop was restored
   */
  @WorkerThread
  public static boolean restore(File buildPropBackup, File buildProp) {
    // System files need the root shell. After the copy, the file's mode and owner are read and set
    // again. If that throws, 0644 and root:root are applied, and control then falls through to the
    // plain copy below, whose result is returned.
    if (Storage.isSystemFile(buildProp)) {
      if (ShellCommand.cp(buildPropBackup, buildProp)) {
        try {
          FilePermission permission = FilePermission.from(buildProp.getAbsolutePath());
          ShellCommand.chmod(permission.mode, buildProp);
          ShellCommand.chown(permission.uid, permission.gid, buildProp);
          return true;
        } catch (Exception e) {
          Jot.e(e);
          ShellCommand.chmod("0644", buildProp);
          ShellCommand.chown(0, 0, buildProp);
        }
      } else {
        return false;
      }
    }
    return FileUtils.copyFile(buildPropBackup, buildProp);
  }

}
