/*
 * Two bitmap helpers: one reads an image's size from its header only, and the other turns any
 * drawable into a bitmap, drawing it on a canvas when it holds none.
 */
package com.jrummyapps.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

  private BitmapUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Reads the size of an image file without decoding its pixels.
   *
   * @return {width, height}, both 0 when the file is no image that can be read
   */
  public static int[] getDimensions(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    // A failed decode leaves the out fields at -1, which the max turns into 0.
    return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
  }

  /**
   * Draws a drawable into a new bitmap of its intrinsic size (1x1 when it has none).
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
      // This is the drawable's own bitmap, not a copy, so changing or recycling it affects the
      // drawable too.
      return ((BitmapDrawable) drawable).getBitmap();
    }
    // Colour and shape drawables report -1 when they have no size; the max turns that into 1,
    // since createBitmap rejects 0.
    int width = Math.max(drawable.getIntrinsicWidth(), 1);
    int height = Math.max(drawable.getIntrinsicHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Bounds must be set before draw, or the drawable paints into whatever bounds it last had.
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }
}
