/*
 * Drives the app's reminder and push code under Robolectric the way the system would deliver it,
 * then checks the alarms, preferences, notifications and server calls that follow. Settings
 * screens are tapped through helpers that read back the default SharedPreferences and the shadow
 * AlarmManager's alarms, keyed by request code. A simulated boot re-arms alarms from stored
 * preferences, and firing each alarm's PendingIntent posts notifications. Each notification is
 * checked for an existing channel and a declared PendingIntent mutability. The Firebase and GCM
 * services are started directly with built intents, and AppRun's local server shows what was
 * reported. The @Before step clears that server's log and sets up the notification permission,
 * media players and ringer volume so sound and posting can be observed.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.g123.GCMIntentService;
import com.g123.MyFirebaseMessagingService;
import com.g123.R;
import com.g123.db.DBAdapter;
import com.g123.host.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reminder settings, alarms and pushes, delivered as the system would: the settings screens'
 * taps, BOOT_COMPLETED and the armed alarms' PendingIntents, a MESSAGING_EVENT to the Firebase
 * service, GCM RECEIVE and REGISTRATION intents to GCMIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Every ShadowMediaPlayer created during a test, filled by the create listener set in
     * device(), so a test can later look for one that started a given sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void device() {
        // The local server is shared across tests, so its record of requests is cleared to make
        // counts such as received(...).size() start from zero.
        AppRun.server().clearReceived();
        // Grants the notification permission so the code under test may post; the tests then read
        // what the shadow NotificationManager holds.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // its sounds play, its ringer is up
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The info provider gives every data source a 60000 ms duration and no preparation delay,
        // so players can prepare and start; each new player is collected in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /**
     * Today moved by the given number of days and formatted in the default locale; for example
     * date("MM/dd/", 2) gives the month and day two days ahead, and callers append a year to build
     * a stored date.
     */
    private static String date(String pattern, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * All alarms the shadow AlarmManager holds; armed() maps them and the alarm test fires each
     * one's PendingIntent.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Armed alarms: request code to "HH:mm", each within the next day. */
    private Map<Integer, String> armed() {
        // A TreeMap keeps codes sorted, so toString is predictable, such as "{6=00:05, 22=12:30,
        // 33=19:15}"; a second alarm under the same code would replace the first entry.
        Map<Integer, String> armed = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            // Each alarm must fire after now and at most 86400000 ms (24 hours) ahead, that is, at
            // the next occurrence of its time of day.
            assertTrue(a.getTriggerAtMs() > System.currentTimeMillis() && a.getTriggerAtMs() <= System.currentTimeMillis() + 86400000L);
            armed.put(shadowOf(a.operation).getRequestCode(), new SimpleDateFormat("HH:mm").format(a.getTriggerAtMs()));
        }
        return armed;
    }

    /** Nothing left under the code: no alarm, no PendingIntent with SetAlarm's flags (a device tells PendingIntents apart by their flags). */
    private void disarmed(int code) {
        assertNull(armed().get(code));
        // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists; the
        // flags must match those used when the alarm was armed, or a leftover one would not be
        // found.
        assertNull(PendingIntent.getBroadcast(app, code, new Intent(app, AlarmManagerBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Clicks the view, then lets AppRun.settle(50) run the work the click queued before the test
     * reads preferences or alarms.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppRun.settle(50);
    }

    /**
     * Opens the time picker through its button, sets the time and presses the positive button, as
     * a user confirming the dialog would.
     */
    private static void pickTime(Activity screen, int button, int hour, int minute) {
        tap(screen, button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The event reminders and the sound, the same on both settings screens. */
    private void eventRemindersAndSound(Activity screen) {
        // The first tap turns the before-event reminder on with "1" stored and arms code 33 at the
        // default 09:00; the second tap must leave neither an alarm nor a PendingIntent under 33.
        tap(screen, R.id.event_before_toggle);
        assertEquals("1", prefs.getString("before_event_time", ""));
        assertEquals("09:00", armed().get(33));
        tap(screen, R.id.event_before_toggle);
        disarmed(33);
        tap(screen, R.id.additional_toggle);
        // The time is stored as 12-hour text, "12:30 PM", while the armed alarm under code 22
        // reads "12:30" in 24-hour form.
        pickTime(screen, R.id.addition_time, 12, 30);
        assertEquals("12:30 PM", prefs.getString("additional_time", ""));
        assertEquals("12:30", armed().get(22));
        tap(screen, R.id.additional_toggle);
        assertEquals("off", prefs.getString("additional_reminder", ""));
        disarmed(22);

        // The custom sound starts on, so a single tap stores "off".
        tap(screen, R.id.sound_toggle);
        assertEquals("off", prefs.getString("custom_sound", ""));
        tap(screen, R.id.sound_change);
        // Change starts the system ringtone picker; receiveResult hands back a picked URI the way
        // onActivityResult would receive it, and the URI is stored as text.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getString("custom_sound_uri", ""));
    }

    @Test
    public void notificationSettingsFromSettingsArmAndCancelEachReminder() {
        Activity settings = AppRun.launch(new Intent(app, SettingsActivity.class));
        ListView rows = settings.findViewById(R.id.settings);
        // The row at position 1 of the settings list opens the notification settings;
        // nextStarted(1000) waits for the activity that tap started.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DailyreminderActivity screen = AppRun.launch(AppRun.nextStarted(1000));

        // The birthday reminder starts on: one tap stores "off", a second one arms code 5 at the
        // default 09:00.
        tap(screen, R.id.bday_toggle);
        assertEquals("off", prefs.getString("bday_reminder", ""));
        tap(screen, R.id.bday_toggle);
        assertEquals("09:00", armed().get(5));
        // Picking 12:30 re-arms the same code 5 at the new time instead of adding a second
        // birthday alarm.
        pickTime(screen, R.id.bday_time, 12, 30);
        assertEquals("12:30 PM", prefs.getString("bday_time", ""));
        assertEquals("12:30", armed().get(5));
        tap(screen, R.id.bday_before_toggle);
        assertEquals("1", prefs.getString("bday_before_evnt_days", ""));
        // The before-birthday reminder has its own time picker; 20:15 arms code 66, and turning it
        // off removes it.
        pickTime(screen, R.id.bday_before_event_btn, 20, 15);
        assertEquals("20:15", armed().get(66));
        tap(screen, R.id.bday_before_toggle);
        disarmed(66);

        // Each section is opened through its header before its toggles are tapped.
        tap(screen, R.id.anniversary_header);
        tap(screen, R.id.anniv_toggle);
        tap(screen, R.id.anniv_toggle);
        // The anniversary follows the birthday pattern: off then on arms code 6 at 09:00, and the
        // before-anniversary toggle arms code 77.
        assertEquals("09:00", armed().get(6));
        tap(screen, R.id.aniv_before_toggle);
        assertEquals("1", prefs.getString("aniv_before_evnt_days", ""));
        assertEquals("09:00", armed().get(77));
        tap(screen, R.id.aniv_before_toggle);
        disarmed(77);

        tap(screen, R.id.event_header);
        eventRemindersAndSound(screen);

        tap(screen, R.id.push_header);
        tap(screen, R.id.push_toggle);
        // The default passed is true, so the assertion fails if the toggle stored nothing.
        assertEquals(false, prefs.getBoolean("push_notification", true));
    }

    @Test
    public void eventReminderSettingsArmAndCancelTheirAlarms() {
        // The same event and sound steps run on the other settings screen, starting from a fresh
        // preferences store.
        eventRemindersAndSound(AppRun.launch(new Intent(app, ReminderSettingsActivity.class)));
    }

    /**
     * Broadcasts BOOT_COMPLETED as the system would after a restart, then settles 200 so the
     * receiver's re-arming finishes.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.settle(200);
    }

    @Test
    public void bootRearmsTheRemindersThatAreOnAtTheirTimes() {
        // Stored state: the additional reminder on at 12:30 PM, the event reminder 3 days before
        // at 07:15 PM, the birthday reminder off and the anniversary at 00:05 AM. Boot must arm 6
        // at 00:05, 22 at 12:30 and 33 at 19:15, and nothing under 5 because the birthday reminder
        // is off.
        prefs.edit().putString("additional_reminder", "on").putString("additional_time", "12:30 PM")
                .putString("before_event_time", "3").putString("event_before_evnt_time", "07:15 PM")
                .putString("bday_reminder", "off").putString("anniv_time", "00:05 AM").commit();
        boot();
        assertEquals("{6=00:05, 22=12:30, 33=19:15}", armed().toString());
    }

    /** The notification checked as a device would take it: on a channel that exists, its PendingIntent naming its mutability. */
    private Notification checked(Notification n) {
        // A notification on a channel that does not exist would not be shown from Android O on,
        // and from API 31 a PendingIntent must state FLAG_IMMUTABLE or FLAG_MUTABLE.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertTrue((shadowOf(n.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        return n;
    }

    private Notification posted() {
        // The most recently posted notification, after the same checks.
        return checked(shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1));
    }

    private static String says(Notification n) {
        // "title: text", used both as the assertion text and, before the first colon, as a key.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Intent opens(Notification n) {
        // The Intent a tap on the notification would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachAlarmPostsStoresBumpsAndOpensItsTab() throws Exception {
        DBAdapter db = new DBAdapter(app).open();
        // The first contact's stored date is today and the second's, in a different column, is two
        // days ahead, so the birthday and the two-day anniversary reminders both have someone to
        // announce.
        db.insertContacts("c1", "", "", "0", "", "", "Ann Lee", date("MM/dd/", 0) + "1988", "not_present", "", "", "phone");
        db.insertContacts("c2", "", "", "0", "", "", "Ben Roy", "not_present", date("MM/dd/", 2) + "2000", "", "", "phone");
        db.close();
        prefs.edit().putString("additional_reminder", "on").putString("before_event_time", "2")
                .putString("aniv_before_evnt_days", "2").commit();
        // The tab screen is running before the alarms fire, so its Notifications badge can be read
        // afterwards.
        GreetingsTabActivity tabs = AppRun.launch(new Intent(app, GreetingsTabActivity.class));
        boot();
        // Five codes are armed; 66 is absent because no before-birthday reminder was set.
        assertEquals("[5, 6, 22, 33, 77]", armed().keySet().toString());

        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            // Sending each PendingIntent delivers it as the alarm firing would.
            a.operation.send();
        }
        // Waits up to 20000 for at least four notifications.
        AppRun.settle(() -> shadowOf(manager).getAllNotifications().size() >= 4, 20000);
        Map<String, Notification> posted = new TreeMap<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Keyed by the title before its first colon, with "Events:" turned into "Event:" so
            // both spellings give one key; the TreeMap orders the keys alphabetically, which is
            // the order the who array follows.
            posted.put(says(checked(n)).replace("Events:", "Event:").split(":")[0], n);
        }
        assertEquals("[Today's Birthday, Today's Event, Upcoming Anniversary, Upcoming Event]", posted.keySet().toString());
        String[] who = {"Ann Lee", "Just Because Day", "Ben Roy", "Say Thank You Day"};
        for (int i = 0; i < 4; i++) {
            assertTrue(says(new ArrayList<>(posted.values()).get(i)).contains(who[i]));
        }
        // both event alarms read the server's local push events, fetched once a day
        assertEquals(1, AppRun.server().received("get_local_push_events").size());

        // rows for the Notifications tab, whose badge goes up by one per event
        db.open();
        // One stored row each for today's birthday and the coming anniversary.
        assertEquals(2, db.getBdayAnnivNotification(date("yyyy-MM-dd", 0)).getCount());
        assertTrue(db.getEventNotification(date("yyyy-MM-dd", 0)).getCount() >= 2);
        db.close();
        // The Notifications tab is the fifth child of the tab widget, index 4.
        TextView badge = tabs.getTabWidget().getChildAt(4).findViewById(R.id.bubblenoofbdays);
        assertTrue(Integer.parseInt(badge.getText().toString()) >= 2);

        // a tap opens the Birthdays tab, or the Events tab
        assertEquals(1, ((GreetingsTabActivity) AppRun.launch(opens(posted.get("Today's Birthday")))).getTabHost().getCurrentTab());
        // The event notification opens the tab screen with EventList as its current activity.
        assertTrue(((GreetingsTabActivity) AppRun.launch(opens(posted.get("Upcoming Event")))).getCurrentActivity() instanceof EventList);
    }

    /**
     * Builds a MESSAGING_EVENT with a fixed title and message, adds the extras as key and value
     * pairs (an odd count runs past the array), and starts the service directly before settling
     * 300.
     */
    private static void fcm(String... extras) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Hello").putExtra("message", "A new card");
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        AppRun.settle(300);
    }

    @Test
    public void firebaseMessagePostsItsNotificationAndChimes() {
        // The "login" type is one that posts a notification.
        fcm("notification_type", "login");

        assertEquals("Hello: A new card", says(posted()));
        // the notification and the service open the app's tabs, a screen that starts
        assertEquals(GreetingsTabActivity.class.getName(), opens(posted()).getComponent().getClassName());
        // Besides the notification, the service itself starts the tab screen; nextStarted(500)
        // waits for it.
        assertTrue(AppRun.launch(AppRun.nextStarted(500)) instanceof GreetingsTabActivity);
        // NotificationReceiver plays the app's sound
        DataSource sound = DataSource.toDataSource(app, Uri.parse("android.resource://com.g123/" + R.raw.notification_sound));
        // The app's raw sound must be in a player that reached STARTED; the URI is compared as a
        // DataSource, the form the shadow records.
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED && p.getDataSource().equals(sound)));
    }

    @Test
    public void firebaseDataMessageWithoutATypePostsNothing() {
        // No notification_type extra: nothing with this message may be posted.
        fcm();
        assertTrue(shadowOf(manager).getAllNotifications().stream().noneMatch(n -> says(n).equals("Hello: A new card")));
    }

    @Test
    public void firebaseMessageBelowAndroidOPostsOneNotification() {
        // SDK_INT is set to N_MR1, below O, and the finally block sets it back to
        // VANILLA_ICE_CREAM even if the service throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            fcm("notification_type", "login");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Hello: A new card", says(shadowOf(manager).getAllNotifications().get(0)));
    }

    /**
     * Cancels earlier notifications so posted() finds this push's, starts the service with the
     * pairs as extras, waits up to 20000 for a post and returns what a tap would open.
     */
    private Intent gcm(String... extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        manager.cancelAll();
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        AppRun.settle(() -> shadowOf(manager).size() > 0, 20000);
        return opens(posted());
    }

    @Test
    public void gcmMessagePostsStoresOpensWhatItNamesAndReports() {
        // A category push opens the category screen with its id, is stored as today's event
        // notification and is reported to the server as a "push" debug record.
        Intent open = gcm("message", "Send a hug", "categoryid", "106", "categoryname", "Hugs", "title", "Hug time");
        assertEquals("Hug time: Send a hug", says(posted()));
        assertEquals(CategoryActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("106", open.getStringExtra("CategoryId"));
        DBAdapter db = new DBAdapter(app).open();
        assertEquals(1, db.getEventNotification(date("yyyy-MM-dd", 0)).getCount());
        db.close();
        assertTrue(AppRun.settle(() -> !AppRun.server().received("debug_data").isEmpty(), 20000));
        Map<String, String> report = AppRun.server().received("debug_data").get(0);
        assertEquals("push", report.get("debugtype"));
        assertTrue(report.get("DebugDetails").contains("message :: Send a hug"));

        // A card number opens the compose screen for that card; a URL target opens the web view
        // with that address.
        open = gcm("message", "A card for you", "cardno", "1001");
        assertEquals(ViewAndSendActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("cardId"));
        open = gcm("message", "Our news", "target_type", "URL", "target", "https://www.cardsite.example/news");
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.cardsite.example/news", open.getStringExtra("LOAD_URL"));
    }

    @Test
    public void gcmRegistrationIsSentToTheServer() {
        AppRun.launch(new Intent(app, GreetingsTabActivity.class));
        Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "reg-42")).create().startCommand(0, 1);
        assertTrue(AppRun.settle(() -> !AppRun.server().received("register_device_for_push").isEmpty(), 20000));
        // The id from the REGISTRATION intent reaches the server as DeviceToken.
        assertEquals("reg-42", AppRun.server().received("register_device_for_push").get(0).get("DeviceToken"));
    }
}
