/*
 * Extends File so that a path can be described either by the filesystem or by an LsEntry from a
 * root ls listing. When an entry is attached, isDirectory, exists, length, lastModified, isSymlink
 * and the first canonical lookup read from it instead of disk. Directory listing uses a root ls, a
 * normal File listing, or LocalFileUtils.listSystemFiles, depending on access. Costly values such
 * as permissions, hashes, file type and symlink target are computed once and cached in a lazily
 * created extras Bundle. As a Parcelable it carries path, entry and extras, so cached values
 * travel with it.
 */
package com.jrummyapps.android.files;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class LocalFile extends File implements FileProxy, FileExtra {

  @NonNull
  public static LocalFile readlink(@NonNull String file) {
    // Wraps the string in a LocalFile and resolves it like the LocalFile overload.
    return readlink(new LocalFile(file));
  }

  @NonNull
  public static LocalFile readlink(@NonNull LocalFile file) {
    // Repeats canonicalization until a path equals its own canonical path. Example: if /a links to
    // /b and /b is canonical, the first call yields /b and the recursive call returns it. Only the
    // first step can use the entry's symlink value, because later steps build new LocalFiles
    // without an entry and read the filesystem.
    LocalFile canonicalFile = file.getCanonicalFile();
    if (TextUtils.equals(file.path, canonicalFile.path)) {
      return canonicalFile;
    } else {
      return readlink(canonicalFile);
    }    
  }

  @NonNull
  public LocalFile getAbsoluteFile() {
    // The returned LocalFile has neither the entry nor the extras of this one.
    return new LocalFile(super.getAbsoluteFile());
  }

  /**
   * Returns the canonical file path, or the file path if the canonical path cannot be accessed.
   * @return the canonical file path, or the file path
   */
  @NonNull
  public String getCanonicalPath() {
    // A symlink target from the root listing takes priority over asking the filesystem.
    if (entry != null && entry.symlink != null) {
      return entry.symlink;
    }
    try {
      return super.getCanonicalPath();
    } catch (final IOException e) {
      // On failure the absolute path is returned, so this method never throws.
      return path;
    }
  }

  @NonNull
  public LocalFile getCanonicalFile() {
    return new LocalFile(getCanonicalPath());
  }

  @Override
  public LocalFile getParentFile() {
    String parent = getParent();
    // A path with no parent returns null, as File.getParentFile does.
    if (parent == null) {
      return null;
    } else {
      return new LocalFile(parent);
    }
  }

  @Override
  public LocalFile[] listFiles() {
    // Lists the path as root with a trailing separator. Each child keeps its LsEntry, so later
    // metadata calls on it don't touch the disk. An empty listing is returned as null, the same as
    // a failed one.
    if (LsCommand.shouldListAsRoot(this)) {
      List<LsEntry> entries = LsCommand.ls(true, path + File.separator);
      if (entries.isEmpty()) {
        return null;
      } else {
        LocalFile[] files = new LocalFile[entries.size()];
        for (int i = 0; i < files.length; i++) {
          files[i] = new LocalFile(entries.get(i));
        }
        return files;
      }
    } else if (canRead()) {
      // Children of a readable directory get no entry, so their metadata comes from the
      // filesystem.
      String[] paths = super.list();
      if (paths == null) {
        return null;
      } else {
        LocalFile[] files = new LocalFile[paths.length];
        for (int i = 0; i < files.length; i++) {
          files[i] = new LocalFile(this, paths[i]);
        }
        return files;
      }
    } else {
      // Without root listing or read access, listing is handed to LocalFileUtils.
      return LocalFileUtils.listSystemFiles(this);
    }
  }

  @Override
  public String[] list(FilenameFilter filter) {
    // Names come from list(), which goes through listFiles(), so filtering sees the same root or
    // system listing; a null filter returns every name unchanged.
    String names[] = list();
    if ((names == null) || (filter == null)) {
      return names;
    }
    List<String> v = new ArrayList<>();
    for (int i = 0; i < names.length; i++) {
      if (filter.accept(this, names[i])) {
        v.add(names[i]);
      }
    }
    return v.toArray(new String[v.size()]);
  }

  @Override
  public LocalFile[] listFiles(FilenameFilter filter) {
    // Each child's name is tested against this directory; a null filter keeps every child.
    LocalFile[] ss = listFiles();
    if (ss == null) return null;
    ArrayList<LocalFile> files = new ArrayList<>();
    for (LocalFile f : ss)
      if ((filter == null) || filter.accept(this, f.name))
        files.add(f);
    return files.toArray(new LocalFile[files.size()]);
  }

  @Override
  public LocalFile[] listFiles(FileFilter filter) {
    LocalFile[] ss = listFiles();
    if (ss == null) return null;
    ArrayList<LocalFile> files = new ArrayList<>();
    for (LocalFile f : ss) {
      if ((filter == null) || filter.accept(f))
        files.add(f);
    }
    return files.toArray(new LocalFile[files.size()]);
  }

  /**
   * Guards creation of extras and the cache writes in getFilePermission, getSha1, getMd5 and
   * getFileType.
   */
  private final Object lock = new Object();

  /**
   * Stays null until getExtras creates it or the Parcel constructor reads one.
   */
  private Bundle extras;
  /**
   * Set from a root listing, setEntry or a Parcel; null means metadata comes from the filesystem.
   */
  private LsEntry entry;

  /** The file path */
  public final String path;

  /** The file name */
  public final String name;

  /**
   * Every constructor stores the absolute path in path, so a relative "a.txt" becomes the working
   * directory joined with it. The path is not canonicalized.
   */
  public LocalFile(File file) {
    super(file.getAbsolutePath());
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(String path) {
    super(path);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(String path, String name) {
    super(path, name);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(File parent, String name) {
    super(parent, name);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(URI uri) {
    super(uri);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(LsEntry entry) {
    // The entry's path goes through the String constructor before the entry is attached.
    this(entry.path);
    this.entry = entry;
  }

  /**
   * Returns a Bundle which allows storing additional information about this {@link LocalFile}
   *
   * @return Bundle for storing info about file. this value is never null.
   */
  @Override
  @NonNull
  public Bundle getExtras() {
    // The second check inside the lock stops two threads that both saw null from each creating a
    // Bundle.
    if (extras == null)
      synchronized (lock) {
        if (extras == null) {
          extras = new Bundle();
        }
      }
    return extras;
  }

  @Override
  public boolean isDirectory() {
    if (entry != null) {
      return entry.isDirectory;
    } else {
      return super.isDirectory();
    }
  }

  public boolean isSymlink() {
    if (entry != null) {
      return entry.isSymlink;
    } else {
      // Without an entry, any difference between the absolute and the canonical path counts. A
      // path through a symlinked parent directory, or one with ".." segments, is therefore also
      // reported as a symlink.
      return !path.equals(getCanonicalPath());
    }
  }

  @Override
  public boolean exists() {
    // An attached entry counts as existing without any filesystem check.
    return entry != null || super.exists();
  }

  public LsEntry getEntry() {
    return entry;
  }

  @Override
  public long lastModified() {
    if (entry != null) return entry.lastModified;
    return super.lastModified();
  }

  @Override
  public long length() {
    if (entry != null) return entry.size;
    return super.length();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads in this same order (path, entry, extras), so changing one side
    // requires changing the other.
    dest.writeString(path);
    dest.writeParcelable(entry, flags);
    dest.writeBundle(extras);
  }

  protected LocalFile(Parcel in) {
    // Going through the String constructor recomputes path and name from the parcelled path.
    this(in.readString());
    this.entry = in.readParcelable(LsEntry.class.getClassLoader());
    this.extras = in.readBundle(getClass().getClassLoader());
  }

  public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {

    public LocalFile createFromParcel(Parcel source) {
      return new LocalFile(source);
    }

    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };

  @Override
  public String[] list() {
    // Names are taken from listFiles(), so the root or system listing applies here too.
    LocalFile[] files = listFiles();
    if (files == null) {
      return null;
    }
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      names[i] = files[i].name;
    }
    return names;
  }

  /**
   * Synchronizes on this object, not on lock, and returns this for chaining.
   */
  public synchronized LocalFile setEntry(LsEntry entry) {
    this.entry = entry;
    return this;
  }

  @Override
  public String toString() {
    return path;
  }

  public Uri getUri() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return androidx.core.content.FileProvider.getUriForFile(App.getContext(), FileProvider.AUTHORITY, this);
    } else {
      return Uri.fromFile(this);
    }
  }

  public FilePermission getFilePermission() {
    final Bundle extras = getExtras();
    FilePermission filePermission;
    // A stored key returns its value even when that value is null, so a failed lookup stays cached
    // and is not retried.
    if (extras.containsKey("FILE_PERMISSION")) {
      return extras.getParcelable("FILE_PERMISSION");
    } else if (entry != null) {
      filePermission = FilePermission.from(entry);
    } else {
      try {
        filePermission = FilePermission.from(path);
      } catch (IOException e) {
        // If reading permissions by path fails and root is available, a root ls entry is tried;
        // without one the result is null.
        LsEntry entry = null;
        if (RootTools.isRootAvailable()) {
          entry = LsCommand.getEntry(path);
        }
        filePermission = entry != null
            ? FilePermission.from(entry)
            : null;
      }
    }
    synchronized (lock) {
      extras.putParcelable("FILE_PERMISSION", filePermission);
    }
    return filePermission;
  }

  public String getSha1() {
    Bundle extras = getExtras();
    String sha1 = extras.getString("SHA1");
    if (sha1 == null) {
      // Directories, and unreadable files when root is unavailable, get an empty string, which is
      // cached like a real hash.
      if (isDirectory()) {
        sha1 = "";
      } else if (canRead()) {
        sha1 = FileUtils.sha1(this);
      } else if (RootTools.isRootAvailable()) {
        sha1 = ShellCommand.sha1sum(this);
      } else {
        sha1 = "";
      }
      synchronized (lock) {
        extras.putString("SHA1", sha1);
      }
    }
    return sha1;
  }

  public String getMd5() {
    Bundle extras = getExtras();
    String md5 = extras.getString("MD5");
    if (md5 == null) {
      // Same order as getSha1: directories and files that can't be reached give an empty string,
      // which is cached.
      if (isDirectory()) {
        md5 = "";
      } else if (canRead()) {
        md5 = FileUtils.md5sum(this);
      } else if (RootTools.isRootAvailable()) {
        md5 = ShellCommand.md5sum(this);
      } else {
        md5 = "";
      }
      synchronized (lock) {
        extras.putString("MD5", md5);
      }
    }
    return md5;
  }

  @NonNull
  public FileType getFileType() {
    Bundle extras = getExtras();
    FileType fileType = extras.getParcelable("FILE_TYPE");
    if (fileType == null) {
      // Computed on the first request and then cached under "FILE_TYPE".
      fileType = FileType.get(this);
      synchronized (lock) {
        extras.putParcelable("FILE_TYPE", fileType);
      }
    }
    return fileType;
  }

  @NonNull
  public String getSymlink() {
    Bundle extras = getExtras();
    String symlink = extras.getString("SYMLINK");
    if (symlink == null) {
      // Follows the whole readlink chain to its final canonical path and caches that path under
      // "SYMLINK".
      symlink = readlink(this).path;
      extras.putString("SYMLINK", symlink);
    }
    return symlink;
  }
}
