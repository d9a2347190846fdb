/*
 * Reads the file once, in open. The table directory gives the offsets of the name and OS/2 tables,
 * and readNames decodes every name record of a supported platform into a best-so-far map keyed by
 * name id. After that, the getters only look up results. RandomAccessFile reads integers
 * big-endian, the font format's byte order.
 */
package com.jaredrummler.truetypeparser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the names of a TrueType or OpenType font from its "name" table and its weight class from
 * its "OS/2" table.
 */
public class TTFFile {

  private static final int NAME_COPYRIGHT = 0;
  private static final int NAME_FAMILY = 1;
  private static final int NAME_FULL_NAME = 4;
  private static final int NAME_POSTSCRIPT = 6;

  /** For each name id, the best record found so far: its rank and its text. */
  private final Map<Integer, Object[]> names = new HashMap<>();
  /**
   * Kept in first-seen order, and identical text from several records appears only once.
   */
  private final Set<String> familyNames = new LinkedHashSet<>();
  private int weightClass;

  private TTFFile() {
  }

  public static TTFFile open(File file) throws IOException {
    TTFFile ttf = new TTFFile();
    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
      ttf.read(in);
    }
    return ttf;
  }

  private void read(RandomAccessFile in) throws IOException {
    long fontOffset = 0;
    // A collection (.ttc) starts with its own header; the first font is read.
    if (in.readInt() == 0x74746366) { // "ttcf"
      in.readInt(); // version
      in.readInt(); // number of fonts
      // The first font's offset from the start of the file, masked so it is read unsigned.
      fontOffset = in.readInt() & 0xFFFFFFFFL;
    }
    // Skips the four-byte version to reach numTables. Table records start 12 bytes in and are 16
    // bytes each: tag, checksum, offset, length.
    in.seek(fontOffset + 4);
    int numTables = in.readUnsignedShort();
    long nameOffset = -1;
    long os2Offset = -1;
    for (int i = 0; i < numTables; i++) {
      in.seek(fontOffset + 12 + i * 16L);
      byte[] tag = new byte[4];
      in.readFully(tag);
      in.readInt(); // checksum
      // Table offsets count from the start of the file, also inside a collection, so fontOffset is
      // not added to them.
      long offset = in.readInt() & 0xFFFFFFFFL;
      String name = new String(tag, StandardCharsets.ISO_8859_1);
      if (name.equals("name")) {
        nameOffset = offset;
      } else if (name.equals("OS/2")) {
        os2Offset = offset;
      }
    }
    if (nameOffset == -1) {
      throw new IOException("No name table");
    }
    readNames(in, nameOffset);
    if (os2Offset != -1) {
      // usWeightClass follows the two-byte version and the two-byte average width.
      in.seek(os2Offset + 4);
      weightClass = in.readUnsignedShort();
    }
  }

  private void readNames(RandomAccessFile in, long tableOffset) throws IOException {
    // After the format field come the record count and the storage offset, which is relative to
    // the table. Records start at byte 6 and are 12 bytes each.
    in.seek(tableOffset + 2);
    int count = in.readUnsignedShort();
    long storage = tableOffset + in.readUnsignedShort();
    for (int i = 0; i < count; i++) {
      in.seek(tableOffset + 6 + i * 12L);
      int platformId = in.readUnsignedShort();
      int encodingId = in.readUnsignedShort();
      int languageId = in.readUnsignedShort();
      int nameId = in.readUnsignedShort();
      int length = in.readUnsignedShort();
      int offset = in.readUnsignedShort();
      Charset charset;
      int rank;
      if (platformId == 3 || platformId == 0) {
        // Windows and Unicode names are UTF-16BE; US English ranks first.
        charset = StandardCharsets.UTF_16BE;
        rank = platformId == 3 && languageId == 0x409 ? 3 : 2;
      } else if (platformId == 1 && encodingId == 0) {
        charset = Charset.isSupported("x-MacRoman") ? Charset.forName("x-MacRoman") : StandardCharsets.ISO_8859_1;
        rank = languageId == 0 ? 1 : 0;
      } else {
        continue;
      }
      byte[] bytes = new byte[length];
      in.seek(storage + offset);
      in.readFully(bytes);
      String text = new String(bytes, charset);
      if (nameId == NAME_FAMILY) {
        familyNames.add(text);
      }
      Object[] best = names.get(nameId);
      // Only a strictly higher rank replaces the kept text, so among equal ranks the first record
      // stays. For a Mac English record followed by a Windows US English one, the Windows text
      // wins, rank 3 over 1.
      if (best == null || (Integer) best[0] < rank) {
        names.put(nameId, new Object[] {rank, text});
      }
    }
  }

  private String getName(int nameId) {
    Object[] best = names.get(nameId);
    return best == null ? null : (String) best[1];
  }

  public String getFullName() {
    return getName(NAME_FULL_NAME);
  }

  public String getPostScriptName() {
    return getName(NAME_POSTSCRIPT);
  }

  /** The copyright notice. */
  public String getNotice() {
    return getName(NAME_COPYRIGHT);
  }

  /** The usWeightClass of the OS/2 table, 400 for regular and 700 for bold; 0 without that table. */
  public int getWeightClass() {
    return weightClass;
  }

  /** Every family name the font gives, in each language it has. */
  public Set<String> getFamilyNames() {
    // This is the live set, not a copy.
    return familyNames;
  }
}
