/*
 * Robolectric test of the Favorites tab. addFavorites adds favourites the way a user does: it
 * launches a category's card list, waits for the cards' view-and-send buttons, opens each card's
 * dialog and taps its add-favourite button. The test then opens the tab screen and checks the
 * Favorites tab's bubble, its list, that a row opens its card, and single and full removal.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.g123.R;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.host.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * Depth-first, it adds the view and every descendant with the given id to out, in layout
     * order. Card rows all share one id, and findViewById would return only the first.
     */
    static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Opens each of the first cards of a category, as the Home tab lists it, and adds it to the favourites. */
    static void addFavorites(String categoryId, int count) {
        AppRun.server();
        CardSubcategoriesActivity cards = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), CardSubcategoriesActivity.class)
                .putExtra("CategoryId", categoryId).putExtra("CATEGORY_NAME", "Birthday")
                .putExtra("URL", URLStoregeClass.GETCARD_LIST_URL).putExtra("SEARCH", false).putExtra("MENU_OPTION", false));
        List<View> open = new ArrayList<>();
        // Rebuilds the list on each poll, for up to 10000 ms, until at least count buttons exist.
        // Clearing first keeps views from being counted twice across polls.
        assertTrue(AppRun.settle(() -> {
            open.clear();
            collect(cards.getWindow().getDecorView(), R.id.btn_viewsend, open);
            return open.size() >= count;
        }, 10000));
        for (int i = 0; i < count; i++) {
            // The dialog shown before the tap is remembered, so that the wait below accepts only a
            // new dialog and not the previous card's.
            Dialog before = ShadowDialog.getLatestDialog();
            open.get(i).performClick();
            assertTrue(AppRun.settle(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.add_favorite) != null, 10000));
            ShadowDialog.getLatestDialog().findViewById(R.id.add_favorite).performClick();
        }
    }

    @Test
    public void addedFavoritesShowInTheTabOpenTheCardAndAreRemoved() {
        addFavorites("101", 2);
        GreetingsTabActivity tabs = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), GreetingsTabActivity.class));
        // The Favorites tab is the fourth tab widget child, at index 3.
        View favoritesTab = tabs.getTabWidget().getChildAt(3);
        assertEquals(View.VISIBLE, favoritesTab.findViewById(R.id.bubblenoofbdays).getVisibility());

        favoritesTab.performClick();
        // Gives the tab switch 50 ms to run before its activity is looked up by the tag
        // "favorite".
        AppRun.settle(50);
        FavoriteActivity favorites = (FavoriteActivity) tabs.getLocalActivityManager().getActivity("favorite");
        // Opening the tab hides its bubble.
        assertEquals(View.GONE, favoritesTab.findViewById(R.id.bubblenoofbdays).getVisibility());
        LinearLayout list = favorites.findViewById(R.id.fav_container);
        assertEquals(2, list.getChildCount());
        assertTrue(AppRun.texts(favorites).containsAll(java.util.Arrays.asList("Older and Wiser?", "Cake Emergency")));

        // Empties the started intents left by addFavorites, so that nextStarted returns the one
        // from the row tap.
        SettingsActivityTest.drainStarted();
        list.getChildAt(0).performClick();
        Intent card = AppRun.nextStarted(1000);
        assertEquals(ViewAndSendActivity.class.getName(), card.getComponent().getClassName());
        // The first row is the first card added, 50001.
        assertEquals("50001", card.getStringExtra("cardId"));

        list.getChildAt(0).findViewById(R.id.fav_remove).performClick();
        assertEquals(1, list.getChildCount());
        favorites.findViewById(R.id.remove_all_fav).performClick();
        // Remove-all asks for confirmation first, and only the positive button empties the list
        // and shows the empty text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.empty_list_txt).getVisibility());
    }
}
