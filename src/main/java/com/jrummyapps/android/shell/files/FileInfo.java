/*
 * Holds an unchanging snapshot of one file's metadata: inode, type character, permission string,
 * owner and group as text, size and modification time. It can be built from explicit values, or
 * from a path plus a FilePermission, with the File API supplying size, time and canonical path.
 * toFilePermission turns the snapshot back into a FilePermission, re-reading the path's stat and
 * resolving owner and group to numeric ids. Being Parcelable, it can be passed between components,
 * and the parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.jrummyapps.android.shell.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.jrummyapps.android.io.permissions.FilePermission;
import com.jrummyapps.android.io.storage.Storage;
import com.jrummyapps.android.os.StructStat;

import java.io.File;

public class FileInfo implements Parcelable {

  public final long inode;
  public final char type;
  public final String absolutePath;
  public final boolean isCanonical;
  public final boolean isDirectory;
  public final String name;
  public final String path;
  public final String permissionString;
  /**
   * May hold a numeric id or a user name; getUid handles both forms.
   */
  public final String uidString;
  public final String gidString;
  public final long size;
  public final long lastModified;

  public FileInfo(long inode, char type, String absolutePath, boolean isCanonical, boolean isDirectory, String name, String path, String permissionString, String uidString, String gidString, long size, long lastModified) {
    this.inode = inode;
    this.type = type;
    this.absolutePath = absolutePath;
    this.isCanonical = isCanonical;
    this.isDirectory = isDirectory;
    this.name = name;
    this.path = path;
    this.permissionString = permissionString;
    this.uidString = uidString;
    this.gidString = gidString;
    this.size = size;
    this.lastModified = lastModified;
  }

  public FileInfo(String path, FilePermission perm) {
    File file = new File(path);
    this.inode = perm.inode;
    this.type = perm.type;
    this.absolutePath = Storage.getCanonicalFile(file).getAbsolutePath();
    // True only when the canonical path from Storage matches the path exactly as given, so a
    // relative or symlinked path yields false.
    this.isCanonical = absolutePath.equals(path);
    this.isDirectory = file.isDirectory();
    this.name = file.getName();
    this.path = path;
    this.permissionString = perm.permissions;
    this.uidString = Integer.toString(perm.uid);
    this.gidString = Integer.toString(perm.gid);
    this.size = file.length();
    this.lastModified = file.lastModified();
  }

  /**
   * Parses gidString as a number first, e.g. "1015" gives 1015; the name lookup runs only when
   * parsing fails.
   */
  public int getGid() {
    try {
      return Integer.parseInt(gidString);
    } catch (NumberFormatException ignored) {
      // The value was a group name, not the gid
      // e.g. root, system, etc.
      return Process.getGidForName(gidString);
    }
  }

  public int getUid() {
    try {
      return Integer.parseInt(uidString);
    } catch (NumberFormatException ignored) {
      // The value was a user name, not the uid
      // e.g. root, system, etc.
      return Process.getUidForName(uidString);
    }
  }

  public FilePermission toFilePermission() {
    StructStat lstat = StructStat.fromPath(path);
    String permNum = FilePermission.toNumeric(permissionString);
    // permissionString starts with the type character, so dropping index 0 leaves the rwx part,
    // e.g. "drwxr-xr-x" gives "rwxr-xr-x".
    String permRWX = permissionString.substring(1);
    // parseInt reads the digits as decimal, so if toNumeric returns "755" permMode is the int 755,
    // not the octal value 493.
    int permMode = Integer.parseInt(permNum);
    return new FilePermission(path, lstat, type, permissionString, permMode, permNum, permRWX, inode, getUid(), getGid());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(this.inode);
    // The char is written as a one-character string, and the parcel constructor takes charAt(0) to
    // restore it.
    out.writeString("" + this.type);
    out.writeString(this.absolutePath);
    // Booleans are stored as bytes 1 or 0 and read back as true for any non-zero byte.
    out.writeByte((byte) (this.isCanonical ? 0x01 : 0x00));
    out.writeByte((byte) (this.isDirectory ? 0x01 : 0x00));
    out.writeString(this.name);
    out.writeString(this.path);
    out.writeString(this.permissionString);
    out.writeString(this.uidString);
    out.writeString(this.gidString);
    out.writeLong(this.size);
    out.writeLong(this.lastModified);
  }

  public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
    @Override
    public FileInfo createFromParcel(Parcel in) {
      return new FileInfo(in);
    }

    @Override
    public FileInfo[] newArray(int size) {
      return new FileInfo[size];
    }
  };

  /**
   * Reads in the same order writeToParcel writes; reordering either side would shift every later
   * field.
   */
  protected FileInfo(Parcel in) {
    this.inode = in.readLong();
    this.type = in.readString().charAt(0);
    this.absolutePath = in.readString();
    this.isCanonical = in.readByte() != 0x00;
    this.isDirectory = in.readByte() != 0x00;
    this.name = in.readString();
    this.path = in.readString();
    this.permissionString = in.readString();
    this.uidString = in.readString();
    this.gidString = in.readString();
    this.size = in.readLong();
    this.lastModified = in.readLong();
  }
}
