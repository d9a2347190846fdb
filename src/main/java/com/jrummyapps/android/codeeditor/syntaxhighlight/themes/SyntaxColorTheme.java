/*
 * Holds the colors a code editor uses: a background and foreground color plus one ThemeAttribute
 * per token type, all in final fields. A theme is usually loaded from a JSON document in an asset
 * path or raw resource. fromStream buffers the bytes into a string, and the private JSON
 * constructor parses the two top-level colors and hands each token key to ThemeAttribute.fromJson.
 * toJson turns a theme back into that JSON shape. writeToParcel and the Parcel constructor carry a
 * theme across Android parcels, so the field order in those two must match.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.themes;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A syntax highlight color theme definition.
 */
public class SyntaxColorTheme implements Parcelable {

  /** Create a theme by loading it from the app's assets */
  public static SyntaxColorTheme fromAssets(@NonNull AssetManager assets, String path) {
    // Any failure is rethrown unchecked with the path in the message, so callers need no try
    // block. This covers a missing asset, a read error, malformed JSON or an unparseable color.
    try {
      return fromStream(assets.open(path));
    } catch (Exception e) {
      throw new RuntimeException("Error loading theme from assets: " + path, e);
    }
  }

  /** Create a theme by loading it from a raw resource */
  public static SyntaxColorTheme fromRaw(@NonNull Resources resources, @RawRes int id) {
    try {
      // Wraps failures the same way as fromAssets, but the message names the resource entry
      // instead of the numeric id.
      return fromStream(resources.openRawResource(id));
    } catch (Exception e) {
      throw new RuntimeException("Error loading theme from raw: " + resources.getResourceEntryName(id), e);
    }
  }

  /**
   * Reads the whole stream into memory and parses it as one JSON object. The stream is owned here
   * and is closed before parsing, even when reading throws.
   */
  private static SyntaxColorTheme fromStream(InputStream in) throws JSONException, IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {
      // Copies in 4096-byte chunks; read returns -1 only at end of stream, and a short read writes
      // just the bytes read. For example, a 5000-byte file arrives as chunks of 4096 and 904.
      byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } finally {
      // A failure while closing is swallowed, so it cannot hide an exception from the read loop or
      // stop a fully read theme from loading.
      try {
        in.close();
      } catch (IOException e) {
        // Ignore
      }
    }

