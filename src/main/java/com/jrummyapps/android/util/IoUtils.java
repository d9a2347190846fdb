/*
 * Stream helpers used by FileUtils: a buffered copy that reports its byte count, a UTF-8 reader
 * built on that copy, and a close that ignores failures for use in finally blocks.
 */
package com.jrummyapps.android.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for streams.
 */
public class IoUtils {

  private IoUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Closes the closeable, if not null, ignoring any error.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        // Runtime exceptions from close are swallowed too, so a finally block that calls this
        // never replaces an exception already in flight.
        closeable.close();
      } catch (IOException ignored) {
      } catch (RuntimeException ignored) {
      }
    }
  }

  /**
   * Copies the input to the output; neither is closed.
   *
   * @return the number of bytes copied
   */
  public static long copy(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[8192];
    long count = 0;
    int n;
    // read returns -1 only at the end of the stream; a count of 0 just loops again.
    while ((n = input.read(buffer)) != -1) {
      output.write(buffer, 0, n);
      count += n;
    }
    // The output is flushed so a buffered output holds all the bytes on return, even though the
    // stream stays open.
    output.flush();
    return count;
  }

  /**
   * Reads the rest of the stream as UTF-8 text; the stream is not closed.
   */
  public static String toString(InputStream input) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    copy(input, output);
    // Decoding all the bytes at the end keeps a multi-byte character that spans two buffers
    // intact.
    return new String(output.toByteArray(), StandardCharsets.UTF_8);
  }

}
