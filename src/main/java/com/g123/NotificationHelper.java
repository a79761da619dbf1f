/*
 * Builds and posts one notification per createNotification call, tapping into GreetingsTabActivity
 * with the given id as the order_id extra. On Android O and above it creates a high-importance
 * channel with the app's raw sound, lights and vibration, then posts under an incrementing id
 * taken from the static noticount, so successive notifications stack. Below O it builds a
 * separate, simpler big-text notification under one fixed id, so each one replaces the previous
 * one. The counter and manager are static, so they are shared by every helper instance in the
 * process.
 */
package com.g123;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.g123.activity.GreetingsTabActivity;

public class NotificationHelper {
    public static final String NOTIFICATION_CHANNEL_ID = "vkareu_customer";
    private NotificationCompat.Builder mBuilder;
    public static NotificationManager mNotificationManager;
    /**
     * The counter is incremented before each O-and-above post, so the first such notification gets
     * id 2, the next id 3, and so on.
     */
    public static int noticount=1;
    private Context mContext;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification(String title, String message, String id) {
        Intent notificationIntent = new Intent(mContext, GreetingsTabActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("order_id", id);   //Creates the PendingIntent
        PendingIntent pendingIntent;
        // Request code 0 and an identical intent on every call make the system reuse one
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, while on R and above only
        // FLAG_IMMUTABLE is passed, so an existing one keeps its extras.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Drawable myDrawable = ContextCompat.getDrawable(mContext, R.drawable.appicon_noti);
        // The cast requires appicon_noti to be a bitmap resource; any other drawable type throws
        // ClassCastException here.
        Bitmap myLogo = ((BitmapDrawable) myDrawable).getBitmap();

        mBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.appicon_noti);//Set the notification small icon component.


        mBuilder.setLargeIcon(myLogo);

        // setTimeoutAfter takes milliseconds, so the notification is withdrawn after 20 seconds.
        // The explicit setSound after setDefaults(DEFAULT_ALL) replaces the default sound on
        // pre-channel builds.
        mBuilder.setContentTitle(title)
                .setTimeoutAfter(20000)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(message)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + mContext.getPackageName() + "/" + R.raw.notification_sound);

        AudioAttributes attributes = null;
        // AudioAttributes are available from API 21
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            // The channel is created again on every call. For an id that already exists, Android
            // keeps the sound, vibration and lights it was first created with.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setSound(soundUri, attributes);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        } else {

            // Pre-O builds use this second builder instead of mBuilder, so the timeout, large icon
            // and DEFAULT_ALL set above do not apply there.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(mContext, R.color.white))
                    .setSound(soundUri)
                    .setSmallIcon(R.drawable.appicon_noti)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id makes each pre-O notification replace the previous one, and the early
            // return skips the counter.
            manager.notify(1251, builder.build());
            return;
        }

        ++noticount;

        //Pass the notification to the NotificationManager:
        mNotificationManager.notify(noticount, mBuilder.build());
    }


}
