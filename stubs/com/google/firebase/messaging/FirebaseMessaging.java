/*
 * Stand-in for Firebase Cloud Messaging's client (Google's push service, not reachable here): it keeps
 * the topics the app subscribes to, in memory; no message ever arrives from a server.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<Void> subscribeToTopic(String topic) {
    // Any name is kept as given, whereas Firebase strips a /topics/ prefix and rejects invalid
    // topic names.
    topics.add(topic);
    return Task.forResult(null);
  }

  public Task<Void> unsubscribeFromTopic(String topic) {
    topics.remove(topic);
    return Task.forResult(null);
  }

  /** The topics subscribed to so far (what the server would send to this device). */
  public Set<String> getSubscribedTopics() {
    return topics;
  }
}
