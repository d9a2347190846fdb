/*
 * Stand-in for Google Play services' Task (the result of an asynchronous call to a Google SDK, whose
 * services are not reachable here): an already finished task, whose listeners run on the main thread
 * as the real one's do.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

  private final Exception exception;

  private Task(Exception exception) {
    this.exception = exception;
  }

  /** A task that finished with the result. */
  public static <TResult> Task<TResult> forResult(TResult result) {
    return new Task<>(null);
  }

  /** A task that failed with the exception. */
  public static <TResult> Task<TResult> forException(Exception exception) {
    return new Task<>(exception);
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  /** Runs the listener on the main thread, whether the task succeeded or failed. */
  public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        listener.onComplete(Task.this);
      }
    });
    return this;
  }
}
