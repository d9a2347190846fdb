/*
 * Models one system property: its key, value, category, description and the source files that use
 * it. Instances come from the Builder, which derives the category from the key through
 * SystemPropertyUtils. The two-argument constructor is a shortcut through that Builder. The object
 * is Parcelable, with nested Usage entries parceled as a typed list. Each Usage turns a repository
 * path into a package name, a class name and links built by AndroidOnGithub for the device's
 * branch.
 */
package com.jrummyapps.buildpropeditor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.buildpropeditor.utils.AndroidOnGithub;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyUtils;

import java.util.List;
import java.util.regex.Pattern;

public class SystemProperty implements Parcelable {

  @NonNull
  public final String key;

  /**
   * Fixed at construction: either computed from the key by the Builder or given explicitly through
   * Builder.category.
   */
  public final String category;

  private String value;

  private String description;

  private List<Usage> usages;

  /**
   * Field order here must match the Parcel constructor; a null usages list is written as a null
   * marker and read back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.key);
    dest.writeString(this.category);
    dest.writeString(this.value);
    dest.writeString(this.description);
    dest.writeTypedList(this.usages);
  }

  /**
   * Goes through the Builder so the category is still derived from the key, leaving description
   * and usages null.
   */
  public SystemProperty(@NonNull String key, String value) {
    this(newSystemProperty(key).value(value));
  }

  protected SystemProperty(Builder builder) {
    this.key = builder.key;
    this.category = builder.category;
    this.value = builder.value;
    this.description = builder.description;
    this.usages = builder.usages;
  }

  protected SystemProperty(Parcel in) {
    this.key = in.readString();
    this.category = in.readString();
    this.value = in.readString();
    this.description = in.readString();
    this.usages = in.createTypedArrayList(Usage.CREATOR);
  }

  public static Builder newSystemProperty(String key) {
    return new Builder(key);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getCategory() {
    return category;
  }

  public String getDescription() {
    return description;
  }

  public String getKey() {
    return key;
  }

  public List<Usage> getUsages() {
    return usages;
  }

  public String getValue() {
    return value;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setUsages(List<Usage> usages) {
    this.usages = usages;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Pairs a compiled regex with a category name; the regex is compiled once, when the category is
   * constructed.
   */
  public static class Category {

    public static final String CATEGORY_UNKOWN = "unknown";

    public final Pattern pattern;

    public final String name;

    public Category(String regex, String name) {
      this.pattern = Pattern.compile(regex);
      this.name = name;
    }
  }

  public static class Usage implements Parcelable {

    public static final Parcelable.Creator<Usage> CREATOR = new Parcelable.Creator<Usage>() {
      @Override
      public Usage createFromParcel(Parcel source) {
        return new Usage(source);
      }

      @Override
      public Usage[] newArray(int size) {
        return new Usage[size];
      }
    };

    public final String repo;
    public final String path;

    public Usage(String repo, String path) {
      this.repo = repo;
      this.path = path;
    }

    /**
     * Takes the text between the first "/java/" (or else "/src/") and the last slash, and turns
     * slashes into dots. For example, "core/java/android/os/Build.java" gives start 10 and stop
     * 20, so the result is "android.os". substring throws when the start index lands past the stop
     * index.
     */
    public String getPackageName() throws IndexOutOfBoundsException {
      int startIndex;
      int stopIndex = path.lastIndexOf("/");
      int srcIndex = path.indexOf("/java/");
      if (srcIndex == -1) {
        srcIndex = path.indexOf("/src/");
        startIndex = srcIndex + 5;
      } else {
        startIndex = srcIndex + 6;
      }
      return path.substring(startIndex, stopIndex).replaceAll("/", ".");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.repo);
      dest.writeString(this.path);
    }

    protected Usage(Parcel in) {
      this.repo = in.readString();
      this.path = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Drops the directory and the final extension, so "android/os/Build.java" gives "Build" and
     * "a/b.c.java" gives "b.c".
     */
    public String getClassName() {
      return path.substring(path.lastIndexOf("/") + 1).replaceFirst("[.][^.]+$", "");
    }

    /**
     * Both URLs use the branch that AndroidOnGithub chose for the device's API level, not the
     * repository's default branch.
     */
    public String getHtmlUrl() {
      return AndroidOnGithub.getInstance().getHtmlUrl(repo, path);
    }

    public String getRawUrl() {
      return AndroidOnGithub.getInstance().getRawUrl(repo, path);
    }

  }

  /**
   * The category is computed from the key when the Builder is created; calling category()
   * afterwards replaces it.
   */
  public static final class Builder {

    private final String key;
    private String value;
    private String description;
    private List<Usage> usages;
    private String category;

    private Builder(@NonNull String key) {
      this.category = SystemPropertyUtils.getCategoryName(key);
      this.key = key;
    }

    public SystemProperty build() {
      return new SystemProperty(this);
    }

    public Builder category(String category) {
      this.category = category;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder usages(List<Usage> usages) {
      this.usages = usages;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

  }

  public static final Parcelable.Creator<SystemProperty> CREATOR = new Parcelable.Creator<SystemProperty>() {
    @Override
    public SystemProperty createFromParcel(Parcel source) {
      return new SystemProperty(source);
    }

    @Override
    public SystemProperty[] newArray(int size) {
      return new SystemProperty[size];
    }
  };

}
