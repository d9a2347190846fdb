package com.jrummyapps.android.fileicons;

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
    // The cache key is the resource id only. Types sharing an icon, such as ARCHIVE and JAR, get
    // whichever drawable was built first, with that type's color.
    Drawable drawable = fromCache(res);
    if (drawable == null) {
      // -1 tints the icon opaque white.
      drawable = createDrawable(res, getColor(file), -1);
      toCache(res, drawable);
    }
    return drawable;
  }

  @Override
  @NonNull
  public Drawable getDrawable(@NonNull FileType fileType) {
    final int res = getDrawableRes(fileType);
    Drawable drawable = fromCache(res);
    if (drawable == null) {
      drawable = createDrawable(res, getColor(fileType), -1);
      toCache(res, drawable);
    }
    return drawable;
  }

  @Override
  @NonNull
  public Drawable createDrawable(@DrawableRes int drawableRes, @ColorInt int color, @ColorInt int tintColor) {
    return new CircleDrawable(loadDrawable(drawableRes), color, tintColor);
  }

}
