/*
 * Robolectric tests of the main tab screen. They cover the tab labels and the tab chosen by the
 * tabvalue extra, the notification permission request, back not closing the screen, and the bubble
 * counts. The bubbles are built from rows written through DBAdapter and from default shared
 * preferences. The consent test uses reflection to reset the static consent and ad-initialisation
 * flags, so that the flow starts as in a fresh process.
 */
package com.g123.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.g123.R;
import com.g123.db.DBAdapter;
import com.g123.host.AppRun;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTabActivityTest {
    /**
     * Context for the database, the preferences and the launch intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The tab screen as SettingsActivity and the reminders start it, on the tab they name. */
    private static GreetingsTabActivity tabs(String tabvalue) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreetingsTabActivity.class);
        // With a null tabvalue the extra is left out entirely.
        return AppRun.launch(tabvalue == null ? intent : intent.putExtra("tabvalue", tabvalue));
    }

    private static String bubble(GreetingsTabActivity tabs, int tab) {
        TextView bubble = tabs.getTabWidget().getChildAt(tab).findViewById(R.id.bubblenoofbdays);
        // Returns "-" for a hidden bubble, so that it differs from a visible bubble showing "0".
        return bubble.getVisibility() == View.VISIBLE ? bubble.getText().toString() : "-";
    }

    /**
     * Formats the date that lies daysAgo days before today with the given pattern.
     */
    private static String day(int daysAgo, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void fiveTabsTheOneAskedForAndBackStays() {
        GreetingsTabActivity tabs = tabs("1");

        TabWidget widget = tabs.getTabWidget();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            labels.add(((TextView) widget.getChildAt(i).findViewById(R.id.tabsText)).getText().toString());
        }
        assertEquals("[Home, Birthdays, Events, Favorites, Notifications]", labels.toString());
        // The tabvalue "1" selects the tab tagged "calendar", which is Birthdays; its activity is
        // ContactListActivity with type "birth_".
        assertEquals("calendar", tabs.getTabHost().getCurrentTabTag());
        ContactListActivity birthdays = (ContactListActivity) tabs.getCurrentActivity();
        assertEquals("birth_", birthdays.getIntent().getStringExtra("type"));

        ShadowActivity.PermissionsRequest asked = shadowOf((Activity) tabs).getLastRequestedPermission();
        // POST_NOTIFICATIONS is asked for with request code 101.
        assertEquals(101, asked.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, asked.requestedPermissions);

        tabs.onBackPressed();
        // The back press leaves the tab screen open.
        assertFalse(tabs.isFinishing());

        // once allowed, it is not asked again; no tabvalue opens Home
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tabs = tabs(null);
        assertNull(shadowOf((Activity) tabs).getLastRequestedPermission());
        assertEquals(HomeActivity.class, tabs.getCurrentActivity().getClass());
    }

    @Test
    public void badgesCountTodaysDatesUnseenEventsAndFavourites() {
        DBAdapter db = new DBAdapter(app).open();
        // Today's date falls on Ann's first date and on Bob's second date. Bob's first date is
        // yesterday and Cid's date is two days ago, so the Birthdays bubble counts 2.
        db.insertContacts("1", "", "", "0", "", "", "Ann", day(0, "MM/dd") + "/1990", "not_present", "", "", "phone");
        db.insertContacts("2", "", "", "0", "", "", "Bob", day(1, "MM/dd") + "/1980", day(0, "MM/dd") + "/2010", "", "", "phone");
        db.insertContacts("3", "", "", "0", "", "", "Cid", day(2, "MM/dd") + "/1970", "not_present", "", "", "phone");
        // Adds one event notification for each of the last four days, today included.
        for (int daysAgo = 0; daysAgo < 4; daysAgo++) {
            db.insertEventNotification("204", "Christmas", "Send warm wishes.", day(daysAgo, "yyyy-MM-dd"), "12/25", "");
        }
        db.insertFavorite("50001", "", "", "", "Older and Wiser?", "461", "Birthday", "101");
        db.close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Sets the last-click date to today and marks favourites as not yet seen.
        prefs.edit().putString("click_date_change", day(0, "MM/dd/yyyy")).putString("event_bubble_checked_no", "1")
                .putString("fav_bubble_checked", "no").commit();

        GreetingsTabActivity tabs = tabs(null);
        assertEquals("2", bubble(tabs, 1));
        assertEquals("2", bubble(tabs, 4));
        assertEquals("0", bubble(tabs, 3));

        // seen favourites and events hide their bubbles
        prefs.edit().putString("event_bubble_checked", "yes").putString("fav_bubble_checked", "yes").commit();
        tabs = tabs(null);
        assertEquals("-", bubble(tabs, 4));
        assertEquals("-", bubble(tabs, 3));

        // on a new day the events of the last three days count as unseen again
        prefs.edit().putString("click_date_change", day(1, "MM/dd/yyyy")).commit();
        tabs = tabs(null);
        assertEquals("3", bubble(tabs, 4));
        assertEquals("no", prefs.getString("event_bubble_checked", ""));
    }

    @Test
    public void consentThenTheBannerStaysHiddenWithoutAnAd() throws Exception {
        // These static flags outlive one activity, so they are reset first or an earlier test's
        // consent would skip the flow. The ad flag is private, hence the reflection.
        GreetingsTabActivity.isUMPValueSet = false;
        Field called = GreetingsTabActivity.class.getDeclaredField("isMobileAdsInitializeCalled");
        called.setAccessible(true);
        ((AtomicBoolean) called.get(null)).set(false);

        ActivityController<GreetingsTabActivity> controller = Robolectric.buildActivity(GreetingsTabActivity.class).create();
        View banner = controller.get().findViewById(R.id.adView);
        // The banner is visible right after create. Once resumed and settled with no ad delivered,
        // it is gone and the consent flag is TRUE.
        assertEquals(View.VISIBLE, banner.getVisibility());
        controller.start().resume().visible();
        AppRun.settle(200);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Boolean.TRUE, GreetingsTabActivity.isUMPValueSet);

        // made again in the same process (as on a rotation): the new banner asks for an ad too
        GreetingsTabActivity again = Robolectric.buildActivity(GreetingsTabActivity.class).create().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.adView).getVisibility());
    }
}
