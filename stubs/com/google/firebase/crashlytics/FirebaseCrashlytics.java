/*
 * Stand-in for Firebase Crashlytics (Google's crash reporting service, not reachable here): it keeps the
 * custom keys and the non-fatal exceptions it is given, in memory, as the real client queues them.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private final Map<String, Object> customKeys = Collections.synchronizedMap(new HashMap<>());
  private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCustomKey(String key, int value) {
    customKeys.put(key, value);
  }

  public void setCustomKey(String key, String value) {
    customKeys.put(key, value);
  }

  public void recordException(Throwable throwable) {
    // A null throwable is stored here, while Crashlytics logs a warning and ignores it.
    exceptions.add(throwable);
  }

  /** The keys set so far (what a crash report would carry). */
  public Map<String, Object> getCustomKeys() {
    return customKeys;
  }

  /** The non-fatal exceptions recorded so far (what the next upload would send). */
  public List<Throwable> getRecordedExceptions() {
    return exceptions;
  }
}
