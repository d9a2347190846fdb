/*
 * Unit-checks three static helpers with byte arrays or a temp file: FileReadTask.isBinaryData,
 * HexDump.toHexString, and FileReadTask.getCharacterEncoding.
 */
package com.jrummyapps.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jrummyapps.texteditor.helpers.FileReadTask;
import com.jrummyapps.texteditor.printer.HexDump;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The rules the editor rests on: binary detection, the hex dump's columns, charset detection.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorRulesTest {

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  @Test public void isBinaryDataCountsSuspiciousBytesAgainstFivePercent() {
    assertFalse(FileReadTask.isBinaryData(new byte[0]));
    // Tab, CR, LF and form feed count as text, and so do the ISO-8859-1 bytes above 0x7F in the
    // next line.
    assertFalse(FileReadTask.isBinaryData("tabs\tand\r\nlines\f".getBytes(StandardCharsets.US_ASCII)));
    assertFalse(FileReadTask.isBinaryData("caf\u00e9 cr\u00e8me".getBytes(StandardCharsets.ISO_8859_1)));
    // Under 20 bytes the threshold is 0, so one control byte makes it binary...
    assertTrue(FileReadTask.isBinaryData(new byte[]{0x01, 'a', 'b'}));
    // ...unless the byte before it puts the pair in the range counted as text.
    assertFalse(FileReadTask.isBinaryData(new byte[]{'a', 'b', 0x01}));
    // 100 bytes allow 5 suspicious ones; the sixth tips it.
    byte[] data = new byte[100];
    // The newline fill counts as text, so only the zero bytes are suspicious. Zeros at offsets 0,
    // 10, 20, 30 and 40 give 5 of 100.
    Arrays.fill(data, (byte) '\n');
    for (int i = 0; i < 5; i++) {
      data[i * 10] = 0;
    }
    assertFalse(FileReadTask.isBinaryData(data));
    data[95] = 0;
    assertTrue(FileReadTask.isBinaryData(data));
  }

  @Test public void hexDumpWritesEightDigitOffsetsAndTwoDigitBytes() {
    assertEquals("00000000", HexDump.toHexString(0));
    assertEquals("0001ABF0", HexDump.toHexString(0x1ABF0));
    // -1 prints as FFFFFFFF, so the offset is written as an unsigned 32-bit value.
    assertEquals("FFFFFFFF", HexDump.toHexString(-1));
    byte[] bytes = {0x00, 0x0A, (byte) 0xFF, 0x7F};
    // The array overload takes an offset and a count: (1, 2) writes 0x0A and 0xFF.
    assertEquals("0AFF", HexDump.toHexString(bytes, 1, 2));
    assertEquals("000AFF7F", HexDump.toHexString(bytes, 0, 4));
  }

  @Test public void detectsUtf16FromItsByteOrderMark() throws Exception {
    String text = "K\u00f6ln \u2014 \u65e5\u672c\u8a9e text in sixteen bits\n";
    File file = new File(temp.getRoot(), "utf16.txt");
    byte[] body = text.getBytes(StandardCharsets.UTF_16LE);
    byte[] data = new byte[body.length + 2];
    // FF FE ahead of the UTF-16LE body is the little-endian byte order mark, which detection is
    // expected to report as "UTF-16LE".
    data[0] = (byte) 0xFF;
    data[1] = (byte) 0xFE;
    System.arraycopy(body, 0, data, 2, body.length);
    Files.write(file.toPath(), data);
    assertEquals("UTF-16LE", FileReadTask.getCharacterEncoding(file));
  }
}
