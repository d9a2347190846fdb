/*
 * Holds one label, name and value triple that is shown as a row of file details, and lets it pass
 * through a Parcel. The constructors that take resource ids look the strings up through the
 * application context, so that context must be ready before they are used.
 */
package com.jrummyapps.android.fileproperties.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import com.jrummyapps.android.app.App;

public class FileMeta implements Parcelable {

  /**
   * This is the only mutable field. Name copies it at construction, so changing label later leaves
   * name as it was.
   */
  public String label;
  public final String name;
  public final String value;

  public FileMeta(@StringRes int labelRes, String value) {
    this(App.getContext().getString(labelRes), value);
  }

  public FileMeta(String label, @StringRes int nameRes, String value) {
    this(label, App.getContext().getString(nameRes), value);
  }

  /**
   * With no separate name given, the label also serves as the name.
   */
  public FileMeta(String label, String value) {
    this.label = label;
    this.name = this.label;
    this.value = value;
  }

  public FileMeta(String label, String name, String value) {
    this.label = label;
    this.value = value;
    this.name = name;
  }

  /**
   * Reads in the same order that writeToParcel writes: label, name, value.
   */
  protected FileMeta(Parcel in) {
    this.label = in.readString();
    this.name = in.readString();
    this.value = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.label);
    dest.writeString(this.name);
    dest.writeString(this.value);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<FileMeta> CREATOR = new Creator<FileMeta>() {
    @Override public FileMeta createFromParcel(Parcel source) {
      return new FileMeta(source);
    }

    @Override public FileMeta[] newArray(int size) {
      return new FileMeta[size];
    }
  };
}
