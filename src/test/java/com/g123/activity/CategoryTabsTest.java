/*
 * Tests the holiday tabs screen, reusing CardListTest's helpers to start from Home. christmas()
 * opens category 204 and waits until subcategory 2041's page has loaded. page() and cards() find a
 * page fragment by its subcat_id argument and read its titles through the list's adapter. search()
 * types into the action bar's custom header, taps search and launches the new screen that tap
 * starts. closingItsWait() checks failure paths by waiting until the progress dialog has been
 * shown and then dismissed.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.g123.R;
import com.g123.host.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** CategoryActivityNew: a holiday's subcategory tabs, search mode and the top-cards mode. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabsTest {

    static CategoryActivityNew christmas() {
        CategoryActivityNew tabs = CardListTest.open(CardListTest.home().findViewById(R.id.ll_dynamic_for_Event_holiday), "204");
        // The screen is ready once tabs exist and page 2041 has cards or its no-cards message.
        AppRun.settle(() -> tabs.getActionBar().getTabCount() > 0 && loaded(tabs, "2041"), 8000);
        return tabs;
    }

    static CardShowFragment page(CategoryActivityNew tabs, String pageId) {
        for (Fragment page : tabs.getSupportFragmentManager().getFragments()) {
            // Only fragments with a created view count. The first one whose subcat_id matches is
            // returned, or null if none does.
            if (page.getView() != null && pageId.equals(page.getArguments().getString("subcat_id"))) {
                return (CardShowFragment) page;
            }
        }
        return null;
    }

    /** Whether the page of a subcategory or search got its first cards, or its message. */
    static boolean loaded(CategoryActivityNew tabs, String pageId) {
        CardShowFragment page = page(tabs, pageId);
        // A missing page counts as not loaded, and so does a page with no cards whose message is
        // still hidden.
        return page != null && (page.cards.size() > 0 || page.txtNoCards.getVisibility() == View.VISIBLE);
    }

    /** The card titles the page shows, or its message when it has no cards. */
    static List<String> cards(CategoryActivityNew tabs, String pageId) {
        List<String> out = new ArrayList<>();
        for (Fragment page : tabs.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && pageId.equals(page.getArguments().getString("subcat_id"))) {
                ListView list = page.getView().findViewById(R.id.list_cards);
                for (int i = 0; i < list.getCount(); i++) {
                    // Titles come from asking the adapter for each item's view, so items outside
                    // the laid-out list count too.
                    out.add(CardListTest.text(list.getAdapter().getView(i, null, list), R.id.txt_cardTitle));
                }
                // The no-cards message, when visible, is added after any titles.
                if (page.getView().findViewById(R.id.txt_no_cards).getVisibility() == View.VISIBLE) {
                    out.add(CardListTest.text(page.getView(), R.id.txt_no_cards));
                }
            }
        }
        return out;
    }

    static List<String> texts(ViewGroup panel) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            View row = panel.getChildAt(i);
            // Only children that are ViewGroups starting with a TextView contribute, so other
            // kinds of panel children are skipped.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView) {
                out.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
            }
        }
        return out;
    }

    static View header(CategoryActivityNew tabs, int id) {
        return tabs.getActionBar().getCustomView().findViewById(id);
    }

    static boolean menuShown(CategoryActivityNew tabs) {
        // Whether the menu shows is read from its parent container's visibility.
        return ((View) tabs.slidingMenu.getMenu().getParent()).getVisibility() == View.VISIBLE;
    }

    static CategoryActivityNew search(CategoryActivityNew tabs, String word) {
        ((EditText) header(tabs, R.id.edit_search)).setText(word);
        header(tabs, R.id.btn_search).performClick();
        // A search starts a new CategoryActivityNew whose page is keyed by the searched word.
        CategoryActivityNew found = AppRun.launch(AppRun.nextStarted(1000));
        AppRun.settle(() -> loaded(found, word), 8000);
        return found;
    }

    /** Waits until the screen's wait dialog has shown and closed. */
    static CategoryActivityNew closingItsWait(CategoryActivityNew tabs) {
        // Requiring that the dialog was once shown keeps a dialog that never opened from passing
        // as closed.
        assertTrue(AppRun.settle(() -> ShadowDialog.getShownDialogs().contains(tabs.customDialogProgress)
                && !tabs.customDialogProgress.isShowing(), 8000));
        return tabs;
    }

    @After
    public void projectServer() {
        System.clearProperty("localapi.data");
    }

    @Test
    public void offlineAHolidayClosesItsWaitAndSaysSo() {
        HomeActivity home = CardListTest.home();
        AppRun.offline();
        // With the network off, the holiday screen must close its wait and show the toast.
        closingItsWait(CardListTest.open(home.findViewById(R.id.ll_dynamic_for_Event_holiday), "204"));
        assertEquals("No network available", CardListTest.toast());
    }

    @Test
    public void aFailedDownloadClosesTheWaitOfAHolidayAndASearch() {
        HomeActivity home = CardListTest.home();
        System.setProperty("localapi.data", "stubs/data");
        AppRun.server().stop(); // started again for the folder's name, then stopped: nothing answers
        // The holiday screen closes its wait, and then so does the search screen it starts.
        CategoryActivityNew tabs = closingItsWait(CardListTest.open(home.findViewById(R.id.ll_dynamic_for_Event_holiday), "204"));
        ((EditText) header(tabs, R.id.edit_search)).setText("anniversary");
        header(tabs, R.id.btn_search).performClick();
        closingItsWait(AppRun.launch(AppRun.nextStarted(1000)));
    }

    @Test
    public void holidayShowsAPagePerSubcategoryWithTabsAndPanelInStep() {
        CategoryActivityNew tabs = christmas();
        ActionBar bar = tabs.getActionBar();
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals("Christmas", CardListTest.text(header(tabs, R.id.cat_name), R.id.cat_name));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Tab titles are read from each tab's custom view.
            titles.add(CardListTest.text(bar.getTabAt(i).getCustomView(), R.id.custom_tab_textview));
        }
        assertEquals(Arrays.asList("Merry Christmas", "Season's Greetings", "Christmas Around the World"), titles);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Under the Tree", "Snowy Village", "Joyeux Noël"), cards(tabs, "2041"));

        // The pager and the action bar move together in both directions.
        pager.setCurrentItem(2);
        assertEquals(2, bar.getSelectedNavigationIndex());
        bar.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // Page 2042 is awaited after its tab is selected.
        AppRun.settle(() -> loaded(tabs, "2042"), 8000);
        assertEquals(Arrays.asList("Warm Wishes", "Winter Lights"), cards(tabs, "2042"));
        ListView list = page(tabs, "2042").getView().findViewById(R.id.list_cards);
        // View & Send on a card in the list starts ViewAndSendActivity with the holiday's name.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_viewsend).performClick();
        Intent send = AppRun.nextStarted(1000);
        assertEquals(ViewAndSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("Christmas", send.getStringExtra("Cat_name"));

        ViewGroup panel = tabs.slidingMenu.getMenu().findViewById(R.id.left_panel_container);
        // The side panel lists the same subcategories as the tabs, in the same order.
        assertEquals(titles, texts(panel));
        tabs.btn_menu.performClick();
        // Panel row 2 is found by id 2 and opens page 2. The tab follows and the menu closes.
        panel.findViewById(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, bar.getSelectedNavigationIndex());
        assertFalse(menuShown(tabs));

        tabs.slidingMenu.getMenu().findViewById(R.id.layour_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        // The ad-free dot is visible in the header and opens InAppBillingActivity.
        assertEquals(View.VISIBLE, header(tabs, R.id.ad_free_dot_image).getVisibility());
        header(tabs, R.id.ad_free_dot_image).performClick();
        assertEquals(InAppBillingActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void searchListsTheMatchesAndShowsAPicksCards() {
        CategoryActivityNew found = search(christmas(), "anniversary");
        // The search word is sent to search_subcats as searchtext.
        assertEquals("anniversary", AppRun.server().received("search_subcats").get(0).get("searchtext"));
        // A search screen uses standard navigation with no tabs.
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, found.getActionBar().getNavigationMode());
        assertEquals(Arrays.asList("Still in Love", "Years Together"), cards(found, "anniversary").subList(0, 2));
        ViewGroup panel = found.slidingMenu.getMenu().findViewById(R.id.left_panel_container);
        assertEquals(Arrays.asList("Everyday Cards", "Wedding Anniversary", "Work Anniversary", "Events & Holiday Celebrations"), texts(panel));

        found.btn_menu.performClick();
        // Panel rows are tagged id--name. This tap loads page 1042 and puts the subcategory name
        // in the search box.
        panel.findViewWithTag("1042--Work Anniversary").performClick();
        AppRun.settle(() -> loaded(found, "1042"), 8000);
        assertEquals("Work Anniversary", ((EditText) header(found, R.id.edit_search)).getText().toString());
        assertEquals(Arrays.asList("Another Great Year", "Team Star"), cards(found, "1042"));
        assertFalse(menuShown(found));

        CategoryActivityNew none = search(found, "zzzzqqq");
        // A search with no match shows the no-results message as the page's only line.
        assertTrue(cards(none, "zzzzqqq").get(0).startsWith("No results found."));
    }

    @Test
    public void sideMenuTopCardsOpenTheirTabAndPageOn() {
        CardSubcategoriesActivity list = CardListTest.birthdayCards();
        list.findViewById(R.id.layout_most_Viewed_card).performClick();
        Intent intent = AppRun.nextStarted(1000);
        // The Most Viewed link launches the tabs screen with CategoryId most_viewed, which shows
        // four tabs with Most Viewed selected at index 1.
        assertEquals("most_viewed", intent.getStringExtra("CategoryId"));
        CategoryActivityNew tabs = AppRun.launch(intent);
        AppRun.settle(() -> tabs.getActionBar().getTabCount() == 4 && loaded(tabs, "most_viewed"), 8000);
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals(1, tabs.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Most Viewed", CardListTest.text(tabs.getActionBar().getTabAt(1).getCustomView(), R.id.custom_tab_textview));

        // the page's list scrolled to its end gets the next page of cards
        ListView cards = page(tabs, "most_viewed").getView().findViewById(R.id.list_cards);
        // The first page holds 6 cards. Selecting the last one, index 5, asks for page 2 and
        // brings the count to 10.
        assertEquals(6, cards.getCount());
        cards.setSelection(5);
        AppRun.settle(() -> cards.getCount() == 10, 8000);
        assertEquals(10, cards.getCount());
        List<String> pages = new ArrayList<>();
        // Only calls for the most_viewed subcategory are kept, giving pages 1 and 2 in order.
        for (Map<String, String> call : AppRun.server().received("get_sub_categories_cards")) {
            if ("most_viewed".equals(call.get("subcategoryid"))) {
                pages.add(call.get("pagenumber"));
            }
        }
        assertEquals(Arrays.asList("1", "2"), pages);
    }
}
