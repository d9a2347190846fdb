/*
 * Checks that TTFFile reads a font's full, PostScript and family names, notice and weight class.
 * The expected names come from java.awt.Font when a .ttf is found under /usr/share/fonts;
 * otherwise buildFont writes a minimal font carrying fixed names and weight 700.
 */
package com.jaredrummler.truetypeparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.stream.Stream;

public class TTFFileTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads a font of this machine and checks its names against the JDK's own font reader. A machine
   * without fonts gets one built here.
   */
  @Test
  public void readsTheNamesOfAFont() throws Exception {
    File font = findFont();
    String fullName = "Test Sans Bold";
    String postScriptName = "TestSans-Bold";
    String family = "Test Sans";
    if (font != null) {
      java.awt.Font awt = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, font);
      fullName = awt.getFontName(Locale.US);
      postScriptName = awt.getPSName();
      family = awt.getFamily(Locale.US);
    } else {
      font = buildFont(fullName, postScriptName, family, "(c) Nobody", 700);
    }

    TTFFile ttf = TTFFile.open(font);
    assertEquals(fullName, ttf.getFullName());
    assertEquals(postScriptName, ttf.getPostScriptName());
    assertTrue(ttf.getFamilyNames().contains(family));
    assertNotNull(ttf.getNotice());
    // The built font gives 700; a found font's value only has to be in range.
    assertTrue(ttf.getWeightClass() >= 100 && ttf.getWeightClass() <= 1000);
  }

  private static File findFont() throws IOException {
    File dir = new File("/usr/share/fonts");
    if (!dir.isDirectory()) {
      return null;
    }
    try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
      // Matching is case-insensitive, and sorting makes the chosen font the same on each run.
      return paths.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".ttf"))
          .sorted().map(java.nio.file.Path::toFile).findFirst().orElse(null);
    }
  }

  /** An sfnt file with just an OS/2 table (for the weight) and a name table of Windows names. */
  private File buildFont(String fullName, String postScriptName, String family, String notice, int weight)
      throws IOException {
    String[] names = {notice, family, fullName, postScriptName};
    // Paired with names by index.
    int[] nameIds = {0, 1, 4, 6};
    ByteArrayOutputStream strings = new ByteArrayOutputStream();
    ByteArrayOutputStream name = new ByteArrayOutputStream();
    DataOutputStream nameOut = new DataOutputStream(name);
    nameOut.writeShort(0);
    nameOut.writeShort(names.length);
    // Strings start after the 6-byte header and 12 bytes per record, e.g. 54 for four names.
    nameOut.writeShort(6 + 12 * names.length);
    for (int i = 0; i < names.length; i++) {
      byte[] bytes = names[i].getBytes(StandardCharsets.UTF_16BE);
      nameOut.writeShort(3);
      nameOut.writeShort(1);
      nameOut.writeShort(0x409);
      nameOut.writeShort(nameIds[i]);
      nameOut.writeShort(bytes.length);
      // The offset is taken before the bytes are appended, so each record points at its own
      // string.
      nameOut.writeShort(strings.size());
      strings.write(bytes);
    }
    nameOut.write(strings.toByteArray());

    ByteArrayOutputStream file = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(file);
    // The 12-byte header: a four-byte version, the table count 2 and three zero shorts.
    out.writeInt(0x00010000);
    out.writeShort(2);
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(0);
    // Header plus two 16-byte table records puts the OS/2 table at 44.
    int os2Offset = 12 + 2 * 16;
    out.writeBytes("OS/2");
    // Checksums are left zero.
    out.writeInt(0);
    out.writeInt(os2Offset);
    // The OS/2 table is six bytes: two zero shorts, then the weight.
    out.writeInt(6);
    out.writeBytes("name");
    out.writeInt(0);
    // The name table follows at 50.
    out.writeInt(os2Offset + 6);
    out.writeInt(name.size());
    out.writeShort(0);
    out.writeShort(0);
    // The weight sits four bytes into the OS/2 table.
    out.writeShort(weight);
    out.write(name.toByteArray());

    File font = tmp.newFile("built.ttf");
    Files.write(font.toPath(), file.toByteArray());
    return font;
  }
}
