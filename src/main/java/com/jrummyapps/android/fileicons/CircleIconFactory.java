/*
 * Builds file icons as circles and caches them by file type. Each getDrawable looks in the cache
 * under the type's ordinal and, on a miss, builds the icon from the type's resource and color with
 * a white tint and stores it. Both overloads use the same key, so a file and its type get the same
 * instance.
 */
package com.jrummyapps.android.fileicons;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

public class CircleIconFactory extends MaterialIconFactory {

  @Override
  @NonNull
  public Drawable getDrawable(@NonNull FileProxy file) {
    final int res = getDrawableRes(file);
    // The cache key is the file type, so types sharing an icon, such as ARCHIVE and JAR, each keep
    // their own color.
    Drawable drawable = fromCache(file.getFileType().ordinal());
    if (drawable == null) {
      // Color.WHITE is nonzero, so CircleDrawable mutates the loaded drawable before tinting it.
      drawable = createDrawable(res, getColor(file), Color.WHITE);
      toCache(file.getFileType().ordinal(), drawable);
    }
    return drawable;
  }

  @Override
  @NonNull
  public Drawable getDrawable(@NonNull FileType fileType) {
    final int res = getDrawableRes(fileType);
    Drawable drawable = fromCache(fileType.ordinal());
    if (drawable == null) {
      drawable = createDrawable(res, getColor(fileType), Color.WHITE);
      toCache(fileType.ordinal(), drawable);
    }
    return drawable;
  }

  @Override
  @NonNull
  public Drawable createDrawable(@DrawableRes int drawableRes, @ColorInt int color, @ColorInt int tintColor) {
    // Subclasses that override only this method keep the lookup and caching above but get a
    // different shape.
    return new CircleDrawable(loadDrawable(drawableRes), color, tintColor);
  }

}
