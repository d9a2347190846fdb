/*
 * Maps each file type to a fixed background color and a glyph drawable resource, leaving
 * subclasses to build and cache the final Drawable. The FileProxy overloads only look up the
 * file's type and pass it to the FileType overloads, so a subclass that overrides the type-based
 * methods changes both paths. The folder color is the one value not fixed in code. It is read from
 * Radiant's primary color on each call.
 */
package com.jrummyapps.android.files.thumbnails;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.filepicker.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.radiant.Radiant;

/**
 * Abstract because it implements only the color and glyph lookups, leaving both getDrawable
 * overloads and createDrawable to subclasses.
 */
public abstract class BaseFileThumbnail implements ThumbnailCreator {

  /**
   * Keyed by the file type's ordinal, so file types that share a glyph keep their own colors.
   */
  public final SparseArray<Drawable> cache = new SparseArray<>();

  /**
   * The file must not be null, since its type is read right away; both overloads here give the
   * same result as passing that type directly.
   */
  @Override
  @ColorInt
  public int getColor(FileProxy file) {
    return getColor(file.getFileType());
  }

  @Override
  @DrawableRes
  public int getDrawableId(@NonNull FileProxy file) {
    return getDrawableId(file.getFileType());
  }

  @Override
  @ColorInt
  public int getColor(FileType fileType) {
    // Switching on an enum throws NullPointerException for a null fileType, so callers must pass a
    // real type.
    switch (fileType) {
      // ARCHIVE has its own color but shares the zip glyph with TAR, RAR, ZIP, SEVENZIP and JAR,
      // so only the color tells these apart.
      case ARCHIVE:
        return 0xFFA1887F;
      case VECTOR:
      case BITMAP:
      case CAMERA:
        return 0xFF53A857;

      case FONT:
        return 0xFFAFB42B;

      case PDF:
        return 0xFFEA4C3A;

      case DOCUMENT:
        return 0xFFFFA000;

      case TEXT:
        return 0xFF0788FF;

      case AUDIO:
        return 0xFFF44336;

      case VIDEO:
        return 0xFFBB0000;

      case MSWORD:
        return 0xFF2A3281;

      case MSEXCEL:
        return 0xFF008A00;

      case MSPOWERPOINT:
        return 0xFFDB5A26;

      case RAR:
        return 0xFF795548;

      case TAR:
        return 0xFF5D4037;

      case JAR:
        return 0xFF3E2723;

      case ZIP:
      case SEVENZIP:
        return 0xFF2C3E50;

      case DATABASE:
        return 0xFF00796B;

      case WEB:
      case SVG:
        return 0xFF455A64;

      case SOURCE:
      case SHELL:
        return 0xFF4183C4;

      case APK:
        return 0xFFA4C639;

      case SPREADSHEET:
        return 0xFF217346;

      case SYS:
        return 0xFF34495E;

      // Unlike every other case this is not a constant, so calling again after a theme change can
      // give a different folder color.
      case FOLDER:
        return Radiant.getInstance().primaryColor();

      // Catches every type not listed above, so new enum constants still get a color without
      // changing this switch.
      default:
        return 0xFF7F8C8D;
    }
  }

  @Override
  @DrawableRes
  public int getDrawableId(@NonNull FileType fileType) {
    switch (fileType) {
      case ARCHIVE:
        return R.drawable.ic_zip_white_24dp;
      case VECTOR:
      case BITMAP:
      case CAMERA:
        return R.drawable.ic_image_white_24dp;
      case VIDEO:
        return R.drawable.ic_movie_white_24dp;
      case WEB:
      case SVG:
        return R.drawable.ic_web_white_24dp;
      case DOCUMENT:
      case TEXT:
      case SYS:
        // DOCUMENT, TEXT and SYS share this glyph but get different colors from getColor.
        return R.drawable.ic_file_document_box_white_24dp;
      case MSWORD:
        return R.drawable.ic_file_word_box_white_24dp;
      case MSEXCEL:
        return R.drawable.ic_file_excel_box_white_24dp;
      case MSPOWERPOINT:
        return R.drawable.ic_file_powerpoint_box_white_24dp;
      case AUDIO:
        return R.drawable.ic_music_box_white_24dp;
      case TAR:
      case RAR:
      case ZIP:
      case SEVENZIP:
      case JAR:
        return R.drawable.ic_zip_white_24dp;
      case PDF:
        return R.drawable.ic_file_pdf_box_white_24dp;
      case SOURCE:
      case SHELL:
        return R.drawable.ic_code_array_white_24dp;
      case DATABASE:
        return R.drawable.ic_database_white_24dp;
      case APK:
        return R.drawable.ic_apk_box_white_24dp;
      case SPREADSHEET:
        return R.drawable.ic_spreadsheet_white_24dp;
      case FONT:
        return R.drawable.ic_font_box_white_24dp;
      case FOLDER:
        return R.drawable.ic_folder_white_24dp;
      // Same fallback role as the default in getColor: any unlisted type gets the generic file
      // glyph.
      default:
        return R.drawable.ic_file_white_24dp;
    }
  }

  /**
   * Loads through the application context from App, so no Activity is needed; resId should be a
   * value returned by getDrawableId.
   */
  protected Drawable loadDrawable(@DrawableRes int resId) {
    return ContextCompat.getDrawable(App.getContext(), resId);
  }

}
