/*
 * The FileProxy overloads reduce to the file's FileType, so both paths share the two switches
 * below. loadDrawable reads resources through ThemeEngine's context, and each factory instance
 * owns its own cache, empty until a subclass's getDrawable fills it.
 */
package com.jrummyapps.android.fileicons;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.util.ThemeEngine;

/**
 * Maps file types to a color and a white icon and caches built drawables by file type.
 * Subclasses supply the shape through createDrawable.
 */
public abstract class MaterialIconFactory implements FileIconFactory {

  /**
   * Int-keyed map of built icons; get returns null for a missing key, which tells callers to build
   * the icon.
   */
  private final SparseArray<Drawable> cache;

  public MaterialIconFactory() {
    this.cache = new SparseArray<>();
  }

  @Override
  public int getColor(FileProxy file) {
    return getColor(file.getFileType());
  }

  @Override
  @DrawableRes
  public int getDrawableRes(@NonNull FileProxy file) {
    return getDrawableRes(file.getFileType());
  }

  @Override
  public int getColor(FileType type) {
    switch (type) {
      case FOLDER:
        // Read from the theme at call time, but once the icon is cached it keeps this color until
        // clearCache runs.
        return ThemeEngine.radiant().primaryColor();
      case APK:
        // Opaque ARGB values, since each has 0xFF in the alpha byte.
        return 0xFFA4C639;
      case AUDIO:
        return 0xFFF44336;
      case BITMAP:
      case CAMERA:
      case VECTOR:
        // Stacked cases share one color; BITMAP, CAMERA and VECTOR also share a resource, so their
        // icons look the same.
        return 0xFF53A857;
      case SOURCE:
      case SHELL:
        return 0xFF4183C4;
      case ARCHIVE:
        return 0xFFA1887F;
      case JAR:
        return 0xFF3E2723;
      case RAR:
        return 0xFF795548;
      case SEVENZIP:
      case ZIP:
        // SEVENZIP and ZIP share both color and resource, unlike the rest of the archive group.
        return 0xFF2C3E50;
      case TAR:
        return 0xFF5D4037;
      case DATABASE:
        return 0xFF00796B;
      case DOCUMENT:
        return 0xFFFFA000;
      case SYS:
        return 0xFF34495E;
      case TEXT:
        return 0xFF0788FF;
      case FONT:
        return 0xFFAFB42B;
      case MSEXCEL:
        return 0xFF008A00;
      case MSWORD:
        return 0xFF2A3281;
      case PDF:
        return 0xFFEA4C3A;
      case WEB:
      case SVG:
        return 0xFF455A64;
      case VIDEO:
        return 0xFFBB0000;
      case MSPOWERPOINT:
        return 0xFFDB5A26;
      case SPREADSHEET:
        return 0xFF217346;
      default:
        // Fallback for any type not listed above.
        return 0xFF7F8C8D;
    }
  }

  @Override
  public int getDrawableRes(@NonNull FileType type) {
    switch (type) {
      case FOLDER:
        return R.drawable.ic_folder_white_24dp;
      case APK:
        return R.drawable.ic_apk_box_white_24dp;
      case AUDIO:
        return R.drawable.ic_music_box_white_24dp;
      case BITMAP:
      case CAMERA:
      case VECTOR:
        return R.drawable.ic_image_white_24dp;
      case SOURCE:
      case SHELL:
        return R.drawable.ic_code_array_white_24dp;
      case ARCHIVE:
      case JAR:
      case RAR:
      case SEVENZIP:
      case ZIP:
      case TAR:
        // These types all share one resource; the cache is keyed by type, so each keeps its color.
        return R.drawable.ic_zip_white_24dp;
      case DATABASE:
        return R.drawable.ic_database_white_24dp;
      case DOCUMENT:
      case SYS:
      case TEXT:
        return R.drawable.ic_file_document_box_white_24dp;
      case FONT:
        return R.drawable.ic_font_box_white_24dp;
      case MSEXCEL:
        return R.drawable.ic_file_excel_box_white_24dp;
      case MSWORD:
        return R.drawable.ic_file_word_box_white_24dp;
      case PDF:
        return R.drawable.ic_file_pdf_box_white_24dp;
      case WEB:
      case SVG:
        return R.drawable.ic_web_white_24dp;
      case VIDEO:
        return R.drawable.ic_movie_white_24dp;
      case MSPOWERPOINT:
        return R.drawable.ic_file_powerpoint_box_white_24dp;
      case SPREADSHEET:
        return R.drawable.ic_spreadsheet_white_24dp;
      default:
        // Fallback resource for any type not listed above.
        return R.drawable.ic_file_white_24dp;
    }
  }

  protected Drawable loadDrawable(@DrawableRes int res) {
    // Drawables loaded from resources can share state, which is why the shape drawables call
    // mutate before tinting.
    return ContextCompat.getDrawable(ThemeEngine.context(), res);
  }

  @Override
  public void clearCache() {
    // Drops every built icon; the next getDrawable for each type rebuilds it with the current
    // colors.
    cache.clear();
  }

  @Nullable
  @Override
  public Drawable fromCache(int key) {
    return cache.get(key);
  }

  @Override
  public void toCache(int key, Drawable drawable) {
    // An existing entry under the same key is replaced.
    cache.put(key, drawable);
  }

}
