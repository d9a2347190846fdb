/*
 * Looks up a static method by class name, method name and argument count through reflection, then
 * calls it with the given arguments. Any failure along the way becomes a null result.
 */
package com.jrummyapps.android.util;

import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden framework methods.
 */
public final class Reflection {

  private Reflection() {
  }

  /**
   * Invokes a static method by class and method name.
   *
   * @return the method's result, or {@code null} if the class or method is absent or the call fails.
   */
  public static Object invoke(String className, String methodName, Object... args) {
    try {
      Class<?> clazz = Class.forName(className);
      for (Method method : clazz.getDeclaredMethods()) {
        // Parameter types are not compared, so among overloads with the same count the first one
        // returned by getDeclaredMethods is called.
        if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
          method.setAccessible(true);
          return method.invoke(null, args);
        }
      }
    } catch (Exception ignored) {
    }
    return null;
  }
}
