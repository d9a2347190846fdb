/*
 * Resolves a MIME type from a file's extension in two steps: first its own table, filled once when
 * the single instance is made, then the platform's MimeTypeMap for anything not in it. The
 * extension comes from FileUtils.getExtension and is lower-cased first, so "NOTES.TXT" and
 * "notes.txt" give the same answer.
 */
package com.jrummyapps.android.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the MIME type of a file from its extension.
 */
public final class MimeTypes {

  /**
   * Types of files this app opens that the platform's table may not know.
   */
  private final Map<String, String> types = new HashMap<>();

  private MimeTypes() {
    String[][] known = {
        {"prop", "text/plain"}, {"txt", "text/plain"}, {"log", "text/plain"}, {"conf", "text/plain"},
        {"cfg", "text/plain"}, {"ini", "text/plain"}, {"rc", "text/plain"}, {"sh", "text/x-sh"},
        {"xml", "text/xml"}, {"json", "application/json"}, {"html", "text/html"}, {"htm", "text/html"},
        {"css", "text/css"}, {"js", "application/javascript"}, {"java", "text/x-java"},
        {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
        {"webp", "image/webp"}, {"pdf", "application/pdf"}, {"zip", "application/zip"},
        {"apk", "application/vnd.android.package-archive"}, {"mp3", "audio/mpeg"}, {"mp4", "video/mp4"},
        {"ttf", "font/ttf"}, {"otf", "font/otf"}};
    for (String[] type : known) {
      // A later entry with the same extension would replace an earlier one.
      types.put(type[0], type[1]);
    }
  }

  public static MimeTypes getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * The MIME type of a file, or null when its extension is unknown or it has none.
   */
  public String getType(File file) {
    // Locale.ENGLISH keeps lower-casing stable; in a Turkish locale, "I" would become a dotless i
    // and miss the table.
    String extension = FileUtils.getExtension(file).toLowerCase(Locale.ENGLISH);
    if (extension.isEmpty()) {
      return null;
    }
    String type = types.get(extension);
    // The table is asked first, so its entries win over the platform's for the same extension;
    // "log" gives "text/plain" here. For "archive.tar.gz", only "gz" is looked up.
    return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
  }

  /**
   * The MIME type of a file, or the given default when it is unknown.
   */
  public String getType(File file, String defaultType) {
    String type = getType(file);
    return type != null ? type : defaultType;
  }

  /**
   * The instance is built when Holder is first touched, on the first getInstance call, and class
   * loading makes that happen once even across threads.
   */
  private static final class Holder {
    static final MimeTypes INSTANCE = new MimeTypes();
  }
}
