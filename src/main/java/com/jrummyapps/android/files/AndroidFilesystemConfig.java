package com.jrummyapps.android.files;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Android filesystem configuration.
 * <p/>
 * Resolves the names of Linux UIDs and GIDs.
 */
public class AndroidFilesystemConfig {

  /**
   * Size of one user's ID block. getName subtracts it repeatedly to count the user index.
   */
  private static final int AID_USER = 100000;
  private static final int AID_APP = 10000;

  private static final int AID_OEM_RESERVED_2_START = 5000;
  private static final int AID_OEM_RESERVED_2_END = 5999;

  private static final int AID_SHARED_GID_START = 50000;
  private static final int AID_SHARED_GID_END = 59999;

  /**
   * Holds only the IDs confirmed by the running device. getSystemIds returns this same instance,
   * not a copy.
   */
  private static final SparseArray<String> SYSTEM_IDS = new SparseArray<>();

  static {
    putSystemId(0, "root");
    putSystemId(1000, "system");
    putSystemId(1001, "radio");
    putSystemId(1002, "bluetooth");
    putSystemId(1003, "graphics");
    putSystemId(1004, "input");
    putSystemId(1005, "audio");
    putSystemId(1006, "camera");
    putSystemId(1007, "log");
    putSystemId(1008, "compass");
    putSystemId(1009, "mount");
    putSystemId(1010, "wifi");
    putSystemId(1011, "adb");
    putSystemId(1012, "install");
    putSystemId(1013, "media");
    putSystemId(1014, "dhcp");
    putSystemId(1015, "sdcard_rw");
    putSystemId(1016, "vpn");
    putSystemId(1017, "keystore");
    putSystemId(1018, "usb");
    putSystemId(1019, "drm");
    putSystemId(1020, "mdnsr");
    putSystemId(1021, "gps");
    putSystemId(1023, "media_rw");
    putSystemId(1024, "mtp");
    putSystemId(1026, "drmrpc");
    putSystemId(1027, "nfc");
    putSystemId(1028, "sdcard_r");
    putSystemId(1029, "clat");
    putSystemId(1030, "loop_radio");
    putSystemId(1031, "mediadrm");
    putSystemId(1032, "package_info");
    putSystemId(1033, "sdcard_pics");
    putSystemId(1034, "sdcard_av");
    putSystemId(1035, "sdcard_all");
    putSystemId(1036, "logd");
    putSystemId(1037, "shared_relro");
    putSystemId(1038, "dbus");
    putSystemId(1039, "tlsdate");
    putSystemId(1040, "mediaex");
    putSystemId(1041, "audioserver");
    putSystemId(1042, "metrics_coll");
    putSystemId(1043, "metricsd");
    putSystemId(1044, "webserv");
    putSystemId(1045, "debuggerd");
    putSystemId(1046, "mediacodec");
    putSystemId(1047, "cameraserver");
    putSystemId(1048, "firewall");
    putSystemId(1049, "trunks");
    putSystemId(1050, "nvram");
    putSystemId(1051, "dns");
    putSystemId(1052, "dns_tether");
    putSystemId(1053, "webview_zygote");
    putSystemId(1054, "vehicle_network");
    putSystemId(1055, "media_audio");
    putSystemId(1056, "media_video");
    putSystemId(1057, "media_image");
    putSystemId(2000, "shell");
    putSystemId(2001, "cache");
    putSystemId(2002, "diag");
    putSystemId(3001, "net_bt_admin");
    putSystemId(3002, "net_bt");
    putSystemId(3003, "inet");
    putSystemId(3004, "net_raw");
    putSystemId(3005, "net_admin");
    putSystemId(3006, "net_bw_stats");
    putSystemId(3007, "net_bw_acct");
    putSystemId(3008, "net_bt_stack");
    putSystemId(3009, "readproc");
    putSystemId(3010, "wakelock");
    putSystemId(9997, "everybody");
    putSystemId(9998, "misc");
    putSystemId(9999, "nobody");
  }

  private static void putSystemId(int id, String name) {
    // An entry is kept only if the platform maps the name back to the same number. IDs this device
    // doesn't define, or numbers differently, are left out rather than given a wrong name.
    if (android.os.Process.getUidForName(name) != id) {
      // cannot validate system ID
      return;
    }
    SYSTEM_IDS.put(id, name);
  }

  private AndroidFilesystemConfig() {
    throw new AssertionError("no instances");
  }

