/*
 * Holds the optional foreground color, background color and font for one token type, keyed by the
 * name used in the theme JSON. fromJson reads the nested object for that name and fills a Builder,
 * whose create passes its fields to the package-private constructor. toJson writes back only the
 * values that are set, and the Parcel methods carry the same four fields in a fixed order.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.themes;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable set of attributes for a syntax highlighting token type.
 */
public class ThemeAttribute implements Parcelable {


  /**
   * Requires a nested object under name; fg, bg and font are each optional, so an empty object
   * yields an attribute whose colors and font are all null.
   */
  public static ThemeAttribute fromJson(JSONObject theme, String name) {
    try {
      JSONObject json = theme.getJSONObject(name);
      return newThemeAttribute(name)
          .setForeground(parseColor(json, "fg"))
          .setBackground(parseColor(json, "bg"))
          .setFont(json.optString("font", null))
          .create();
    } catch (JSONException e) {
      // A missing or non-object entry surfaces here with the token name in the message.
      throw new RuntimeException("Invalid theme attribute (" + name + ")", e);
    }
  }

  public static Builder newThemeAttribute(String name) {
    return new Builder(name);
  }

  /**
   * Returns null when the key is absent, so an unset color stays distinct from any real color such
   * as black. A present but unparseable value throws instead.
   */
  private static Integer parseColor(JSONObject json, String name) {
    String color = json.optString(name, null);
    if (color != null) {
      try {
        return Color.parseColor(color);
      } catch (Exception e) {
        throw new RuntimeException("Unknown color for " + name, e);
      }
    }

    return null;
  }

  ThemeAttribute(Builder builder) {
    name = builder.attributeName;
    foreground = builder.foregroundColor;
    background = builder.backgroundColor;
    font = builder.fontName;
  }

  public final String name;
  /**
   * Null means this token does not set the color.
   */
  @ColorInt
  public final Integer foreground;
  @ColorInt
  public final Integer background;
  public final String font;

  public JSONObject toJson() throws JSONException {
    JSONObject theme_attr = new JSONObject();
    // Unset values are left out rather than written as null, so fromJson reads them back as unset.
    // Alpha is masked off as with the theme's own colors, so "#801E1E1E" comes back as "#1E1E1E".
    if (foreground != null) {
      theme_attr.put("fg", String.format("#%06X", foreground & 0x00FFFFFF));
    }
    if (background != null) {
      theme_attr.put("bg", String.format("#%06X", background & 0x00FFFFFF));
    }
    if (!TextUtils.isEmpty(font)) {
      theme_attr.put("font", font);
    }
    return theme_attr;
  }

  public static final class Builder {
    final String attributeName;
    Integer foregroundColor;
    Integer backgroundColor;
    String fontName;

    /**
     * Reached only through newThemeAttribute; each setter returns the same builder so calls can be
     * chained before create.
     */
    private Builder(String name) {
      this.attributeName = name;
    }

    public ThemeAttribute create() {
      return new ThemeAttribute(this);
    }

    public Builder setBackground(@ColorInt Integer background) {
      backgroundColor = background;
      return this;
    }

    public Builder setFont(String fontName) {
      this.fontName = fontName;
      return this;
    }

    public Builder setForeground(@ColorInt Integer foreground) {
      foregroundColor = foreground;
      return this;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    // writeValue is used instead of writeInt because the Integer may be null; readValue restores
    // either null or the boxed color, in the same order.
    dest.writeValue(this.foreground);
    dest.writeValue(this.background);
    dest.writeString(this.font);
  }

  protected ThemeAttribute(Parcel in) {
    this.name = in.readString();
    this.foreground = (Integer) in.readValue(Integer.class.getClassLoader());
    this.background = (Integer) in.readValue(Integer.class.getClassLoader());
    this.font = in.readString();
  }

  public static final Parcelable.Creator<ThemeAttribute> CREATOR = new Parcelable.Creator<ThemeAttribute>() {
    @Override
    public ThemeAttribute createFromParcel(Parcel source) {
      return new ThemeAttribute(source);
    }

    @Override
    public ThemeAttribute[] newArray(int size) {
      return new ThemeAttribute[size];
    }
  };
}
