/*
 * Every logging call funnels into log, which fills in a missing message, works out a tag from the
 * calling class, and writes one record to logcat and then to each added Logger in order. The
 * logger list is copy-on-write, so loggers can be added from any thread while another thread is
 * logging.
 */
package com.jrummyapps.android.util;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logging front: every record goes to logcat and to each {@link Logger} that was added.
 */
public final class Jot {

  private static final List<Logger> LOGGERS = new CopyOnWriteArrayList<>();

  private Jot() {
  }

  /**
   * Adds a logger that receives every later record.
   */
  public static void add(Logger logger) {
    LOGGERS.add(logger);
  }

  public static void d(String message) {
    log(Log.DEBUG, null, message);
  }

  public static void d(Throwable throwable) {
    log(Log.DEBUG, throwable, null);
  }

  public static void i(String message) {
    log(Log.INFO, null, message);
  }

  public static void w(String message) {
    log(Log.WARN, null, message);
  }

  public static void w(Throwable throwable, String message) {
    log(Log.WARN, throwable, message);
  }

  public static void e(Throwable throwable) {
    log(Log.ERROR, throwable, null);
  }

  private static void log(int priority, Throwable throwable, String message) {
    if (message == null) {
      // With only a throwable, the message becomes its stack trace; with neither, it is an empty
      // string.
      message = throwable != null ? Log.getStackTraceString(throwable) : "";
    }
    String tag = tag();
    Log.println(priority, tag, message);
    for (Logger logger : LOGGERS) {
      logger.log(priority, tag, message, throwable);
    }
  }

  /** The simple name of the class that called Jot. */
  private static String tag() {
    // The first frames belong to Jot itself (tag, log and the public method), so the first frame
    // of another class is the caller. For example, "com.example.MainActivity$1" yields
    // "MainActivity".
    for (StackTraceElement element : new Throwable().getStackTrace()) {
      String className = element.getClassName();
      if (!className.equals(Jot.class.getName())) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        // A name that starts with $ has the $ at index 0 and is kept whole.
        return inner > 0 ? name.substring(0, inner) : name;
      }
    }
    return "Jot";
  }

  /**
   * Receives each record that Jot logs.
   */
  public abstract static class Logger {

    protected abstract void log(int priority, String tag, String message, Throwable throwable);
  }
}
