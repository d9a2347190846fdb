/*
 * Turns data messages from Firebase Cloud Messaging into system notifications. onMessageReceived
 * reads a title, text and link from the data map and makes sure the general channel exists on
 * Android 8.0 and later. It then posts an auto-cancelling notification with the default sound.
 * Tapping it starts MainActivity through linkIntent, and MainActivity opens the link in a viewer
 * app.
 */
package com.valdaza.apps.build.prop.editor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.torverel.commons.android.MM_PendingIntentHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both to create the channel and by the builder, so the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID_GENERAL = "com_jrummyapps_buildprop_editor_channel_general";

    private final String TITLE_KEY = "title";
    private final String MESSAGE_KEY = "message";
    private final String URI_KEY = "web_link";

    private static void createNotificationChannelGeneral(Context context) {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel notificationChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID_GENERAL, context.getResources().getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same ID keeps the user's settings, so it
        // is safe to call this for every message.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();

        // A message with an empty data map posts no notification.
        if (data.isEmpty()) return;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        createNotificationChannelGeneral(getApplicationContext());

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_GENERAL)
                        .setSmallIcon(R.drawable.ic_status_bar_icon)
                        .setContentTitle(data.get(TITLE_KEY))
                        .setContentText(data.get(MESSAGE_KEY))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With request code 0 and FLAG_UPDATE_CURRENT, each new message replaces the link extra in
        // the same PendingIntent, and FLAG_ONE_SHOT lets a tap use it only once. If the map has no
        // web_link, the extra is null and MainActivity opens nothing.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, MainActivity.linkIntent(this, data.get(URI_KEY)), MM_PendingIntentHelper.appendMutabilityFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)));
        // The fixed ID 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
