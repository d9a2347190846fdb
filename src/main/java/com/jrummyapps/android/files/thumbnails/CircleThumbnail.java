/*
 * Builds circular icons, each a white-tinted glyph drawn over a circle in the type's color, and
 * keeps one per file type in the inherited cache. Both getDrawable overloads look up the file
 * type's ordinal and only build a new drawable on a miss. Nothing is ever removed, so a folder
 * drawable keeps whatever primary color was current when it was first built.
 */
package com.jrummyapps.android.files.thumbnails;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.jrummyapps.android.drawable.CircleDrawable;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

public class CircleThumbnail extends BaseFileThumbnail {

  @NonNull
  @Override
  public Drawable getDrawable(@NonNull FileProxy file) {
    int id = getDrawableId(file);
    Drawable thumbnail = cache.get(file.getFileType().ordinal());
    if (thumbnail == null) {
      // Built on a miss only; the glyph id is resolved before the lookup even when the cache
      // already holds an entry.
      thumbnail = createDrawable(id, getColor(file), Color.WHITE);
      // The same Drawable instance is handed to every caller with this file type.
      cache.put(file.getFileType().ordinal(), thumbnail);
    }
    return thumbnail;
  }

  @NonNull
  @Override
  public Drawable getDrawable(@NonNull FileType fileType) {
    int id = getDrawableId(fileType);
    Drawable thumbnail = cache.get(fileType.ordinal());
    if (thumbnail == null) {
      thumbnail = createDrawable(id, getColor(fileType), Color.WHITE);
      cache.put(fileType.ordinal(), thumbnail);
    }
    return thumbnail;
  }

  @NonNull
  @Override
  public Drawable createDrawable(@DrawableRes int glyph, @ColorInt int backgroundColor, @ColorInt int tintColor) {
    // The glyph is loaded fresh here and wrapped, so each call creates a new CircleDrawable; reuse
    // comes only from the cache in getDrawable.
    return new CircleDrawable(loadDrawable(glyph), backgroundColor, tintColor);
  }

}
