/*
 * Tests of the welcome screen a first start opens, and of where each choice leads. Skip and
 * import-from-phone-book both store the check-in at once. Skip then asks in a dialog about
 * importing contacts, while import goes straight to the READ_CONTACTS permission request. Whatever
 * the answer, the welcome screen hands over to a new splash, which tabsAfter follows through to
 * the tabs. The import test seeds phone contacts through PhoneContacts and reads the stored
 * birthday and anniversary rows back with DBAdapter and rows.
 */
package com.g123.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.db.DBAdapter;
import com.g123.host.AppRun;
import com.g123.host.PhoneContacts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A first start: the launcher's splash and the welcome screen it opens. */
    private WelcomeActivity firstStart() {
        // The returned server is not used; only the call is needed here.
        AppRun.server();
        // Clears the cached catalogue so the splash takes the first-run path and the later splash
        // loads everything fresh.
        CommonHelper.setArrayListgetCategoriesDataClasses(null);
        SplashScreenActivityTest.launch();
        // Launches whatever the splash started within 3000 ms, which on a first start is the
        // welcome screen.
        return AppRun.launch(AppRun.nextStarted(3000));
    }

    /** Answers the screen's READ_CONTACTS request as the system does after the user's choice. */
    private static void answerContactsRequest(WelcomeActivity welcome, boolean grant) {
        // Runs the main looper so the screen's pending permission request is issued. Robolectric
        // records it as a started activity with ACTION_REQUEST_PERMISSIONS.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS }, request.requestedPermissions);
        if (grant) {
            // The permission is granted on the application before the callback, so checks made
            // inside onRequestPermissionsResult see it as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        // Delivers the result with the request's own code and permissions. The single result entry
        // matches the single requested permission.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
    }

    /** Follows the splash the welcome screen hands over to, through to the main tabs. */
    private static GreetingsTabActivity tabsAfter(Intent splash) {
        // The welcome screen hands over to the splash, not directly to the tabs.
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        AppRun.launch(splash);
        // The splash then loads the catalogue, so the wait is 15000 ms.
        return AppRun.launch(AppRun.nextStarted(15000));
    }

    @Test
    public void skipChecksInAndNoOpensTheTabsWithHomeFilled() {
        WelcomeActivity welcome = firstStart();
        // Skip stores the check-in right away, before the contacts dialog is answered.
        welcome.findViewById(R.id.skip).performClick();

        assertEquals("check_in", app.getSharedPreferences("com.g123", 0).getString("welcome_screen_entry", ""));
        assertTrue(AppRun.texts(welcome).contains(
                "This application wants to access your phonebook contacts to import birthday/anniversary. Do you agree?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Answering no to the contacts question still leads on through the splash.
        GreetingsTabActivity tabs = tabsAfter(AppRun.nextStarted(1000));
        assertTrue(welcome.isFinishing());
        // The Home tab is an embedded activity found under the "Home" tag. It must show both an
        // everyday occasion and a holiday.
        List<String> home = AppRun.texts(tabs.getLocalActivityManager().getActivity("Home"));
        assertTrue(home.toString(), home.contains("Birthday") && home.contains("Christmas"));
    }

    @Test
    public void yesAsksForTheContactsAndARefusalGoesOn() {
        WelcomeActivity welcome = firstStart();
        welcome.findViewById(R.id.skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Refusing the permission does not block the flow; the screen still moves on and finishes.
        answerContactsRequest(welcome, false);
        tabsAfter(AppRun.nextStarted(1000));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void importFromPhoneBookReadsBirthdaysAndAnniversaries() {
        // Bob has only a year-less anniversary. The third contact, added through the six-argument
        // form, appears in neither list below.
        PhoneContacts phone = PhoneContacts.install();
        phone.addContact("Ann Lee", "555-0101", "ann@example.com", "1990-05-06", "2015-06-20");
        phone.addContact("Bob Roy", null, null, null, "--11-02");
        phone.addContact(null, "On The SIM", "555-0103", null, "1980-01-01", null);

        WelcomeActivity welcome = firstStart();
        welcome.findViewById(R.id.import_frm_phone_book).performClick();
        // Tapping import also stores the check-in before any permission answer.
        assertEquals("check_in", app.getSharedPreferences("com.g123", 0).getString("welcome_screen_entry", ""));
        answerContactsRequest(welcome, true);
        // A 10000 ms wait, since the screen reads and stores contacts before handing over.
        tabsAfter(AppRun.nextStarted(10000));

        DBAdapter db = new DBAdapter(app).open();
        // Dates are stored as MM/dd/yyyy and each row is tagged "phone". Ann has both dates, so
        // she appears in the birthday list and in the anniversary list.
        assertEquals("[Ann Lee 05/06/1990 06/20/2015 ann@example.com 555-0101 phone]", rows(db.getContacts("birth_")));
        // Bob's "--11-02" becomes 11/02/1970 and his birthday reads "not_present". His empty email
        // and phone leave three spaces before "phone".
        assertEquals("[Ann Lee 05/06/1990 06/20/2015 ann@example.com 555-0101 phone, Bob Roy not_present 11/02/1970   phone]",
                rows(db.getContacts("anniv_")));
        db.close();
    }

    /**
     * Builds one line per row from six columns joined by single spaces and trimmed. It closes the
     * cursor and returns the list's toString, for example "[a, b]", or "[]" when there are no
     * rows.
     */
    private static String rows(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add((c.getString(c.getColumnIndex("fullName")) + " " + c.getString(c.getColumnIndex("birthday")) + " "
                    + c.getString(c.getColumnIndex("anniversary")) + " " + c.getString(c.getColumnIndex("email")) + " "
                    + c.getString(c.getColumnIndex("phoneNumber")) + " " + c.getString(c.getColumnIndex("sourceType"))).trim());
        }
        c.close();
        return out.toString();
    }
}
