package com.jrummyapps.android.interfaces;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.jrummyapps.android.app.App;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Runnable} implementation that returns a value and can be cancelled.
 */
public abstract class ResultRunnable<Result> implements Runnable, Cancelable {


  /**
   * The {@link ResultRunnable} is in the idle state and has not yet started.
   */
  public static final int STATE_IDLE = 0;
  /**
   * The {@link ResultRunnable} is currently executing.
   */
  public static final int STATE_RUNNING = 1;
  /**
   * The {@link ResultRunnable} has finished.
   */
  public static final int STATE_FINISHED = 2;
  /**
   * Atomic because cancel may be called from a thread other than the one running the task.
   */
  private final AtomicBoolean cancelled = new AtomicBoolean(false);
  ResultCallback<Result> callback;
  private int state;
  private String name;


  /**
   * Executes the task on the current thread.
   */
  @Override
  public void run() {
    // The thread name is saved and restored only when setName was used, so pooled threads get
    // their own names back.
    String threadName = null;
    if (name != null) {
      threadName = Thread.currentThread().getName();
      Thread.currentThread().setName(name);
    }
    // A cancel left over from an earlier run triggers onRestart, then the flag is cleared so this
    // run starts uncancelled.
    if (cancelled.get()) {
      onRestart();
    }
    cancelled.set(false);
    state = STATE_RUNNING;
    Result result = null;
    Exception error = null;
    try {
      result = execute();
    } catch (Exception e) {
      error = e;
    }
    state = STATE_FINISHED;
    // The flag is read after execute, so a cancel that arrives during execution is reported as
    // cancelled.
    sendResult(result, error, isCancelled());
    if (threadName != null) {
      Thread.currentThread().setName(threadName);
    }
  }

  /**
   * The task to execute and return a value. This is called automatically when {@link #run()} is
   * executed.
   */
  public abstract Result execute() throws Exception;

  /**
   * Posts the result to the callback, if one is set, through the app handler.
   */
  private void sendResult(final Result result, final Exception exception, final boolean cancelled) {
    if (callback != null) {
      App.getHandler().post(new Runnable() {
        @Override
        public void run() {
          // The field is read again on the handler thread, so a callback cleared or swapped before
          // delivery is the one honored.
          ResultCallback<Result> resultCallback = callback;
          if (resultCallback != null) {
            resultCallback.onComplete(result, exception, cancelled);
          }
        }
      });
    }
  }

  /**
   * Get the current state of this {@link ResultRunnable}.
   */
  @State
  public int getState() {
    return state;
  }

  /**
   * Called through the app handler after the task has been cancelled.
   */
  public void onCancel() {}

  /**
   * Called when the task is run again after being cancelled, before {@link #execute()}.
   */
  public void onRestart() {}

  /**
   * Sets a name for the thread while it runs this task.
   */
  public ResultRunnable<Result> setName(@NonNull String name, Object... args) {
    // Locale.US keeps formatted numbers the same on every device.
    this.name = String.format(Locale.US, name, args);
    return this;
  }

  /**
   * Sets the callback for receiving the result.
   */
  public ResultRunnable<Result> setCallback(ResultCallback<Result> callback) {
    this.callback = callback;
    return this;
  }

  /**
   * @see #cancel(boolean)
   */
  @Override
  public void cancel() {
    cancel(true);
  }

  /**
   * Sets the {@link #isCancelled()} field value to {@code true} and calls
   * {@link Thread#interrupt()} on the current thread if {@code interruptThread} is true and
   * this is not called from the main thread. {@link #onCancel()} is then posted to the app handler.
   */
  public final void cancel(boolean interruptThread) {
    cancelled.set(true);
    // This interrupts the thread calling cancel, never the main thread, and not necessarily the
    // thread running execute.
    if (interruptThread && Looper.getMainLooper() != Looper.myLooper()) {
      Thread.currentThread().interrupt();
    }
    // onCancel is posted whether or not the task has started or finished.
    App.getHandler().post(new Runnable() {
      @Override
      public void run() {
        onCancel();
      }
    });
  }

  /**
   * Called to see if this {@link ResultRunnable} has been cancelled.
   */
  public final boolean isCancelled() {
    return cancelled.get();
  }

  /**
   * Identifies the current state of this {@link ResultRunnable}.
   */
  public @interface State {

  }

}
