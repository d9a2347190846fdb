/*
 * Finds the su binary and judges whether root access looks available, caching the result in one
 * lazily created shared instance. detect walks Storage.PATHS in order, stops at the first
 * directory holding an su file, and runs that binary with --version. A successful run with output
 * marks root and keeps the trimmed output as the version; otherwise the execute bit for the
 * caller's access class in the permission string decides. The result is Parcelable so it can be
 * handed between components.
 */
package com.jrummyapps.android.shell.superuser.check;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.io.files.LocalFile;
import com.jrummyapps.android.io.permissions.FilePermission;
import com.jrummyapps.android.io.storage.Storage;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.shell.ShellResult;

public class SuCheck implements Parcelable {

    /**
     * volatile so the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile SuCheck instance;

    /**
     * The first call runs detect and its shell command; later calls return the cached result, so a
     * later install or removal of su is not seen.
     */
    public static SuCheck getInstance() {
        if (instance == null) {
            synchronized (SuCheck.class) {
                if (instance == null) {
                    instance = detect();
                }
            }
        }
        return instance;
    }

    public static SuCheck detect() {
        LocalFile suFile = null;
        FilePermission suPerm = null;
        boolean exists  = false;
        String version = null;
        boolean hasRoot = false;

        // The first match wins; suFile is reset to null on misses so it stays null when no path
        // holds su.
        for (String path : Storage.PATHS) {
            suFile = new LocalFile(path, "su");
            if (suFile.exists()) {
                exists = true;
                suPerm = suFile.getPermission();
                break;
            } else {
                suFile = null;
            }
        }

        if (suFile != null) {
            ShellResult result = Shell.ShellExecutor.run(new String[]{String.format("%s --version", suFile.path)});
            if (result.isSuccessful() && !TextUtils.isEmpty(result.stdout)) {
                hasRoot = true;
                version = result.stdout.trim();
            } else if (suPerm != null){
                // Fall back to the execute bit in the permission string
                switch (FilePermission.getAccessClass(suPerm)) {
                    // Indices address a string like "-rwxr-x---": 3 is the owner execute bit, 6
                    // the group's, 9 others'; e.g. class 'g' with that string reads 'x' and sets
                    // hasRoot. Any other class leaves hasRoot false.
                    case 'u': {
                        hasRoot = suPerm.permissions.charAt(3) != '-';
                        break;
                    }
                    case 'g': {
                        hasRoot = suPerm.permissions.charAt(6) != '-';
                        break;
                    }
                    case 'a': {
                        hasRoot = suPerm.permissions.charAt(9) != '-';
                        break;
                    }
                }
            }
        }

        // exists can be true while hasRoot is false, and version stays null unless --version
        // succeeded with output.
        return new SuCheck(suFile, suPerm, exists, hasRoot, version);
    }

    public final LocalFile file;

    public final FilePermission permission;

    public final boolean exists;

    public final boolean hasRoot;

    public final String version;

    private SuCheck(LocalFile suFile, FilePermission suPerm, boolean exists, boolean hasRoot, String version) {
        this.file = suFile;
        this.permission = suPerm;
        this.exists = exists;
        this.hasRoot = hasRoot;
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.file, 0);
        dest.writeParcelable(this.permission, 0);
        dest.writeByte(this.exists ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasRoot ? (byte) 1 : (byte) 0);
        dest.writeString(this.version);
    }

    public static final Parcelable.Creator<SuCheck> CREATOR = new Parcelable.Creator<SuCheck>() {
        public SuCheck createFromParcel(Parcel source) {
            return new SuCheck(source);
        }

        public SuCheck[] newArray(int size) {
            return new SuCheck[size];
        }
    };

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected SuCheck(Parcel in) {
        this.file = in.readParcelable(LocalFile.class.getClassLoader());
        this.permission = in.readParcelable(FilePermission.class.getClassLoader());
        this.exists = in.readByte() != 0;
        this.hasRoot = in.readByte() != 0;
        this.version = in.readString();
    }
}
