/*
 * Finds or creates files on removable storage through DocumentFile trees that the user granted in
 * the system folder picker. onActivityResult persists the grant. After that, findFile, mkdirs and
 * mkfile go through find, which picks a persisted writable grant whose folder contains the path
 * and walks down it one name at a time. No state is kept here: the grants live in the content
 * resolver, and getPath maps each grant's tree id back to a file system path.
 */
package com.jrummyapps.android.files.external;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.jrummyapps.android.app.App;

import java.io.File;

/**
 * Changes files on removable storage through the Storage Access Framework (Android 5.0 and later),
 * with the folder access the user granted in the system's folder picker.
 */
public class ExternalStorageHelper {

  /** The request code of the folder picker whose answer grants access to a storage. */
  public static final int REQUEST_CODE_TREE_ACCESS = 0x5AF;

  /**
   * Created eagerly. It holds no fields, so the one instance only gives callers a shared entry
   * point.
   */
  private static final ExternalStorageHelper INSTANCE = new ExternalStorageHelper();

  public static ExternalStorageHelper getInstance() {
    return INSTANCE;
  }

  private ExternalStorageHelper() {
  }

  /**
   * Keeps the folder access the user granted in the folder picker.
   *
   * @return true if the result was the folder picker's
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other request codes return false, so the caller can pass the result on to other handlers.
    if (requestCode != REQUEST_CODE_TREE_ACCESS) {
      return false;
    }
    // A cancelled picker still returns true. The result is consumed, but nothing is kept.
    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
      // A persistable grant outlives a restart of the app, and find relies on it through
      // getPersistedUriPermissions.
      App.getContext().getContentResolver().takePersistableUriPermission(data.getData(),
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
    return true;
  }

  /**
   * @return the document for the file, or null without access to it or if it is missing
   */
  @Nullable
  public DocumentFile findFile(@NonNull File file) {
    // Passes false, so a missing folder on the way ends the walk with null instead of being
    // created.
    return find(file, false);
  }

  /**
   * Creates the folder and any missing parents.
   *
   * @return the folder's document, or null without access
   */
  @Nullable
  public DocumentFile mkdirs(@NonNull File dir) {
    // Passes true, so every missing name on the path, the last one included, is created as a
    // folder.
    return find(dir, true);
  }

  /**
   * Creates the file, and any missing parent folders, if it is missing.
   *
   * @return the file's document, or null without access
   */
  @Nullable
  public DocumentFile mkfile(@NonNull File file) {
    // A bare file name has no parent and yields null.
    File parent = file.getParentFile();
    DocumentFile dir = parent == null ? null : mkdirs(parent);
    if (dir == null) {
      return null;
    }
    // An existing document with that name is returned as it is. Otherwise a new one is made with a
    // generic binary MIME type, and createFile may also return null.
    DocumentFile document = dir.findFile(file.getName());
    return document != null ? document : dir.createFile("application/octet-stream", file.getName());
  }

  /**
   * Walks from a granted folder down to the file, creating missing folders when asked.
   */
  private DocumentFile find(File file, boolean create) {
    ContentResolver resolver = App.getContext().getContentResolver();
    String path = file.getAbsolutePath();
    // Returns on the first grant that matches, so when grants overlap, the order of the persisted
    // list decides which tree is used.
    for (UriPermission permission : resolver.getPersistedUriPermissions()) {
      // Read-only grants are skipped because every caller here may go on to write.
      if (!permission.isWritePermission()) {
        continue;
      }
      Uri tree = permission.getUri();
      String root = getPath(tree);
      // The trailing slash matches whole folder names only. A root of /storage/1234-5678 matches
      // /storage/1234-5678/a but not /storage/1234-56789.
      if (root == null || !(path.equals(root) || path.startsWith(root + "/"))) {
        continue;
      }
      DocumentFile document = DocumentFile.fromTreeUri(App.getContext(), tree);
      // For root .../Music and path .../Music/a/b.mp3, rest is "/a/b.mp3". Splitting gives "", "a"
      // and "b.mp3", and the empty name is skipped.
      String rest = path.substring(root.length());
      for (String name : rest.split("/")) {
        // Once a lookup has failed, the remaining names are skipped, so the method returns null.
        if (document == null || name.isEmpty()) {
          continue;
        }
        DocumentFile child = document.findFile(name);
        if (child == null && create) {
          child = document.createDirectory(name);
        }
        document = child;
      }
      return document;
    }
    return null;
  }

  /**
   * @return the path of a granted folder: its tree id is "volume:folder", where a volume other than
   * "primary" is mounted at /storage/volume
   */
  private static String getPath(Uri tree) {
    // A tree id reads "volume:folder", for example "primary:Download" or "1234-5678:".
    String treeId = DocumentsContract.getTreeDocumentId(tree);
    int colon = treeId.indexOf(':');
    // An id with no colon cannot be mapped to a path, so its grant is skipped.
    if (colon == -1) {
      return null;
    }
    String volume = treeId.substring(0, colon);
    // "primary:Download" becomes the external storage directory plus /Download. "1234-5678:"
    // becomes /storage/1234-5678.
    File root = volume.equals("primary") ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
    String folder = treeId.substring(colon + 1);
    // An empty folder part means the grant covers the whole volume.
    return folder.isEmpty() ? root.getAbsolutePath() : new File(root, folder).getAbsolutePath();
  }

}
