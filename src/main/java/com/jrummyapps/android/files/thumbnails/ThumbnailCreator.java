/*
 * Contract for turning a file or file type into a color, a glyph resource and a finished Drawable.
 * The FileType methods do the real mapping, and createDrawable is the single step that joins
 * glyph, background and tint.
 */
package com.jrummyapps.android.files.thumbnails;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

public interface ThumbnailCreator {

  @DrawableRes
  int getDrawableId(@NonNull FileProxy file);

  @ColorInt
  int getColor(FileProxy file);

  @NonNull
  Drawable getDrawable(@NonNull FileProxy file);

  @NonNull
  Drawable getDrawable(@NonNull FileType fileType);

  @DrawableRes
  int getDrawableId(@NonNull FileType fileType);

  @ColorInt
  int getColor(FileType fileType);

  /**
   * glyph is a drawable resource id, as returned by getDrawableId, not a loaded Drawable.
   */
  @NonNull
  Drawable createDrawable(@DrawableRes int glyph, @ColorInt int backgroundColor, @ColorInt int tintColor);

}
