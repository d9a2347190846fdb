/*
 * Shares one lazily built OkHttpClient among callers, and wraps their callbacks so that failed
 * calls are sent again up to a limit.
 */
package com.jrummyapps.android.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared {@link OkHttpClient} and asynchronous calls that are tried again when they fail.
 */
public final class OkHttp {

  private static OkHttpClient client;

  private OkHttp() {
    throw new AssertionError("no instances");
  }

  private static synchronized OkHttpClient getClient() {
    // Synchronized so that two threads calling at once still build only one client, keeping a
    // single shared connection pool.
    if (client == null) {
      client = new OkHttpClient();
    }
    return client;
  }

  /**
   * Enqueues the request. A call that fails (no connection, timeout...) is made again up to
   * {@code retries} more times; the callback hears only the response or the last failure.
   */
  public static void enqueue(Request request, final int retries, final Callback callback) {
    getClient().newCall(request).enqueue(new Callback() {

      // One wrapper instance is passed to every clone, so this count spans all attempts. With
      // retries at 2, the first two failures re-send the call and the third reaches the callback,
      // three calls in all.
      private int attempts;

      @Override public void onFailure(Call call, IOException e) {
        // The count is compared before it is incremented, and a cancelled call is never re-sent.
        if (attempts++ < retries && !call.isCanceled()) {
          call.clone().enqueue(this);
        } else {
          callback.onFailure(call, e);
        }
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        // Any HTTP response, error statuses included, arrives here and is not retried.
        callback.onResponse(call, response);
      }
    });
  }
}
