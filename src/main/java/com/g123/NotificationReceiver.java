package com.g123;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * On each broadcast it receives, sends an implicit NOTIFICATION broadcast and plays the app's raw
 * notification sound once as a Ringtone.
 */
public class NotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    Intent notificationIntent = new Intent("NOTIFICATION");
    context.sendBroadcast(notificationIntent);
    playNotificationSound(context);
  }

  public void playNotificationSound(Context context) {

    // Any failure while looking up or playing the ringtone, including a null Ringtone, is caught
    // and printed, so onReceive still completes.
    try {
      Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
              "://" + context.getPackageName() + "/" + R.raw.notification_sound);
      Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
      r.play();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
