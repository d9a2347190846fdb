/*
 * Stand-in for Google Play services' Task (the result of an asynchronous call to a Google SDK, whose
 * services are not reachable here): an already finished task, whose listeners run on the main thread
 * as the real one's do.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

  /** A task that finished with the result. */
  public static <TResult> Task<TResult> forResult(TResult result) {
    // The result is dropped and the task holds none. A task from Play services' Tasks.forResult
    // returns it from getResult.
    return new Task<>();
  }

  /** Runs the listener on the main thread. */
  public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        listener.onComplete(Task.this);
      }
    });
    return this;
  }
}
