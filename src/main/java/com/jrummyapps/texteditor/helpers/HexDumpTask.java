/*
 * Turns a byte array into hex-dump lines of HTML on a background thread: each 16-byte row holds
 * its offset in the accent color, the hex in the primary color, then the bytes as text. Progress
 * reuses FileReadTask.ProgressEvent, and the finished lines are posted as a HexDumpEvent together
 * with the file.
 */
package com.jrummyapps.texteditor.helpers;

import android.os.AsyncTask;
import android.util.Log;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.ArrayUtils;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.texteditor.printer.HexDump;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * This will take an array of bytes and convert them to a very nicely formatted hex dump.
 *
 * @see HexDump
 */
public class HexDumpTask extends AsyncTask<Byte[], Integer, ArrayList<String>> {

  private final LocalFile file;

  public HexDumpTask(LocalFile file) {
    this.file = file;
  }

  @Override
  protected ArrayList<String> doInBackground(Byte[]... params) {

    byte[] buffer = ArrayUtils.toPrimitive(params[0]);
    // A random marker made of two UUIDs ends each row; its characters are printable, so it
    // survives the cleanup below and only then becomes the line separator, letting newline bytes
    // in the data turn into dots instead of splitting rows.
    String textLineBreak = UUID.randomUUID().toString() + UUID.randomUUID().toString();
    int skipNumOfLines = 5;

    // An empty array skips the loop, so no progress is published and the result is an empty list.
    final int length = buffer.length;
    ByteArrayInputStream is = new ByteArrayInputStream(buffer);
    byte[] buff = new byte[16];
    int len;
    int offset = 0;

    String accent = Colors.toHex(Radiant.getInstance().accentColor());
    String primary = Colors.toHex(Radiant.getInstance().primaryColor());

    StringBuilder sb = new StringBuilder();
    while ((len = is.read(buff, 0, 16)) != -1) {

      String text = new String(buff, 0, len);

      sb.append("<font color='")
          .append(accent).append("'>")
          .append(HexDump.toHexString(offset))
          .append("</font> ");

      sb.append("<font color='")
          .append(primary).append("'>");
      String hex = HexDump.toHexString(buff, 0, len);
      // A short last row is padded with spaces to 32 characters so its text column lines up with
      // full rows.
      if (hex.length() != 32) {
        char[] chars = new char[32 - hex.length()];
        Arrays.fill(chars, ' ');
        hex += new String(chars);
      }
      sb.append(hex);
      sb.append("</font> ");

      sb.append(text).append(textLineBreak);
      offset += 16;

      // offset is always a multiple of 16, so this fires every 80 bytes, i.e. every fifth row.
      // Example: offset 80 of 160 bytes gives 50.
      if (offset % skipNumOfLines == 0) {
        publishProgress((offset * 100) / length);
      }
    }

    IoUtils.closeQuietly(is);

    String htmlTextResult = sb.toString();

    String lineBreak = System.getProperty("line.separator", "\n");
    // The patterns run over the whole HTML, where tags are printable and stay; because \p{Print}
    // is ASCII-only in Java by default, every non-ASCII character also becomes a dot.
    htmlTextResult = htmlTextResult.replaceAll("\\p{Cntrl}", ".")
        .replaceAll("[^\\p{Print}]", ".")
        .replaceAll("\\p{C}", ".")
        .replaceAll(textLineBreak, lineBreak);

    ArrayList<String> lines = new ArrayList<>();
    BufferedReader reader = null;
    try {

      reader = new BufferedReader(new StringReader(htmlTextResult));
      String line;
      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
    } catch (IOException e) {
      Log.e("HexDumpTask", e.getMessage(), e);
    } finally {
      IoUtils.closeQuietly(reader);
    }
    return lines;
  }

  @Override
  protected void onPostExecute(ArrayList<String> htmlFormatedLines) {
    EventBus.getDefault().post(new HexDumpEvent(file, htmlFormatedLines));
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Uses the same event type as file reading, so one progress subscriber serves both tasks.
    EventBus.getDefault().post(new FileReadTask.ProgressEvent(values[0]));
  }

  public static final class HexDumpEvent {
    public final LocalFile file;
    public final ArrayList<String> lines;

    HexDumpEvent(LocalFile file, ArrayList<String> lines) {
      this.file = file;
      this.lines = lines;
    }
  }
}
