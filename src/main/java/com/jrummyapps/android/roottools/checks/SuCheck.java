package com.jrummyapps.android.roottools.checks;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuCheck implements Parcelable {

  /**
   * The location of the su binary file.
   */
  @Nullable
  public final LocalFile su;

  /**
   * The permissions for the su binary file.
   */
  @Nullable
  public final FilePermission permissions;

  /**
   * Whether or not su exists.
   */
  @Nullable
  public final boolean exists;

  /**
   * Whether or not su is executable.
   */
  public final boolean isExecutable;

  public final String version;

  /**
   * Hidden constructor.
   */
  private SuCheck(LocalFile su, FilePermission permissions, boolean exists, boolean isExecutable, String version) {
    this.su = su;
    this.permissions = permissions;
    this.exists = exists;
    this.isExecutable = isExecutable;
    this.version = version;
  }

  /**
   * Creates an instance of {@code SuCheck} with su binary information for the current device. This
   * can take a long time to run as it will make some blocking calls.
   */
  @WorkerThread
  public static SuCheck newInstance() {
    try {
      // Null when su is not found on the path, which yields an all-false result.
      File suFile = Storage.getFileInPath("su");

      if (suFile != null) {
        LocalFile su = new LocalFile(suFile);
        // The su version is queried first. Any returned version counts as executable, and
        // canExecute() is only consulted when it is null.
        String version = Shell.SU.version(false);
        FilePermission permissions = FilePermission.from(su.path);
        boolean isExecutable = version != null || su.canExecute();
        // exists is true whenever su was found on the path, whether or not it runs.
        return new SuCheck(su, permissions, true, isExecutable, version);
      }
    } catch (IOException e) {
      // An IOException is logged and treated the same as no su.
      e.printStackTrace();
    }

    return new SuCheck(null, null, false, false, null);
  }

  /**
   * Get the version name.
   *
   * @return version name
   */
  public String getVersionName() {
    if (version != null) {
      // find() lets the digits appear anywhere. "16 com.android.settings" gives "16" and "2.5:abc"
      // gives "2.5". Without a digit or dot the result is null.
      Matcher matcher = Pattern.compile("([0-9.]+):?(.*)").matcher(version);
      if (matcher.find()) return matcher.group(1);
    }

    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must match the Parcel constructor below.
    dest.writeParcelable(this.su, flags);
    dest.writeParcelable(this.permissions, flags);
    dest.writeByte(this.exists ? (byte) 1 : 0);
    dest.writeByte(this.isExecutable ? (byte) 1 : 0);
    dest.writeString(this.version);
  }

  SuCheck(Parcel in) {
    this.su = in.readParcelable(LocalFile.class.getClassLoader());
    this.permissions = in.readParcelable(FilePermission.class.getClassLoader());
    this.exists = in.readByte() != 0;
    this.isExecutable = in.readByte() != 0;
    this.version = in.readString();
  }

  public static final Creator<SuCheck> CREATOR = new Creator<SuCheck>() {
    @Override
    public SuCheck createFromParcel(Parcel in) {
      return new SuCheck(in);
    }

    @Override
    public SuCheck[] newArray(int size) {
      return new SuCheck[size];
    }
  };

  /**
   * Gets the saved instance of su check.
   */
  @WorkerThread
  public static SuCheck getInstance() {
    // Computed once on the first call, blocking the calling thread. RootCheck shares the same
    // instance.
    return SuCheckHolder.suCheck;
  }

  /**
   * Initialization-on-demand holder to hold an instance of {@code SuCheck}.
   */
  @WorkerThread
  private static final class SuCheckHolder {
    static final SuCheck suCheck = SuCheck.newInstance();
  }
}
