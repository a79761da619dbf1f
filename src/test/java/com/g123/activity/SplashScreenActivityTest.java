/*
 * Robolectric tests that start the app from its launcher intent and check where the splash screen
 * sends the user. A first run goes to the welcome screen. A stored check-in loads the catalogue
 * from the local API server and opens the tabs. An older installed version gets an update dialog,
 * and no network gives a toast while the splash stays open. The tests read requests back through
 * server.received(name), whose entries are looked up by parameter name. They follow the next
 * started activity through AppRun.nextStarted, which takes a wait in milliseconds and returns null
 * when nothing started.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.host.AppRun;
import localapi.LocalApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * The application context the tests use to reach preferences, the package manager, strings and
     * system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalApiServer server;

    @Before
    public void clear() {
        // Each test begins with an empty request log, so counts such as one get_categories request
        // cover only that test's launch.
        server = AppRun.server();
        server.clearReceived();
        // Drops any catalogue a previous test loaded, so the CommonHelper assertions only see what
        // this launch fetched.
        CommonHelper.setArrayListgetCategoriesDataClasses(null);
    }

    /** Starts the app from its launcher, as the system does. */
    static SplashScreenActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent is resolved through the package's launcher category rather than by naming the
        // class, as a home screen would do it.
        return AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
    }

    static void checkIn() {
        // Marks the user as checked in under welcome_screen_entry in the "com.g123" file, mode 0.
        // commit() writes synchronously, so the value is stored before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.g123", 0).edit()
                .putString("welcome_screen_entry", "check_in").commit();
    }

    @Test
    public void firstRunOpensWelcome() {
        SplashScreenActivity splash = launch();
        // Without a check-in, the splash hands over to the welcome screen within 3000 ms.
        Intent next = AppRun.nextStarted(3000);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A first run fetches no extras from the server.
        assertTrue(server.received("get_extras").isEmpty());
    }

    @Test
    public void checkedInLoadsTheCatalogueAndOpensTheTabs() {
        checkIn();
        SplashScreenActivity splash = launch();
        // The longer 15000 ms wait covers the version check, categories, both mantle lists and
        // extras.
        Intent next = AppRun.nextStarted(15000);

        assertEquals(GreetingsTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The version check sends the installed versionName. Here it is unchanged ("1.0"), so the
        // launch goes straight on to the tabs.
        assertEquals("1.0", server.received("latest_version").get(0).get("ver"));
        assertEquals(1, server.received("get_categories").size());
        // The two mantle requests arrive in order, occasions first and holidays second.
        assertEquals("occasions", server.received("get_mantle").get(0).get("type"));
        assertEquals("holidays", server.received("get_mantle").get(1).get("type"));
        // Index 0 and index 3 of the first group's everyday occasions are the categories as the
        // local server serves them.
        assertEquals("Birthday", CommonHelper.getArrayListgetCategoriesDataClasses().get(0)
                .getArrayListEverydayOccasionDataclass().get(0).getCategoryname());
        assertEquals("Anniversary", CommonHelper.getArrayListgetCategoriesDataClasses().get(0)
                .getArrayListEverydayOccasionDataclass().get(3).getCategoryname());
        // The served mantles hold 3 occasion items and 4 holiday items.
        assertEquals(3, CommonHelper.getArrayListOcassionsMantleDetails().size());
        assertEquals(4, CommonHelper.getArrayListHolidayMantleDetails().size());
        assertTrue(CommonHelper.arrlistgetExtra.get(0).getTerms().endsWith("/pages/terms.html"));
    }

    @Test
    public void newerVersionOffersAnUpdate() {
        // With the installed versionName lowered to "0.9", the server's version check answers that
        // an update exists.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        checkIn();

        SplashScreenActivity splash = launch();
        // settle polls updateOffered until it returns true or 15000 ms pass.
        assertTrue(AppRun.settle(SplashScreenActivityTest::updateOffered, 15000));
        assertTrue(AppRun.texts(splash).contains("Update Available"));
        assertEquals("0.9", server.received("latest_version").get(0).get("ver"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button opens the store listing for the package. The splash stays
        // unfinished, so the user can come back to it.
        Intent store = AppRun.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.g123", store.getDataString());
        assertFalse(splash.isFinishing());

        // A second launch shows the same dialog. Its positive button continues to the tabs and
        // finishes the splash.
        splash = launch();
        assertTrue(AppRun.settle(SplashScreenActivityTest::updateOffered, 15000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(GreetingsTabActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Both checks are needed because the latest dialog may be some other kind, or may not be
     * showing yet.
     */
    private static boolean updateOffered() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void withoutNetworkItSaysSoAndStays() {
        // the check-in a version before kept in the default preferences counts too
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("welcome_screen_entry", "check_in").commit();
        // The check-in sits only in the default preferences, and AppRun.offline() removes
        // connectivity before launch.
        AppRun.offline();

        SplashScreenActivity splash = launch();
        // Nothing starts within 1500 ms: the splash neither moves on nor finishes.
        assertNull(AppRun.nextStarted(1500));
        assertEquals(app.getString(R.string.text_no_network_available), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertTrue(server.received("get_extras").isEmpty());
        // After launch the value is also found in the "com.g123" file, so a check-in stored in the
        // default preferences is carried over.
        assertEquals("check_in", app.getSharedPreferences("com.g123", 0).getString("welcome_screen_entry", ""));
    }

    @Test
    public void networkLostWhileLoadingSaysSoAndStays() {
        checkIn();
        // connected when the splash looks, gone by the time its worker thread asks
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network reports as connected only when asked from the main looper thread. The
        // splash's check on the main thread passes, and the later check on the worker thread
        // fails.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, new NetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)) {
            @Override
            public boolean isConnectedOrConnecting() {
                return Looper.myLooper() == Looper.getMainLooper();
            }
        });

        SplashScreenActivity splash = launch();
        // The toast is posted from the failing load, so the test waits up to 5000 ms for it.
        assertTrue(AppRun.settle(() -> ShadowToast.getLatestToast() != null, 5000));
        // This toast uses a custom view, so its text is read from DateValidationToastText rather
        // than through getTextOfLatestToast.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.DateValidationToastText);
        assertEquals(app.getString(R.string.text_no_network_available), text.getText().toString());
        // After the toast, nothing is started within 500 ms.
        assertNull(AppRun.nextStarted(500));
        assertFalse(splash.isFinishing());
    }
}
