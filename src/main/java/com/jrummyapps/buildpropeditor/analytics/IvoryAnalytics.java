/*
 * A single shared instance gates logging on a volatile flag that initialize sets. log copies each
 * Bundle entry into a JSONObject and passes the event name with the JSON text to the SDK.
 */
package com.jrummyapps.buildpropeditor.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.analytics.Analytics;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands analytics events to the Ivory SDK, their parameters as a JSON object. Events logged before
 * {@link #initialize()} are dropped.
 */
public class IvoryAnalytics implements Analytics.EventLogger {

  private static final IvoryAnalytics INSTANCE = new IvoryAnalytics();

  /**
   * Volatile, so a log call on another thread sees the effect of initialize without extra locking.
   */
  private volatile boolean initialized;

  private IvoryAnalytics() {
  }

  public static IvoryAnalytics getInstance() {
    return INSTANCE;
  }

  public void initialize() {
    initialized = true;
  }

  @Override public void log(@NonNull String event, @Nullable Bundle params) {
    if (!initialized) return;
    JSONObject json = new JSONObject();
    if (params != null) {
      for (String key : params.keySet()) {
        try {
          json.put(key, params.get(key));
        } catch (JSONException ignored) {
          // a key the JSON object refuses is left out
        }
      }
    }
    // With null or empty params, the SDK receives the event with an empty object, "{}".
    Ivory_Java.Instance.Analytics.LogEvent(event, json.toString());
  }
}
