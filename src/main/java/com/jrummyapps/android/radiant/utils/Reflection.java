/*
 * Finds fields and methods by name on an object's runtime class and then its superclasses, makes
 * them accessible, and reads or calls them. Both lookups walk upward and stop at the first match.
 * A member declared lower in the hierarchy therefore hides one of the same name above it.
 */
package com.jrummyapps.android.radiant.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches fields and methods that a class does not expose, looking through its superclasses.
 */
public final class Reflection {

  private Reflection() {
    throw new AssertionError("no instances");
  }

  /**
   * Gets the first field with the given name declared by the class or one of its superclasses,
   * made accessible.
   *
   * @throws NoSuchFieldException if no class in the hierarchy declares it
   */
  public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
    // getDeclaredField sees only one class's own fields, hence the walk; it ends when
    // getSuperclass returns null after Object.
    for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException ignored) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  /**
   * Reads a field of an object by name.
   */
  public static Object getFieldValue(Object object, String name) throws ReflectiveOperationException {
    // The lookup starts at the runtime class, not a declared type, so fields declared by a
    // subclass are found.
    return getField(object.getClass(), name).get(object);
  }

  /**
   * Calls a method of an object by name, the first one in the hierarchy that takes as many
   * arguments as given.
   */
  public static Object invoke(Object object, String name, Object... args) throws ReflectiveOperationException {
    for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        // Only the name and the argument count are compared, never the argument types. Among
        // same-count overloads, the first one that getDeclaredMethods yields in the lowest class
        // is the one called.
        if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
          method.setAccessible(true);
          return method.invoke(object, args);
        }
      }
    }
    throw new NoSuchMethodException(name);
  }
}
