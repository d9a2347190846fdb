/*
 * Stand-in for Firebase Cloud Messaging's service (it receives push messages from Google's servers,
 * not reachable here): a plain Service whose onMessageReceived a caller may run with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  /** Called for each message received; the real client calls it on a background thread. */
  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
