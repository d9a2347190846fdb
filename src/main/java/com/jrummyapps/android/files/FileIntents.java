package com.jrummyapps.android.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.Objects;

import java.io.File;
import java.io.IOException;

/**
 * A helper class to deal with passing and retrieving files to and from an {@link Intent}.
 */
public class FileIntents {

  /**
   * This extra allows us to pass a {@link File} to an {@link Intent}.
   */
  public static final String INTENT_EXTRA_FILE = "com.jrummyapps.FILE";

  /**
   * This extra allows us to pass a {@link String}, representing path of a file, to an {@link Intent}.
   */
  public static final String INTENT_EXTRA_PATH = "com.jrummyapps.PATH";

  private FileIntents() {
    throw new AssertionError("no instances");
  }

  /**
   * Retrieves a {@link LocalFile} from the provided {@link Intent}.
   *
   * @param intent       the {@link Intent} to read.
   * @param defaultValue the default value to return if none could be found.
   * @return the file in the intent or the default value.
   */
  public static LocalFile getFileFromIntent(@NonNull Intent intent, @NonNull LocalFile defaultValue) {
    // The default is returned only when no file can be read from the extras or the data URI.
    return Objects.firstNonNull(getFileFromIntent(intent), defaultValue);
  }

  /**
   * Retrieves a {@link LocalFile} from the provided {@link Intent}.
   *
   * @param intent the {@link Intent} to read.
   * @return the file in the intent or {@code null} if none could be found.
   */
  public static LocalFile getFileFromIntent(@NonNull Intent intent) {
    // The FILE extra takes precedence, and PATH is read only when FILE is absent.
    String key = INTENT_EXTRA_FILE;

    if (!intent.hasExtra(INTENT_EXTRA_FILE)) {
      key = INTENT_EXTRA_PATH;
    }

    return getFileFromIntent(intent, key);
  }

  /**
   * Retrieves a {@link LocalFile} from the provided {@link Intent}.
   *
   * @param intent the {@link Intent} to read.
   * @param key    the extra key to read.
   * @return the file in the intent or {@code null} if none could be found.
   */
  public static LocalFile getFileFromIntent(@NonNull Intent intent, @Nullable String key) {
    Bundle extras = intent.getExtras();
    if (extras != null && extras.containsKey(key)) {
      Object extra = extras.get(key);
      // LocalFile is checked before File so the same instance is returned instead of being wrapped
      // again.
      if (extra instanceof LocalFile) {
        return (LocalFile) extra;
      } else if (extra instanceof File) {
        return new LocalFile((File) extra);
      } else if (extra instanceof String) {
        return new LocalFile((String) extra);
      }
    }

    // Reached when the key is absent or the extra is of another type. An IOException from the URI
    // lookup is logged and null is returned.
    try {
      Uri data = intent.getData();
      if (data != null) {
        File file = FileUriHelper.getFileFromUri(data);
        if (file != null) {
          return new LocalFile(file);
        }
      }
    } catch (IOException e) {
      Jot.e(e);
    }

    return null;
  }

  /**
   * Retrieves a {@link LocalFile} from the provided {@link Uri}.
   *
   * @param uri the uri to read.
   * @return the file for the uri or {@code null} if none could be found.
   */
  @Deprecated
  public static LocalFile getFileFromUri(@NonNull Uri uri) {
    // Same URI lookup as the fallback in getFileFromIntent.
    try {
      File file = FileUriHelper.getFileFromUri(uri);
      if (file != null) {
        return new LocalFile(file);
      }
    } catch (IOException e) {
      Jot.e(e);
    }
    return null;
  }

}
