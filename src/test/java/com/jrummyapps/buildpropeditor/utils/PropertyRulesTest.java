/*
 * Checks the rules under the build.prop editor: SystemPropertyUtils classifying a value string by
 * type, mapping a property key to a category name and listing candidate values, and the roottools
 * ls parsers turning one listing line into an LsEntry. Each test calls a static helper or a fresh
 * parser directly, so no state is shared and test order doesn't matter. The ls cases cover toybox,
 * toolbox and busybox line shapes, directories, symlinks, a line that is not an entry, and the
 * year chosen for a stamp that shows a time instead of a year.
 */
package com.jrummyapps.buildpropeditor.utils;

import static com.jrummyapps.buildpropeditor.utils.SystemPropertyUtils.getCategoryName;
import static com.jrummyapps.buildpropeditor.utils.SystemPropertyUtils.getValueType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jrummyapps.android.roottools.commands.LsCommandLineBusyBoxParser;
import com.jrummyapps.android.roottools.commands.LsCommandLineParser;
import com.jrummyapps.android.roottools.commands.LsCommandLineToolBoxParser;
import com.jrummyapps.android.roottools.commands.LsCommandLineToyBoxParser;
import com.jrummyapps.android.roottools.commands.LsEntry;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The rules the property jobs rest on: value types, categories, and reading ls output.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyRulesTest {

  /**
   * The expected types follow numeric width. "320" fits an int. "3000000000" is above
   * Integer.MAX_VALUE (2147483647) but fits a long. The 20-digit value is above Long.MAX_VALUE
   * (about 9.22e18), so it falls back to string. "0" is also a number, yet boolean wins over
   * integer for it.
   */
  @Test public void valueTypes() {
    assertEquals(SystemPropertyUtils.TYPE_EMPTY, getValueType(""));
    assertEquals(SystemPropertyUtils.TYPE_BOOLEAN, getValueType("0"));
    assertEquals(SystemPropertyUtils.TYPE_BOOLEAN, getValueType("off"));
    assertEquals(SystemPropertyUtils.TYPE_INTEGER, getValueType("320"));
    assertEquals(SystemPropertyUtils.TYPE_LONG, getValueType("3000000000"));
    assertEquals(SystemPropertyUtils.TYPE_STRING, getValueType("99999999999999999999"));
  }

  /**
   * A key that matches no pattern gives CATEGORY_UNKOWN rather than null, so callers always get a
   * name to show.
   */
  @Test public void theFirstCategoryWhosePatternIsInTheKeyWins() {
    assertEquals("Motorola", getCategoryName("ro.mot.build.customerid"));
    assertEquals("Persistent", getCategoryName("persist.sys.timezone"));
    assertEquals("Audio", getCategoryName("ro.config.ringtone"));
    assertEquals("Dalvik VM", getCategoryName("dalvik.vm.heapsize"));
    assertEquals(SystemPropertyUtils.CATEGORY_UNKOWN, getCategoryName("my.custom.key"));
  }

  /**
   * The same key gives different lists for different values. With value "320" the list is the
   * density range "160" through "1590". With value "1" it is a 4-entry list instead, so the
   * value's type, and not only the key, chooses the list.
   */
  @Test public void possibleValuesAreKeywordsForBooleansAndARangeForKnownKeys() {
    List<String> density = SystemPropertyUtils.getPossibleValues(new SystemProperty("ro.sf.lcd_density", "320"));
    assertEquals("160", density.get(0));
    assertEquals("1590", density.get(density.size() - 1));
    assertEquals(4, SystemPropertyUtils.getPossibleValues(new SystemProperty("ro.sf.lcd_density", "1")).size());
  }

  /**
   * parse takes the parent directory and one line, and builds path by joining the parent and the
   * name. That join works whether or not the parent ends in "/": "/system/" plus "build.prop"
   * gives "/system/build.prop".
   */
  @Test public void lsParsersReadEachBoxsLines() throws Exception {
    LsEntry dir = new LsCommandLineToyBoxParser(false).parse("/system", "drwxr-xr-x 2 root shell 4096 2024-01-15 10:30 bin");
    assertEquals("/system/bin", dir.path);
    assertTrue(dir.isDirectory);
    assertEquals(2, dir.links);
    // A directory reports size 0 even though its listing column says 4096.
    assertEquals(0, dir.size);
    // lastModified is epoch milliseconds, compared here with the listing's date and minute parsed
    // in the JVM's default time zone.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2024-01-15 10:30").getTime(), dir.lastModified);

    LsEntry link = new LsCommandLineToyBoxParser(false).parse("/system/bin", "lrwxrwxrwx 1 root shell 4 2024-01-15 10:30 sh -> mksh");
    assertEquals("sh", link.filename);
    // The link target "mksh" is relative, so it is resolved against the parent "/system/bin".
    assertEquals("/system/bin/mksh", link.symlink);
    assertTrue(link.isSymlink);

    // Toolbox lines have no link-count column, so owner and group follow the permissions directly,
    // and gid holds the group name as printed.
    LsEntry file = new LsCommandLineToolBoxParser(false).parse("/system/", "-rw-r--r-- root     root         1234 2016-05-01 12:00 build.prop");
    assertEquals("/system/build.prop", file.path);
    assertEquals(1234, file.size);
    assertEquals("root", file.gid);
    assertNull(file.symlink);

    // With this parser built with true, the first argument is the file itself, and the resulting
    // path is returned unchanged rather than having the name appended.
    LsEntry busybox = new LsCommandLineBusyBoxParser(true).parse("/system/xbin/busybox", "-rwxr-xr-x    1 0        0            12345 Mar  7 09:15 busybox");
    assertEquals("/system/xbin/busybox", busybox.path);
    assertFalse(busybox.isDirectory);
    // The busybox line has no year, so only month, hour and minute are checked.
    Calendar modified = Calendar.getInstance();
    modified.setTimeInMillis(busybox.lastModified);
    assertEquals(Calendar.MARCH, modified.get(Calendar.MONTH));
    assertEquals(9, modified.get(Calendar.HOUR_OF_DAY));
    assertEquals(15, modified.get(Calendar.MINUTE));

    // A "total" summary line is not an entry, so parse must throw LineParseError. fail() catches a
    // parser that returns normally instead.
    try {
      new LsCommandLineToyBoxParser(false).parse("/", "total 8");
      fail();
    } catch (LsCommandLineParser.LineParseError expected) {
    }
  }

  @Test public void aMonthDayTimeListingLaterThanNowIsFromLastYear() throws Exception {
    // ls gives the time instead of the year for recent files, so Dec 31 23:59 is last year's.
    String line = "-rw-r--r-- 1 root root 1234 Dec 31 23:59 build.prop";
    // now is read before parsing. Unless the test runs in the last minute of the year, the current
    // year's Dec 31 23:59 lies after now, so both assertions pass only if the parser rolls the
    // date back a year.
    long now = System.currentTimeMillis();
    assertTrue(new LsCommandLineToyBoxParser(false).parse("/system", line).lastModified <= now);
    assertTrue(new LsCommandLineBusyBoxParser(false).parse("/system", line).lastModified <= now);
  }

}
