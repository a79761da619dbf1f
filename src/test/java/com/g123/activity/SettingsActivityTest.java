/*
 * Robolectric tests of the settings screen, reached the way a user reaches it. The card
 * subcategories screen is launched, the splash's extras are loaded into CommonHelper, and the side
 * menu's settings entry is clicked. Each test then taps list rows through the ListView shadow and
 * reads the next intent the application recorded as started. From that intent it checks the target
 * screen, its extras, the contacts permission request and the offline toast. drainStarted must run
 * before the settings click so that nextStarted returns the settings intent and not an earlier
 * one.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Row labels in adapter order; the indexes the tests tap (0 profile, 1 reminders, 2 import, 3
     * to 7 web pages) follow this order.
     */
    static final String[] ROWS = { "My Profile", "Reminders / Notifications",
            "Import Birthdays/Anniversaries from Phone Contacts", "Contact Us", "Terms of Use",
            "Privacy Policy", "Copyright/IP Policy", "About Us" };
    /**
     * PAGES[i] is the page name expected in the URL opened by row 3 + i, so row 4, "Terms of Use",
     * pairs with "terms".
     */
    static final String[] PAGES = { "contact", "terms", "privacy", "copyright", "about" };

    /** The splash's extras, as the splash reads them from the server. */
    static void splashExtras(Activity activity) {
        AppRun.server();
        // The downloaded extras JSON is parsed and stored through CommonHelper.setArrlistgetExtra;
        // openSettings runs this after the subcategory screen is up and before the menu click.
        CommonHelper.setArrlistgetExtra(new JsonParser().getExtraDeatils(
                new NetworkCalls(activity).downloadJsonFromUrl(URLStoregeClass.GETEXTRA_URL)));
    }

    /** The settings screen as the subcategory screen's side menu opens it. */
    static SettingsActivity openSettings() {
        // The subcategory screen's launch extras: category 101 named Birthday, the card list URL,
        // and SEARCH and MENU_OPTION both false.
        Intent cards = new Intent(RuntimeEnvironment.getApplication(), CardSubcategoriesActivity.class)
                .putExtra("CategoryId", "101").putExtra("CATEGORY_NAME", "Birthday")
                .putExtra("URL", URLStoregeClass.GETCARD_LIST_URL).putExtra("SEARCH", false)
                .putExtra("MENU_OPTION", false);
        AppRun.server();
        Activity subcategories = AppRun.launch(cards);
        splashExtras(subcategories);
        // Intents the subcategory screen started while launching are popped here, so the
        // nextStarted call after the click sees the settings intent.
        drainStarted();
        subcategories.findViewById(R.id.layour_settings).performClick();
        Intent settings = AppRun.nextStarted(2000);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        return AppRun.launch(settings);
    }

    /**
     * Pops recorded started intents until the shadow returns null; the loop body is empty because
     * the pop in the condition does the work.
     */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Each call pops one recorded intent, so taps must be read in the order they are made; the
     * result is null when the click started nothing.
     */
    static Intent tap(SettingsActivity settings, int row) {
        shadowOf((ListView) settings.findViewById(R.id.settings)).performItemClick(row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.settings);
        // The adapter holds one item more than ROWS: the footer at position ROWS.length, which the
        // offline test taps.
        assertEquals(ROWS.length + 1, list.getAdapter().getCount());
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(ROWS[i], list.getAdapter().getItem(i));
        }

        assertEquals(ProfileActivity.class.getName(), tap(settings, 0).getComponent().getClassName());
        assertEquals(DailyreminderActivity.class.getName(), tap(settings, 1).getComponent().getClassName());
        // the import starts by asking for the contacts
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(settings, 2).getAction());
        // Row 2 starts no screen of its own here; the recorded intent is the runtime permission
        // request, whose first permission is checked.
        assertEquals("android.permission.READ_CONTACTS",
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        for (int i = 0; i < PAGES.length; i++) {
            // For i = 1 this taps row 4, expects the title extra "Terms of Use" and a URL ending
            // in the terms page.
            Intent page = tap(settings, 3 + i);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(ROWS[3 + i], page.getStringExtra("LOAD_URL_FOR"));
            assertEquals("https://www.cardsite.example/pages/" + PAGES[i] + ".html", page.getStringExtra("LOAD_URL"));
        }
    }

    @Test
    public void offlineRowsShowTheNoNetworkToastAndTheFooterDoesNothing() {
        SettingsActivity settings = openSettings();
        Application app = RuntimeEnvironment.getApplication();
        // Going offline after openSettings lets the screen open normally, so only the taps below
        // run without a network.
        AppRun.offline();
        // Rows 1 and 2 are not in this set; the rows checked are the profile row and the five web
        // page rows.
        for (int row : new int[] { 0, 3, 4, 5, 6, 7 }) {
            // Resetting makes the toast read below come from this row's tap and not from an
            // earlier one.
            ShadowToast.reset();
            assertNull(ROWS[row], tap(settings, row));
            assertEquals(app.getString(R.string.text_no_network_available), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // the list's footer is no row
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertNull(tap(settings, ROWS.length));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
