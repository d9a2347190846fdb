package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.system.ErrnoException;
import android.system.StructStat;

import androidx.annotation.NonNull;

import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.IOException;
import java.util.Locale;

/**
 * The type, mode, owner and group of a file, as {@code ls -l} shows them.
 */
public class FilePermission implements Parcelable {

  /** The ls-style mode, e.g. "-rw-r--r--". */
  public final String permissions;
  /** The octal mode with its special bits, e.g. "0644". */
  public final String mode;
  /** The file type: '-' file, 'd' folder, 'l' link, 'c', 'b', 'p', 's'. */
  public final char type;
  public final int uid;
  public final int gid;
  /** The inode number, -1 when unknown. */
  public final long inode;

  FilePermission(@NonNull String permissions, int uid, int gid, long inode) {
    this.permissions = permissions;
    this.mode = toOctalString(permissions);
    this.type = permissions.charAt(0);
    this.uid = uid;
    this.gid = gid;
    this.inode = inode;
  }

  /**
   * Reads a file's permissions with stat(2), following links.
   *
   * @throws IOException if the file can't be stat'ed
   */
  @NonNull
  public static FilePermission from(@NonNull String path) throws IOException {
    try {
      StructStat stat = android.system.Os.stat(path);
      return new FilePermission(toPermissionString(stat.st_mode), stat.st_uid, stat.st_gid, stat.st_ino);
    } catch (ErrnoException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * Takes the permissions from a line of ls.
   */
  @NonNull
  public static FilePermission from(@NonNull LsEntry entry) {
    return new FilePermission(entry.permissions, entry.getUid(), entry.getGid(), entry.inode);
  }

  /**
   * Turns ls-style permissions, with or without the type character, into an octal mode with its
   * special bits: "-rwsr-xr-x" gives "4755", "rw-r--r--" gives "0644", "drwxrwxrwt" gives "1777".
   *
   * @throws IllegalArgumentException if the text has not 9 or 10 characters
   */
  @NonNull
  public static String toOctalString(@NonNull String permissions) {
    String perms = permissions.length() == 10 ? permissions.substring(1) : permissions;
    if (perms.length() != 9) {
      throw new IllegalArgumentException("Expected 9 or 10 characters: '" + permissions + "'");
    }
    int special = 0;
    int[] digits = new int[3];
    for (int i = 0; i < 3; i++) {
      char read = perms.charAt(i * 3);
      char write = perms.charAt(i * 3 + 1);
      char execute = perms.charAt(i * 3 + 2);
      if (read == 'r') digits[i] |= 4;
      if (write == 'w') digits[i] |= 2;
      if (execute == 'x' || execute == 's' || execute == 't') digits[i] |= 1;
      // setuid and setgid show in the owner and group slots, the sticky bit in the others' slot
      boolean setBit = i < 2 ? (execute == 's' || execute == 'S') : (execute == 't' || execute == 'T');
      if (setBit) special |= 4 >> i;
    }
    return String.format(Locale.ENGLISH, "%d%d%d%d", special, digits[0], digits[1], digits[2]);
  }

  /**
   * Which slots of a file's permissions apply to this process.
   *
   * @return 'u' if this process owns the file, 'g' if it is in its group, else 'o'
   */
  public static char getOwnershipFlag(int uid, int gid) {
    if (uid == android.os.Process.myUid()) {
      return 'u';
    } else if (gid == android.system.Os.getgid()) {
      return 'g';
    }
    return 'o';
  }

  static String toPermissionString(int mode) {
    char type;
    switch (mode & 0170000) {
      case 0140000: type = 's'; break;
      case 0120000: type = 'l'; break;
      case 0100000: type = '-'; break;
      case 0060000: type = 'b'; break;
      case 0040000: type = 'd'; break;
      case 0020000: type = 'c'; break;
      case 0010000: type = 'p'; break;
      default: type = '?'; break;
    }
    StringBuilder sb = new StringBuilder().append(type);
    for (int i = 0; i < 3; i++) {
      int bits = mode >> (6 - i * 3);
      boolean special = (mode & (04000 >> i)) != 0;
      boolean execute = (bits & 1) != 0;
      sb.append((bits & 4) != 0 ? 'r' : '-');
      sb.append((bits & 2) != 0 ? 'w' : '-');
      if (special) {
        char set = i < 2 ? 's' : 't';
        sb.append(execute ? set : Character.toUpperCase(set));
      } else {
        sb.append(execute ? 'x' : '-');
      }
    }
    return sb.toString();
  }

  public String getUidName() {
    return AndroidFilesystemConfig.getNameForUid(uid);
  }

  public String getGidName() {
    return AndroidFilesystemConfig.getNameForGid(gid);
  }

  @Override
  public String toString() {
    return permissions;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(permissions);
    dest.writeInt(uid);
    dest.writeInt(gid);
    dest.writeLong(inode);
  }

  public static final Creator<FilePermission> CREATOR = new Creator<FilePermission>() {
    @Override
    public FilePermission createFromParcel(Parcel in) {
      return new FilePermission(in.readString(), in.readInt(), in.readInt(), in.readLong());
    }

    @Override
    public FilePermission[] newArray(int size) {
      return new FilePermission[size];
    }
  };

}
