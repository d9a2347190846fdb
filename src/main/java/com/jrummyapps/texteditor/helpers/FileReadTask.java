/*
 * Loads a file into memory on a background thread and reports through EventBus: a StartEvent
 * before work, ProgressEvents as percentages while reading, then a CompleteEvent built from the
 * task's file, encoding, length and error fields. A direct read is tried first. If the file is
 * unreadable or that read throws an IOException, root shell access either grants read and write
 * bits and repeats the direct read, or falls back to cat. Static helpers detect the charset, guess
 * whether bytes are binary and widen permissions.
 */
package com.jrummyapps.texteditor.helpers;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;
import org.mozilla.universalchardet.UniversalDetector;

public class FileReadTask extends AsyncTask<Void, Integer, ByteArrayOutputStream> {

  final LocalFile file;
  /**
   * Written on the background thread and copied into CompleteEvent on the main thread; length and
   * encoding likewise.
   */
  Throwable error;
  long length;
  String encoding;


  private FileReadTask(@NonNull LocalFile file) {
    this.file = file;
  }

  @NonNull
  public static String getCharacterEncoding(File file) {
    String encoding = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      UniversalDetector universalDetector = new UniversalDetector(null);
      byte[] buffer = new byte[4096];
      int len;
      while ((len = fis.read(buffer)) > 0 && !universalDetector.isDone()) {
        universalDetector.handleData(buffer, 0, len);
      }
      universalDetector.dataEnd();
      encoding = universalDetector.getDetectedCharset();
    } catch (IOException ignored) {
    } finally {
      IoUtils.closeQuietly(fis);
    }
    return encoding == null ? Charset.defaultCharset().name() : encoding;
  }

  /**
   * Determines if a byte array is most likely binary content
   *
   * @param content The content to evaluate
   * @return TRUE if the array contents contain binary data
   */
  public static boolean isBinaryData(byte[] content) {
    // Only the first 10240 bytes are inspected, and more than 5% of them must be suspicious, with
    // integer division: 10240 bytes give a threshold of 512, while 19 bytes give 0, so one
    // suspicious byte marks them binary; an empty array returns false.
    int totalSize = Math.min(10240, content.length);
    long suspiciousThreshold = totalSize * 5 / 100;
    int suspiciousBytes = 0;

    int lastByte = 0;
    for (int i = 0; i < totalSize; ++i) {
      int thisByte = content[i] & 0xff;
      // The previous byte sits in the high eight bits, so bigram holds this pair as one 16-bit
      // value; the first byte pairs with zero.
      int bigram = lastByte + thisByte;
      lastByte = thisByte << 8;

      // Tab, line feed, form feed, carriage return, printable ASCII, the 160-238 range
      // and byte pairs within the given range are not counted as suspicious
      if (thisByte != 9 && thisByte != 10 && thisByte != 12 && thisByte != 13
          && (thisByte < 32 || thisByte > 126) && (thisByte < 160 || thisByte > 238)
          && (bigram < 11822 || bigram > 50111)) {
        suspiciousBytes++;
      }
    }
    return suspiciousBytes > suspiciousThreshold;
  }

  /**
   * Expects a permission string with the type at index 0 and owner, group and other triples after
   * it, so "-rwx------" becomes "-rwxrw-rw-"; a shorter string throws. Returns the chmod result.
   */
  public static boolean makeReadable(LocalFile file, FilePermission permission) {
    StringBuilder sb = new StringBuilder(permission.permissions);
    for (int i : new int[]{1, 4, 7}) {
      sb.setCharAt(i, 'r');
    }
    for (int i : new int[]{2, 5, 8}) {
      sb.setCharAt(i, 'w');
    }
    String perm = FilePermission.toOctalString(sb.toString());
    return ShellCommand.chmod(perm, new File[]{file});
  }

  /**
   * The file is read twice: once for charset detection, then fully into memory.
   */
  private ByteArrayOutputStream readFile() throws IOException, OutOfMemoryError {

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    BufferedInputStream in = null;
    try {
      encoding = getCharacterEncoding(file);
      in = new BufferedInputStream(FileUtils.openInputStream(file));
      length = file.length();
      byte[] buffer = new byte[32768];
      int len;
      long total = 0;
      // A read may return fewer bytes than the buffer holds before the end; only -1 ends it.
      do {
        len = in.read(buffer);
        if (len > 0) {
          output.write(buffer, 0, len);
          total += len;
        }
        if (this.length > 0) {
          // With a length of 65536, the first 32768-byte chunk publishes 50; an empty file
          // publishes nothing.
          publishProgress((int) (total * 100 / this.length));
        }
      } while (len != -1);
    } finally {
      IoUtils.closeQuietly(in);
    }
    return output;
  }

  /**
   * Returns null when root is unavailable, the permission is unknown, or cat gives nothing.
   */
  private ByteArrayOutputStream readFileAsSu() throws IOException, OutOfMemoryError {

    if (RootTools.isRootAvailable()) {
      FilePermission filePermission = file.getFilePermission();
      if (filePermission == null) {
        return null;
      }
      boolean mkreadable = false;
      try {

        mkreadable = makeReadable(file, filePermission);
        // When chmod worked and the file is now readable, the plain read is reused, which also
        // sets encoding; the cat path leaves encoding null.
        if (mkreadable && file.canRead()) {
          ByteArrayOutputStream output = readFile();
          length = file.length();
          return output;
        }
        String content = ShellCommand.cat(file);
        if (content == null) {
          return null;
        }

        // Here length counts characters of the shell output, not bytes.
        length = content.length();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
          // getBytes encodes with the platform default charset.
          out.write(content.getBytes());
          return out;
        } catch (IOException e) {
          Log.e("FileReadTask", e.getMessage(), e);
        }
      } finally {
        // The original mode is restored only when chmod reported success, however the read ended.
        if (mkreadable) {
          ShellCommand.chmod(filePermission.mode, new File[]{file});
        }
      }
    }
    return null;
  }

  @Override
  protected ByteArrayOutputStream doInBackground(Void... params) {

    // An OutOfMemoryError ends the task with no root retry. An IOException is recorded in error
    // and falls through to the root read, which clears it when it returns the content.
    if (file.canRead()) {
      try {
        return readFile();
      } catch (OutOfMemoryError e) {
        error = e;
        Log.e("FileReadTask", e.getMessage(), e);
        return null;
      } catch (IOException e) {
        // Try reading as root instead.
        error = e;
        Log.e("FileReadTask", e.getMessage(), e);
      }
    }

    try {
      ByteArrayOutputStream output = readFileAsSu();
      if (output != null) error = null;
      return output;
    } catch (IOException e) {
      error = e;
      Log.e("FileReadTask", e.getMessage(), e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(ByteArrayOutputStream output) {
    // encoding is null only when readFile never ran, as on the cat path; subscribers then decode
    // as UTF-8.
    encoding = encoding == null ? "UTF-8" : encoding;
    EventBus.getDefault().post(new CompleteEvent(this, output));
  }

  public static void read(@NonNull LocalFile file) {
    // The thread pool executor lets several reads run at once instead of queuing on the serial
    // default.
    new FileReadTask(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    EventBus.getDefault().post(new ProgressEvent(values[0]));
  }

  @Override
  protected void onPreExecute() {
    EventBus.getDefault().post(new StartEvent(file));
  }

  public static final class CompleteEvent {
    public final ByteArrayOutputStream stream;
    public final LocalFile file;
    public final Throwable error;
    public final String encoding;
    public final long length;

    public CompleteEvent(FileReadTask task, ByteArrayOutputStream stream) {
      this.stream = stream;
      file = task.file;
      encoding = task.encoding;
      length = task.length;
      error = task.error;
    }

    /**
     * Needs a non-null stream, so check isSuccess first; an encoding name the platform does not
     * know falls back to its default charset.
     */
    public String getContent() {
      byte[] data = stream.toByteArray();
      try {
        return new String(data, encoding);
      } catch (UnsupportedEncodingException e) {
        return new String(data);
      }
    }

    public boolean isSuccess() {
      // An unreadable file with no root leaves error null and the stream null, so both are
      // checked.
      return error == null && stream != null;
    }
  }

  public static final class ProgressEvent {
    public final int progress;

    public ProgressEvent(int progress) {
      this.progress = progress;
    }
  }

  public static final class StartEvent {
    public final LocalFile file;

    public StartEvent(LocalFile file) {
      this.file = file;
    }
  }
}
