/*
 * Handles incoming Firebase Cloud Messaging messages and turns them into local notifications and
 * broadcasts. Title and body come from the notification payload, or from the data map's title and
 * message keys when there is none. A message with data first pings NotificationReceiver and then
 * branches on notification_type, ignoring case. The login and Order types each lift a non-secure
 * keyguard, post a notification through NotificationHelper and send a local MyData broadcast
 * holding the type; login also opens GreetingsTabActivity, and any other type posts nothing. A
 * message without data just posts the notification.
 */
package com.g123;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g123.activity.GreetingsTabActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationHelper notificationHelper;
    private LocalBroadcastManager broadcaster;
    String notitype;
    public static Handler handler = new Handler();
    String title;
    String body;

    @Override
    public void onCreate() {
        // The local broadcaster is created here, so onMessageReceived depends on onCreate having
        // run before it sends the MyData broadcasts.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String s) {
        Log.d("ID", "Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        notificationHelper = new NotificationHelper(this);

        Log.d("FCMService", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        try {
            // When the message has no notification payload, getNotification() returns null, and
            // the resulting exception sends control to the data-map fallback below.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();


        } catch (Exception e) {
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("message");

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Intent intent = new Intent(this, NotificationReceiver.class);
            // This explicit broadcast reaches NotificationReceiver, which plays the custom sound,
            // for every data message whatever its type.
            this.sendBroadcast(intent);
            Log.e("FCMService", "Data Payload: " + remoteMessage.getData().toString());

            // equalsIgnoreCase returns false for a missing key, so a data message without
            // notification_type gets neither branch and no notification.
            if ("login".equalsIgnoreCase(remoteMessage.getData().get("notification_type"))) {

                KeyguardManager km = (KeyguardManager) MyFirebaseMessagingService.this.getSystemService(Context.KEYGUARD_SERVICE);

                KeyguardManager.KeyguardLock kl = km.newKeyguardLock("abc");


                // Only a keyguard with no PIN, pattern or password is dismissed; a secure lock
                // stays in place.
                if (!km.isKeyguardSecure()) {
                    kl.disableKeyguard();
                }
                Intent i = new Intent();
                i.setClass(this, GreetingsTabActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // This branch reads title and message straight from the data map rather than using
                // the title and body resolved above.
                notificationHelper.createNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), "0");
                Intent intent2 = new Intent("MyData");
                intent2.putExtra("notification_type", remoteMessage.getData().get("notification_type"));

                broadcaster.sendBroadcast(intent2);
            } else if ("Order".equalsIgnoreCase(remoteMessage.getData().get("notification_type"))) {
                KeyguardManager km = (KeyguardManager) MyFirebaseMessagingService.this.getSystemService(Context.KEYGUARD_SERVICE);

                KeyguardManager.KeyguardLock kl = km.newKeyguardLock("abc");


                if (!km.isKeyguardSecure()) {
                    kl.disableKeyguard();
                }
                notificationHelper.createNotification(title, body, "0");
                Intent intent2 = new Intent("MyData");
                intent2.putExtra("notification_type", remoteMessage.getData().get("notification_type"));
                broadcaster.sendBroadcast(intent2);
            }
        } else {
            notificationHelper.createNotification(title, body, "0");
        }


    }


}
