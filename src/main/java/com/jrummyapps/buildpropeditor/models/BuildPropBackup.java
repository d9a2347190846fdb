/*
 * Backs up a property file as two files in one directory sharing a timestamp base name: a .prop
 * copy and a .json record of the original path, display date, md5 and epoch time. createBackup
 * writes the pair and posts an event, findBackups rebuilds objects from the .json records, and
 * isBackedUp builds on findBackups. The directory is resolved through getBackupDir on each call,
 * since a preference can change it. restore copies the .prop file back over the original path and
 * delete removes both files.
 */
package com.jrummyapps.buildpropeditor.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;
import android.util.Log;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.os.Os;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.buildpropeditor.events.OnBuildPropBackupEvent;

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

public class BuildPropBackup implements Parcelable {

    /**
     * Recreates instances through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<BuildPropBackup> CREATOR = new Creator<BuildPropBackup>() {
        @Override
        public BuildPropBackup createFromParcel(Parcel in) {
            return new BuildPropBackup(in);
        }

        @Override
        public BuildPropBackup[] newArray(int size) {
            return new BuildPropBackup[size];
        }
    };
    public final File backupJsonFile;
    public final File propFile;
    /**
     * path is the absolute path of the original file, which restore writes back to; date is a
     * preformatted display string, while timestamp holds epoch milliseconds.
     */
    public final String path;
    public final String md5;
    public final String date;
    public final long timestamp;

    /**
     * Falls back to .BuildPropBackups under the app's private files directory; a stored directory
     * not ending in that name gets it appended, so /storage/x becomes /storage/x/.BuildPropBackups
     * while /storage/x/.BuildPropBackups is kept as is.
     */
    public static File getBackupDir() {
        File defaultValue = new File(App.getContext().getFilesDir(), ".BuildPropBackups");
        String path = Prefs.getInstance().get("pref_build_prop_backup_dir", defaultValue.getAbsolutePath());
        if (!path.endsWith(".BuildPropBackups")) {
            path += "/.BuildPropBackups";
        }
        return new File(path);
    }

