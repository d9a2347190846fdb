package com.jrummyapps.android.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Static fan-out: every event goes to each registered EventLogger. With none registered, logging
 * does nothing.
 */
public class Analytics {

  /**
   * A set, so adding the same logger twice keeps one entry. Delivery order is unspecified.
   */
  private static final Set<EventLogger> LOGGERS = new HashSet<>();
  private static final EventLogger[] EMPTY_LOGGER_ARRAY = new EventLogger[0];

  /**
   * Reads the volatile snapshot without locking. Loggers added or removed during a dispatch affect
   * only later events.
   */
  private static final EventLogger LOGGER = new EventLogger() {
    public void log(@NonNull String event, @Nullable Bundle params) {

      for (EventLogger logger : loggerSnapshot) {
        logger.log(event, params);
      }
    }
  };

  /**
   * Always replaced, never mutated, and only under the LOGGERS lock. It mirrors LOGGERS.
   */
  volatile static EventLogger[] loggerSnapshot = EMPTY_LOGGER_ARRAY;

  /**
   * Add one or more {@link EventLogger}s to send analytics.
   *
   * @param loggers Adapters from analytics SDKs to this class.
   */
  public static void add(EventLogger... loggers) {
    // Every element is checked before any is added, so one null or invalid entry leaves the set
    // unchanged.
    synchronized (LOGGER) {
      if (loggers == null) {
        throw new NullPointerException("loggers == null");
      }
      for (EventLogger logger : loggers) {
        if (logger == null) {
          throw new NullPointerException("loggers contains null");
        }
        // Adding the main logger would make it call itself on every log, recursing without end.
        if (logger == LOGGER) {
          throw new IllegalArgumentException("Cannot add the main logger.");
        }
      }
      synchronized (LOGGERS) {
        Collections.addAll(LOGGERS, loggers);
        loggerSnapshot = LOGGERS.toArray(new EventLogger[LOGGERS.size()]);
      }
    }
  }

  /**
   * Add an {@link com.jrummyapps.android.analytics.Analytics.EventLogger} to send analytics.
   *
   * @param logger Adapter from an analytics SDK to this class.
   */
  public static void add(EventLogger logger) {
    // A call with a single argument resolves to this overload rather than the varargs one.
    Objects.requireNonNull(logger, "logger == null");

    if (logger == LOGGER) {
      throw new IllegalArgumentException("Cannot add the main logger.");
    }

    synchronized (LOGGERS) {
      LOGGERS.add(logger);
      loggerSnapshot = LOGGERS.toArray(new EventLogger[LOGGERS.size()]);
    }
  }

  /**
   * Remove an {@link com.jrummyapps.android.analytics.Analytics.EventLogger} from the list of loggers to be tracked.
   *
   * @param logger the logger to remove
   */
  public static void remove(EventLogger logger) {
    synchronized (LOGGERS) {
      // Removing a logger that is not registered throws, including a second removal and null.
      if (!LOGGERS.remove(logger)) {
        throw new IllegalArgumentException("Cannot remove a logger which hasn't been added yet: " + logger);
      }
      loggerSnapshot = LOGGERS.toArray(new EventLogger[LOGGERS.size()]);
    }
  }

  /**
   * Remove all nested {@link com.jrummyapps.android.analytics.Analytics.EventLogger}s from the main logger.
   */
  public static void removeAll() {
    synchronized (LOGGERS) {
      LOGGERS.clear();
      loggerSnapshot = EMPTY_LOGGER_ARRAY;
    }
  }

  /**
   * Log an event.
   *
   * @param event Identifier for the event.
   */
  public static void log(@NonNull @Size(max = 32) String event) {
    LOGGER.log(event, null);
  }

  /**
   * Log an event with parameters.
   *
   * @param event      Identifier for the event.
   * @param parameters Bundle of event parameters.
   */
  public static void log(@NonNull @Size(max = 32) String event,
      @Nullable Bundle parameters) {
    LOGGER.log(event, parameters);
  }

  /**
   * Helpful method for constructing parameters to {@link #log(String, Bundle)}.
   *
   * @param name Construct a new event with the given name.
   * @return A builder for the associated event.
   */
  public static EventBuilder newEvent(@NonNull String name) {
    return new EventBuilder(name);
  }

  public static class EventBuilder {

    private final String name;
    private final Bundle params;

    /**
     * The 32-character limit is an annotation only and is not checked at runtime.
     */
    EventBuilder(@NonNull @Size(max = 32) String name) {
      this.params = new Bundle();
      this.name = name;
    }

    /**
     * Put a string parameter.
     *
     * @param key   Identifier for the parameter.
     * @param value Value string up to 24 characters; null is stored as an empty string.
     */
    public EventBuilder put(@NonNull String key, @Size(max = 24) String value) {
      // Null becomes "" here, whereas the Object overload stores "null".
      params.putString(key, value == null ? "" : value);
      return this;
    }

    /**
     * Put an integer parameter.
     *
     * @param key   Identifier for the parameter.
     * @param value Integer value
     */
    public EventBuilder put(@NonNull String key, int value) {
      // Numbers are stored as decimal strings, for example 42 becomes "42" and 1.5 becomes "1.5".
      params.putString(key, Integer.toString(value));
      return this;
    }

    /**
     * Put a long integer parameter.
     *
     * @param key   Identifier for the parameter.
     * @param value Long value
     */
    public EventBuilder put(@NonNull String key, long value) {
      params.putString(key, Long.toString(value));
      return this;
    }

    /**
     * Put a double parameter.
     *
     * @param key   Identifier for the parameter.
     * @param value Double-precision float value
     */
    public EventBuilder put(@NonNull String key, double value) {
      params.putString(key, Double.toString(value));
      return this;
    }

    /**
     * Put an object parameter.
     *
     * @param key   Identifier for the parameter.
     * @param value Object whose toString() method is to be called
     */
    public EventBuilder put(@NonNull String key, Object value) {
      params.putString(key, String.valueOf(value));
      return this;
    }

    /**
     * Log the event.
     */
    public void log() {
      // The same Bundle is sent each time, so a reused builder sends every parameter added so far.
      Analytics.log(name, params);
    }
  }

  public interface EventLogger {

    void log(@NonNull String event, @Nullable Bundle params);
  }
}
