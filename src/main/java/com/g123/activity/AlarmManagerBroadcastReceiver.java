/*
 * Schedules daily reminder alarms. When an alarm fires, it turns stored contact dates and a cached
 * JSON event list into grouped system notifications. onReceive has two paths. After boot, it reads
 * the reminder preferences and re-arms each enabled alarm through CancelAlarm and SetAlarm.
 * Otherwise it reads the "reqcode" extra that SetAlarm attached and calls the matching show_
 * method. Birthday and anniversary methods read contacts through DBAdapter and use
 * calculateRemainingDays; event methods parse localpush_response. Each matched item is recorded in
 * the database, and a "notify_activity" broadcast goes out.
 */
package com.g123.activity;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.db.DBAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are filled in by onReceive: the context, preferences, sound settings and priority
 * list. Any show_ method called on an instance relies on onReceive having already run on that same
 * instance. Otherwise wPrefs, custom_sound_uri and btmapOptions are still null when the method
 * reads them.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Context from the latest onReceive call. The event notification methods receive it from
     * onReceive and from LocalPushdataTask, and show_bday_notification builds its TaskStackBuilder
     * from it.
     */
    Context ctx;
    /**
     * Default shared preferences of the application. They hold the reminder settings, the cached
     * event JSON and its fetch date.
     */
    SharedPreferences wPrefs;
    /**
     * One editor for the whole instance. Every write through it is followed by commit(), so values
     * are on disk before the next read.
     */
    SharedPreferences.Editor editor;
    /**
     * JSON text whose "events" array feeds the three event notification methods. The empty default
     * makes JSONObject throw, and that exception is swallowed, so no event notification appears
     * until this is filled.
     */
    String localpush_response="";
    /**
     * Replaced with a new adapter by each show_ method that touches the database. Each method
     * pairs its own open() and close() calls.
     */
    DBAdapter db;
    /**
     * Decode options shared by every notification's large icon. inSampleSize 2 decodes at half
     * width and half height, so a 256×256 resource becomes 128×128, a quarter of the pixels.
     */
    BitmapFactory.Options btmapOptions;
    /**
     * Notification sound settings read at the start of onReceive. A custom sound is applied only
     * when the URI is neither "none" nor empty and the flag is neither "off" nor empty.
     */
    String custom_sound_uri, custom_sound;


    /**
     * Event names treated as priority. An event whose plain-text name is in this list is placed
     * ahead of all other names in grouped notifications.
     */
    ArrayList<String> A1_Event_List = new ArrayList<String>();
    /**
     * Markup prefixes that open a bold, coloured font span around a name. finish_color_body closes
     * both tags. The combined text is rendered by Html.fromHtml when it is set on the
     * notification.
     */
    String event_color="<b><font color='#2121C3'>";
    String bday_color="<b><font color='#01ADEF'>";
    String anniv_color="<b><font color='#CA0707'>";
    String finish_color_body="</font></b>";

    /**
     * Runs for both the boot broadcast and the app's own alarms. Everything except the two Handler
     * posts runs synchronously inside this call, between acquiring and releasing the wake lock.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Icon decode options are set before any show_ method runs. Every notification path
        // decodes R.drawable.appicon_noti with them.
        btmapOptions = new BitmapFactory.Options();
        btmapOptions.inDither=false;
        btmapOptions.inPurgeable=true;
        btmapOptions.inInputShareable=true;
        btmapOptions.inSampleSize=2;

        // Kept so that later show_ calls can reach the same context, including those made from
        // LocalPushdataTask.onPostExecute.
        ctx = context;
        wPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        editor = wPrefs.edit();

        // A partial wake lock keeps the CPU running while the database reads and notification
        // posts below finish. It is released at the end of this method.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CardStudio Ecard");
        wl.acquire();

        // Fills the priority list before any event notification compares names against it. The
        // list is appended to on every call, not reset.
        add_Priority_Events();

        // The sound preferences are read once per broadcast. All show_ methods on this instance
        // share them.
        custom_sound_uri = wPrefs.getString("custom_sound_uri", "none");
        custom_sound = wPrefs.getString("custom_sound", "off");
        // Every reminder notification is built on the channel "MYCHANNEL", created as
        // show_bday_notification creates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW));

        // Alarms registered with AlarmManager do not survive a reboot, so the boot broadcast
        // re-arms every enabled reminder from the saved preferences.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {

            // "off" and "none" are the disabled values for these settings. The time settings hold
            // text such as "7:30 PM", and the CommonHelper constants supply the defaults.
            String additional_reminder = wPrefs.getString("additional_reminder", "off");
            String additional_time = wPrefs.getString("additional_time", CommonHelper.default_additional_time);
            String before_event_time = wPrefs.getString("before_event_time", "none");
            String event_before_evnt_time = wPrefs.getString("event_before_evnt_time", CommonHelper.event_before_evnt_time);
            String bday_time=wPrefs.getString("bday_time",CommonHelper.default_time);
            String bday_reminder=wPrefs.getString("bday_reminder","on");
            String anniv_reminder=wPrefs.getString("anniv_reminder","on");
            String bday_before_evnt_days=wPrefs.getString("bday_before_evnt_days","none");
            String bday_before_evnt_time=wPrefs.getString("bday_before_evnt_time",CommonHelper.bday_before_evnt_time);
            String aniv_before_evnt_days=wPrefs.getString("aniv_before_evnt_days","none");
            String aniv_before_evnt_time=wPrefs.getString("aniv_before_evnt_time",CommonHelper.aniv_before_evnt_time);

            // The additional reminder is re-armed only when its switch is "on". It uses the
            // request code that SetAlarm maps to "additional".
            if(additional_reminder.equals("on"))
            {

                // Splits a time like "7:30 PM" into ["7:30", "PM"], then into hour "7" and minute
                // "30". A value without a space or colon throws here, and the exception leaves
                // onReceive.
                String[] valueTokens = additional_time.split(" ");
                String[] timeValueTokens = valueTokens[0].split(":");

                // The Calendar starts at the current date and time. Only seconds, minutes and the
                // 12-hour field are replaced, so the date stays today until the check below.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]) % 12);

                // Any suffix other than exactly "AM" is treated as PM. For example, "7:30 PM"
                // resolves to 19:30 today.
                if (valueTokens[1].equals("AM"))
                {
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                }
                else
                {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                }

                Calendar c2 = Calendar.getInstance();

                // A time at or before now moves to tomorrow, so the alarm never fires at once. At
                // 21:00, a setting of "8:00 AM" gives 08:00 the next day.
                if(calendar.compareTo(c2)<=0)
                    calendar.add(Calendar.DATE, 1);

                // A fresh receiver instance works here because CancelAlarm and SetAlarm use only
                // the context passed to them, not instance fields.
                AlarmManagerBroadcastReceiver alarmManager = new AlarmManagerBroadcastReceiver();
                // Cancelling first means that no earlier alarm with the same request code stays
                // registered. The set that follows replaces it.
                alarmManager.CancelAlarm(context, CommonHelper.additional_notification_reqqcode);
                alarmManager.SetAlarm(context, CommonHelper.additional_notification_reqqcode, calendar);


            }
            // This gate checks the day count stored in before_event_time. The clock time comes
            // from event_before_evnt_time, and the day count is read again in
            // show_before_notification.
            if(!before_event_time.equals("none"))
            {

                String[] valueTokens = event_before_evnt_time.split(" ");
                String[] timeValueTokens = valueTokens[0].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]) % 12);

                if (valueTokens[1].equals("AM"))
                {
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                }
                else
                {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                }

                Calendar c2 = Calendar.getInstance();

                if(calendar.compareTo(c2)<=0)
                    calendar.add(Calendar.DATE, 1);

                AlarmManagerBroadcastReceiver alarmManager = new AlarmManagerBroadcastReceiver();
                alarmManager.CancelAlarm(context, CommonHelper.before_notification_reqqcode);
                alarmManager.SetAlarm(context, CommonHelper.before_notification_reqqcode, calendar);

            }

            // Request code 5 is the one SetAlarm maps to "bday_", so the birthday alarm ends up in
            // show_bday_notification.
            if(bday_reminder.equals("on"))
            {

                String[] valueTokens = bday_time.split(" ");
                String[] timeValueTokens = valueTokens[0].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]) % 12);

                if (valueTokens[1].equals("AM"))
                {
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                }
                else
                {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                }

                Calendar c2 = Calendar.getInstance();

                if(calendar.compareTo(c2)<=0)
                    calendar.add(Calendar.DATE, 1);

                CancelAlarm(context, 5);//if exist remove old
                SetAlarm(context, 5, calendar);

            }
            // Request code 6 maps to "anniv_". Unlike the other blocks, the time setting is read
            // only inside this branch.
            if(anniv_reminder.equals("on"))
            {

                String anniv_time=wPrefs.getString("anniv_time",CommonHelper.default_time);
                String[] valueTokens = anniv_time.split(" ");
                String[] timeValueTokens = valueTokens[0].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]) % 12);

                if (valueTokens[1].equals("AM"))
                {
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                }
                else
                {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                }

                Calendar c2 = Calendar.getInstance();

                if(calendar.compareTo(c2)<=0)
                    calendar.add(Calendar.DATE, 1);

                CancelAlarm(context, 6);//if exist remove old
                SetAlarm(context, 6, calendar);

            }
            // The before-birthday alarm fires daily at its own time. show_before_bday_notification
            // then compares each contact's remaining days with the stored day count.
            if(!bday_before_evnt_days.equals("none"))
            {

                String[] valueTokens = bday_before_evnt_time.split(" ");
                String[] timeValueTokens = valueTokens[0].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));

                if (valueTokens[1].equals("AM"))
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                else
                    calendar.set(Calendar.AM_PM, Calendar.PM);

                // For an hour token of 12, HOUR_OF_DAY is set after AM_PM and takes precedence, so
                // "12:15 PM" becomes 12:15. Hours 1–11 go through HOUR and combine with the AM_PM
                // set above.
                if ((Integer.parseInt(timeValueTokens[0])) == 12)
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeValueTokens[0]));
                else
                    calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]));

                Calendar c2 = Calendar.getInstance();

                if(calendar.compareTo(c2)<=0)
                    calendar.add(Calendar.DATE, 1);

                CancelAlarm(context, CommonHelper.bday_before_notification_reqqcode);//if exist remove old
                SetAlarm(context, CommonHelper.bday_before_notification_reqqcode, calendar);

            }
            // Mirrors the birthday block for anniversaries, using the anniversary day count, time
            // and request code from CommonHelper.
            if(!aniv_before_evnt_days.equals("none"))
            {

                String[] valueTokens = aniv_before_evnt_time.split(" ");
                String[] timeValueTokens = valueTokens[0].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));

                if (valueTokens[1].equals("AM")) {
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                } else {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                }

                if ((Integer.parseInt(timeValueTokens[0])) == 12) {
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeValueTokens[0]));
                } else {
                    calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]));
                }
                Calendar c2 = Calendar.getInstance();

                if (calendar.compareTo(c2) <= 0) {
                    calendar.add(Calendar.DATE, 1);
                }

                CancelAlarm(context, CommonHelper.aniv_before_notification_reqqcode);//if exist remove old
                SetAlarm(context, CommonHelper.aniv_before_notification_reqqcode, calendar);
            }

        }
        else
        {

            // Alarm path. SetAlarm always attaches a "reqcode" extra, which says which reminder
            // fired.
            Bundle extras = intent.getExtras();
            if (extras != null)
            {

                // Expected to be one of the seven strings that SetAlarm writes. A broadcast
                // without the extra would make the equals calls below throw.
                String reqcode = extras.getString("reqcode");

                // Posting to the main looper defers the birthday work to a later turn of that
                // looper. It runs after onReceive has returned and the wake lock has been
                // released.
                if(reqcode.equals("bday_"))
                {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            show_bday_notification(context);
                        }
                    });

                }
                // For "bday_", this test is false and the else branch runs, but neither "before"
                // string matches there, so only the posted birthday work happens.
                if(reqcode.equals("anniv_"))
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            show_anniv_notification(context);
                        }
                    });
                }
                else
                {
                    // The before-birthday and before-anniversary notifications run synchronously,
                    // while the wake lock is still held.
                    if (reqcode.equals("bday_before")) {
                        show_before_bday_notification(context);

                    } else if (reqcode.equals("aniv_before")) {
                        show_before_aniv_notification(context);

                    }
                }
                // Event reminders read the events that LocalPushdataTask fetches (at most once a
                // day; it caches them under "localpushevents") and then shows the notification
                // for this reqcode.
                if (reqcode.equals("deafault") || reqcode.equals("additional") || reqcode.equals("before"))
                {
                    new LocalPushdataTask().execute(reqcode);
                }



            }

        }
        // Releases the lock taken at the start. The Handler-posted work above has not run yet at
        // this point.
        wl.release();
    }

    /**
     * Turns a request code into a one-time RTC_WAKEUP alarm that delivers this receiver with a
     * "reqcode" extra. The code is also used as the PendingIntent's request code, so each reminder
     * type occupies one alarm slot.
     */
    public void SetAlarm(Context context,int requestCode,Calendar time)
    {

        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
        // map the request code to the reminder type handled in onReceive
        if(requestCode==11){
            intent.putExtra("reqcode","deafault");
        }else if(requestCode==CommonHelper.additional_notification_reqqcode){
            intent.putExtra("reqcode","additional");
        }else if(requestCode==CommonHelper.before_notification_reqqcode){
            intent.putExtra("reqcode","before");
        }else if(requestCode==5){
            intent.putExtra("reqcode","bday_");
        }else if(requestCode==6){
            intent.putExtra("reqcode","anniv_");
        }else if(requestCode==CommonHelper.bday_before_notification_reqqcode){
            intent.putExtra("reqcode","bday_before");
        }else if(requestCode==CommonHelper.aniv_before_notification_reqqcode){
            intent.putExtra("reqcode","aniv_before");
        }

        // Reads back the value chosen above. Only the seven listed codes add an extra; any other
        // code leaves getExtras() null, and this line would throw.
        String reqCode = intent.getExtras().getString("reqcode");

        AlarmManager amgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The alarm is registered with this second intent. It carries the same "reqcode" value and
        // targets the same receiver class.
        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.putExtra("reqcode", reqCode);

        // PendingIntent identity ignores extras and depends on the component and the request code.
        // Setting a second alarm with the same code therefore refers to the same slot that
        // CancelAlarm clears.
        PendingIntent pendingIntent = createPendingIntentGetBroadCast(context, requestCode, alarmIntent, 0);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires. On
        // newer API levels the system may batch set() alarms, so delivery can be slightly late.
        amgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
    }
    /**
     * Builds a broadcast PendingIntent with flags chosen by API level. The flags argument is not
     * consulted; only lastIntentFlag reaches getBroadcast.
     */
    public static PendingIntent createPendingIntentGetBroadCast(Context context, int requestCode,Intent intent, int flags) {
        int lastIntentFlag = 0;
        // From Android 12 (S), every PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // supplied there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            lastIntentFlag = PendingIntent.FLAG_MUTABLE;
        }
        else {
            // Below S, FLAG_ONE_SHOT lets the PendingIntent be sent only once, which fits an alarm
            // that fires a single time.
            lastIntentFlag = PendingIntent.FLAG_ONE_SHOT;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, lastIntentFlag);
    }
    /**
     * Cancels the alarm with this request code. Because PendingIntent matching ignores extras, an
     * intent with only the receiver component finds the one created by SetAlarm.
     */
    public void CancelAlarm(Context context,int requestCode) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender;
        // The flags are part of a PendingIntent's identity, so the same ones as in SetAlarm.
        sender = createPendingIntentGetBroadCast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Dropped too, so that the next SetAlarm makes a new one with its "reqcode" extra
        // instead of reusing this one, which has none.
        sender.cancel();
    }

    /**
     * Performs a GET on the given URL with the API access token added, and returns the body as
     * text. If the body reports an expired token, it clears the cached token and repeats the
     * request once. On any failure it returns whatever was read so far, usually "".
     */
    public String downloadJsonFromUrl(String url2)
    {
        String res="";
        try
        {
            String access_token = CommonHelper.getAcesssTokenforApiCalls();

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 30000;
            // Only the connection timeout is set (30 s). Reading the response has no timeout here.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            HttpClient client = new DefaultHttpClient(httpParameters);

            // The caller's URL must already contain a query string, because the token is joined
            // with "&". For example, "...?devicetype=android" becomes
            // "...?devicetype=android&access_token=<token>".
            String url=url2+"&access_token="+access_token;

            HttpGet vgetrequest = new HttpGet();
            vgetrequest.setURI(new URI(url));
            vgetrequest.addHeader("user-agent", "Android-User-Agent");
            HttpResponse responseFinal = client.execute(vgetrequest);

            InputStream inputStream = responseFinal.getEntity().getContent();
            System.out.println("---responseFinal---"+responseFinal);

            // Bytes are decoded as ISO-8859-1, one byte per character, whatever encoding the
            // server declares. The 8000-character buffer only affects read chunking.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"), 8000);
            StringBuffer responseData = new StringBuffer("");
            String lineFinal = "";
            // readLine strips line endings, so the platform separator is added back after each
            // line. A two-line body ends up with a trailing separator.
            String nl = System.getProperty("line.separator");
            while ((lineFinal = reader.readLine()) != null)
            {
                responseData.append(lineFinal + nl);
            }
            res=responseData.toString();
            // A plain substring test on the body. If the retried body also says the token expired,
            // that text is returned unchanged; there is no second retry.
            if(res.contains("Expired access token"))
            {

                // Clearing the shared token forces getAcesssTokenforApiCalls to obtain a new one
                // instead of returning the stale cached value.
                CommonHelper.access_token="";
                String access_token_again = CommonHelper.getAcesssTokenforApiCalls();

                BasicHttpParams httpParametersAgain = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnectionAgain = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParametersAgain, timeoutConnectionAgain);

                HttpClient clientAgain = new DefaultHttpClient(httpParametersAgain);

                String urlAgain=url2+"&access_token="+access_token_again;

                HttpGet vgetrequestAgain = new HttpGet();
                vgetrequestAgain.setURI(new URI(urlAgain));
                vgetrequestAgain.addHeader("user-agent", "Android-User-Agent");
                HttpResponse responseFinalAgain = clientAgain.execute(vgetrequestAgain);

                InputStream inputStreamAgain = responseFinalAgain.getEntity().getContent();
                System.out.println("---responseFinal---"+responseFinalAgain);

                BufferedReader readerAgain = new BufferedReader(new InputStreamReader(inputStreamAgain, "ISO-8859-1"), 8000);
                StringBuffer responseDataAgain = new StringBuffer("");
                String lineFinalAgain = "";
                String nlAgain = System.getProperty("line.separator");
                while ((lineFinalAgain = readerAgain.readLine()) != null)
                {
                    responseDataAgain.append(lineFinalAgain + nlAgain);
                }
                res=responseDataAgain.toString();

            }

            // An empty body is turned into an exception so that it ends in the catch below. The
            // method then returns "".
            if(!res.equals("")){
                reader.close();
            }else{
                throw new Exception();
            }
        }
        catch (Exception e)
        {
            // Network, URI and stream errors are only printed. The caller receives the last value
            // of res, so it must treat "" as no data.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reports whether the mobile or the Wi-Fi network is connected or connecting, using the
     * per-type ConnectivityManager lookups.
     */
    public boolean isNetworkAvalable(Context context)
    {

        ConnectivityManager connection_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);



        // When a mobile network entry exists, either transport being up is enough to return true.
        if(mobile!=null)//if there is mobile connectivity
        {
            if(mobile.isConnectedOrConnecting() || wifi.isConnectedOrConnecting())
                return true;
            else
                return false;
        }
//if there is no mobile connectivity,then go for wifi
        else
        {

            if ( wifi.isConnectedOrConnecting ()) {
                return true;
            }

            return false;
        }

    }

    /**
     * Builds one grouped "today" notification from the cached event JSON. It records each matched
     * event in the database and bumps the tab bubble. Any exception anywhere ends the method
     * silently, and rows inserted before the failure remain.
     */
    public void show_additional_notification(Context context)
    {

        try {

            // s2 holds priority names and s1 the others. Being TreeSets, both sort alphabetically
            // and drop duplicate names, so an event listed twice is shown once but inserted into
            // the database twice.
            TreeSet<String> s2= new TreeSet<String>();
            TreeSet<String> s1= new TreeSet<String>();
            ArrayList<String> temp_name_list = new ArrayList<String>();

            db = new DBAdapter(context);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Today's local date in the same yyyy-MM-dd form as "eventdate", so plain string
            // equality selects today's events.
            String S_date = df.format(new Date());

            // Expects an object with an "events" array, whose items carry "eventdate",
            // "categoryid" and "eventname". A missing key throws JSONException into the empty
            // catch.
            JSONObject json = new JSONObject(localpush_response);

            JSONArray events = json.getJSONArray("events");

            for (int index = 0; index < events.length(); index++) {
                JSONObject event = events.getJSONObject(index);
                String eventdate=event.getString("eventdate");
                String categoryid=event.getString("categoryid");



                if(eventdate.equals(S_date)){

                    // The raw name, which may contain markup or entities, is what goes to the
                    // database. The list and the sets use the Html.fromHtml plain-text form.
                    String event_str=event.getString("eventname");
                    // priority events are listed first
                    if(A1_Event_List.contains(Html.fromHtml(event_str)+"")){

                        s2.add(Html.fromHtml(event_str)+"");
                    }
                    else{

                        s1.add(Html.fromHtml(event_str)+"");
                    }

                    // The database is opened and closed around each matched event. Every event
                    // today becomes one notification row with the fixed wish text as its body.
                    db.open();
                    db.insertEventNotification(event.getString("categoryid"), event_str,"Send warm wishes to your loved ones with our beautiful ecards.", df.format(new Date()), eventdate, "");
                    Cursor res=db.getMaxNotiId();
                    String noti_Id="";
                    while(res.moveToNext()) {

                        noti_Id=res.getString(0);




                    }
                    db.close();
                    // Called once per matched event, so three events today raise the bubble count
                    // by three.
                    update_anniv_bubble();

                }
            }



            // Priority names go first and the rest follow, each group in alphabetical order. The
            // first name in the body is therefore the first priority event, if any exists.
            temp_name_list.addAll(s2);
            temp_name_list.addAll(s1);


            if(!temp_name_list.isEmpty())
            {


                String body="";
                String title="Today's Events";

                // One name gives the singular title and "X is today."; two names give "X and Y are
                // today.".
                if(temp_name_list.size()==1){
                    title="Today's Event";
                    body=event_color+temp_name_list.get(0)+finish_color_body+" is today.";
                }else if(temp_name_list.size()==2){
                    body=event_color+temp_name_list.get(0)+finish_color_body+" and "+event_color+temp_name_list.get(1)+finish_color_body+" are today.";
                }else{
                    String[] xx=temp_name_list.toArray(new String[0]);
                    // Three or more names show only the first and a count. Four events produce "X
                    // and 3 other events are today.".
                    body=event_color+xx[0]+finish_color_body+" and "+event_color+(temp_name_list.size()-1)+" other events"+finish_color_body+" are today.";
                }


                // Decoded with the shared options, so the large icon is half-size.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);

                // The fixed wish sentence is added after the grouped body. The same text is used
                // for the collapsed and the expanded view.
                String body1=body+" Send warm wishes to your loved ones with our beautiful ecards.";
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                        .setAutoCancel(true)
                        .setContentTitle(Html.fromHtml(title))
                        .setSmallIcon(R.drawable.appicon_noti)
                        .setLargeIcon(icon)
                        .setContentText(Html.fromHtml(body1));

                // BigTextStyle shows the full body when the notification is expanded. The summary
                // line is a fixed site label.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(Html.fromHtml(body1));
                bigTextStyle.setBigContentTitle(Html.fromHtml(title));
                bigTextStyle.setSummaryText("cardstudio.example");

                // All four conditions must hold; otherwise the builder keeps the default
                // notification sound.
                if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                {
                    mBuilder.setSound(Uri.parse(custom_sound_uri));
                }

                mBuilder.setTicker(Html.fromHtml(title));
                mBuilder.setStyle(bigTextStyle);

                // Implicit broadcast with action "notify_activity" and alarm_val "yes". It tells
                // any receiver registered for that action that a reminder was just posted.
                Intent updateUIIntent = new Intent();
                updateUIIntent.putExtra("alarm_val", "yes");
                updateUIIntent.setAction("notify_activity");
                context.sendBroadcast(updateUIIntent);


                Intent intent;
                // Tapping opens GreetingsTabActivity with tabvalue "2". FLAG_ACTIVITY_CLEAR_TOP
                // reuses an existing instance and removes activities above it.
                intent = new Intent(context, GreetingsTabActivity.class);
                intent.putExtra("tabvalue", "2");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A millisecond-based request code keeps this PendingIntent apart from earlier
                // ones. From R it is immutable; before R, FLAG_UPDATE_CURRENT refreshes the extras
                // of any matching intent.
                int resumeRequestCode = (int) System.currentTimeMillis();
                PendingIntent pResumeIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.setContentIntent(pResumeIntent);

                NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Sets an ID for the notification
                int mNotificationId = (int) System.currentTimeMillis();
                // Builds the notification and issues it.
                mNotificationManager.notify(mNotificationId, mBuilder.build());
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Posts a separate notification for each event dated today. Each one opens the category screen
     * for that event's category. Exceptions end the loop silently, so events after a malformed
     * entry are skipped.
     */
    public void show_default_notification(Context context)
    {
        try {


            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String S_date = df.format(new Date());

            JSONObject json = new JSONObject(localpush_response);

            JSONArray events = json.getJSONArray("events");

            for (int index = 0; index < events.length(); index++) {
                JSONObject event = events.getJSONObject(index);
                String eventdate=event.getString("eventdate");
                String categoryid=event.getString("categoryid");
                if(eventdate.equals(S_date)){

                    // The icon is decoded once per matched event, because the builder is created
                    // inside the loop.
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);
                    String event_str=event.getString("eventname");
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                            .setAutoCancel(true)
                            .setContentTitle(Html.fromHtml(event_str))
                            .setSmallIcon(R.drawable.appicon_noti)
                            .setLargeIcon(icon)
                            .setContentText(Html.fromHtml("Today is "+event_str+".Express your emotions and send an ecard."));

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(Html.fromHtml("Today is "+event_str+".Express your emotions and send an ecard."));
                    bigTextStyle.setBigContentTitle(Html.fromHtml(event_str));
                    bigTextStyle.setSummaryText("cardstudio.example");

                    if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                    {
                        mBuilder.setSound(Uri.parse(custom_sound_uri));
                    }
                    mBuilder.setTicker(Html.fromHtml(event_str));
                    mBuilder.setStyle(bigTextStyle);



                    // The category screen receives the category id twice, once under
                    // CALLEDFROMNOTIFICATION and once under CategoryId, together with a
                    // subcategory API URL, the display name and false search and menu flags.
                    Intent resultIntent1 = new Intent(context, CategoryActivityNew.class);
                    resultIntent1.putExtra("message", "Express your emotions and send an ecard.");
                    resultIntent1.putExtra("CALLEDFROMNOTIFICATION", event.getString("categoryid"));

                    resultIntent1.putExtra("CategoryId", event.getString("categoryid"));
                    resultIntent1.putExtra("URL", "https://www.cardstudio.example/mobile_api/get_sub_categories?devicetype=android");
                    resultIntent1.putExtra("SEARCH", false);
                    resultIntent1.putExtra("MENU_OPTION", false);
                    resultIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    resultIntent1.putExtra("CATEGORY_NAME",event_str );

                    // The request code comes from the current milliseconds. From R the
                    // PendingIntent is immutable; before R, FLAG_UPDATE_CURRENT applies.
                    int resumeRequestCode = (int) System.currentTimeMillis();
                    PendingIntent pResumeIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,resultIntent1, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,resultIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    mBuilder.setContentIntent(pResumeIntent);


                    // Each notification gets an id from the current time, truncated to int, so a
                    // later post does not replace an earlier one unless both land in the same
                    // millisecond.
                    NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int mNotificationId = (int) System.currentTimeMillis();
                    mNotificationManager.notify(mNotificationId, mBuilder.build());

                }

            }

        }
        catch (Exception e) {
        }
    }

    /**
     * Like show_additional_notification, but it selects events a set number of days ahead and
     * words the body as "tomorrow" or "in N days". The day count comes from the before_event_time
     * preference.
     */
    public void show_before_notification(Context context)
    {
        try {
            TreeSet<String> s2= new TreeSet<String>();
            TreeSet<String> s1= new TreeSet<String>();
            ArrayList<String> temp_name_list = new ArrayList<String>();

            db = new DBAdapter(context);


            // Holds a day count as text, or "none" when the reminder is off. onReceive schedules
            // this alarm only when the value is not "none".
            String before_event_time=wPrefs.getString("before_event_time","none");

            if(!before_event_time.equals("none")){
                // days_ahead holds the day count. For "3", 3 × 86,400,000 ms is added to
                // now, and the formatted date is three days ahead. A non-numeric value throws into
                // the empty catch.
                long days_ahead=Long.parseLong(before_event_time);
                Date currentlyDate = new Date();
                currentlyDate.setTime(currentlyDate.getTime() + (days_ahead*1000*60 * 60 * 24));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String S_date = df.format(currentlyDate);



                JSONObject json = new JSONObject(localpush_response);

                JSONArray events = json.getJSONArray("events");

                for (int index = 0; index < events.length(); index++) {
                    JSONObject event = events.getJSONObject(index);
                    String eventdate=event.getString("eventdate");
                    String categoryid=event.getString("categoryid");

                    // Built for every event, but it is used only in the database body of matching
                    // ones. A count of 1 gives "X is in 1 day."; otherwise "days".
                    String event_sts="";
                    if(days_ahead==1){
                        event_sts=event.getString("eventname")+" is in "+before_event_time+" day.";
                    }else{
                        event_sts=event.getString("eventname")+" is in "+before_event_time+" days.";
                    }

                    if(eventdate.equals(S_date)){

                        String event_str=event.getString("eventname");

                        if(A1_Event_List.contains(Html.fromHtml(event_str)+"")){

                            s2.add(Html.fromHtml(event_str)+"");
                        }
                        else{

                            s1.add(Html.fromHtml(event_str)+"");
                        }

                        db.open();
                        // The stored body begins with the per-event sentence, followed directly by
                        // the fixed wish text.
                        db.insertEventNotification(event.getString("categoryid"), event_str,event_sts+"Send warm wishes to your loved ones with our beautiful ecards.", df.format(new Date()), eventdate, "");
                        Cursor res=db.getMaxNotiId();
                        String noti_Id="";
                        while(res.moveToNext()) {

                            noti_Id=res.getString(0);




                        }
                        db.close();
                        update_anniv_bubble();



                    }
                }

                temp_name_list.addAll(s2);
                temp_name_list.addAll(s1);


                if(!temp_name_list.isEmpty())
                {


                    String body="";
                    String title="Events";

                    // These bodies stop at "is " or "are " and are completed below with the timing
                    // phrase.
                    if(temp_name_list.size()==1){
                        title="Event";
                        body=event_color+temp_name_list.get(0)+finish_color_body+" is ";
                    }else if(temp_name_list.size()==2){
                        body=event_color+temp_name_list.get(0)+finish_color_body+" and "+event_color+temp_name_list.get(1)+finish_color_body+" are ";
                    }else{
                        String[] xx=temp_name_list.toArray(new String[0]);
                        body=event_color+xx[0]+finish_color_body+" and "+event_color+(temp_name_list.size()-1)+" other events"+finish_color_body+" are ";
                    }

                    // A count of 1 gives "Tomorrow's Event(s)" and "tomorrow". Two names and a
                    // count of 3 give "Upcoming Events" with "X and Y are in 3 days.".
                    if(days_ahead==1)
                    {
                        title="Tomorrow's "+title;
                        body=body+" tomorrow. ";
                    }else{
                        title="Upcoming "+title;
                        body=body+"in "+before_event_time+" days. ";
                    }

                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);


                    String body1=body+" Send warm wishes to your loved ones with our beautiful ecards.";
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                            .setAutoCancel(true)
                            .setContentTitle(Html.fromHtml(title))
                            .setSmallIcon(R.drawable.appicon_noti)
                            .setLargeIcon(icon)
                            .setContentText(Html.fromHtml(body1));

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(Html.fromHtml(body1));
                    bigTextStyle.setBigContentTitle(Html.fromHtml(title));
                    bigTextStyle.setSummaryText("cardstudio.example");

                    if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                    {
                        mBuilder.setSound(Uri.parse(custom_sound_uri));
                    }

                    mBuilder.setTicker(Html.fromHtml(title));
                    mBuilder.setStyle(bigTextStyle);

                    Intent updateUIIntent = new Intent();
                    updateUIIntent.putExtra("alarm_val", "yes");
                    updateUIIntent.setAction("notify_activity");
                    context.sendBroadcast(updateUIIntent);


                    Intent intent;
                    // Tapping opens GreetingsTabActivity on tab "2", the same target as the
                    // additional reminder.
                    intent = new Intent(context, GreetingsTabActivity.class);
                    intent.putExtra("tabvalue", "2");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    int resumeRequestCode = (int) System.currentTimeMillis();
                    PendingIntent pResumeIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    mBuilder.setContentIntent(pResumeIntent);

                    NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Sets an ID for the notification
                    int mNotificationId = (int) System.currentTimeMillis();
                    mNotificationManager.notify(mNotificationId, mBuilder.build());
                }

            }	}
        catch (Exception e) {
        }
    }



    /**
     * Adds one to the counter bubble on the fifth tab and marks the event bubble as unseen in
     * preferences. Any exception, such as the tab host not being reachable, skips both steps
     * silently.
     */
    public void update_anniv_bubble()
    {
        try {

            // Goes through the static GreetingsTabActivity.tabHost, so it only has an effect while
            // that host is set. Child index 4 is the fifth tab.
            TextView textView1 = (TextView) GreetingsTabActivity.tabHost.getTabWidget().getChildAt(4).findViewById(R.id.bubblenoofbdays);
            textView1.setVisibility(View.VISIBLE);
            String prevCount = textView1.getText().toString();
            int newCount = 0;
            // An empty or "0" bubble starts at 1; otherwise the shown number is parsed and
            // incremented. Text such as "5" becomes "6".
            if (prevCount.equals("") || prevCount.equals("0")) {
                newCount = 1;
            } else {
                newCount = Integer.parseInt(prevCount) + 1;
            }

            textView1.setText(newCount + "");

            // "no" is written after the count changes. Both run only if every earlier step
            // succeeded.
            editor.putString("event_bubble_checked", "no");
            editor.commit();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Loads a contact photo by its data row id from ContactsContract.Data and returns null when
     * the row, the blob or the decode is missing.
     */
    private Bitmap queryContactImage(int imageDataRow,Context ctx1)
    {
        byte[] imageBytes;
        Bitmap photo1 = null;
        // Selects only the PHOTO column of the row whose _ID equals imageDataRow, passed as a
        // bound argument.
        Cursor c = ((ctx1.getContentResolver()).query(
                ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
                BaseColumns._ID + "=?",
                new String[] { Integer.toString(imageDataRow) }, null));
        // A null cursor or an empty result both leave imageBytes null, so the decode is skipped.
        if (c != null)
        {
            if (c.moveToFirst())
            {
                imageBytes = c.getBlob(0);
            }
            else
            {
                imageBytes = null;
            }
            c.close();
        }
        else
        {
            imageBytes = null;
        }

        if (imageBytes != null)
        {
            try
            {
                // Catching Error covers decode failures such as OutOfMemoryError. The method then
                // returns null rather than throwing.
                photo1=BitmapFactory.decodeByteArray(imageBytes, 0,
                        imageBytes.length);
            }
            catch (Error oome)
            {
            }
        }
        return photo1;

    }

    /**
     * Returns the number of whole years from an MM/dd/yyyy date to today, as a string. A date
     * later this year counts one year fewer.
     */
    public String CalculateAge(String given_date) throws Exception
    {
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date2 = null;
        try
        {
            // A parse failure is printed and leaves date2 null. setTime(null) then throws, and the
            // exception propagates through the declared throws clause to the caller's catch.
            date2 = myFormat.parse(given_date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Calendar dobCal = Calendar.getInstance();
        dobCal.setTime(date2);

        Calendar todayCal = Calendar.getInstance();

        dobCal.set(Calendar.HOUR_OF_DAY, 0);
        dobCal.set(Calendar.MINUTE, 0);
        dobCal.set(Calendar.SECOND, 0);
        dobCal.set(Calendar.MILLISECOND,0);

        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND,0);

        // A date in August seen from May gives 34, and the check below lowers it to 33.
        long years = todayCal.get(Calendar.YEAR)- dobCal.get(Calendar.YEAR);

        // not yet reached this year's date
        if((dobCal.get(Calendar.MONTH) > todayCal.get(Calendar.MONTH))||(dobCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) && dobCal.get(Calendar.DAY_OF_MONTH) > todayCal.get(Calendar.DAY_OF_MONTH)))
            years--;

        // Returned as text. The callers parse it back to an int to pick an ordinal suffix.
        return String.valueOf(years);
    }


    /**
     * Fetches the event JSON on a background thread, at most once per day, storing it in
     * preferences and in localpush_response. It then shows the notification named by its first
     * argument on the main thread.
     */
    class LocalPushdataTask extends AsyncTask<String, Void, Void> {


        String type;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... values) {


            String res = "";
            // The first argument is the reminder type, compared later against "deafault",
            // "additional" and "before".
            type=values[0].trim();
            String temp_local_response=wPrefs.getString("localpushevents", "");
            String temp_localpushcall=wPrefs.getString("localpushcall", "");
            String cur_dt="";
            Calendar c=Calendar.getInstance();
            int month=c.get(Calendar.MONTH)+1;
            // The date stamp has no zero padding: the 5th of March gives "5-3-" followed by the
            // year. It only needs to equal the stamp stored on the previous fetch.
            cur_dt=c.get(Calendar.DAY_OF_MONTH)+"-"+month+"-"+c.get(Calendar.YEAR);

            // download at most once a day, otherwise reuse the cached events
            if(temp_local_response.equals("") || !temp_localpushcall.equals(cur_dt)){

                // A failed download returns "" and that empty value is cached with today's stamp.
                // The empty cache makes the next run download again.
                res = downloadJsonFromUrl("https://www.cardstudio.example/mobile_api/get_local_push_events?devicetype=android");

                editor.putString("localpushevents", res);
                editor.putString("localpushcall", cur_dt);
                editor.commit();
                // Written on the worker thread and read in onPostExecute. AsyncTask guarantees
                // that doInBackground completes before onPostExecute runs.
                localpush_response=res;

            }else{
                localpush_response=temp_local_response;
            }
            return null;
        }

        /**
         * Runs on the main thread after the fetch and dispatches on type. It passes the ctx saved
         * by onReceive, so that call must have happened on this instance first.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);


            if (type.equals("deafault")) {

                show_default_notification(ctx);

            } else if (type.equals("additional")) {

                show_additional_notification(ctx);
            } else if (type.equals("before")) {

                show_before_notification(ctx);
            }

        }
    }
    /**
     * Posts one grouped notification for contacts whose birthday is today and records one database
     * row per contact. The database is opened before the try and closed after it, so it is closed
     * even when the empty catch swallows an error.
     */
    public void show_bday_notification(Context context)
    {
        db = new DBAdapter(context);
        db.open();

        try
        {
            TreeSet<String> s2= new TreeSet<String>();


            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            // Cursor over contacts of type "birth_". It is read through the birthday, fullName and
            // fb_id columns.
            Cursor res = db.getContacts("birth_");

            while (res.moveToNext())
            {
                String time_diff="";
                String age = "";
                // A birthday of "not_present" leaves time_diff empty, so that contact never
                // matches "0" below.
                if (!res.getString(res.getColumnIndex("birthday")).equals("not_present"))
                {
                    time_diff=calculateRemainingDays(res.getString(res.getColumnIndex("birthday")));
                }
                String fullName=res.getString(res.getColumnIndex("fullName"));
                // The age is parsed and reduced modulo 10 to choose a suffix. For example, 23
                // becomes "23rd" and 30 becomes "30th"; the resulting string is not used later in
                // this method.
                age=CalculateAge(res.getString(res.getColumnIndex("birthday")));

                int last_digit=Integer.parseInt(age)%10;
                String nth="";
                switch(last_digit){
                    case 1:	nth=age+"st ";
                        break;
                    case 2: nth=age+"nd ";
                        break;
                    case 3: nth=age+"rd ";
                        break;
                    default: nth=age+"th ";
                }
                // "0" means the next occurrence is today, as computed by calculateRemainingDays.
                if(time_diff.equals("0"))
                {
                    String title ="",body = "";
                    title=fullName +"'s Birthday";
                    body="Wish now with a lovely ecard.";

                    // A TreeSet sorts the names and merges identical full names into one entry.
                    // Each contact still gets its own database row.
                    s2.add(fullName);



                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String bday_time = sharedPreferences.getString("bday_time",CommonHelper.default_time);

                    String[] valueTokens = bday_time.split(" ");

                    String[] timeValueTokens = valueTokens[0].split(":");

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                    calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]));

                    if (valueTokens[1].equals("AM"))
                    {
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    }
                    else
                    {
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    }

                    Calendar c2 = Calendar.getInstance();
                    c2.set(Calendar.SECOND, 0);

                    // Each matched contact is stored under its fb_id with the "birth_" type, a
                    // per-person title and the wish text.
                    db.insertBdayAnnivNotification(res.getString(res.getColumnIndex("fb_id")), "birth_", title,body, df.format(new Date()));

                }
            }

            if(!s2.isEmpty())
            {
                String body="";
                String title="Birthdays";

                // Two names use first() and last(), which are the two names in alphabetical order.
                // One name gives "It's X's birthday today.".
                if(s2.size()==1){
                    title="Birthday";
                    body="It's "+bday_color+s2.first()+finish_color_body+"'s birthday today. ";
                }else if(s2.size()==2){
                    body=bday_color+s2.first()+finish_color_body+" and "+bday_color+s2.last()+finish_color_body+" have birthday today. ";
                }else{
                    // Five names give "X and 4 other friends have birthday today.", where X is the
                    // alphabetically first name.
                    body=bday_color+s2.first()+finish_color_body+" and "+bday_color+(s2.size()-1)+" other friends"+finish_color_body+" have birthday today. ";
                }


                title="Today's "+title;


                Bitmap icon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);

                String body1=body+"Wish now with a lovely ecard.";
                NotificationCompat.Builder mBuilder = null;
                NotificationChannel notificationChannel = null;
                // A channel object is created on Android O and later, with id "MYCHANNEL" and low
                // importance. It is registered just before notify, and the builder below targets
                // the same id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);
                }
                mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.appicon_noti)
                        .setLargeIcon(icon1)
                        .setContentText(Html.fromHtml(body1));




                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(Html.fromHtml(body1));
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.setSummaryText("cardstudio.example");

                if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                {
                    mBuilder.setSound(Uri.parse(custom_sound_uri));
                }

                mBuilder.setTicker(title);
                mBuilder.setStyle(bigTextStyle);

                Intent updateUIIntent = new Intent();
                updateUIIntent.putExtra("alarm_val", "yes");

                updateUIIntent.setAction("notify_activity");
                context.sendBroadcast(updateUIIntent);


                Intent intent;

                intent = new Intent(context, GreetingsTabActivity.class);
                // A unique action string makes this Intent differ from earlier ones for
                // PendingIntent matching. Older notifications therefore keep their own
                // PendingIntents.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.putExtra("tabvalue", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                int resumeRequestCode = (int) System.currentTimeMillis();
                // TaskStackBuilder adds the parent activities declared for GreetingsTabActivity,
                // so Back from the opened tab returns through that stack instead of leaving the
                // app.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(ctx.getApplicationContext());
                taskStackBuilder.addNextIntentWithParentStack(intent);
                // FLAG_UPDATE_CURRENT together with FLAG_IMMUTABLE is used on every API level
                // here, unlike the version check in the other methods.
                PendingIntent pResumeIntent = taskStackBuilder.getPendingIntent(resumeRequestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(pResumeIntent);

                NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Sets an ID for the notification
                long mNotificationId = System.currentTimeMillis();
                // Creating a channel whose id already exists does not add a second channel, so
                // this runs safely on every birthday notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel != null) {
                     mNotificationManager.createNotificationChannel(notificationChannel);
                }
                mNotificationManager.notify((int) mNotificationId, mBuilder.build());


            }


        }

        catch (Exception e)
        {
        }

        db.close();

    }

    /**
     * Same flow as show_bday_notification, but for "anniv_" contacts and their anniversary column.
     * Tapping opens tab "1" directly, without a task stack.
     */
    public void show_anniv_notification(Context context)
    {
        db = new DBAdapter(context);
        db.open();
        try
        {
            TreeSet<String> s2= new TreeSet<String>();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");


            Cursor res = db.getContacts("anniv_");

            while (res.moveToNext())
            {
                String time_diff="";
                String age = "";
                // Contacts whose anniversary is "not_present" keep an empty time_diff and are
                // never included.
                if (!(res.getString(res.getColumnIndex("anniversary")).equals("not_present")))
                {
                    time_diff=calculateRemainingDays(res.getString(res.getColumnIndex("anniversary")));
                }
                String fullName=res.getString(res.getColumnIndex("fullName"));
                age=CalculateAge(res.getString(res.getColumnIndex("anniversary")));

                int last_digit=Integer.parseInt(age)%10;
                String nth="";
                switch(last_digit){
                    case 1:	nth=age+"st ";
                        break;
                    case 2: nth=age+"nd ";
                        break;
                    case 3: nth=age+"rd ";
                        break;
                    default: nth=age+"th ";
                }

                if(time_diff.equals("0"))
                {
                    String title1 = "",body1 = "";
                    title1=fullName +"'s anniversary";
                    body1="Wish now with a lovely ecard.";
                    // The sorted set decides the order of names in the body, and duplicate names
                    // appear once.
                    s2.add(fullName);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String bday_time = sharedPreferences.getString("anniv_time",CommonHelper.default_time);

                    String[] valueTokens = bday_time.split(" ");

                    String[] timeValueTokens = valueTokens[0].split(":");

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                    calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]));

                    if (valueTokens[1].equals("AM"))
                    {
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    }
                    else
                    {
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    }

                    Calendar c2 = Calendar.getInstance();
                    c2.set(Calendar.SECOND, 0);

                    // Each contact gets its own row of type "anniv_", even when its name merged
                    // with another in the set.
                    db.insertBdayAnnivNotification(res.getString(res.getColumnIndex("fb_id")), "anniv_", title1,body1, df.format(new Date()));
                }
            }

            if(!s2.isEmpty())
            {
                String body="";
                String title="Anniversaries";

                // One name gives the singular title and "It's X's anniversary today."; two names
                // are joined with "and"; more names show the first and a count.
                if(s2.size()==1){
                    title="Anniversary";
                    body="It's "+anniv_color+s2.first()+finish_color_body+"'s anniversary today. ";
                }else if(s2.size()==2){
                    body=anniv_color+s2.first()+finish_color_body+" and "+anniv_color+s2.last()+finish_color_body+" have anniversary today. ";
                }else{
                    body=anniv_color+s2.first()+finish_color_body+" and "+anniv_color+(s2.size()-1)+" other friends"+finish_color_body+" have anniversary today. ";
                }


                title="Today's "+title;


                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);

                String body1=body+"Wish now with a lovely ecard.";
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.appicon_noti)
                        .setLargeIcon(icon)
                        .setContentText(Html.fromHtml(body1));

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(Html.fromHtml(body1));
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.setSummaryText("cardstudio.example");

                if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                {
                    mBuilder.setSound(Uri.parse(custom_sound_uri));
                }

                mBuilder.setTicker(title);
                mBuilder.setStyle(bigTextStyle);

                Intent updateUIIntent = new Intent();
                updateUIIntent.putExtra("alarm_val", "yes");

                updateUIIntent.setAction("notify_activity");
                context.sendBroadcast(updateUIIntent);
                Intent intent;

                intent = new Intent(context, GreetingsTabActivity.class);
                intent.putExtra("tabvalue", "1");

                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );


                int resumeRequestCode = 6;

                PendingIntent pResumeIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.setContentIntent(pResumeIntent);

                NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Sets an ID for the notification
                int mNotificationId = (int) System.currentTimeMillis();
                mNotificationManager.notify(mNotificationId, mBuilder.build());


            }
        }

        catch (Exception e)
        {
        }

        db.close();

    }

    /**
     * Notifies about birthdays a set number of days ahead. The day count comes from the
     * "bday_before_evnt_days" preference, and each match is recorded with a title such as "X's
     * Birthday is in 2 days".
     */
    public void show_before_bday_notification(Context context)
    {
        db = new DBAdapter(context);
        db.open();
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Cursor res = db.getContacts("birth_");
            TreeSet<String> s2= new TreeSet<String>();
            // The day count stays a string and is compared with calculateRemainingDays output by
            // equality. "2" matches contacts whose next birthday is exactly two days away, and
            // "none" never matches.
            String before_days = wPrefs.getString("bday_before_evnt_days", "none");
            // Only the exact string "1" gives the singular "day".
            String day_str = before_days.equals("1") ? "day" : "days";

            while (res.moveToNext())
            {
                String time_diff="";
                String age = "";
                if (!res.getString(res.getColumnIndex("birthday")).equals("not_present"))
                {
                    time_diff=calculateRemainingDays(res.getString(res.getColumnIndex("birthday")));
                }
                String fullName=res.getString(res.getColumnIndex("fullName"));
                age=CalculateAge(res.getString(res.getColumnIndex("birthday")));

                int last_digit=Integer.parseInt(age)%10;
                String nth="";
                switch(last_digit){
                    case 1:	nth=age+"st ";
                        break;
                    case 2: nth=age+"nd ";
                        break;
                    case 3: nth=age+"rd ";
                        break;
                    default: nth=age+"th ";
                }

                // Contacts with "not_present" have an empty time_diff and never equal the stored
                // day count.
                if(time_diff.equals(before_days))
                {
                    s2.add(fullName);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String bday_time = sharedPreferences.getString("bday_time",CommonHelper.default_time);

                    String[] valueTokens = bday_time.split(" ");

                    String[] timeValueTokens = valueTokens[0].split(":");

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                    calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]));

                    if (valueTokens[1].equals("AM"))
                    {
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    }
                    else
                    {
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    }

                    Calendar c2 = Calendar.getInstance();
                    c2.set(Calendar.SECOND, 0);

                    // The stored title spells out the count, for example "X's Birthday is in 2
                    // days". The notification body below words it differently.
                    String title = fullName + "'s Birthday is in " + time_diff + " " + day_str;
                    db.insertBdayAnnivNotification(res.getString(res.getColumnIndex("fb_id")), "birth_", title,"Wish now with a lovely ecard.", df.format(new Date()));
                }
            }

            if(!s2.isEmpty())
            {
                String body="";
                String title="Birthdays";

                if(s2.size()==1){
                    title="Birthday";
                    // These bodies stop at "is " or "have birthday " and are completed with
                    // "tomorrow" or "in N days" below.
                    body=bday_color+s2.first()+finish_color_body+"'s birthday is ";
                }else if(s2.size()==2){
                    body=bday_color+s2.first()+finish_color_body+" and "+bday_color+s2.last()+finish_color_body+" have birthday ";
                }else{
                    body=bday_color+s2.first()+finish_color_body+" and "+bday_color+(s2.size()-1)+" other friends"+finish_color_body+" have birthday ";
                }

                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);

                // A count of "1" gives "Tomorrow's Birthday(s)"; any other count gives "Upcoming"
                // together with the number and "days".
                if(before_days.equals("1"))
                {
                    title="Tomorrow's "+title;
                    body=body+"tomorrow. Wish now with a lovely ecard.";
                }else{
                    title="Upcoming "+title;
                    body=body+" in "+before_days+" "+day_str+". Wish now with a lovely ecard.";
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.appicon_noti)
                        .setLargeIcon(icon)
                        .setContentText(Html.fromHtml(body));

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(Html.fromHtml(body));
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.setSummaryText("cardstudio.example");

                if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                {
                    mBuilder.setSound(Uri.parse(custom_sound_uri));
                }

                mBuilder.setTicker(title);
                mBuilder.setStyle(bigTextStyle);

                Intent updateUIIntent = new Intent();
                updateUIIntent.putExtra("alarm_val", "yes");

                updateUIIntent.setAction("notify_activity");
                context.sendBroadcast(updateUIIntent);

                Intent intent = new Intent(context, GreetingsTabActivity.class);
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tabvalue", "1");

                int resumeRequestCode = 5;

                PendingIntent pResumeIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.setContentIntent(pResumeIntent);

                NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int mNotificationId = (int) System.currentTimeMillis();
                mNotificationManager.notify(mNotificationId, mBuilder.build());
            }
        }
        catch (Exception e)
        {
        }

        db.close();
    }

    /**
     * The anniversary counterpart of show_before_bday_notification. It reads the
     * "aniv_before_evnt_days" count and the anniversary column, and records rows of type "anniv_".
     */
    public void show_before_aniv_notification(Context context)
    {
        db = new DBAdapter(context);
        db.open();
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Cursor res = db.getContacts("anniv_");
            TreeSet<String> s2= new TreeSet<String>();
            // Compared as text with the remaining-day string, so "3" selects anniversaries exactly
            // three days away.
            String before_days = wPrefs.getString("aniv_before_evnt_days", "none");
            String day_str = before_days.equals("1") ? "day" : "days";

            while (res.moveToNext())
            {
                String time_diff="";
                String age = "";
                if (!res.getString(res.getColumnIndex("anniversary")).equals("not_present"))
                {
                    time_diff=calculateRemainingDays(res.getString(res.getColumnIndex("anniversary")));
                }
                String fullName=res.getString(res.getColumnIndex("fullName"));
                age=CalculateAge(res.getString(res.getColumnIndex("anniversary")));

                int last_digit=Integer.parseInt(age)%10;
                String nth="";
                switch(last_digit){
                    case 1:	nth=age+"st ";
                        break;
                    case 2: nth=age+"nd ";
                        break;
                    case 3: nth=age+"rd ";
                        break;
                    default: nth=age+"th ";
                }

                // Only an exact string match counts; an empty time_diff from "not_present" never
                // matches.
                if(time_diff.equals(before_days))
                {
                    s2.add(fullName);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String anniv_time = sharedPreferences.getString("anniv_time",CommonHelper.default_time);

                    String[] valueTokens = anniv_time.split(" ");

                    String[] timeValueTokens = valueTokens[0].split(":");

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timeValueTokens[1]));
                    calendar.set(Calendar.HOUR, Integer.parseInt(timeValueTokens[0]));

                    if (valueTokens[1].equals("AM"))
                    {
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    }
                    else
                    {
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    }

                    Calendar c2 = Calendar.getInstance();
                    c2.set(Calendar.SECOND, 0);

                    // The stored title reads, for example, "X's Anniversary is in 3 days".
                    String title = fullName + "'s Anniversary is in " + time_diff + " " + day_str;
                    db.insertBdayAnnivNotification(res.getString(res.getColumnIndex("fb_id")), "anniv_", title,"Wish now with a lovely ecard.", df.format(new Date()));
                }
            }

            if(!s2.isEmpty())
            {
                String body="";
                String title="Anniversaries";

                if(s2.size()==1){
                    title="Anniversary";
                    body=anniv_color+s2.first()+finish_color_body+"'s anniversary is ";
                }else if(s2.size()==2){
                    body=anniv_color+s2.first()+finish_color_body+" and "+anniv_color+s2.last()+finish_color_body+" have anniversary ";
                }else{
                    body=anniv_color+s2.first()+finish_color_body+" and "+anniv_color+(s2.size()-1)+" other friends"+finish_color_body+" have anniversary ";
                }

                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti,btmapOptions);

                // "1" gives the "Tomorrow's" wording; other counts use "Upcoming" and "in N days".
                if(before_days.equals("1"))
                {
                    title="Tomorrow's "+title;
                    body=body+"tomorrow. Wish now with a lovely ecard.";
                }else{
                    title="Upcoming "+title;
                    body=body+" in "+before_days+" "+day_str+". Wish now with a lovely ecard.";
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.appicon_noti)
                        .setLargeIcon(icon)
                        .setContentText(Html.fromHtml(body));

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(Html.fromHtml(body));
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.setSummaryText("cardstudio.example");

                if(!custom_sound_uri.equals("none") && !custom_sound.equals("off") && !custom_sound_uri.equals("") && !custom_sound.equals(""))
                {
                    mBuilder.setSound(Uri.parse(custom_sound_uri));
                }

                mBuilder.setTicker(title);
                mBuilder.setStyle(bigTextStyle);

                Intent updateUIIntent = new Intent();
                updateUIIntent.putExtra("alarm_val", "yes");

                updateUIIntent.setAction("notify_activity");
                context.sendBroadcast(updateUIIntent);

                Intent intent = new Intent(context, GreetingsTabActivity.class);
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.putExtra("tabvalue", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                int resumeRequestCode = 6;

                PendingIntent pResumeIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pResumeIntent = PendingIntent.getActivity(context,resumeRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.setContentIntent(pResumeIntent);

                NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int mNotificationId = (int) System.currentTimeMillis();
                mNotificationManager.notify(mNotificationId, mBuilder.build());
            }
        }
        catch (Exception e)
        {
        }

        db.close();
    }

    /**
     * Returns the whole days from today until the next yearly occurrence of an MM/dd/yyyy date, as
     * a string. Today gives "0", tomorrow "1". Callers compare the result as text with "0" or a
     * stored day count.
     */
    public String calculateRemainingDays(String given_date) throws Exception
    {
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date2 = null;
        try
        {
            // On a parse failure date2 stays null, and the setTime call below throws to the
            // caller.
            date2 = myFormat.parse(given_date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Calendar dobCal = Calendar.getInstance();
        dobCal.setTime(date2);

        Calendar todayCal = Calendar.getInstance();
        // move the date to its next occurrence from today
        if(dobCal.get(Calendar.MONTH) < todayCal.get(Calendar.MONTH))
        {
            // An earlier month has already passed this year, so the next occurrence is next year.
            dobCal.set(Calendar.YEAR, (todayCal.get(Calendar.YEAR)+1));
        }
        else if(dobCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH))
        {
            if(dobCal.get(Calendar.DAY_OF_MONTH) < todayCal.get(Calendar.DAY_OF_MONTH))
            {
                dobCal.set(Calendar.YEAR, (todayCal.get(Calendar.YEAR)+1));
            }
            else
            {
                // The same month with a day on or after today stays in this year, so a date
                // falling today yields 0.
                dobCal.set(Calendar.YEAR, (todayCal.get(Calendar.YEAR)));
            }
        }
        else
        {
            dobCal.set(Calendar.YEAR, (todayCal.get(Calendar.YEAR)));
        }

        // Both times are set to midnight, so the difference is a multiple of whole days apart from
        // any daylight-saving shift.
        dobCal.set(Calendar.HOUR_OF_DAY, 0);
        dobCal.set(Calendar.MINUTE, 0);
        dobCal.set(Calendar.SECOND, 0);
        dobCal.set(Calendar.MILLISECOND,0);

        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND,0);

        long diff = dobCal.getTimeInMillis() - todayCal.getTimeInMillis();

        // Divided by 86,400,000 ms and rounded, so a daylight-saving hour does not lose a day. Seen
        // from the 10th of March, a date on the 1st of February moves to next year and gives 328
        // when no leap day falls between.
        String days = String.valueOf(Math.round(diff / (24 * 60 * 60 * 1000.0)));
        return days;
    }

    /**
     * Appends fixed event names to A1_Event_List without clearing it. Matching uses
     * ArrayList.contains, so an event counts as priority only when its plain-text name equals an
     * entry exactly, including case and punctuation.
     */
    public void add_Priority_Events(){


        A1_Event_List.add("Christmas");
        A1_Event_List.add("Christmas Around the World");
        A1_Event_List.add("April Fools' Day");
        A1_Event_List.add("Passover");
        A1_Event_List.add("Easter");
        A1_Event_List.add("Administrative Professionals Day%AE");
        A1_Event_List.add("Just Because Day");
        A1_Event_List.add("Friendship Day");
        A1_Event_List.add("Raksha Bandhan");
        A1_Event_List.add("Hug Month");
        A1_Event_List.add("A Christmas Carol Day");
        A1_Event_List.add("Season's Greetings");
        A1_Event_List.add("Winter");
        A1_Event_List.add("Christmas Tree Light Day");
        A1_Event_List.add("Hanukkah");
        A1_Event_List.add("Hug Day");
        A1_Event_List.add("Valentine's Day");
        A1_Event_List.add("Temporary Insanity Day");
        A1_Event_List.add("Presidents' Day");
        A1_Event_List.add("Cuddle Day");
        A1_Event_List.add("Leap Day");
        A1_Event_List.add("February Flowers");
        A1_Event_List.add("New Year");
        A1_Event_List.add("Friday the 13th");
        A1_Event_List.add("Send a Hug Day");
        A1_Event_List.add("Chinese New Year");
        A1_Event_List.add("January Flowers");
        A1_Event_List.add("Cheer Up Day");
        A1_Event_List.add("Hug Week");
        A1_Event_List.add("4th of July");
        A1_Event_List.add("July Flowers");
        A1_Event_List.add("Father's Day");
        A1_Event_List.add("Butterfly Day");
        A1_Event_List.add("Summer");
        A1_Event_List.add("Eid ul-Fitr");
        A1_Event_List.add("Best Friends Day");
        A1_Event_List.add("Daylight Saving Time Begins");
        A1_Event_List.add("Pi Day");
        A1_Event_List.add("St. Patrick's Day");
        A1_Event_List.add("Spring");
        A1_Event_List.add("International Women's Day");
        A1_Event_List.add("May Day");
        A1_Event_List.add("Tulip Day");
        A1_Event_List.add("Mother's Day");
        A1_Event_List.add("May Flowers");
        A1_Event_List.add("World Turtle Day%AE");
        A1_Event_List.add("Memorial Day");
        A1_Event_List.add("Cinco de Mayo");
        A1_Event_List.add("Nurses Day");
        A1_Event_List.add("Veterans Day");
        A1_Event_List.add("Thanksgiving");
        A1_Event_List.add("Daylight Saving Time Ends");
        A1_Event_List.add("November Flowers");
        A1_Event_List.add("Canadian Thanksgiving");
        A1_Event_List.add("Yom Kippur");
        A1_Event_List.add("Sweetest Day");
        A1_Event_List.add("Boss's Day");
        A1_Event_List.add("Rosh Hashanah");
        A1_Event_List.add("Diwali");
        A1_Event_List.add("Halloween");
        A1_Event_List.add("Send a Smile Day");
        A1_Event_List.add("Autumn");
        A1_Event_List.add("Chocolate Day");
        A1_Event_List.add("Kiss Day");
        A1_Event_List.add("Labor Day");
        A1_Event_List.add("Teddy Bear Day");
        A1_Event_List.add("September Flowers");




    }

}
