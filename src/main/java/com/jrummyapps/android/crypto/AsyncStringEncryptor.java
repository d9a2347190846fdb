/*
 * Adds background versions of encrypt and decrypt. Each call starts its own AsyncTask on the
 * shared thread pool, runs the work in doInBackground, and delivers the result to the Callback on
 * the main thread in onPostExecute. Since the tasks run in parallel, callbacks from separate calls
 * can arrive in any order.
 */
package com.jrummyapps.android.crypto;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AsyncStringEncryptor implements StringEncryptor {

  public void decryptAsync(@Nullable String value, @NonNull final Callback callback) {
    new AsyncTask<String, Void, String>() {
      @Override
      protected String doInBackground(String... params) {
        return decrypt(params[0]);
      }

      @Override
      protected void onPostExecute(String result) {
        callback.onFinished(result);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
  }

  public void encryptAsync(@Nullable String value, @NonNull final Callback callback) {
    new AsyncTask<String, Void, String>() {
      @Override
      protected String doInBackground(String... strings) {
        return encrypt(strings[0]);
      }

      @Override
      protected void onPostExecute(String result) {
        callback.onFinished(result);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
  }

  public interface Callback {

    /**
     * Receives null whenever the subclass method returned null.
     */
    void onFinished(@Nullable String result);

  }

}
