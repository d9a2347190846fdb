package com.jrummyapps.android.fileproperties.models;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission an APK requests, with the label and description the device gives it.
 */
public class AppPermission implements Parcelable {

  public final PermissionInfo info;
  public final String label;
  public final String description;

  public AppPermission(PermissionInfo info, PackageManager pm) {
    this.info = info;
    CharSequence label = info.loadLabel(pm);
    CharSequence description = info.loadDescription(pm);
    this.label = label == null ? null : label.toString();
    this.description = description == null ? null : description.toString();
  }

  protected AppPermission(Parcel in) {
    this.info = in.readParcelable(PermissionInfo.class.getClassLoader());
    this.label = in.readString();
    this.description = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.info, flags);
    dest.writeString(this.label);
    dest.writeString(this.description);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<AppPermission> CREATOR = new Creator<AppPermission>() {
    @Override public AppPermission createFromParcel(Parcel source) {
      return new AppPermission(source);
    }

    @Override public AppPermission[] newArray(int size) {
      return new AppPermission[size];
    }
  };
}
