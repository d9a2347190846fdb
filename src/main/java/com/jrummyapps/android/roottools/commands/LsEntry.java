/*
 * Holds one directory-listing record as immutable public fields, filled once through the nested
 * Builder or restored from a Parcel. The canRead, canWrite and canExecute checks turn the owner
 * and group strings into numeric IDs, ask FilePermission which permission triplet applies, and
 * read that character of the permissions string. writeToParcel and the Parcel constructor must
 * keep the same field order, because CREATOR rebuilds entries by reading values back in the order
 * they were written.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.jrummyapps.android.files.FilePermission;

public class LsEntry implements Parcelable {

  /**
   * Read at indices 1-3, 4-6 and 7-9 as the owner, group and other triplets, and index 0 is never
   * read here; a string shorter than ten characters makes the can* methods throw.
   */
  public final String permissions;
  public final String filename;
  public final String symlink;
  public final String uid;
  public final String gid;
  public final String path;
  public final long size;
  public final long lastModified;
  public final long inode;
  public final int links;
  public final char type;
  public final boolean isDirectory;
  public final boolean isSymlink;

  /**
   * Package-private, so outside code goes through newBuilder() and build(); fields never set keep
   * Java defaults (null, 0, false, '\0').
   */
  LsEntry(Builder builder) {
    path = builder.path;
    permissions = builder.permissions;
    filename = builder.filename;
    symlink = builder.symlink;
    uid = builder.uid;
    gid = builder.gid;
    size = builder.size;
    lastModified = builder.lastModified;
    inode = builder.inode;
    links = builder.links;
    isDirectory = builder.isDirectory;
    isSymlink = builder.isSymlink;
    type = builder.type;
  }

  /**
   * A 'u' flag reads index 3, 'g' reads index 6, and any other flag falls back to the others bit
   * at index 9; every character except '-' counts. For example, "-rwxr-x---" with flag 'g' finds
   * 'x' at index 6 and returns true.
   */
  public boolean canExecute() {
    char ownership = FilePermission.getOwnershipFlag(getUid(), getGid());
    switch (ownership) {
      case 'u':
        return permissions.charAt(3) != '-';
      case 'g':
        return permissions.charAt(6) != '-';
      default:
        return permissions.charAt(9) != '-';
    }
  }

  /**
   * Same triplet choice as canExecute, reading the read bit at index 1, 4 or 7.
   */
  public boolean canRead() {
    char ownership = FilePermission.getOwnershipFlag(getUid(), getGid());
    switch (ownership) {
      case 'u':
        return permissions.charAt(1) != '-';
      case 'g':
        return permissions.charAt(4) != '-';
      default:
        return permissions.charAt(7) != '-';
    }
  }

  /**
   * Same triplet choice, reading the write bit at index 2, 5 or 8.
   */
  public boolean canWrite() {
    char ownership = FilePermission.getOwnershipFlag(getUid(), getGid());
    switch (ownership) {
      case 'u':
        return permissions.charAt(2) != '-';
      case 'g':
        return permissions.charAt(5) != '-';
      default:
        return permissions.charAt(8) != '-';
    }
  }

  /**
   * Accepts a numeric ID or a group name: "1000" parses directly, while a name goes to
   * Process.getGidForName. A name the lookup can't resolve (-1) becomes 0, which the permission
   * checks then treat as the group ID.
   */
  public int getGid() {
    int gid;
    try {
      gid = Integer.parseInt(this.gid);
    } catch (NumberFormatException e) {
      gid = Process.getGidForName(this.gid);
      if (gid == -1) {
        gid = 0;
      }
    }
    return gid;
  }

  /**
   * Mirrors getGid for the owner, resolving names with Process.getUidForName and mapping an
   * unresolved -1 to 0.
   */
  public int getUid() {
    int uid;
    try {
      uid = Integer.parseInt(this.uid);
    } catch (NumberFormatException e) {
      uid = Process.getUidForName(this.uid);
      if (uid == -1) {
        uid = 0;
      }
    }
    return uid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.path);
    dest.writeString(this.permissions);
    dest.writeString(this.filename);
    dest.writeString(this.symlink);
    dest.writeString(this.uid);
    dest.writeString(this.gid);
    dest.writeLong(this.size);
    dest.writeLong(this.lastModified);
    dest.writeLong(this.inode);
    dest.writeInt(this.links);
    dest.writeByte(this.isDirectory ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isSymlink ? (byte) 1 : (byte) 0);
    dest.writeInt(this.type);
  }

  LsEntry(Parcel in) {
    this.path = in.readString();
    this.permissions = in.readString();
    this.filename = in.readString();
    this.symlink = in.readString();
    this.uid = in.readString();
    this.gid = in.readString();
    this.size = in.readLong();
    this.lastModified = in.readLong();
    this.inode = in.readLong();
    this.links = in.readInt();
    this.isDirectory = in.readByte() != 0;
    this.isSymlink = in.readByte() != 0;
    // Narrows the int from writeToParcel back to the original char.
    this.type = (char) in.readInt();
  }

  public static final Creator<LsEntry> CREATOR = new Creator<LsEntry>() {
    @Override
    public LsEntry createFromParcel(Parcel source) {
      return new LsEntry(source);
    }

    @Override
    public LsEntry[] newArray(int size) {
      return new LsEntry[size];
    }
  };

  @Override
  public String toString() {
    return path;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {

    String path;
    String permissions;
    String filename;
    String symlink;
    String uid;
    String gid;
    long size;
    long lastModified;
    long inode;
    int links;
    boolean isDirectory;
    boolean isSymlink;
    char type;

    public LsEntry build() {
      return new LsEntry(this);
    }

    public Builder setPermissions(String permissions) {
      this.permissions = permissions;
      return this;
    }

    public Builder setFilename(String filename) {
      this.filename = filename;
      return this;
    }

    public Builder setSymlink(String symlink) {
      this.symlink = symlink;
      return this;
    }

    public Builder setUid(String uid) {
      this.uid = uid;
      return this;
    }

    public Builder setGid(String gid) {
      this.gid = gid;
      return this;
    }

    public Builder setPath(String path) {
      this.path = path;
      return this;
    }

    public Builder setSize(long size) {
      this.size = size;
      return this;
    }

    public Builder setLastModified(long lastModified) {
      this.lastModified = lastModified;
      return this;
    }

    public Builder setInode(long inode) {
      this.inode = inode;
      return this;
    }

    public Builder setLinks(int links) {
      this.links = links;
      return this;
    }

    public Builder setIsDirectory(boolean isDirectory) {
      this.isDirectory = isDirectory;
      return this;
    }

    public Builder setIsSymlink(boolean isSymlink) {
      this.isSymlink = isSymlink;
      return this;
    }

    public Builder setType(char type) {
      this.type = type;
      return this;
    }

    Builder() {
    }
  }
}
