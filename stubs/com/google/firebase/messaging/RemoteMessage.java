/*
 * Stand-in for Firebase Cloud Messaging's message (a push message from Google's servers, not reachable
 * here): its data payload, made with the Builder as in the real client.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  private final Map<String, String> data;

  RemoteMessage(Map<String, String> data) {
    this.data = Collections.unmodifiableMap(new HashMap<>(data));
  }

  /** The data payload (key-value pairs); empty when the message carries none. */
  public Map<String, String> getData() {
    return data;
  }

  public static class Builder {

    private final Map<String, String> data = new HashMap<>();

    /**
     * The destination is neither kept nor checked; Firebase's Builder keeps it and rejects an
     * empty one.
     */
    public Builder(String to) {
    }

    public Builder addData(String key, String value) {
      data.put(key, value);
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(data);
    }
  }
}
