/*
 * Gathers displayable facts about one file on a background thread and hands them to listeners.
 * doInBackground fills properties with general file facts from getFileMetadata. It then fills
 * information with rows from the audio, bitmap, font or video extractor chosen by the file's
 * FileType. onPostExecute posts the whole task object on the default EventBus, so subscribers read
 * both lists from it, and the lists should be read only after that post because doInBackground
 * clears and refills them. The object is also Parcelable, writing properties, information and file
 * in that order.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.jaredrummler.truetypeparser.TTFFile;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.BitmapUtils;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.MimeTypes;
import com.jrummyapps.android.util.Strings;
import com.jrummyapps.android.util.TypefaceUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;

public class FileInformation extends AsyncTask<Void, Void, Void> implements Parcelable {

  /**
   * General rows: storage location, path, symlink target, modification time, size, MIME type and
   * permission details.
   */
  public final List<FileMeta> properties;
  /**
   * Type-specific rows; stays empty for any FileType other than audio, bitmap, font or video.
   */
  public final List<FileMeta> information;
  public final LocalFile file;

  /**
   * Both lists start empty and are filled only when doInBackground runs.
   */
  public FileInformation(LocalFile file) {
    this.properties = new ArrayList<>();
    this.information = new ArrayList<>();
    this.file = file;
  }

  /** The formatted duration of audio and video files */
  public static String formatMillis(long durationMillis, boolean verbose) {
    // Anything under one second, including zero and negative values, returns early. Because of
    // this, later input always yields at least one non-zero unit, which the trailing-comma trim at
    // the end relies on.
    if (durationMillis < 1000) {
      return String.format("0 %s", verbose ? "seconds" : "secs");
    }

    // Units are singular; an "s" is appended below whenever the count is above one.
    String[] units = new String[] {
        "day",
        "hour",
        verbose ? "minute" : "min",
        verbose ? "second" : "sec",
    };
    long[] counts = new long[units.length];
    long milliSeconds = durationMillis;

    // Each step takes the whole units left and subtracts them, truncating. For example, 3,725,000
    // ms gives 0 days, 1 hour (125,000 left), 2 minutes (5,000 left) and 5 seconds, so the result
    // is "1 hour, 2 mins, 5 secs". Leftover milliseconds under a second are dropped.
    counts[0] = TimeUnit.DAYS.convert(milliSeconds, TimeUnit.MILLISECONDS);
    milliSeconds -= TimeUnit.MILLISECONDS.convert(counts[0], TimeUnit.DAYS);

    counts[1] = TimeUnit.HOURS.convert(milliSeconds, TimeUnit.MILLISECONDS);
    milliSeconds -= TimeUnit.MILLISECONDS.convert(counts[1], TimeUnit.HOURS);

    counts[2] = TimeUnit.MINUTES.convert(milliSeconds, TimeUnit.MILLISECONDS);
    milliSeconds -= TimeUnit.MILLISECONDS.convert(counts[2], TimeUnit.MINUTES);

    counts[3] = TimeUnit.SECONDS.convert(milliSeconds, TimeUnit.MILLISECONDS);

    StringBuilder stringBuilder = new StringBuilder();

    // Zero counts are skipped, so 86,405,000 ms gives "1 day, 5 secs" with no hour or minute
    // parts.
    for (int i = 0; i < counts.length; i++) {
      if (counts[i] > 0) {
        stringBuilder.append(
            String.format(Locale.ENGLISH, "%d %s%s, ", counts[i], units[i], counts[i] <= 1 ? "" : "s"));
      }
    }

    // Removes the final ", ". The length is at least two because the early return guarantees at
    // least one part was appended.
    return stringBuilder.toString().substring(0, stringBuilder.length() - 2);
  }

  /**
   * SneakyThrows lets checked exceptions from the body propagate without a throws clause.
   */
  @SneakyThrows
  public static List<FileMeta> getAudioMetadata(File file) {
    List<FileMeta> information = new ArrayList<>();
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // An unreadable source makes setDataSource throw a RuntimeException, which is caught below
      // with no rows added. Keys the file lacks are stored as whatever extractMetadata returns.
      retriever.setDataSource(file.getAbsolutePath());
      information.add(new FileMeta(R.string.artist, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
      information.add(new FileMeta(R.string.genre, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
      information.add(new FileMeta(R.string.bitrate, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
      // A missing or non-numeric duration makes parseLong throw, which drops only the duration row
      // while later rows are still added.
      try {
        String duration = formatMillis(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), false);
        information.add(new FileMeta(R.string.duration, duration));
      } catch (NumberFormatException ignored) {
      }
      information.add(new FileMeta(R.string.year, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
      information.add(new FileMeta(R.string.title, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)));
      information.add(new FileMeta(R.string.album, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
    } catch (RuntimeException ignored) {
      // A file the retriever cannot read, such as a corrupt one, gets no rows from it.
    } finally {
      // Releasing in finally frees the retriever whether extraction succeeded or failed.
      retriever.release();
    }
    return information;
  }

  /**
   * Maps an EXIF orientation code to a label. Any other value, including the -1 default used by
   * the caller when the tag is absent, yields null.
   */
  private static String getBitmapOrientation(int attributeInt) {
    switch (attributeInt) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return "rotate 90";

      case ExifInterface.ORIENTATION_ROTATE_180:
        return "rotate 180";

      case ExifInterface.ORIENTATION_ROTATE_270:
        return "rotate 270";

      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        return "flip horizontal";

      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        return "flip vertical";

      case ExifInterface.ORIENTATION_NORMAL:
        return "normal";

      case ExifInterface.ORIENTATION_TRANSPOSE:
        return "transpose";

      case ExifInterface.ORIENTATION_TRANSVERSE:
        return "transverse";

      case ExifInterface.ORIENTATION_UNDEFINED:
        return "undefined";

      default:
        return null;
    }
  }

  /**
   * Pairs of display label and EXIF tag; their order sets the order of the rows.
   */
  private static final String[][] EXIF_TAGS = new String[][] {
      {"Date", ExifInterface.TAG_DATETIME},
      {"Exposure", ExifInterface.TAG_EXPOSURE_TIME},
      {"Aperture", ExifInterface.TAG_F_NUMBER},
      {"Focal length", ExifInterface.TAG_FOCAL_LENGTH},
      {"ISO", ExifInterface.TAG_ISO_SPEED_RATINGS},
      {"Make", ExifInterface.TAG_MAKE},
      {"Model", ExifInterface.TAG_MODEL},
      {"Orientation", ExifInterface.TAG_ORIENTATION},
      {"White balance", ExifInterface.TAG_WHITE_BALANCE},
      {"Flash", ExifInterface.TAG_FLASH},
      {"GPS ALT", ExifInterface.TAG_GPS_ALTITUDE},
      {"GPS LAT", ExifInterface.TAG_GPS_LATITUDE},
      {"GPS LONG", ExifInterface.TAG_GPS_LONGITUDE}

  };

  public static List<FileMeta> getBitmapMetadata(File file) {
    List<FileMeta> information = new ArrayList<>();
    // The Dimensions row is added only when both width and height are non-zero.
    int[] dimensions = BitmapUtils.getDimensions(file.getAbsolutePath());
    if (dimensions[0] != 0 && dimensions[1] != 0) {
      information.add(new FileMeta("Dimensions", String.format(Locale.ENGLISH, "%d x %d", dimensions[0], dimensions[1])));
    }
    try {
      // An IOException here skips every EXIF row but keeps the Dimensions row already added.
      ExifInterface exif = new ExifInterface(file.getAbsolutePath());
      for (String[] tagInfo : EXIF_TAGS) {
        switch (tagInfo[1]) {
          case ExifInterface.TAG_ORIENTATION:
            // The tag is read as an int with -1 as the default, so a missing orientation becomes a
            // null value.
            information.add(new FileMeta(tagInfo[0], getBitmapOrientation(exif.getAttributeInt(tagInfo[1], -1))));
            break;
          case ExifInterface.TAG_GPS_ALTITUDE:
            double altitude = exif.getAttributeDouble(tagInfo[1], -1);
            // The value -1 marks the altitude as absent, so that value produces no row.
            if (altitude != -1) {
              information.add(new FileMeta(tagInfo[0], Double.toString(altitude) + " meters"));
            }
            break;
          default:
            // Other tags are shown as raw strings and may be null when the image lacks them.
            information.add(new FileMeta(tagInfo[0], exif.getAttribute(tagInfo[1])));
            break;
        }
      }
    } catch (IOException ignored) {
    }
    return information;
  }

  public static List<FileMeta> getFileMetadata(File file) {
    List<FileMeta> fileProperties = new ArrayList<>();
    // Wraps a plain File so that path, permissions and file type come from LocalFile.
    LocalFile localFile = (file instanceof LocalFile) ? (LocalFile) file : new LocalFile(file);
    fileProperties.add(new FileMeta(R.string.location, getFileStorageLabel(localFile)));
    fileProperties.add(new FileMeta(R.string.path, localFile.path));
    // A symlink row appears only when resolving the path changes it.
    if (!localFile.getCanonicalPath().equals(localFile.getAbsolutePath())) {
      fileProperties.add(new FileMeta(R.string.symlink, localFile.getCanonicalPath()));
    }
    SimpleDateFormat sdf = DateFormats.getDateTimeFormatter();
    long lastModified = localFile.lastModified();
    // Times not after this cutoff show "N/A"; this includes the 0 that lastModified returns for a
    // file that can't be read.
    if (lastModified > 1168473600000L) { // January 11, 2007
      fileProperties.add(new FileMeta(R.string.last_modified, sdf.format(lastModified)));
    } else {
      fileProperties.add(new FileMeta(R.string.last_modified, "N/A"));
    }
    // Size and MIME type apply only to regular files, not directories.
    if (localFile.isFile()) {
      fileProperties.add(new FileMeta(R.string.size, Formatter.formatFileSize(App.getContext(), localFile.length())));
      fileProperties.add(new FileMeta(R.string.mime_type, MimeTypes.getInstance().getType(localFile)));
    }
    FilePermission permission = localFile.getFilePermission();
    if (permission != null) {
      // An inode of -1 means it is unknown, so that row is left out. The uid and gid rows show
      // "number/name".
      if (permission.inode != -1) {
        fileProperties.add(new FileMeta(R.string.inode, Long.toString(permission.inode)));
      }
      fileProperties.add(new FileMeta(R.string.permissions, permission.permissions + "/" + permission.mode));
      fileProperties.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", permission.uid, permission.getUidName())));
      fileProperties.add(new FileMeta(R.string.gid, String.format(Locale.ENGLISH, "%d/%s", permission.gid, permission.getGidName())));
    }
    return fileProperties;
  }

  public static String getFileStorageLabel(File file) {
    // The checks run in order: primary storage, then removable storage, then a name taken from the
    // first path segment.
    if (Storage.isOnPrimaryStorage(file) || Storage.isPrimaryStorage(file)) {
      return App.getContext().getString(R.string.internal_storage);
    } else if (Storage.isOnRemovableStorage(file) || Storage.isRemovableStorage(file)) {
      return App.getContext().getString(R.string.sdcard);
    } else {
      File parent = file.getParentFile();
      // When the grandparent is "/", as for /system/app, the path is labelled as the root
      // directory. A file directly under "/" has a null grandparent and so takes the first branch.
      if (parent != null && !TextUtils.equals(parent.getParent(), "/")) {
        // Takes the first segment of the path that Storage.readlink returns. For
        // /system/app/Foo.apk the segment is "system", giving "System"; a segment of "data" gives
        // the user-data label instead.
        String rootDir = Storage.readlink(file).getAbsolutePath().substring(1);
        int separatorIndex = rootDir.indexOf(File.separator);
        rootDir = rootDir.substring(0, separatorIndex == -1 ? rootDir.length() : separatorIndex);
        return rootDir.equals("data") ? App.getContext().getString(R.string.user_data) : Strings.capitalize(rootDir);
      } else {
        return App.getContext().getString(R.string.root_directory);
      }
    }
  }

  public static List<FileMeta> getFontMetadata(File file) {
    List<FileMeta> information = new ArrayList<>();
    try {
      // An IOException from parsing is logged and the rows gathered up to that point are still
      // returned.
      TTFFile ttf = TTFFile.open(file);
      information.add(new FileMeta(R.string.font_name, ttf.getFullName()));
      information.add(new FileMeta(R.string.post_script, ttf.getPostScriptName()));
      information.add(new FileMeta(R.string.notice, ttf.getNotice()));
      String weight = Integer.toString(ttf.getWeightClass());
      Typeface typeface = TypefaceUtils.get(file);
      if (typeface != null && typeface.isItalic()) {
        // The suffix is appended with no space, giving values such as "400italic".
        weight += "italic";
      }
      information.add(new FileMeta(R.string.weight_class, weight));
      if (!ttf.getFamilyNames().isEmpty()) {
        StringBuilder stringBuilder = new StringBuilder();
        // Family names are joined with ", ", and the trailing separator is cut off after the loop.
        for (String familyName : ttf.getFamilyNames()) {
          stringBuilder.append(familyName);
          stringBuilder.append(", ");
        }
        information.add(new FileMeta(R.string.families, stringBuilder.toString().substring(0, stringBuilder.length() - 2)));
      }
    } catch (IOException e) {
      Log.e(TAG, "Error parsing font file: " + file, e);
    }
    return information;
  }

  /**
   * Follows the same retriever pattern as getAudioMetadata: an unreadable file gives no rows, and
   * a bad duration drops only that row.
   */
  @SneakyThrows
  public static List<FileMeta> getVideoMetadata(File file) {
    List<FileMeta> information = new ArrayList<>();
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(file.getAbsolutePath());
      information.add(new FileMeta(R.string.bitrate, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
      try {
        String duration = formatMillis(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), false);
        information.add(new FileMeta(R.string.duration, duration));
      } catch (NumberFormatException ignored) {
      }
      information.add(new FileMeta(R.string.width, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
      information.add(new FileMeta(R.string.height, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
    } catch (RuntimeException ignored) {
      // A file the retriever cannot read, such as a corrupt one, gets no rows from it.
    } finally {
      // Releasing in finally frees the retriever whether extraction succeeded or failed.
      retriever.release();
    }
    return information;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the read order in the Parcel constructor: properties, information,
   * then file.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(properties);
    dest.writeTypedList(information);
    dest.writeParcelable(file, 0);
  }

  @Override public Void doInBackground(Void... params) {
    // Clearing first means the lists hold only this run's rows even if this method is called
    // again.
    properties.clear();
    information.clear();
    properties.addAll(getFileMetadata(file));
    FileType fileType = file.getFileType();
    // Only these four types add rows to information; every other type leaves it empty.
    if (fileType == FileType.AUDIO) {
      information.addAll(getAudioMetadata(file));
    } else if (fileType == FileType.BITMAP) {
      information.addAll(getBitmapMetadata(file));
    } else if (fileType == FileType.FONT) {
      information.addAll(getFontMetadata(file));
    } else if (fileType == FileType.VIDEO) {
      information.addAll(getVideoMetadata(file));
    }
    return null;
  }

  @Override public void onPostExecute(Void result) {
    // Runs on the main thread after doInBackground and posts this object itself, so subscribers
    // receive both filled lists and the file.
    EventBus.getDefault().post(this);
  }

  /**
   * Reads the fields in the same order writeToParcel wrote them.
   */
  protected FileInformation(Parcel in) {
    this.properties = in.createTypedArrayList(FileMeta.CREATOR);
    this.information = in.createTypedArrayList(FileMeta.CREATOR);
    this.file = in.readParcelable(LocalFile.class.getClassLoader());
  }

  /**
   * The Parcelable framework uses this to rebuild instances from a Parcel.
   */
  public static final Creator<FileInformation> CREATOR = new Creator<FileInformation>() {
    @Override public FileInformation createFromParcel(Parcel source) {
      return new FileInformation(source);
    }

    @Override public FileInformation[] newArray(int size) {
      return new FileInformation[size];
    }
  };

  /**
   * Log tag used when a font fails to parse.
   */
  private static final String TAG = "FileInformation";
}
