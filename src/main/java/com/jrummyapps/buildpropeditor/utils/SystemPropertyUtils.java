/*
 * Reads Android system properties from a properties file, from a root shell `cat` of that file,
 * from live `getprop` output and from a bundled JSON resource, and turns each entry into a
 * SystemProperty through its builder. getKnownSystemProperties caches only the keys in a static
 * list. getCategoryName assigns a display group by testing a key against the ordered CATEGORIES
 * patterns. The two comparators sort by that group or by key. getValueType guesses what kind of
 * value a property holds, and getPossibleValues uses that guess to offer choices for editing.
 */
package com.jrummyapps.buildpropeditor.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemPropertyUtils {

  /**
   * Returned by getCategoryName when no pattern matches; CategoryComparator sorts properties with
   * this category after all others.
   */
  public static  final String CATEGORY_UNKOWN     = "unknown";
  /**
   * Results of getValueType; callers compare against these constants, so only their distinctness
   * matters.
   */
  public static  final int    TYPE_STRING         = 1;
  public static  final int    TYPE_BOOLEAN        = 2;
  public static  final int    TYPE_INTEGER        = 3;
  public static  final int    TYPE_LONG           = 4;
  public static  final int    TYPE_EMPTY          = 5;
  /**
   * Lazily filled key cache; it is rebuilt whenever it is null or empty, so an empty loader result
   * is requested again on every call.
   */
  private static List<String> knownSystemPropertyKeys;

  /**
   * Uses find(), so an unanchored pattern may match anywhere in the key, and the first matching
   * entry in CATEGORIES wins. For example, "persist.sys.usb.config" is "Persistent", not "SYS" or
   * "USB", and "ro.sf.lcd_density" falls through to "Build info" via its "sf" segment.
   */
  public static String getCategoryName(String propertyKey) {
    for (SystemProperty.Category category : CATEGORIES) {
      if (category.pattern.matcher(propertyKey).find()) {
        return category.name;
      }
    }
    return CATEGORY_UNKOWN;
  }

  public static List<String> getKnownSystemProperties() {
    if (knownSystemPropertyKeys == null || knownSystemPropertyKeys.isEmpty()) {
      List<SystemProperty> knownSystemProperties = SystemPropertyLoader.getAllSystemProperties();
      knownSystemPropertyKeys = new ArrayList<>(knownSystemProperties.size());
      for (SystemProperty property : knownSystemProperties) {
        knownSystemPropertyKeys.add(property.getKey());
      }
    }
    return knownSystemPropertyKeys;
  }

  /**
   * A boolean-looking current value gets four words whatever the key is, and this includes "0" and
   * "1". Otherwise only the keys in the switch get choices, and every other key gets an empty
   * list.
   */
  public static List<String> getPossibleValues(SystemProperty property) {
    List<String> possibleValues = new ArrayList<>();

    if (getValueType(property.getValue()) == TYPE_BOOLEAN) {
      possibleValues.add("true");
      possibleValues.add("false");
      possibleValues.add("off");
      possibleValues.add("on");
      return possibleValues;
    }

    // These stay null unless a range case sets all three together, so start and stop are non-null
    // whenever step is.
    Integer start = null;
    Integer stop = null;
    Integer step = null;

    switch (property.getKey()) {
      case "ro.telephony.call_ring.delay":
        start = 200;
        stop = 1400;
        step = 200;
        break;
      case "wifi.supplicant_scan_interval":
        start = 10;
        stop = 3000;
        step = 10;
        break;
      case "ro.sf.lcd_density":
        start = 160;
        stop = 1600;
        step = 10;
        break;
      case "ro.config.alarm_alert":
        // The alarm, notification and ringtone keys offer the file names in the matching system
        // media folder; a null listing leaves the list empty.
        LocalFile[] sounds = new LocalFile("/system/media/audio/alarms").listFiles();
        if (sounds != null) {
          for (LocalFile s : sounds) {
            possibleValues.add(s.name);
          }
        }
        break;
      case "ro.config.notification_sound":
        sounds = new LocalFile("/system/media/audio/notifications").listFiles();
        if (sounds != null) {
          for (LocalFile s : sounds) {
            possibleValues.add(s.name);
          }
        }
        break;
      case "ro.config.ringtone":
        sounds = new LocalFile("/system/media/audio/ringtones").listFiles();
        if (sounds != null) {
          for (LocalFile s : sounds) {
            possibleValues.add(s.name);
          }
        }
        break;
    }

    if (step != null) {
      // The stop value is exclusive. For example, "ro.telephony.call_ring.delay" yields 200, 400 …
      // 1200 (six values, no 1400), and "ro.sf.lcd_density" yields 160 to 1590 in steps of 10 (144
      // values).
      for (int i = start; i < stop; i += step) {
        possibleValues.add(String.valueOf(i));
      }
    }

    return possibleValues;
  }

  /**
   * Reads the file line by line and keeps lines that contain '=' and whose trimmed text does not
   * start with '#'. Key and value are not trimmed apart from removing the " = " separator. Read
   * errors propagate as IOException.
   */
  public static ArrayList<SystemProperty> getProperties(File file) throws IOException {
    ArrayList<SystemProperty> properties = new ArrayList<>();
    BufferedReader br = new BufferedReader(new FileReader(file));

    String line;
    while ((line = br.readLine()) != null) {
      if (line.contains("=") && !line.trim().startsWith("#")) {
        String[] splitProperty;
        // " = " is tried first so the spaces are not kept in key or value. Only the first
        // separator splits, so a value may hold '=', and "a=" gives an empty value.
        if (line.contains(" = ")) {
          splitProperty = line.split(" = ", 2);
        } else {
          splitProperty = line.split("=", 2);
        }

        if (splitProperty.length == 1) {
          SystemProperty property = SystemProperty.newSystemProperty(splitProperty[0]).build();
          properties.add(property);
        } else if (splitProperty.length == 2) {
          SystemProperty property = SystemProperty.newSystemProperty(splitProperty[0]).value(splitProperty[1]).build();
          properties.add(property);
        }
      }
    }

    br.close();

    return properties;
  }

  /**
   * Applies the same line parsing as getProperties(File) to the text returned by the root shell
   * `cat`; a null result gives an empty list rather than an error.
   */
  public static ArrayList<SystemProperty> getPropertiesAsRootUser(File file) {

    ArrayList<SystemProperty> properties = new ArrayList<>();
    String fileContent = ShellCommand.cat(file);

    if (fileContent != null) {
      // Splitting on runs of CR and LF handles both line endings and drops blank lines.
      String[] lines = fileContent.split("[\\r\\n]+");
      for (String line : lines) {
        if (line.contains("=") && !line.trim().startsWith("#")) {
          String[] splitProperty;
          if (line.contains(" = ")) {
            splitProperty = line.split(" = ", 2);
          } else {
            splitProperty = line.split("=", 2);
          }
          if (splitProperty.length == 1) {
            SystemProperty property = SystemProperty.newSystemProperty(splitProperty[0]).build();
            properties.add(property);
          } else if (splitProperty.length == 2) {
            SystemProperty property = SystemProperty.newSystemProperty(splitProperty[0]).value(splitProperty[1]).build();
            properties.add(property);
          }
        }
      }
    }

    return properties;
  }

  /**
   * Builds the list from the raw JSON resource, an array of objects. Returns null after logging if
   * reading or parsing fails, and the stream is closed in every case.
   */
  @Nullable
  public static ArrayList<SystemProperty> getPropertiesFromJson() {
    InputStream inputStream = App.getContext().getResources().openRawResource(R.raw.system_properties);
    try {
      String systemProperties = IoUtils.toString(inputStream);
      JSONArray spArray = new JSONArray(systemProperties);
      int arrayLength = spArray.length();
      ArrayList<SystemProperty> properties = new ArrayList<>(arrayLength);
      for (int i = 0; i < arrayLength; i++) {
        JSONObject object = spArray.getJSONObject(i);

        // A missing "key" throws JSONException and aborts the whole list, whereas a missing "desc"
        // becomes an empty string through optString.
        SystemProperty.Builder property = SystemProperty.newSystemProperty(object.getString("key"));
        property.description(object.optString("desc"));

        // "github" is optional; each element becomes a Usage from its "repo" and "path", and
        // absent fields are empty strings.
        if (object.has("github")) {
          JSONArray usagesArray = object.getJSONArray("github");
          int usagesLength = usagesArray.length();
          List<SystemProperty.Usage> usages = new ArrayList<>(usagesLength);
          for (int j = 0; j < usagesLength; j++) {
            JSONObject usageObject = usagesArray.getJSONObject(j);
            usages.add(new SystemProperty.Usage(usageObject.optString("repo"), usageObject.optString("path")));
          }
          property.usages(usages);
        }

        properties.add(property.build());
      }
      return properties;
    } catch (IOException | JSONException e) {
      Jot.e(e);
    } finally {
      IoUtils.closeQuietly(inputStream);
    }
    return null;
  }

  /**
   * The order of checks matters. Empty or null gives TYPE_EMPTY. The boolean words, matched
   * case-sensitively, come before the number checks, so "1" is TYPE_BOOLEAN while "TRUE" is
   * TYPE_STRING. Then "3000000000" overflows int and becomes TYPE_LONG, and "1.5" is TYPE_STRING.
   */
  public static int getValueType(String value) {
    if (TextUtils.isEmpty(value)) return TYPE_EMPTY;
    if (value.equals("n") || value.equals("no") || value.equals("0") || value.equals("false") || value.equals("off") || value.equals("y") || value.equals("yes") || value.equals("1") || value.equals("true") || value.equals("on")
        ) {
      return TYPE_BOOLEAN;
    }
    try {
      Integer.parseInt(value);
      return TYPE_INTEGER;
    } catch (NumberFormatException e) {
      try {
        Long.parseLong(value);
        return TYPE_LONG;
      } catch (NumberFormatException e1) {
        return TYPE_STRING;
      }
    }
  }

  /**
   * Parses `getprop` output from a non-root shell, where each entry looks like "[key]: [value]".
   * Lines not starting with '[' are skipped.
   */
  public static ArrayList<SystemProperty> getProperties() {

    ArrayList<SystemProperty> properties = new ArrayList<>();
    List<String> result = Shell.SH.run("getprop").stdout;

    for (String line : result) {
      if (line.startsWith("[")) {
        // All brackets are removed, including any inside the value, before splitting on ": ". An
        // empty value such as "[x]: []" becomes "x: ", which splits to one part because trailing
        // empty strings are dropped.
        String[] splitProperty = line.replaceAll("\\[", "").replaceAll("\\]", "").split(": ");
        // Entries that do not split into exactly two parts are skipped, such as a value that
        // contains ": " or an empty value.
        if (splitProperty.length == 2) {
          SystemProperty property = SystemProperty.newSystemProperty(splitProperty[0]).value(splitProperty[1]).build();
          properties.add(property);
        }
      }
    }

    return properties;
  }

  /**
   * Puts "unknown" after every named category and orders the rest case-insensitively by name.
   * Equal categories return 0, so a stable sort keeps whatever order they already had.
   */
  public static final class CategoryComparator implements Comparator<SystemProperty> {
    @Override
    public int compare(SystemProperty property, SystemProperty property2) {

      if (property.category.equals(CATEGORY_UNKOWN) && property2.category.equals(CATEGORY_UNKOWN)) {
        return 0;
      }

      if (property.category.equals(CATEGORY_UNKOWN)) {
        return 1;
      }

      if (property2.category.equals(CATEGORY_UNKOWN)) {
        return -1;
      }

      return property.category.compareToIgnoreCase(property2.category);
    }
  }

  /**
   * Orders properties by key, ignoring case.
   */
  public static final class NameComparator implements Comparator<SystemProperty> {
    @Override
    public int compare(SystemProperty property, SystemProperty property2) {
      return property.key.compareToIgnoreCase(property2.key);
    }
  }

  /**
   * The order is significant because getCategoryName takes the first match. For example,
   * "ro.mot.x" is "Motorola" even though "mot" also appears in the "Build info" list. The form
   * "(\\.|^)x(\\.|$)" matches x only as a whole dot-separated segment.
   */
  private static final SystemProperty.Category[] CATEGORIES = new SystemProperty.Category[]{
      new SystemProperty.Category("(\\.|^)google[.].*", "Google"),
      new SystemProperty.Category("(\\.|^)acer[.].*", "Acer"),
      new SystemProperty.Category("(\\.|^)htc[.].*", "HTC"),
      new SystemProperty.Category("(\\.|^)mot[.].*", "Motorola"),
      new SystemProperty.Category("(\\.|^)mediatek(\\.|$)", "MediaTek"),
      new SystemProperty.Category("(\\.|^)vivo(\\.|$)", "Vivo"),
      new SystemProperty.Category("(\\.|^)lge(\\.|$)", "LG"),
      new SystemProperty.Category("(\\.|^)semc(\\.|$)", "Sony"),
      new SystemProperty.Category("^persist[.].*", "Persistent"),
      new SystemProperty.Category("^init[.].*", "Init"),
      new SystemProperty.Category("^net[.].*|keyguard.no_require_sim", "Network"),
      new SystemProperty.Category("(\\.|^)audio[.].*|^av\\..*|alarm_alert$|notification_sound$|ringtone$|vc_call_vol_steps$|message_sound$", "Audio"),
      new SystemProperty.Category("(\\.|^)bluetooth(\\.|$)", "Bluetooth"),
      new SystemProperty.Category("(\\.|^)camera(\\.|$)", "Camera"),
      new SystemProperty.Category("(\\.|^)dalvik\\.vm[.].*", "Dalvik VM"),
      new SystemProperty.Category("(\\.|^)debug(\\.|$)", "Debug"),
      new SystemProperty.Category("(\\.|^)dev(\\.|$)", "Development"),
      new SystemProperty.Category("(\\.|^)dhcp(\\.|$)", "DHCP"),
      new SystemProperty.Category("(\\.|^)drm(\\.|$)", "DRM"),
      new SystemProperty.Category("(\\.|^)gsm(\\.|$)", "GSM"),
      new SystemProperty.Category("(\\.|^)cdma(\\.|$)", "CDMA"),
      new SystemProperty.Category("(\\.|^)hw(ui\\.|\\.).*", "HW"),
      new SystemProperty.Category("(\\.|^)media(\\.|$)|^video\\.", "Media"),
      new SystemProperty.Category("(\\.|^)nfc(\\.|$)", "NFC"),
      new SystemProperty.Category("(\\.|^)qcom(\\.|$)|\\.qcom_", "QCOM"),
      new SystemProperty.Category("(\\.|^)ril(\\.|d\\.).*", "RIL"),
      new SystemProperty.Category("(\\.|^)gps[.].*", "GPS"),
      new SystemProperty.Category("(\\.|^)telephony[.].*", "Telephony"),
      new SystemProperty.Category("(\\.|^)sys[.].*", "SYS"),
      new SystemProperty.Category("(\\.|^)usb[.].*", "USB"),
      new SystemProperty.Category("(\\.|^)wifi(\\.|$)|wlan.driver.status", "Wi-Fi"),
      new SystemProperty.Category("ro\\.crypto\\..*|.*_sdcard$|.*_fs_.*", "File system"),
      new SystemProperty.Category("(\\.|^)boot[.].*|ro\\.bootloader|ro\\.bootmode|ro\\.bootreason|service.bootanim.exit", "Boot"),
      new SystemProperty.Category("^ro\\.cm\\.|^ro\\.goo\\.|^ro\\.pa\\.|^ro\\.modversion|ro.rommanager.developerid", "ROM"),
      new SystemProperty.Category(
          "^ro\\." +
              "(adb|allow|arch|baseband|board|bug2go|build|carrier|com|custom|" +
              "data|debuggable|factorytest|fm|frp|gps|hardware|hdmi|manufacturedate|mot|opengles|operator|partial|" +
              "product|qc|revision|runtime|secure|serialno|sf|url|vendor|zygote)(\\.|$)" +
              "|^seli\\."
          , "Build info"),
      new SystemProperty.Category("ro\\.m[a,i][x,n]_freq_[0-9]|(\\.|^)cpu[.].*|(\\.|^)ram[.].*|" + "ro.MAX_HIDDEN_APPS|ro.HOME_APP_ADJ|windowsmgr.max_events_per_sec", "Performance")
  };
}
