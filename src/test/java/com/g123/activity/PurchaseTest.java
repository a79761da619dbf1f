/*
 * Checks ads and purchases for an unpaid and a paid store answer, chosen through the static
 * StoreBilling.testPaid flag that the @After method resets. startThenSideMenu launches the app's
 * launcher activity so the splash runs the store check, takes the intent it starts, opens the
 * Birthday card list, clears started intents and taps one side-menu entry, returning the intent
 * that tap starts. created builds a screen only up to onCreate, and banner reads its adView
 * visibility at that moment.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.host.AppRun;

import billing.StoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void storeUnpaidAgain() {
        StoreBilling.testPaid = false;
    }

    /** The app's start (the splash asks the store) and the screens a side-menu entry opens. */
    static Intent startThenSideMenu(int entry) {
        AppRun.server();
        // The launcher intent is limited to the app's own package, so the app's main activity is
        // the one resolved.
        AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AppRun.nextStarted(3000); // the splash goes on to Welcome before the side menu is used
        // The Birthday card list (CategoryId "101") supplies the side menu whose entries the tests
        // tap.
        Activity cards = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), CardSubcategoriesActivity.class)
                .putExtra("CategoryId", "101").putExtra("CATEGORY_NAME", "Birthday")
                .putExtra("URL", URLStoregeClass.GETCARD_LIST_URL).putExtra("SEARCH", false).putExtra("MENU_OPTION", false));
        // Cleared so the intent returned below is the one the tapped entry starts.
        SettingsActivityTest.drainStarted();
        cards.findViewById(entry).performClick();
        return AppRun.nextStarted(1000);
    }

    /**
     * A screen's banner once the screen is created, before the ad stand-in answers (it reports no
     * fill, which hides the banner, as soon as the main thread runs on).
     */
    static ActivityController<? extends Activity> created(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create();
    }

    static int banner(ActivityController<? extends Activity> screen) {
        // Visibility constant of the adView: View.VISIBLE or View.GONE in these tests.
        return screen.get().findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void unpaidScreensAskForAdsAndOfferThePurchase() {
        assertEquals(InAppBillingActivity.class.getName(),
                startThenSideMenu(R.id.inapp_purchase).getComponent().getClassName());
        // After the splash's check with an unpaid store, no 3-month purchase is stored.
        assertFalse(CommonHelper.return3MonthsPurchaseStatus(RuntimeEnvironment.getApplication()));

        // the banners show and ask for their ads (the stand-in's no fill then hides them)
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SettingsActivity.class, ProfileActivity.class)) {
            ActivityController<? extends Activity> controller = created(screen);
            assertEquals(View.VISIBLE, banner(controller));
            controller.start().resume().visible();
            assertEquals(View.GONE, banner(controller));
        }

        // Unpaid, the top cards screen shows the ad-free dot in its action bar, and tapping it
        // opens the purchase screen.
        CategoryActivityNew topCards = AppRun.launch(startThenSideMenu(R.id.layout_most_popular_card));
        View dot = topCards.getActionBar().getCustomView().findViewById(R.id.ad_free_dot_image);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Cleared so the purchase screen's intent is the next one taken.
        SettingsActivityTest.drainStarted();
        dot.performClick();
        assertEquals(InAppBillingActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void buyingAsksTheStoreWhichAnswersUnpaidAndNothingIsStored() {
        InAppBillingActivity shop = AppRun.launch(startThenSideMenu(R.id.inapp_purchase));
        assertTrue(AppRun.texts(shop).containsAll(java.util.Arrays.asList("Ad-free for 3 months", "Ad-free for 12 months")));
        SharedPreferences prefs = shop.getSharedPreferences(CommonHelper.PREFS_NAME, 0);
        for (int buy : new int[] { R.id.btn_buy_3_months, R.id.btn_buy_12_months }) {
            ((TextView) shop.findViewById(R.id.txt_purchase_status)).setText("");
            shop.findViewById(buy).performClick();
            assertEquals("Purchase not completed", ((TextView) shop.findViewById(R.id.txt_purchase_status)).getText().toString());
            // Neither purchase flag is written after an unpaid answer.
            assertFalse(prefs.getBoolean(CommonHelper.PURCHASE_3_MONTHS, false) || prefs.getBoolean(CommonHelper.PURCHASE_12_MONTHS, false));
        }
        assertFalse(CommonHelper.return12MonthsPurchaseStatus(shop));
    }

    @Test
    public void paidHidesTheBannersAndTheAdFreeDot() {
        // Set before startThenSideMenu so the splash's store check already sees a paid store.
        StoreBilling.testPaid = true;
        CategoryActivityNew topCards = AppRun.launch(startThenSideMenu(R.id.layout_most_popular_card));
        assertTrue(CommonHelper.return3MonthsPurchaseStatus(topCards));
        // Paid, the ad-free dot is gone and the banners are hidden from onCreate on, before any
        // later lifecycle step.
        assertEquals(View.GONE, topCards.getActionBar().getCustomView().findViewById(R.id.ad_free_dot_image).getVisibility());
        assertEquals(View.GONE, banner(created(SettingsActivity.class)));
        assertEquals(View.GONE, banner(created(ProfileActivity.class)));
    }
}
