/*
 * Loads Typefaces into one HashMap that both overloads share, guarded by the class lock through
 * synchronized. Keys start with "asset:" or "file:", so an asset path and a file path with the
 * same text never collide. Entries are never removed.
 */
package com.jrummyapps.android.util;

import android.graphics.Typeface;

import com.jrummyapps.android.app.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets or from font files and keeps each one once loaded.
 */
public final class TypefaceUtils {

  /**
   * Also holds null for fonts that failed to load, so a failure is remembered and not retried.
   */
  private static final Map<String, Typeface> CACHE = new HashMap<>();

  private TypefaceUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * The typeface of a font in the app's assets, or null when it is missing or unreadable.
   */
  public static synchronized Typeface get(String assetPath) {
    String key = "asset:" + assetPath;
    // containsKey is used instead of a null check on get, so a cached null still counts as a hit.
    if (!CACHE.containsKey(key)) {
      Typeface typeface;
      try {
        typeface = Typeface.createFromAsset(App.getContext().getAssets(), assetPath);
      } catch (RuntimeException e) {
        typeface = null;
      }
      CACHE.put(key, typeface);
    }
    return CACHE.get(key);
  }

  /**
   * The typeface of a font file, or null when it can't be read as a font.
   */
  public static synchronized Typeface get(File file) {
    // Files with the same absolute path share one entry.
    String key = "file:" + file.getAbsolutePath();
    if (!CACHE.containsKey(key)) {
      Typeface typeface;
      try {
        typeface = Typeface.createFromFile(file);
      } catch (RuntimeException e) {
        typeface = null;
      }
      CACHE.put(key, typeface);
    }
    return CACHE.get(key);
  }
}
