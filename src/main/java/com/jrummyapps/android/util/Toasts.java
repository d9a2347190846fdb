/*
 * Shows short toasts through the application context and always builds them on the main thread.
 */
package com.jrummyapps.android.util;

import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.jrummyapps.android.app.App;

/**
 * Shows short toasts from any thread.
 */
public class Toasts {

  private Toasts() {
    throw new AssertionError("no instances");
  }

  public static void show(@StringRes int resId) {
    // The string is resolved on the caller's thread before any hand-off to the main thread.
    show(App.getContext().getString(resId));
  }

  /**
   * Shows the text now on the main thread, or posts it there from any other.
   */
  public static void show(final CharSequence text) {
    Runnable runnable = new Runnable() {
      @Override public void run() {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
      }
    };
    // Comparing loopers tells whether the caller is on the main thread; there the toast shows at
    // once instead of waiting in the queue.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      App.getHandler().post(runnable);
    }
  }

}
