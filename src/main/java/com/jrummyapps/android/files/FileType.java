package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kind of a file, told by its extension.
 */
public enum FileType implements Parcelable {

  FOLDER, APK, AUDIO, BITMAP, CAMERA, VECTOR, SVG, VIDEO, SOURCE, SHELL, WEB, ARCHIVE, JAR, RAR,
  SEVENZIP, ZIP, TAR, DATABASE, DOCUMENT, MSWORD, MSEXCEL, MSPOWERPOINT, SPREADSHEET, PDF, TEXT,
  SYS, FONT, UNKNOWN;

  private static final Map<String, FileType> EXTENSIONS = new HashMap<>();

  static {
    put(APK, "apk");
    put(AUDIO, "mp3", "ogg", "oga", "wav", "flac", "aac", "m4a", "amr", "mid", "midi", "opus", "wma");
    put(BITMAP, "png", "jpg", "jpeg", "gif", "bmp", "webp", "heic");
    put(VECTOR, "ai", "eps");
    put(SVG, "svg");
    put(VIDEO, "mp4", "3gp", "mkv", "webm", "avi", "mov", "wmv", "flv", "m4v");
    put(SOURCE, "java", "kt", "c", "cpp", "h", "cs", "py", "js", "rb", "php", "pl", "go", "swift",
        "css", "xml", "json", "gradle");
    put(SHELL, "sh", "bash", "rc");
    put(WEB, "html", "htm", "xhtml");
    put(ARCHIVE, "gz", "bz2", "xz", "lz", "lzma", "tgz", "cpio");
    put(JAR, "jar");
    put(RAR, "rar");
    put(SEVENZIP, "7z");
    put(ZIP, "zip");
    put(TAR, "tar");
    put(DATABASE, "db", "sqlite", "sqlite3");
    put(DOCUMENT, "odt", "rtf", "epub");
    put(MSWORD, "doc", "docx");
    put(MSEXCEL, "xls", "xlsx");
    put(MSPOWERPOINT, "ppt", "pptx");
    put(SPREADSHEET, "ods", "csv");
    put(PDF, "pdf");
    put(TEXT, "txt", "log", "md", "ini", "conf", "cfg");
    put(SYS, "prop", "so", "ko", "dex", "odex", "oat");
    put(FONT, "ttf", "otf", "woff", "woff2");
  }

  private static void put(FileType type, String... extensions) {
    for (String extension : extensions) {
      EXTENSIONS.put(extension, type);
    }
  }

  /**
   * @return the type of the file: {@link #FOLDER} for a folder, {@link #CAMERA} for a picture in a
   * DCIM folder, {@link #UNKNOWN} for an extension not listed
   */
  @NonNull
  public static FileType get(@NonNull File file) {
    if (file.isDirectory()) {
      return FOLDER;
    }
    FileType type = EXTENSIONS.get(FileUtils.getExtension(file).toLowerCase(Locale.ENGLISH));
    if (type == null) {
      return UNKNOWN;
    }
    if (type == BITMAP && file.getAbsolutePath().contains("/DCIM/")) {
      return CAMERA;
    }
    return type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }

  public static final Creator<FileType> CREATOR = new Creator<FileType>() {
    @Override
    public FileType createFromParcel(Parcel in) {
      return FileType.valueOf(in.readString());
    }

    @Override
    public FileType[] newArray(int size) {
      return new FileType[size];
    }
  };

}
