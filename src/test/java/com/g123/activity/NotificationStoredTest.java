/*
 * Seeds the app database before each test with two event notifications (today and yesterday), a
 * checked-notification entry and a contact's birthday notification from two days back, then opens
 * tab "4" of the greetings tabs. rows renders the tab's container as one string, so a single
 * assert covers headers, shown rows, titles and bold; touch sends a down, move and up gesture to
 * the row with a given title, serving for both taps and swipes. The tests cover which screen a tap
 * opens, read state kept in preferences, swipe deletion, an alarm that adds a birthday row, and
 * delete all.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.db.DBAdapter;
import com.g123.host.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The Notifications tab: the stored event and birthday rows of today, yesterday and the day before. */
@RunWith(RobolectricTestRunner.class)
public class NotificationStoredTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats the date back days before now in the given pattern, in the default time zone;
     * day("yyyy-MM-dd", 1) is yesterday's date.
     */
    private static String day(String pattern, int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Before
    public void store() {
        AppRun.server();
        // Notification permission is granted so the alarm test's receiver can post.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DBAdapter db = new DBAdapter(app).open();
        // The last argument is a card id: Just Because Day has none and a tap opens its category,
        // while Thank You has "1001", which its tap carries as cardId.
        db.insertEventNotification("106", "Just Because Day", "Send warm wishes.", day("yyyy-MM-dd", 0), day("yyyy-MM-dd", 0), "");
        db.insertEventNotification("102", "Thank You", "A card for you.", day("yyyy-MM-dd", 1), day("yyyy-MM-dd", 1), "1001");
        db.insertCheckedNotification("2_event");
        // Ann Lee's birth date here has no bearing on the row's day; the notification itself is
        // dated two days back.
        db.insertContacts("c1", "", "", "0", "", "", "Ann Lee", "05/06/1990", "not_present", "", "", "phone");
        db.insertBdayAnnivNotification("c1", "birth_", "Ann Lee's Birthday", "Wish now.", day("yyyy-MM-dd", 2));
        db.close();
    }

    private NotificationStored tab() {
        // The "tabvalue" extra "4" selects the Notifications tab, whose child activity is the
        // current one.
        GreetingsTabActivity tabs = AppRun.launch(new Intent(app, GreetingsTabActivity.class).putExtra("tabvalue", "4"));
        return (NotificationStored) tabs.getCurrentActivity();
    }

    /** Headers as "#text", shown rows as their title with "*" when bold (unread). */
    private static String rows(NotificationStored screen) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < screen.container.getChildCount(); i++) {
            View child = screen.container.getChildAt(i);
            TextView title = child.findViewById(R.id.noti_title);
            // A child without a noti_title view is taken as a header and must be a TextView, or
            // the cast fails.
            if (title == null) {
                out.add("#" + ((TextView) child).getText());
            } else if (child.getVisibility() == View.VISIBLE) {
                // Rows that are not VISIBLE are left out, and a bold title marks a row still
                // unread.
                out.add(title.getText() + (title.getTypefaceStyle() == Typeface.BOLD ? "*" : ""));
            }
        }
        return out.toString();
    }

    /** The finger on a row: down, move, up, from x0 to x1 (a tap when equal). */
    private static void touch(NotificationStored screen, String title, float x0, float x1) {
        // Every row whose title matches gets the gesture, each followed by a settle; y stays at 20
        // and the move lands halfway, so touch(screen, "Thank You", 300, 20) is a 280-pixel
        // leftward swipe while 50 to 50 is a tap.
        for (int i = 0; i < screen.container.getChildCount(); i++) {
            View row = screen.container.getChildAt(i).findViewById(R.id.noti_list_row);
            if (row != null && ((TextView) row.findViewById(R.id.noti_title)).getText().toString().equals(title)) {
                long t = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 20, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 20, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 20, 0));
                AppRun.settle(1000);
            }
        }
    }

    @Test
    public void storedNotificationsByDayBoldUntilATapOpensThem() {
        // the categories the splash loads
        CommonHelper.setArrayListgetCategoriesDataClasses(new JsonParser().getCategoreiesDetails(
                new NetworkCalls(Robolectric.buildActivity(Activity.class).setup().get()).downloadJsonFromUrl(URLStoregeClass.GETCATEGORIES_URL)));
        NotificationStored screen = tab();
        // Today's and the two-day-old rows start bold, while yesterday's Thank You does not.
        assertEquals("[#Today, Just Because Day*, #Yesterday, Thank You, #2 Days ago, Ann Lee's Birthday*]", rows(screen));

        // Each kind of row opens its own screen: an event without a card opens CategoryActivityNew
        // with its CategoryId, an event with a card opens ViewAndSendActivity with cardId, and a
        // birthday opens CardSubcategoriesActivity with a bdayvalues map.
        touch(screen, "Just Because Day", 50, 50);
        Intent open = AppRun.nextStarted(500);
        assertEquals(CategoryActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("106", open.getStringExtra("CategoryId"));
        touch(screen, "Thank You", 50, 50);
        open = AppRun.nextStarted(500);
        assertEquals(ViewAndSendActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("cardId"));
        touch(screen, "Ann Lee's Birthday", 50, 50);
        open = AppRun.nextStarted(500);
        assertEquals(CardSubcategoriesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Ann Lee", ((HashMap<?, ?>) open.getSerializableExtra("bdayvalues")).get("name"));

        String read = "[#Today, Just Because Day, #Yesterday, Thank You, #2 Days ago, Ann Lee's Birthday]";
        assertEquals(read, rows(screen));
        // init() rebuilds the list, so the unchanged result shows the read state is stored, not
        // only drawn.
        screen.init();
        assertEquals(read, rows(screen));
    }

    @Test
    public void rowOneIsUnreadAfterATapOnRowTwelveAndItsTapIsKept() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // event_noti_click holds a JSON array of tapped row ids as strings; it is seeded with "12"
        // only.
        prefs.edit().putString("event_noti_click", "[\"12\"]").commit();
        NotificationStored screen = tab();
        // "12" does not mark row 1 read, so ids match whole, not by prefix.
        assertEquals("[#Today, Just Because Day*, #Yesterday, Thank You, #2 Days ago, Ann Lee's Birthday*]", rows(screen));
        touch(screen, "Just Because Day", 50, 50);
        // The tap appends "1" and keeps the earlier "12".
        assertEquals("[\"12\",\"1\"]", prefs.getString("event_noti_click", ""));
    }

    @Test
    public void swipeDeletesARowAnAlarmAddsOneDeleteAllEmptiesTheList() throws Exception {
        NotificationStored screen = tab();
        touch(screen, "Thank You", 300, 20);
        // The Yesterday header stays even with no row left under it.
        assertEquals("[#Today, Just Because Day*, #Yesterday, #2 Days ago, Ann Lee's Birthday*]", rows(screen));
        DBAdapter db = new DBAdapter(app).open();
        assertEquals(0, db.getEventNotification(day("yyyy-MM-dd", 1)).getCount());
        // Bo Day is born on today's month and day, so the alarm run below finds a birthday today.
        db.insertContacts("c2", "", "", "0", "", "", "Bo Day", day("MM/dd/", 0) + "1988", "not_present", "", "", "phone");
        db.close();

        new AlarmManagerBroadcastReceiver().SetAlarm(app, 5, Calendar.getInstance());
        // Fires the first scheduled alarm's PendingIntent directly instead of waiting for its
        // time.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        AppRun.settle(300);
        // The alarm's birthday row is added under Today and shown bold.
        assertEquals("[#Today, Just Because Day*, Bo Day's Birthday*, #2 Days ago, Ann Lee's Birthday*]", rows(screen));

        screen.findViewById(R.id.delete_all).performClick();
        // The confirmation message is read as the third-last text on the screen.
        assertEquals("Are you sure you want to remove all the notifications?", AppRun.texts(screen).get(AppRun.texts(screen).size() - 3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle(100);
        // The negative answer is followed by a second Delete All, since only the positive answer
        // empties the list.
        screen.findViewById(R.id.delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        // An empty list shows a single header-style message row.
        assertEquals("[#Currently there is no new notification.]", rows(screen));
    }

    @Test
    public void notificationTabActivityHostsTheListInItsTwoTabs() {
        tab();
        // Launched after the greetings tabs; each of the two tabs must show the same stored list.
        NotificationTabActivity host = AppRun.launch(new Intent(app, NotificationTabActivity.class));
        for (int i = 0; i < 2; i++) {
            host.getTabHost().setCurrentTab(i);
            assertEquals("[#Today, Just Because Day*, #Yesterday, Thank You, #2 Days ago, Ann Lee's Birthday*]",
                    rows((NotificationStored) host.getCurrentActivity()));
        }
    }
}