  /**
   * Attempt to get the name for a given UID or GID.
   *
   * @param id the UID/GID to decode.
   * @return a string representing the name of the ID or {@code null} when the string cannot be decoded.
   */
  private static String getName(int id) {
    String name = SYSTEM_IDS.get(id);
    if (name != null) {
      return name;
    }

    // Any reflection failure is swallowed here, and the lookup falls through to the generated
    // names below.
    try {
      // Look up the name with getpwuid, if it is available
      Method getpwuid = getpwuid_holder.getpwuidMethod;
      if (getpwuid != null) {
        Object passwd = getpwuid.invoke(os_holder.osInstance, id);
        if (passwd != null) {
          // The field is looked up by name. If it is missing, the exception is caught and name
          // stays null.
          Field pw_name = passwd.getClass().getDeclaredField("pw_name");
          if (!pw_name.isAccessible()) {
            pw_name.setAccessible(true);
          }
          name = (String) pw_name.get(passwd);
        }
      }
    } catch (Exception ignored) {
    }

    if (name != null) {
      return name;
    }

    String generatedName;
    // For example, 5012 becomes "oem_12".
    if (id >= AID_OEM_RESERVED_2_START && id <= AID_OEM_RESERVED_2_END) {
      generatedName = String.format(Locale.ENGLISH, "oem_%d", id - AID_OEM_RESERVED_2_START);
    } else if (id >= AID_SHARED_GID_START && id <= AID_SHARED_GID_END) {
      // For example, 50123 becomes "all_a123".
      generatedName = String.format(Locale.ENGLISH, "all_a%d", id - AID_SHARED_GID_START);
    } else {
      // Example: 1010005 gives appId 1000005. Ten subtractions of 100000 leave 5, so the name is
      // "u10_a5".
      int appId = id - AID_APP;
      int userId = 0;
      while (appId >= AID_USER) {
        appId -= AID_USER;
        userId++;
      }
      generatedName = String.format(Locale.ENGLISH, "u%d_a%d", userId, appId);
    }

    // A generated name is returned only if the platform resolves it back to this id as a UID or a
    // GID. Otherwise the result is null.
    if ((android.os.Process.getUidForName(generatedName) != id)
        && (android.os.Process.getGidForName(generatedName) != id)) {
      // cannot validate generated name
      return null;
    }

    return generatedName;
  }

  /**
   * Get the name assigned for a GID.
   *
   * @param gid the GID to decode.
   * @return a string representing the name of the GID or {@code null} when the string cannot be decoded.
   */
  public static String getNameForGid(int gid) {
    return getName(gid);
  }

  /**
   * Get the name assigned for a UID.
   *
   * @param uid the UID to decode.
   * @return a string representing the name of the UID or {@code null} when the string cannot be decoded.
   */
  public static String getNameForUid(int uid) {
    return getName(uid);
  }

  /**
   * Get built-in Android UID/GIDs.
   */
  public static SparseArray<String> getSystemIds() {
    return SYSTEM_IDS;
  }

  /**
   * A class used to retrieve the {@code libcore.io.Libcore.os} singleton.
   */
  private static class os_holder {

    /**
     * Set on first use of this holder. Null when Libcore or its os field can't be reached, and
     * then getpwuidMethod is null too.
     */
    static final Object osInstance;

    static {
      Object os_instance = null;
      try {
        Class<?> libcore = Class.forName("libcore.io.Libcore");
        Field os = libcore.getDeclaredField("os");
        if (!os.isAccessible()) {
          os.setAccessible(true);
        }
        os_instance = os.get(null);
      } catch (Exception ignored) {
      }
      osInstance = os_instance;
    }

    private os_holder() {
    }
  }

  /**
   * A class used to retrieve the {@code getpwuid} method of the {@code libcore.io.Libcore.os} singleton.
   */
  private static class getpwuid_holder {

    /**
     * Reading os_holder.osInstance triggers that holder's initialization first. Null whenever no
     * os instance or getpwuid method was found.
     */
    static final Method getpwuidMethod;

    static {
      Method getpwuid = null;
      try {
        Object osi = os_holder.osInstance;
        if (osi != null) {
          Method method = osi.getClass().getMethod("getpwuid", int.class);
          if (!method.isAccessible()) {
            method.setAccessible(true);
          }
          getpwuid = method;
        }
      } catch (Exception ignored) {
      }
      getpwuidMethod = getpwuid;
    }

    private getpwuid_holder() {
    }
  }

}