    /**
     * A null originalPath returns every readable backup; otherwise only those whose recorded path
     * matches exactly. A missing directory yields an empty list, and records that fail to read or
     * parse are logged and skipped.
     */
    public static ArrayList<BuildPropBackup> findBackups(String originalPath) {
        ArrayList<BuildPropBackup> backups = new ArrayList<>();
        File backupDir = getBackupDir();
        File[] files = backupDir.listFiles();
        if (files != null) {
            for (File backupJsonFile : files) {
                if (!FileUtils.getExtension(backupJsonFile).equals("json")) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(FileUtils.readFileToString(backupJsonFile));
                    String path = json.getString("path");
                    if (originalPath != null && !originalPath.equals(path)) {
                        // skip this backup, not the file we are looking for
                        continue;
                    }
                    String md5 = json.getString("md5");
                    String date = json.getString("date");
                    long time = json.getLong("time");
                    // The .prop file is found by swapping the extension, so the pair must share
                    // the base name createBackup gives them; its existence is not checked here.
                    String backupFilename = FileUtils.getFilenameWithoutExtension(backupJsonFile);
                    File backupPropFile = new File(backupDir, backupFilename + ".prop");

                    BuildPropBackup backup = new BuildPropBackup(path, md5, date,
                            backupJsonFile, backupPropFile, time);

                    backups.add(backup);
                } catch (IOException | JSONException e) {
                    Log.e("BuildPropBackup", "Corrupt backup found at " + backupJsonFile.getAbsolutePath(), e);
                }
            }
        }
        return backups;
    }

    public static BuildPropBackup createBackup(File original) throws IOException {
        Date date = new Date();
        // Both files share this base name, which findBackups relies on; names differ only between
        // backups made in different seconds.
        String ts = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());
        File backupDir = getBackupDir();
        File backupPropFile = new File(backupDir, ts + ".prop");
        File backupJsonFile = new File(backupDir, ts + ".json");

        backupDir.mkdirs(); // create backup directory if it doesn't already exist

        // The date string follows the pattern from DateFormats, formatted in English; findBackups
        // reads it back as text only, and the time field carries the numeric value.
        String backupDatePattern = DateFormats.getDateTimeFormatter().toPattern();
        String path = original.getAbsolutePath();
        String dateString = new SimpleDateFormat(backupDatePattern, Locale.ENGLISH).format(date);
        String md5 = FileUtils.md5sum(original);
        long time = date.getTime();

        // The record is written before the copy so a failed copy can remove it; key names must
        // match those findBackups reads.
        new JsonWriter(new FileWriter(backupJsonFile))
                .beginObject()
                .name("path").value(path)
                .name("date").value(dateString)
                .name("md5").value(md5)
                .name("time").value(date.getTime())
                .endObject()
                .close();

        // A plain copy is tried first; the shell cp runs only if it returns false.
        boolean success = FileUtils.copyFile(original, backupPropFile) || ShellCommand.cp(original, backupPropFile);
        if (!success) {
            backupJsonFile.delete();
            throw new IOException(String.format("Failed copying '%s' to '%s'", original.getPath(), backupPropFile.getPath()));
        }

        // 0644 gives the owner read-write access and everyone else read access.
        Os.chmod(backupJsonFile.getAbsolutePath(), 0644);
        Os.chmod(backupPropFile.getAbsolutePath(), 0644);

        BuildPropBackup backup = new BuildPropBackup(path, md5, dateString, backupJsonFile, backupPropFile, time);

        EventBus.getDefault().post(new OnBuildPropBackupEvent(original, backup));

        return backup;
    }

    /**
     * If {@code destination} requires root access, the file is copied using root and the destination's
     * mode and owner are applied again; if they can't be read, 0644 and root:root are set and a normal
     * copy is attempted. Otherwise, a normal copy is performed.
     *
     * @param source      The source file.
     * @param destination The destination file.
     * @return {@code true} if the copy was successful; {@code false} otherwise.
     */
    public static boolean copyPreservingPermissions(File source, File destination) {
        // For system destinations a failed shell cp returns false at once, with no fallback to a
        // plain copy.
        if (Storage.isSystemFile(destination)) {
            if (ShellCommand.cp(source, destination)) {
                try {
                    FilePermission permissions = FilePermission.from(destination.getAbsolutePath());
                    ShellCommand.chmod(permissions.mode, new File[]{destination});
                    ShellCommand.chown(permissions.uid, permissions.gid, new File[]{destination});
                    return true;
                } catch (Exception e) {
                    Jot.e(e);
                    ShellCommand.chmod("0644", new File[]{destination});
                    ShellCommand.chown(0, 0, new File[]{destination});
                }
            } else {
                return false;
            }
        }
        // Reached for non-system destinations and after the permission-restore failure above.
        return FileUtils.copyFile(source, destination);
    }

    /**
     * checkMd5 false accepts any backup recorded for this path; true also requires the file's
     * current md5 to equal the recorded one, so an edit since the last backup makes it false. The
     * md5 is recomputed for each matching backup, and a null md5 never matches.
     */
    public static boolean isBackedUp(File buildPropFile, boolean checkMd5) {
        ArrayList<BuildPropBackup> backups = findBackups(buildPropFile.getAbsolutePath());
        for (BuildPropBackup backup : backups) {
            if (!backup.path.equals(buildPropFile.getAbsolutePath())) {
                continue;
            }
            if (!checkMd5) {
                return true;
            } else {
                String md5 = FileUtils.md5sum(buildPropFile);
                if (md5 != null && md5.equals(backup.md5)) {
                    return true;
                }
            }
        }
        return false;
    }

    public BuildPropBackup(String path, String md5, String date, File backupJsonFile, File propFile, long timestamp) {
        this.path = path;
        this.md5 = md5;
        this.date = date;
        this.backupJsonFile = backupJsonFile;
        this.propFile = propFile;
        this.timestamp = timestamp;
    }

    /**
     * Reads in the exact order writeToParcel writes: path, md5, date, both Files as Serializable,
     * then timestamp.
     */
    protected BuildPropBackup(Parcel in) {
        path = in.readString();
        md5 = in.readString();
        date = in.readString();
        backupJsonFile = (File) in.readSerializable();
        propFile = (File) in.readSerializable();
        timestamp = in.readLong();
    }

    /**
     * Overwrites the original path with the .prop copy through copyPreservingPermissions, so a
     * system path goes through the root shell.
     */
    public boolean restore() {
        return copyPreservingPermissions(propFile, new File(path));
    }

    public boolean delete() {
        // The && short-circuits: if the .json record is not deleted, the .prop file is left
        // untouched and false is returned.
        return backupJsonFile.delete() && propFile.delete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeString(date);
        dest.writeSerializable(backupJsonFile);
        dest.writeSerializable(propFile);
        dest.writeLong(timestamp);
    }

}