    // Bytes are decoded with the platform default charset before JSON parsing.
    return new SyntaxColorTheme(new JSONObject(out.toString()));
  }

  /**
   * Builds a theme directly from colors and attributes without JSON. The names the attributes
   * carry become the keys that toJson writes.
   */
  public SyntaxColorTheme(int background, int foreground, ThemeAttribute annotation, ThemeAttribute assignment, ThemeAttribute attribute, ThemeAttribute backtick, ThemeAttribute bool, ThemeAttribute classname, ThemeAttribute comment, ThemeAttribute hereDelim, ThemeAttribute hereQ, ThemeAttribute keyword, ThemeAttribute number, ThemeAttribute operator, ThemeAttribute scalar, ThemeAttribute shebang, ThemeAttribute string, ThemeAttribute symbol, ThemeAttribute tagBegin, ThemeAttribute tagEnd, ThemeAttribute value, ThemeAttribute variable) {
    this.background = background;
    this.foreground = foreground;
    this.annotation = annotation;
    this.assignment = assignment;
    this.attribute = attribute;
    this.backtick = backtick;
    this.bool = bool;
    this.classname = classname;
    this.comment = comment;
    this.hereDelim = hereDelim;
    this.hereQ = hereQ;
    this.keyword = keyword;
    this.number = number;
    this.operator = operator;
    this.scalar = scalar;
    this.shebang = shebang;
    this.string = string;
    this.symbol = symbol;
    this.tagBegin = tagBegin;
    this.tagEnd = tagEnd;
    this.value = value;
    this.variable = variable;
  }

  /**
   * Top-level background and foreground are plain color strings such as "#1E1E1E", while every
   * other key must hold a nested object. A missing token key makes ThemeAttribute.fromJson throw,
   * so a theme file has to define all twenty token types.
   */
  private SyntaxColorTheme(JSONObject json) {
    background = Color.parseColor(json.optString("background"));
    foreground = Color.parseColor(json.optString("foreground"));
    annotation = ThemeAttribute.fromJson(json, "annotation");
    assignment = ThemeAttribute.fromJson(json, "assignment");
    attribute = ThemeAttribute.fromJson(json, "attribute");
    backtick = ThemeAttribute.fromJson(json, "backtick");
    bool = ThemeAttribute.fromJson(json, "bool");
    // The JSON key is "class" and the attribute keeps that as its name, so toJson writes it back
    // under the same key.
    classname = ThemeAttribute.fromJson(json, "class");
    comment = ThemeAttribute.fromJson(json, "comment");
    hereDelim = ThemeAttribute.fromJson(json, "here_delim");
    hereQ = ThemeAttribute.fromJson(json, "here_q");
    keyword = ThemeAttribute.fromJson(json, "keyword");
    number = ThemeAttribute.fromJson(json, "number");
    operator = ThemeAttribute.fromJson(json, "operator");
    scalar = ThemeAttribute.fromJson(json, "scalar");
    shebang = ThemeAttribute.fromJson(json, "shebang");
    string = ThemeAttribute.fromJson(json, "string");
    symbol = ThemeAttribute.fromJson(json, "symbol");
    tagBegin = ThemeAttribute.fromJson(json, "tag_begin");
    tagEnd = ThemeAttribute.fromJson(json, "tag_end");
    value = ThemeAttribute.fromJson(json, "value");
    variable = ThemeAttribute.fromJson(json, "variable");
  }

  /**
   * Packed ARGB; colors parsed from six-digit hex strings come out opaque.
   */
  @ColorInt
  public final int background;
  @ColorInt
  public final int foreground;
  public final ThemeAttribute annotation;
  public final ThemeAttribute assignment;
  public final ThemeAttribute attribute;
  public final ThemeAttribute backtick;
  public final ThemeAttribute bool;
  public final ThemeAttribute classname;
  public final ThemeAttribute comment;
  public final ThemeAttribute hereDelim;
  public final ThemeAttribute hereQ;
  public final ThemeAttribute keyword;
  public final ThemeAttribute number;
  public final ThemeAttribute operator;
  public final ThemeAttribute scalar;
  public final ThemeAttribute shebang;
  public final ThemeAttribute string;
  public final ThemeAttribute symbol;
  public final ThemeAttribute tagBegin;
  public final ThemeAttribute tagEnd;
  public final ThemeAttribute value;
  public final ThemeAttribute variable;


  /**
   * Does the inverse of the JSON constructor: colors become six-digit uppercase hex and each
   * attribute is keyed by its own name. A theme loaded from JSON therefore writes back under the
   * same keys.
   */
  public JSONObject toJson() {
    try {
      JSONObject json = new JSONObject();
      // The mask drops the alpha byte, so 0x801E1E1E and 0xFF1E1E1E both become "#1E1E1E" and
      // translucency is lost when the JSON is read back.
      json.put("foreground", String.format("#%06X", foreground & 0x00FFFFFF));
      json.put("background", String.format("#%06X", background & 0x00FFFFFF));
      json.put(annotation.name, annotation.toJson());
      json.put(assignment.name, assignment.toJson());
      json.put(attribute.name, attribute.toJson());
      json.put(backtick.name, backtick.toJson());
      json.put(bool.name, bool.toJson());
      json.put(classname.name, classname.toJson());
      json.put(comment.name, comment.toJson());
      json.put(hereDelim.name, hereDelim.toJson());
      json.put(hereQ.name, hereQ.toJson());
      json.put(keyword.name, keyword.toJson());
      json.put(number.name, number.toJson());
      json.put(operator.name, operator.toJson());
      json.put(scalar.name, scalar.toJson());
      json.put(shebang.name, shebang.toJson());
      json.put(string.name, string.toJson());
      json.put(symbol.name, symbol.toJson());
      json.put(tagBegin.name, tagBegin.toJson());
      json.put(tagEnd.name, tagEnd.toJson());
      json.put(value.name, value.toJson());
      json.put(variable.name, variable.toJson());
      return json;
    } catch (JSONException e) {
      // JSONException is rethrown unchecked so callers of toJson need no try block.
      throw new RuntimeException(e);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads fields back in exactly this order. Reordering or inserting a
    // field here without the same change there shifts every later read.
    dest.writeInt(this.background);
    dest.writeInt(this.foreground);
    // Each attribute is written together with its class name, which the reading side resolves
    // through the ThemeAttribute class loader.
    dest.writeParcelable(this.annotation, 0);
    dest.writeParcelable(this.assignment, 0);
    dest.writeParcelable(this.attribute, 0);
    dest.writeParcelable(this.backtick, 0);
    dest.writeParcelable(this.bool, 0);
    dest.writeParcelable(this.classname, 0);
    dest.writeParcelable(this.comment, 0);
    dest.writeParcelable(this.hereDelim, 0);
    dest.writeParcelable(this.hereQ, 0);
    dest.writeParcelable(this.keyword, 0);
    dest.writeParcelable(this.number, 0);
    dest.writeParcelable(this.operator, 0);
    dest.writeParcelable(this.scalar, 0);
    dest.writeParcelable(this.shebang, 0);
    dest.writeParcelable(this.string, 0);
    dest.writeParcelable(this.symbol, 0);
    dest.writeParcelable(this.tagBegin, 0);
    dest.writeParcelable(this.tagEnd, 0);
    dest.writeParcelable(this.value, 0);
    dest.writeParcelable(this.variable, 0);
  }

  /**
   * Mirrors writeToParcel field for field; CREATOR uses it to rebuild a theme.
   */
  protected SyntaxColorTheme(Parcel in) {
    this.background = in.readInt();
    this.foreground = in.readInt();
    this.annotation = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.assignment = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.attribute = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.backtick = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.bool = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.classname = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.comment = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.hereDelim = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.hereQ = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.keyword = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.number = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.operator = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.scalar = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.shebang = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.string = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.symbol = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.tagBegin = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.tagEnd = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.value = in.readParcelable(ThemeAttribute.class.getClassLoader());
    this.variable = in.readParcelable(ThemeAttribute.class.getClassLoader());
  }

  /**
   * Android's parcel machinery looks up this static field by name to recreate themes and theme
   * arrays.
   */
  public static final Parcelable.Creator<SyntaxColorTheme> CREATOR = new Parcelable.Creator<SyntaxColorTheme>() {
    @Override
    public SyntaxColorTheme createFromParcel(Parcel source) {
      return new SyntaxColorTheme(source);
    }

    @Override
    public SyntaxColorTheme[] newArray(int size) {
      return new SyntaxColorTheme[size];
    }
  };
}
