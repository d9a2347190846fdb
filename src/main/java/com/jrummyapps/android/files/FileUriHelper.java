/*
 * Turns Android URIs into local files or paths. getPathFromUri maps file URIs, document-provider
 * URIs and plain content URIs to a filesystem path. It picks the method by scheme and authority: a
 * storage-volume lookup, path-prefix rewriting, or a query of the provider's _data column.
 * getFileFromUri returns that path when it exists and can be reached. Otherwise it opens the URI
 * through the content resolver and copies its bytes into the external cache directory, naming the
 * copy with buildChildPathname and rejecting names that would land outside that directory. All
 * context access goes through App.getContext().
 */
package com.jrummyapps.android.files;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.Jot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for working with file {@link Uri}'s.
 */
public class FileUriHelper {

  private static final String PATH_TREE = "tree";
  private static final String PATH_DOCUMENT = "document";

  /**
   * Throwing here, rather than only keeping the constructor private, stops instances even when the
   * constructor is invoked through reflection.
   */
  private FileUriHelper() {
    throw new AssertionError("no instances");
  }

  /**
   * Returns the name of a file including extension and all parent directories from an Uri like content://com.android.externalstorage.documents/document/primary%3AAndroid%3Amirakel.jpg
   *
   * @param childDocument
   *          the file
   * @return the name
   */
  private static String buildChildPathname(DocumentFile childDocument) {
    // Builds the authority, then "/", then the parent folders, then the display name, so copies
    // from different providers or folders get distinct cache paths. Example: authority
    // com.android.externalstorage.documents, last segment "primary:DCIM/Camera/a.jpg" and name
    // "a.jpg" give "com.android.externalstorage.documents/DCIM/Camera/a.jpg".
    StringBuilder pathname = new StringBuilder();

    Uri uri = childDocument.getUri();
    if (uri != null) {
      // Start with document authority if available
      // Example: com.android.externalstorage.documents
      String authority = uri.getAuthority();
      if (authority != null) {
        pathname.append(authority);
        pathname.append('/');
      }

      // Append the parent directories
      // Example: primary:Android
      final String lastPathSegment = uri.getLastPathSegment();
      if (lastPathSegment != null) {
        // The pattern keeps the text after the last colon, which drops the volume prefix; a
        // segment without a colon is kept whole.
        Matcher matcher = Pattern.compile("[^:]*$").matcher(lastPathSegment);
        if (matcher.find()) {
          String match = matcher.group();
          // A match with no slash has no parent folder, so only the name is added below.
          if (!TextUtils.isEmpty(match) && match.contains("/")) {
            String parent = new File(match).getParent();
            // if parent is null, or "/" we dont need them
            if (parent != null && !parent.equals("/")) {
              pathname.append(parent);
              pathname.append('/');
            }
          }
        }
      }
    }

    // Append the file name
    // Example: mirakel.jpg
    pathname.append(childDocument.getName());

    return pathname.toString();
  }

  /**
   * Copies data from one channel to another.
   *
   * @param src
   *          the source channel
   * @param dest
   *          the destination channel
   */
  private static void copy(ReadableByteChannel src, WritableByteChannel dest)
      throws IOException {
    // Transfer the data manually through a direct ByteBuffer
    ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
    // Each pass flips the buffer to drain what was read and writes as much as the channel accepts.
    // It then compacts, so unwritten bytes stay at the front for the next read.
    while (src.read(buffer) != -1) {
      buffer.flip();
      dest.write(buffer);
      buffer.compact();
    }
    // After end of input, bytes left over from a partial write can still be buffered; this loop
    // writes until none remain.
    buffer.flip();
    while (buffer.hasRemaining()) {
      dest.write(buffer);
    }
  }

