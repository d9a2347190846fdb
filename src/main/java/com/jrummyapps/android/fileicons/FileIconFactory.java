/*
 * Contract for turning a file or file type into an icon: look up its color and drawable resource,
 * build the icon with createDrawable, and keep built icons in a cache under an int key.
 */
package com.jrummyapps.android.fileicons;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

public interface FileIconFactory {

  @NonNull Drawable getDrawable(@NonNull final FileProxy file);

  @NonNull Drawable getDrawable(@NonNull final FileType type);

  @ColorInt int getColor(FileProxy file);

  @ColorInt int getColor(FileType type);

  @DrawableRes int getDrawableRes(@NonNull FileProxy file);

  @DrawableRes int getDrawableRes(@NonNull FileType type);

  /**
   * In the shown shape drawables, a tintColor of 0 leaves the loaded drawable as it is, without
   * mutating or tinting it.
   */
  Drawable createDrawable(@DrawableRes int drawableRes, @ColorInt int color, @ColorInt int tintColor);

  void clearCache();

  @Nullable Drawable fromCache(int key);

  /**
   * The key is the file type's ordinal, not the drawable resource id, which types may share.
   */
  void toCache(int key, Drawable drawable);

}
