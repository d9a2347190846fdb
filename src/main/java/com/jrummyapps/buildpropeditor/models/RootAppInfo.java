/*
 * Holds an app's name, description, link, icon location and package name. The SerializedName
 * annotations map each field to a JSON key for Gson. The object travels between Android components
 * as a Parcelable that writes and reads the five strings in one fixed order. Nothing here changes
 * the fields after construction, so the getters only expose them.
 */
package com.jrummyapps.buildpropeditor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RootAppInfo implements Parcelable {

  /**
   * Rebuilds instances through the package-private Parcel constructor, which is why that
   * constructor must stay visible inside the package.
   */
  public static final Parcelable.Creator<RootAppInfo> CREATOR = new Parcelable.Creator<RootAppInfo>() {
    @Override
    public RootAppInfo createFromParcel(Parcel source) {
      return new RootAppInfo(source);
    }

    @Override
    public RootAppInfo[] newArray(int size) {
      return new RootAppInfo[size];
    }
  };

  @SerializedName("app_name")
  private String appName;
  @SerializedName("description")
  private String description;
  @SerializedName("url")
  private String url;
  @SerializedName("icon")
  private String iconUri;
  @SerializedName("pname")
  private String packageName;

  /**
   * Reads the strings in exactly the order writeToParcel writes them; reordering either side would
   * shift each value into the wrong field.
   */
  RootAppInfo(Parcel in) {
    appName = in.readString();
    description = in.readString();
    url = in.readString();
    iconUri = in.readString();
    packageName = in.readString();
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(appName);
    dest.writeString(description);
    dest.writeString(url);
    dest.writeString(iconUri);
    dest.writeString(packageName);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getAppName() {
    return appName;
  }

  public String getDescription() {
    return description;
  }

  public String getIconUri() {
    return iconUri;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getUrl() {
    return url;
  }

}
