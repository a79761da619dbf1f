/*
 * Drives the shared screen frame (BaseActivity) in Robolectric against the local API server. Each
 * test first runs boot(), which lets the splash load categories and extras into CommonHelper and
 * hand over to the tabs. It then opens the Birthdays pick-a-card screen and taps its menu buttons,
 * side-menu entries and category headers. A started screen is read back as an Intent with
 * AppRun.nextStarted, so each check sees the target class and extras, and AppRun.launch runs it
 * when the test needs that screen. The static flags on CommonHelper and StoreBilling outlive a
 * single test, so @Before and @After put them back.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.host.AppRun;

import billing.StoreBilling;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen frame (BaseActivity), its left side menu and the category panel in it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The Robolectric application, used to build Intents, read string resources and reach shared
     * preferences.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * categoryClick is a static flag that a test's category taps can change, so it is set back to
     * true before every test.
     */
    @Before
    public void freshProcess() {
        CommonHelper.categoryClick = true;
    }

    /**
     * membersSeeTheProBadgeAndADeadPurchaseEntry turns testPaid on; clearing it after every test
     * keeps the other tests seeing an unpaid store.
     */
    @After
    public void storeUnpaidAgain() {
        StoreBilling.testPaid = false;
    }

    /** A returning user's start: the splash loads the categories and extras, then goes on to the tabs. */
    void boot() {
        AppRun.server();
        // This stored entry is what lets the splash go straight on to the tabs as for a returning
        // user.
        app.getSharedPreferences("com.g123", 0).edit().putString("welcome_screen_entry", "check_in").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The wait is up to 20000 ms, since the splash fetches its lists from the server before it
        // starts the tabs.
        assertEquals(GreetingsTabActivity.class.getName(), AppRun.nextStarted(20000).getComponent().getClassName());
    }

    /** The pick-a-card screen, as the frame's Birthdays header starts it. */
    FriendsDetailsListActivity birthdays() {
        // The "Check" extra selects which list the screen shows, here the birthdays one.
        return AppRun.launch(new Intent(app, FriendsDetailsListActivity.class).putExtra("Check", "Birthdays"));
    }

    static List<String> rowNames(ViewGroup rows) {
        // Reads each row's txt_category_name text in row order, through HomeActivityTest's helper.
        return HomeActivityTest.texts(rows, R.id.txt_category_name);
    }

    @Test
    public void frameOpensMenusSettingsBackAndThePickACardScreens() {
        boot();
        // The FAQ URL comes from the first extras entry, which only exists after boot() has let
        // the splash fill CommonHelper.arrlistgetExtra.
        WebViewActivity faq = AppRun.launch(new Intent(app, WebViewActivity.class)
                .putExtra("LOAD_URL", CommonHelper.arrlistgetExtra.get(0).getHelpurl()).putExtra("LOAD_URL_FOR", "FAQ"));
        assertEquals("", faq.btn_share.getText().toString()); // the close cross carries no "Share" label
        // The anniversary header starts the pick-a-card screen; from that screen the birthday
        // header starts it again, and each title is checked in the visible texts.
        faq.rlanvrsry.performClick();
        FriendsDetailsListActivity anniversaries = AppRun.launch(AppRun.nextStarted(2000));
        assertTrue(AppRun.texts(anniversaries).contains(app.getString(R.string.anniversary)));
        anniversaries.rlbday.performClick();
        FriendsDetailsListActivity screen = AppRun.launch(AppRun.nextStarted(2000));
        assertTrue(AppRun.texts(screen).contains(app.getString(R.string.birthdays)));

        // layour_Home lives in the left menu and layout_twitter in the right panel, so their
        // isShown tells which side is open.
        View left = screen.findViewById(R.id.layour_Home), right = screen.findViewById(R.id.layout_twitter);
        // btn_menu toggles the left side and also closes an open right side; btn_share opens the
        // right side and hides the left.
        screen.btn_menu.performClick();
        assertTrue(left.isShown());
        assertFalse(right.isShown());
        screen.btn_menu.performClick();
        assertFalse(left.isShown());
        screen.btn_share.performClick();
        assertTrue(right.isShown());
        assertFalse(left.isShown());
        screen.btn_menu.performClick();
        assertFalse(right.isShown());

        // The settings icon opens a popup whose three rows hold their label as first child;
        // tapping the Facebook sync row must also dismiss the popup.
        screen.iv_settings.performClick();
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        assertEquals(Arrays.asList("Birthday Alarm", "Anniversary Alarm", "Sync with Facebook"),
                Arrays.asList(((TextView) ((ViewGroup) settings.getContentView().findViewById(R.id.layout_set_bday_alarm)).getChildAt(0)).getText().toString(),
                        ((TextView) ((ViewGroup) settings.getContentView().findViewById(R.id.layout_set_anvrsry_alarm)).getChildAt(0)).getText().toString(),
                        ((TextView) ((ViewGroup) settings.getContentView().findViewById(R.id.layout_sync_with_facebook)).getChildAt(0)).getText().toString()));
        settings.getContentView().findViewById(R.id.layout_sync_with_facebook).performClick();
        assertFalse(settings.isShowing());

        // Back finishes the pick-a-card screen; on the FAQ screen btn_share is the close cross, so
        // it finishes that screen too.
        screen.iv_back.performClick();
        assertTrue(screen.isFinishing());
        faq.btn_share.performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        boot();
        // entries, screens and topCards are parallel arrays: entry i must start screens[i], and
        // the first four entries must also pass topCards[i] as the URL extra.
        int[] entries = { R.id.layout_most_popular_card, R.id.layout_most_Viewed_card, R.id.layout_highest_rated_card,
                R.id.layour_Latest_card, R.id.layour_Home, R.id.layout_faq, R.id.layour_event_calendar, R.id.layour_settings,
                R.id.layout_invite, R.id.inapp_purchase };
        Class<?>[] screens = { CategoryActivityNew.class, CategoryActivityNew.class, CategoryActivityNew.class,
                CategoryActivityNew.class, GreetingsTabActivity.class, WebViewActivity.class, EventCalendar.class,
                SettingsActivity.class, MoreActivity.class, InAppBillingActivity.class };
        String[] topCards = { URLStoregeClass.GETPOPULAR_URL, URLStoregeClass.GETMOSTVIEWED_URL, URLStoregeClass.GETHIGEST_URL,
                URLStoregeClass.GETLATEST_URL };
        for (int i = 0; i < entries.length; i++) {
            // A fresh screen is launched each round because every entry finishes the screen it was
            // tapped on.
            FriendsDetailsListActivity screen = birthdays();
            screen.btn_menu.performClick();
            screen.findViewById(entries[i]).performClick();
            Intent next = AppRun.nextStarted(2000);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i < 4) {
                assertEquals(topCards[i], next.getStringExtra("URL"));
            }
            assertTrue(screen.isFinishing());
        }
        FriendsDetailsListActivity screen = birthdays();
        // With no purchase, the in-app row reads as an offer.
        assertEquals("Go Pro (no ads)", ((TextView) screen.findViewById(R.id.txt_inapp_purchase)).getText().toString());
        // Rate starts a market link for the app's package.
        screen.findViewById(R.id.layout_rate).performClick();
        assertEquals("market://details?id=com.g123", AppRun.nextStarted(2000).getDataString());
        screen.findViewById(R.id.layout_report).performClick();
        // The report entry's started Intent carries the mail Intent in EXTRA_INTENT; the wait is
        // long, up to 20000 ms.
        Intent mail = AppRun.nextStarted(20000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Report a problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void membersSeeTheProBadgeAndADeadPurchaseEntry() {
        // Set before boot so the frame built afterwards treats the store as paid.
        StoreBilling.testPaid = true;
        boot();
        FriendsDetailsListActivity screen = birthdays();
        TextView label = screen.findViewById(R.id.txt_inapp_purchase);
        assertEquals("CardSite PRO \n(Active Member)", label.getText().toString());
        assertEquals(Color.parseColor("#00FF01"), label.getCurrentTextColor());
        screen.btn_menu.performClick();
        screen.findViewById(R.id.inapp_purchase).performClick();
        // For a member the purchase entry starts nothing within 500 ms and leaves the screen open.
        assertNull(AppRun.nextStarted(500));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void categoryPanelExpandsViewsMoreCollapsesAndOpensCategories() {
        boot();
        FriendsDetailsListActivity screen = birthdays();
        screen.btn_menu.performClick();
        LinearLayout occasions = screen.findViewById(R.id.ll_dynamic_for_Event_occation);
        LinearLayout holidays = screen.findViewById(R.id.ll_dynamic_for_Event_holiday);
        View occasionsHeader = screen.findViewById(R.id.relativeLayout1), holidaysHeader = screen.findViewById(R.id.layout_header_holiday);

        // The occasions header shows four categories and a View More row at index 4; tapping that
        // row replaces it with the rest, here two more.
        occasionsHeader.performClick();
        assertEquals(Arrays.asList("Birthday", "Thank You", "Get Well", "Anniversary", "View More Occasions"), rowNames(occasions));
        occasions.getChildAt(4).performClick();
        assertEquals(Arrays.asList("Birthday", "Thank You", "Get Well", "Anniversary", "Congratulations", "Friendship"), rowNames(occasions));
        // The holiday rows' order is not fixed by the test, so only the set of the first four is
        // compared, after sorting.
        holidaysHeader.performClick();
        List<String> shown = rowNames(holidays);
        assertEquals("View More Events", shown.get(4));
        assertEquals(Arrays.asList("Christmas", "Halloween", "New Year", "Valentine's Day"), sorted(shown.subList(0, 4)));
        holidays.getChildAt(4).performClick(); // all four are shown already: the link goes
        assertEquals(4, holidays.getChildCount());

        // Tapping both headers again collapses them; settle waits up to 2000 ms for both lists to
        // be empty.
        occasionsHeader.performClick();
        holidaysHeader.performClick();
        assertTrue(AppRun.settle(() -> occasions.getChildCount() == 0 && holidays.getChildCount() == 0, 2000));

        occasionsHeader.performClick();
        // Row 1 is "Thank You" from the list above; an occasion row starts
        // CardSubcategoriesActivity with its name and finishes the frame.
        occasions.getChildAt(1).performClick();
        Intent next = AppRun.nextStarted(2000);
        assertEquals(CardSubcategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Thank You", next.getStringExtra("CATEGORY_NAME"));
        assertTrue(screen.isFinishing());

        AppRun.settle(600); // a second tap passes once the double-tap latch rearms
        // A new screen is needed because the last one finished; a holiday row starts
        // CategoryActivityNew, and its name is read from the row because the holiday order is not
        // fixed.
        screen = birthdays();
        screen.btn_menu.performClick();
        screen.findViewById(R.id.layout_header_holiday).performClick();
        LinearLayout events = screen.findViewById(R.id.ll_dynamic_for_Event_holiday);
        String name = rowNames(events).get(2);
        events.getChildAt(2).performClick();
        next = AppRun.nextStarted(2000);
        assertEquals(CategoryActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("CATEGORY_NAME"));
    }

    static List<String> sorted(List<String> names) {
        // Sorts a copy, so a subList view passed in leaves the shown list unchanged.
        List<String> out = new ArrayList<>(names);
        out.sort(null);
        return out;
    }

    @Test
    public void topCardsPanelRowsAreReadable() throws Exception {
        boot();
        FriendsDetailsListActivity screen = birthdays();
        // The most-popular entry starts the top-cards list, whose sliding menu appears later, so
        // the test waits up to 20000 ms for getMenu to be non-null.
        screen.findViewById(R.id.layout_most_popular_card).performClick();
        CategoryActivityNew topCards = AppRun.launch(AppRun.nextStarted(2000));
        AppRun.settle(() -> topCards.slidingMenu.getMenu() != null, 20000);
        List<TextView> rows = new ArrayList<>();
        collectRows(topCards.slidingMenu.getMenu(), rows);
        assertFalse(rows.isEmpty());
        // The menu background's raw image is decoded with ImageIO and sampled at its centre as the
        // colour behind each row's text.
        BufferedImage back = ImageIO.read(app.getResources().openRawResource(R.drawable.layout_menu_backgroud));
        for (TextView row : rows) {
            // Each row's parent must use that drawable, and its text colour must reach a 4.5:1
            // contrast ratio against the sampled colour.
            assertEquals(R.drawable.layout_menu_backgroud, shadowOf(((View) row.getParent()).getBackground()).getCreatedFromResId());
            assertTrue(contrast(row.getCurrentTextColor(), back.getRGB(back.getWidth() / 2, back.getHeight() / 2)) >= 4.5);
        }
    }

    /** The panel's category rows: a text on a drawable background. */
    static void collectRows(View view, List<TextView> rows) {
        // A TextView counts as a row only when its parent's background is a BitmapDrawable; any
        // other ViewGroup is walked through its children, depth first.
        if (view instanceof TextView && ((View) view.getParent()).getBackground() instanceof BitmapDrawable) {
            rows.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** WCAG contrast ratio of two colours. */
    static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // The 0.05 on both sides keeps the ratio finite for black: white against black gives (1.0
        // + 0.05) / (0 + 0.05) = 21, and two equal colours give 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    static double luminance(int c) {
        // Each channel is scaled to 0..1 and made linear: values up to 0.03928 are divided by
        // 12.92, higher ones go through the 2.4 power curve. The weights sum to 1, so white gives
        // 1.0 and black 0, with green counting most.
        double[] rgb = { Color.red(c) / 255.0, Color.green(c) / 255.0, Color.blue(c) / 255.0 };
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }
}
