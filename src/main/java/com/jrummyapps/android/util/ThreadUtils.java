/*
 * Hands Runnables to one shared cached thread pool that lives for the whole process.
 */
package com.jrummyapps.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the main thread.
 */
public class ThreadUtils {

  /**
   * The cached pool starts a thread when none is idle and reuses idle ones. Daemon threads do not
   * keep the JVM alive, and all of them are named "Background".
   */
  private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
    @Override public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "Background");
      thread.setDaemon(true);
      return thread;
    }
  });

  private ThreadUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Runs the task on a pooled background thread; tasks run in parallel.
   */
  public static void runOnBackgroundThread(Runnable runnable) {
    // No order is kept between tasks, so work that depends on other work must chain it itself.
    BACKGROUND.execute(runnable);
  }

}