  /**
   * Asks the provider for the "_data" column and returns its value from the first row. It returns
   * null when the uri is null, when no cursor or row comes back, or when the query throws a
   * SecurityException or IllegalArgumentException, which are logged. The cursor is closed in the
   * finally block, including on the early return.
   */
  private static String getDataColumn(ContentResolver resolver, Uri uri, String selection,
      String[] selectionArgs) {
    if (uri == null) return null;

    try {
      String column = "_data";
      final String[] projection = {column};

      Cursor cursor = resolver
          .query(uri, projection, selection, selectionArgs, null);
      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            final int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
          }
        } finally {
          IoUtils.closeQuietly(cursor);
        }
      }
    } catch (SecurityException e) {
      Jot.e(e);
    } catch (IllegalArgumentException e) {
      Jot.e(e);
    }

    return null;
  }

  /**
   * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
   * The added trailing separator stops a sibling with a longer name from matching: for directory
   * /data/app, /data/app2/x fails because "/data/app2/x" does not start with "/data/app/".
   */
  private static boolean isInsideDirectory(File directory, File file) throws IOException {
    String directoryPath = directory.getCanonicalPath();
    if (!directoryPath.endsWith(File.separator)) {
      directoryPath += File.separator;
    }
    return file.getCanonicalPath().startsWith(directoryPath);
  }

  /**
   * Finds the mount directory of the storage volume whose UUID equals the given one. It calls
   * StorageManager.getVolumeList and StorageVolume.getPathFile through reflection. Returns null
   * when no volume matches or any reflective call throws.
   */
  private static File getDirectoryFromUuid(String uuid) {
    try {
      StorageManager sm = (StorageManager) App.getContext().getSystemService(Context.STORAGE_SERVICE);
      Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
      if (!getVolumeList.isAccessible()) getVolumeList.setAccessible(true);
      Method getPathFile = StorageVolume.class.getDeclaredMethod("getPathFile");
      if (!getPathFile.isAccessible()) getPathFile.setAccessible(true);

      StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(sm);
      for (StorageVolume volume : volumes) {
        if (TextUtils.equals(uuid, volume.getUuid())) {
          return (File) getPathFile.invoke(volume);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns a local {@link File} for the given {@link Uri}.
   *
   * @param uri
   *          uri of the file
   * @param allowReading
   *          whether a local path resolved from the uri may be returned directly
   * @return local {@link File} of the uri
   * @throws IOException
   *           on error
   */
  public static File getFileFromUri(Uri uri, boolean allowReading) throws IOException {
    if (isFileUri(uri)) {
      return new File(uri.getPath());
    }

    if (allowReading) {
      String path = getPathFromUri(uri);
      if (path != null) {
        // The resolved path is used only if it exists and can be read or written, or root is
        // available. It must also either come from this app's own FileProvider authority or lie
        // outside the app's data directory; otherwise the code goes on to make a cached copy.
        File localFile = new File(path);
        // Another app's uri never stands for this app's own private files.
        if (localFile.exists() && (localFile.canRead() || localFile.canWrite() || RootTools
            .isRootAvailable()) && (FileProvider.AUTHORITY.equals(uri.getAuthority())
            || !isInsideDirectory(new File(App.getContext().getApplicationInfo().dataDir), localFile))) {
          return localFile;
        }
      }
    }

    // Any failure to open the descriptor, including a thrown exception, ends in the IOException
    // below.
    ParcelFileDescriptor parcelFileDescriptor = null;
    try {
      parcelFileDescriptor = App.getContext().getContentResolver().openFileDescriptor(uri, "r");
    } catch (Throwable t) {
      t.printStackTrace();
    }
    if (parcelFileDescriptor == null) {
      throw new IOException("Error opening file descriptor");
    }
    try {
      DocumentFile documentFile = DocumentFile.fromSingleUri(App.getContext(), uri);
      File outputDir = App.getContext().getExternalCacheDir();
      File outputFile = new File(outputDir, buildChildPathname(documentFile));
      // Rejects cache names whose resolved location leaves the cache directory, such as a display
      // name containing "..".
      if (!isInsideDirectory(outputDir != null ? outputDir : new File(""), outputFile)) {
        throw new IOException("Invalid file name");
      }

      // Drop a previously cached copy, which may be partial or stale
      if (outputFile.exists() && !outputFile.delete()) {
        throw new IOException("Error deleting cached copy");
      }
      // Create file in cache dirs
      if (!outputFile.getParentFile().isDirectory() && !outputFile.getParentFile().mkdirs()) {
        throw new IOException("Error creating parent directory");
      } else if (!outputFile.createNewFile()) {
        throw new IOException("Error creating file");
      } else {
        // The copy always goes into a fresh empty file. Any earlier copy was deleted above, and
        // createNewFile returns false if a file is still there, so a stale file is never returned.
        ReadableByteChannel inputChannel = Channels
            .newChannel(new FileInputStream(parcelFileDescriptor.getFileDescriptor()));
        WritableByteChannel outputChannel = Channels
            .newChannel(new FileOutputStream(outputFile));
        try {
          copy(inputChannel, outputChannel);
        } finally {
          // Both channels are closed even if the copy throws, and closing them also closes the
          // streams they wrap.
          inputChannel.close();
          outputChannel.close();
        }
      }

      return outputFile;
    } finally {
      // The descriptor is closed on every path, including the IOException throws above.
      IoUtils.closeQuietly(parcelFileDescriptor);
    }
  }

  /**
   * Extracts the file path from a Uri. If the file is not locally available, it returns null.
   * @param uri the file URI
   * @return the file path, or null
   */
  @Nullable
  public static String getPathFromUri(Uri uri) {
    // selection and selectionArgs are set only for media documents.
    String selection = null;
    String[] selectionArgs = null;

    String authority = uri.getAuthority();
    Context context = App.getContext();
    boolean useFileProvider = FileProvider.AUTHORITY.equals(uri.getAuthority());

    boolean isDocumentUri = DocumentFile.isDocumentUri(context, uri);
    // Document URIs are dispatched by provider authority; unknown authorities and id shapes that
    // don't match fall through to null at the end.
    if (isDocumentUri) { // DocumentProvider
      if ("com.android.externalstorage.documents".equals(authority)) {
        String documentId = getDocumentId(uri);
        // Example: id "primary:Download/a.txt" splits into "primary" and "Download/a.txt" and
        // resolves under the external storage directory. Any other first part is treated as a
        // volume UUID. An id with no colon, or with more than one, gives a split length other than
        // 2 and ends in null.
        String[] split = documentId.split(":");
        if (split.length == 2) {
          File storage = null;
          if (split[0].equals("primary")) {
            storage = Environment.getExternalStorageDirectory();
          } else {
            storage = getDirectoryFromUuid(split[0]);
          }
          if (storage != null) {
            return new File(storage, split[1]).getAbsolutePath();
          }
        }
      } else if ("com.android.providers.downloads.documents".equals(authority)) {
        String documentId = getDocumentId(uri);
        String[] split = documentId.split(":");
        // Only the part before any colon is used; if it is not a number, the id cannot be mapped
        // and null is returned.
        String id = split[0];
        try {
          long longId = Long.parseLong(id);
          uri = ContentUris.withAppendedId(
              Uri.parse("content://downloads/public_downloads"), longId);
          return getDataColumn(App.getContext().getContentResolver(), uri, null, null);
        } catch (NumberFormatException e) {
          return null;
        }
      } else if ("com.android.providers.media.documents".equals(authority)) {
        final String docId = getDocumentId(uri);
        final String[] split = docId.split(":");
        if (split.length >= 2) {
          final String type = split[0];

          // For types other than image, video and audio, contentUri stays null and getDataColumn
          // then returns null.
          Uri contentUri = null;
          if (type.equals("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if (type.equals("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if (type.equals("audio")) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          }

          // Example: "image:42" queries the external images table for the row with _id 42.
          selection = "_id=?";
          selectionArgs = new String[]{split[1]};

          return getDataColumn(App.getContext().getContentResolver(), contentUri, selection, selectionArgs);
        }
      }
    } else if (isContentUri(uri)) {
      if ("com.google.android.apps.photos.content".equals(authority)) {
        // For this authority the last path segment itself is returned as the path, without
        // checking that it exists.
        return uri.getLastPathSegment();
      }

      String path = uri.getPath();
      if (path != null) {
        // Each pair maps a URI path prefix to a directory; the wider table applies only to URIs
        // from this app's own FileProvider.
        String[][] replacements;
        if (useFileProvider) {
          replacements = new String[][]{
              new String[]{"/root", "/"},
              new String[]{"/external", Environment.getExternalStorageDirectory().getAbsolutePath()},
              new String[]{"/files", App.getContext().getFilesDir().getAbsolutePath()},
              new String[]{"/external-files", App.getContext().getExternalFilesDir("").getAbsolutePath()},
              new String[]{"/cache", App.getContext().getCacheDir().getAbsolutePath()},
              new String[]{"/external-cache", App.getContext().getExternalCacheDir().getAbsolutePath()},
          };
        } else {
          replacements = new String[][]{
              new String[]{"/root", "/"},
              new String[]{"/external", Environment.getExternalStorageDirectory().getAbsolutePath()}
          };
        }
        for (String[] replacement : replacements) {
          // The "/" added in the test stops "/external" from matching "/external-files/...".
          // Example: "/external/Download/a.txt" becomes the external storage directory plus
          // "/Download/a.txt". Only the first matching prefix is applied.
          if (path.startsWith(replacement[0] + "/")) {
            path = new File(replacement[1], path.substring(replacement[0].length())).getAbsolutePath();
            break;
          }
        }
        // A path, rewritten or not, is returned only if it exists; otherwise the provider's _data
        // column is tried.
        if (new File(path).exists()) {
          return path;
        }
      }
      // Fall back to the _data column of the content provider
      return getDataColumn(App.getContext().getContentResolver(), uri, null, null);
    } else if (isFileUri(uri)) {
      return uri.getPath();
    }

    return null;
  }

  /**
   * Returns a local {@link File} for the given {@link Uri}.
   *
   * @param uri
   *          uri of the file
   * @return local {@link File} of the uri
   * @throws IOException
   *           on error
   */
  public static File getFileFromUri(Uri uri) throws IOException {
    // Same as the two-argument version with allowReading set to true, so a reachable local path is
    // preferred over a cached copy.
    return getFileFromUri(uri, true);
  }

  /**
   * @param uri the document URI
   * @return The document id
   */
  public static String getDocumentId(@NonNull Uri uri) {
    // DocumentsContract throws IllegalArgumentException when the uri is not a document uri.
    return DocumentsContract.getDocumentId(uri);
  }

  public static boolean isContentUri(@Nullable Uri uri) {
    // A null uri is never reported as a content uri, and the same holds for isFileUri below.
    return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
  }

  public static boolean isFileUri(@Nullable Uri uri) {
    return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
  }

}
