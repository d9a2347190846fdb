/*
 * Copies, deletes, reads, writes, names and hashes files through plain java.io streams, leaving
 * the byte moving to IoUtils. Methods that return a boolean or null swallow IOException and report
 * failure by their value; methods declared to throw IOException let it reach the caller. Every
 * stream opened here is closed before the method returns, the helpers doing so in a finally block.
 */
package com.jrummyapps.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for files, done by this process (no root).
 */
public class FileUtils {

  private FileUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Copies a file, or a folder with all it holds.
   *
   * @return true if everything was copied
   */
  public static boolean copy(@NonNull File source, @NonNull File destination) {
    if (!source.isDirectory()) {
      return copyFile(source, destination);
    }
    // An existing folder is reused, so copying into a folder that already has files merges them
    // and overwrites files of the same name.
    if (!destination.isDirectory() && !destination.mkdirs()) {
      return false;
    }
    String[] names = source.list();
    // list returns null when the folder cannot be read, and that counts as failure.
    if (names == null) {
      return false;
    }
    boolean copied = true;
    for (String name : names) {
      // The &= keeps copying the other entries after one fails, so the result is false if any
      // entry failed, yet everything that could be copied still was.
      copied &= copy(new File(source, name), new File(destination, name));
    }
    return copied;
  }

  /**
   * Copies a file over the destination.
   *
   * @return true if it was copied
   */
  public static boolean copyFile(@NonNull File source, @NonNull File destination) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(source);
      // Opening the output truncates an existing file, so a failed read leaves the destination
      // empty or partial.
      out = new FileOutputStream(destination);
      IoUtils.copy(in, out);
      return true;
    } catch (IOException e) {
      return false;
    } finally {
      // Both streams are closed even when one of the opens threw; closeQuietly ignores the null
      // left behind by a failed open.
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }
  }

  /**
   * Deletes a folder with all it holds.
   *
   * @return true if the folder is gone
   */
  public static boolean deleteDirectory(@NonNull File directory) {
    File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          // The results for child entries are ignored; if one stays, the final delete of this
          // folder fails and the result is false.
          deleteDirectory(file);
        } else {
          file.delete();
        }
      }
    }
    // A folder that already did not exist also counts as gone, so calling this twice returns true
    // both times.
    return directory.delete() || !directory.exists();
  }

  /**
   * @return the text after the last dot of the name, or "" if it has none
   */
  @NonNull
  public static String getExtension(@NonNull File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // For "archive.tar.gz" this gives "gz"; for ".profile" it gives "profile", since the dot is at
    // index 0.
    return dot == -1 ? "" : name.substring(dot + 1);
  }

  /**
   * @return the name up to its last dot, or the whole name if it has none
   */
  @NonNull
  public static String getFilenameWithoutExtension(@NonNull File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // This mirrors getExtension: "archive.tar.gz" gives "archive.tar", and ".profile" gives "".
    return dot == -1 ? name : name.substring(0, dot);
  }

  /**
   * @return the MD5 of the file in lower-case hex, or null if it can't be read
   */
  @Nullable
  public static String md5sum(@NonNull File file) {
    return digest(file, "MD5");
  }

  /**
   * @return the SHA-1 of the file in lower-case hex, or null if it can't be read
   */
  @Nullable
  public static String sha1(@NonNull File file) {
    return digest(file, "SHA-1");
  }

  private static String digest(File file, String algorithm) {
    InputStream in = null;
    try {
      // An unknown algorithm name throws here and, like an unreadable file, ends in null.
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      in = new FileInputStream(file);
      byte[] buffer = new byte[8192];
      int n;
      // The file is hashed in 8 KB pieces, so a large file never has to fit in memory.
      while ((n = in.read(buffer)) != -1) {
        digest.update(buffer, 0, n);
      }
      return Strings.digestToHex(digest.digest());
    } catch (IOException | NoSuchAlgorithmException e) {
      return null;
    } finally {
      IoUtils.closeQuietly(in);
    }
  }

  /**
   * Opens a file for reading, with a plain message when it is missing, a folder or unreadable.
   */
  @NonNull
  public static FileInputStream openInputStream(@NonNull File file) throws IOException {
    // The checks run in this order, so a missing file is reported as missing even though it cannot
    // be read either.
    if (!file.exists()) {
      throw new FileNotFoundException("File '" + file + "' does not exist");
    } else if (file.isDirectory()) {
      throw new IOException("File '" + file + "' exists but is a directory");
    } else if (!file.canRead()) {
      throw new IOException("File '" + file + "' cannot be read");
    }
    return new FileInputStream(file);
  }

  /**
   * Reads a file as UTF-8 text.
   */
  @NonNull
  public static String readFileToString(@NonNull File file) throws IOException {
    InputStream in = openInputStream(file);
    try {
      return IoUtils.toString(in);
    } finally {
      IoUtils.closeQuietly(in);
    }
  }

  /**
   * Creates the file if missing, else sets its modified time to now.
   */
  public static void touch(@NonNull File file) throws IOException {
    if (!file.exists()) {
      // Opening and closing a FileOutputStream creates an empty file; the parent folder must
      // already exist.
      new FileOutputStream(file).close();
    } else if (!file.setLastModified(System.currentTimeMillis())) {
      throw new IOException("Unable to set the last modified time of " + file);
    }
  }

  /**
   * Writes the text to the file as UTF-8, replacing what it held.
   */
  public static void write(@NonNull File file, @NonNull String content) throws IOException {
    write(file, content, StandardCharsets.UTF_8.name());
  }

  /**
   * Writes the text to the file in the named charset, replacing what it held.
   */
  public static void write(@NonNull File file, @NonNull String content, @NonNull String encoding) throws IOException {
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
    try {
      writer.write(content);
    } finally {
      // Closing flushes the writer's buffered characters; without it, the text may never reach the
      // file.
      writer.close();
    }
  }

}
