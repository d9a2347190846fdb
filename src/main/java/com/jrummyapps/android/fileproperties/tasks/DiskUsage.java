/*
 * Measures one file's size and the free, total and used space of the filesystem it lives on, off
 * the main thread. It then posts itself on the default EventBus as the result, and can also pass
 * through a Parcel carrying its measured values.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.Jot;

import org.greenrobot.eventbus.EventBus;

public class DiskUsage extends AsyncTask<Void, Void, Void> implements Parcelable {

  public final LocalFile file;
  public long fileSize;
  public long free;
  public long disk;
  public long used;

  public DiskUsage(LocalFile file) {
    this.file = file;
  }

  @Override public Void doInBackground(Void... nothing) {
    try {
      fileSize = file.length();
      MountPoint mountPoint = MountPoint.findMountPoint(file.path);
      String mountPointPath;
      // When no mount point is found, the external storage directory is measured instead. A root
      // mount point is measured at /system.
      if (mountPoint == null) {
        mountPointPath = Environment.getExternalStorageDirectory().getAbsolutePath();
      } else {
        mountPointPath = mountPoint.getMountPoint().equals("/") ? "/system" : mountPoint.getMountPoint();
      }
      StatFs stat = new StatFs(mountPointPath);
      free = Storage.getFreeSpace(stat);
      disk = Storage.getTotalSpace(stat);
      // Used space is derived, not read: a 32000 MB disk with 12000 MB free gives 20000 MB used.
      used = disk - free;
    } catch (Exception e) {
      // On any failure the error is logged, fields not yet set stay 0, and the object is still
      // posted.
      Jot.e(e);
    }
    return null;
  }

  @Override public void onPostExecute(Void v) {
    // Subscribers receive this task itself and read its public fields directly.
    EventBus.getDefault().post(this);
  }

  /**
   * Order must match the Parcel constructor: file, fileSize, free, disk, used.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.file, flags);
    dest.writeLong(this.fileSize);
    dest.writeLong(this.free);
    dest.writeLong(this.disk);
    dest.writeLong(this.used);
  }

  protected DiskUsage(Parcel in) {
    this.file = in.readParcelable(LocalFile.class.getClassLoader());
    this.fileSize = in.readLong();
    this.free = in.readLong();
    this.disk = in.readLong();
    this.used = in.readLong();
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<DiskUsage> CREATOR = new Creator<DiskUsage>() {
    @Override public DiskUsage createFromParcel(Parcel source) {
      return new DiskUsage(source);
    }

    @Override public DiskUsage[] newArray(int size) {
      return new DiskUsage[size];
    }
  };
}
