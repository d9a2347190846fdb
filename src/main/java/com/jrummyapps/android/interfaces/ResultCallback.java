package com.jrummyapps.android.interfaces;

/**
 * Receives the outcome of a {@link ResultRunnable}.
 *
 * @param <Result> the type of the result
 */
public interface ResultCallback<Result> {

  /**
   * @param result    the value returned, null if the task threw
   * @param exception what the task threw, or null
   * @param cancelled whether the task was cancelled before it ended
   */
  void onComplete(Result result, Exception exception, boolean cancelled);

}
