/*
 * Reads system properties by calling the platform's hidden SystemProperties class through
 * reflection.
 */
package com.jrummyapps.android.os;

/**
 * Reads the device's system properties through the platform's own (hidden) reader.
 */
public class SystemProperties {

  private SystemProperties() {
    throw new AssertionError("no instances");
  }

  /**
   * @return the property as an int, or {@code def} when it is unset, not a number or unreadable
   */
  public static int getInt(String key, int def) {
    try {
      // The class and the method are looked up again on every call.
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      // The method is static, so the target is null. The boxed result is unboxed on return.
      return (Integer) systemProperties.getMethod("getInt", String.class, int.class).invoke(null, key, def);
    } catch (Exception e) {
      // Reflection failures of any kind land here, so the caller never sees an exception.
      return def;
    }
  }

}
