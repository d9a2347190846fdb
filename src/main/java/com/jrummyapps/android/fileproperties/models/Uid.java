/*
 * Pairs a numeric user id with its name and an optional Uri, and carries all three through a
 * Parcel.
 */
package com.jrummyapps.android.fileproperties.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Uid implements Parcelable {

  public final int value;
  public final String name;
  public final Uri uri;

  /**
   * The Uri defaults to null, and writeParcelable and readParcelable carry that null through
   * unchanged.
   */
  public Uid(int value, String name) {
    this(value, name, null);
  }

  public Uid(int value, String name, Uri uri) {
    this.value = value;
    this.name = name;
    this.uri = uri;
  }

  /**
   * Fields are read here as name, value, uri. That matches writeToParcel, not the order in which
   * the fields are declared.
   */
  protected Uid(Parcel in) {
    this.name = in.readString();
    this.value = in.readInt();
    this.uri = in.readParcelable(Uri.class.getClassLoader());
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeInt(this.value);
    dest.writeParcelable(this.uri, 0);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<Uid> CREATOR = new Creator<Uid>() {
    @Override public Uid createFromParcel(Parcel source) {
      return new Uid(source);
    }

    @Override public Uid[] newArray(int size) {
      return new Uid[size];
    }
  };
}
