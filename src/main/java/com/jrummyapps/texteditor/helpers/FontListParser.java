/*
 * Streams the font list XML with a pull parser and makes a SystemFont from the name attribute of
 * every family and alias start tag, duplicates included. Each call opens, parses and closes the
 * file itself and keeps nothing between calls.
 */
package com.jrummyapps.texteditor.helpers;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the font families the system declares in its font list (/system/etc/fonts.xml): each
 * named family and each alias, in the order of the file. These names work with Typeface.create.
 */
public class FontListParser {

  private static final File FONTS_XML = new File("/system/etc/fonts.xml");

  /**
   * Empty when the list is missing or can't be parsed.
   */
  public static List<SystemFont> getSystemFonts() {
    List<SystemFont> fonts = new ArrayList<>();
    InputStream in = null;
    try {
      in = new FileInputStream(FONTS_XML);
      XmlPullParser parser = Xml.newPullParser();
      // A null encoding leaves the parser to detect the file's encoding.
      parser.setInput(in, null);
      for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
        if (type == XmlPullParser.START_TAG
            && ("family".equals(parser.getName()) || "alias".equals(parser.getName()))) {
          String name = parser.getAttributeValue(null, "name");
          // Families and aliases without a name attribute are skipped.
          if (name != null) {
            fonts.add(new SystemFont(name));
          }
        }
      }
    } catch (Exception e) {
      // Any failure, even midway, discards what was already read, so callers get all names or
      // none.
      fonts.clear();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ignored) {
        }
      }
    }
    return fonts;
  }

  /**
   * A font family name from the system font list.
   */
  public static class SystemFont {

    public final String name;

    public SystemFont(String name) {
      this.name = name;
    }

    public String name() {
      return name;
    }
  }
}
