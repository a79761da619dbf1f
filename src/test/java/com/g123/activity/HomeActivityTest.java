/*
 * Drives the Home tab of the greetings tabs through Robolectric, reading the category panels as
 * lists of row texts and tapping rows to check which screen each tap starts and with which extras.
 * texts and row read and pick child rows by the text in a given view id, and opens checks the next
 * started intent and then waits before the next tap. Other test classes reuse texts, catalogue,
 * serve, longerCatalogue and viewsMoreToTheEnd. serve and longerCatalogue's caller point the local
 * server at a temporary folder through the localapi.data system property, which the @After method
 * clears so later tests get the project's catalogue again.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.host.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Collects, in child order, the text of the view with the given id inside each child row;
     * every child must contain that id, or the getText call on the null result throws a
     * NullPointerException.
     */
    static List<String> texts(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Trimming lets the asserts compare bare names without any surrounding whitespace from
            // the layouts.
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString().trim());
        }
        return out;
    }

    private static View row(ViewGroup rows, String name) {
        // Picks the first row whose category name equals name; with no match indexOf gives -1,
        // getChildAt(-1) returns null, and the caller's performClick then throws.
        return rows.getChildAt(texts(rows, R.id.txt_category_name).indexOf(name));
    }

    /**
     * Checks the target class and the CategoryId and CATEGORY_NAME extras of the intent the
     * previous tap started; the settle at the end keeps the next tap in the same test from being
     * ignored.
     */
    private static void opens(Class<?> screen, String categoryId, String name) {
        Intent next = AppRun.nextStarted(1000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(categoryId, next.getStringExtra("CategoryId"));
        assertEquals(name, next.getStringExtra("CATEGORY_NAME"));
        AppRun.settle(600); // a category tap counts once per half second
    }

    @Test
    public void panelsFromTheCatalogueCollapseExpandAndOpenTheirCards() {
        AppRun.server();
        SplashScreenActivityTest.checkIn();
        SplashScreenActivityTest.launch();
        // The splash starts the greetings tabs, and that started intent is launched here.
        GreetingsTabActivity tabs = AppRun.launch(AppRun.nextStarted(15000));
        // Home is a child activity of the tab host, looked up by its tag "Home".
        HomeActivity home = (HomeActivity) tabs.getLocalActivityManager().getActivity("Home");
        CommonHelper.categoryClick = true;

        ViewGroup mantle = home.findViewById(R.id.ll_mantle_occasions);
        assertEquals("[Birthday Ecards, Anniversary Ecards, Thank You Ecards]", texts(mantle, R.id.mantle_title).toString());
        ViewGroup occasions = home.findViewById(R.id.ll_dynamic_for_Event_occation);
        assertEquals("[Birthday, Thank You, Get Well, Anniversary, View More Occasions]",
                texts(occasions, R.id.txt_category_name).toString());
        ViewGroup holidays = home.findViewById(R.id.ll_dynamic_for_Event_holiday);
        // Names and dates are read from the same rows, so index i of both lists is one holiday;
        // index 4 is the link row.
        List<String> names = texts(holidays, R.id.txt_category_name);
        List<String> dates = texts(holidays, R.id.txt_edate);
        assertEquals("View More Events", names.get(4));
        // A TreeMap sorts by name, so the check holds whatever order the panel shows the holidays
        // in; a date shown over two lines, such as month then day, becomes "Dec 25".
        TreeMap<String, String> dated = new TreeMap<>();
        for (int i = 0; i < 4; i++) {
            dated.put(names.get(i), dates.get(i).replace('\n', ' '));
        }
        assertEquals("{Christmas=Dec 25, Halloween=Oct 31, New Year=Jan 1, Valentine's Day=Feb 14}", dated.toString());

        // The first header tap collapses the occasions panel to no rows, and the settle waits for
        // that; the second tap opens it again.
        home.findViewById(R.id.relativeLayout1).performClick();
        AppRun.settle(() -> occasions.getChildCount() == 0, 2000);
        assertEquals(0, occasions.getChildCount());
        home.findViewById(R.id.relativeLayout1).performClick();
        // With the project's six occasions, View More adds the last two and the link goes, as the
        // next assert shows.
        row(occasions, "View More Occasions").performClick();
        assertEquals("[Birthday, Thank You, Get Well, Anniversary, Congratulations, Friendship]",
                texts(occasions, R.id.txt_category_name).toString());

        // Occasion rows and mantle cards open CardSubcategoriesActivity, while holiday rows open
        // CategoryActivityNew; the mantle card at index 2 opens as "Thank You".
        row(occasions, "Anniversary").performClick();
        opens(CardSubcategoriesActivity.class, "104", "Anniversary");
        mantle.getChildAt(2).performClick();
        opens(CardSubcategoriesActivity.class, "102", "Thank You");
        row(holidays, "Christmas").performClick();
        opens(CategoryActivityNew.class, "204", "Christmas");
    }

    /** The project's catalogue with 9 occasions and 5 holidays, in a folder of its own. */
    static File longerCatalogue() throws Exception {
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")), StandardCharsets.UTF_8));
        JSONArray groups = catalogue.getJSONArray("groups");
        // Each entry is "group id name": for "1 205 Easter", charAt(0) - '0' gives group 1,
        // substring(2, 5) gives "205", substring(6) gives "Easter", and startsWith("1") gives it
        // the date "04-05"; the three occasions get a null date, which org.json's put treats as
        // removing the key. Ids must be exactly three characters for these substrings.
        for (String category : new String[] { "0 107 Sympathy", "0 108 Good Luck", "0 109 Retirement", "1 205 Easter" }) {
            groups.getJSONObject(category.charAt(0) - '0').getJSONArray("categories").put(new JSONObject()
                    .put("id", category.substring(2, 5)).put("name", category.substring(6)).put("date", category.startsWith("1") ? "04-05" : null)
                    .put("subcategories", new JSONArray()));
        }
        // Only writes the folder; the caller sets localapi.data to its path and starts the server
        // itself.
        File dir = Files.createTempDirectory("catalogue").toFile();
        Files.write(new File(dir, "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** The project's catalogue, to change and serve(). */
    static JSONObject catalogue() throws Exception {
        // Parsed afresh on each call, so a test's edits to the returned object never reach the
        // project's file.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")), StandardCharsets.UTF_8));
    }

    /** Serves a catalogue from a folder of its own (the test's @After goes back to the project's). */
    static void serve(JSONObject catalogue) throws Exception {
        File dir = Files.createTempDirectory("catalogue").toFile();
        Files.write(new File(dir, "catalogue.json").toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // localapi.data is set before AppRun.server() is called and stays set until the @After
        // method clears it.
        System.setProperty("localapi.data", dir.getPath());
        AppRun.server();
    }

    @Test
    public void fewerThanFourHolidaysShowOnceEach() throws Exception {
        JSONObject catalogue = catalogue();
        JSONArray holidays = catalogue.getJSONArray("groups").getJSONObject(1).getJSONArray("categories");
        // Removing index 3 before index 2 keeps index 2 on the same entry; two holidays remain.
        holidays.remove(3);
        holidays.remove(2);
        serve(catalogue);
        List<String> names = texts(CardListTest.home().findViewById(R.id.ll_dynamic_for_Event_holiday), R.id.txt_category_name);
        // Sorted because only which names show, each once, is checked, not their order.
        Collections.sort(names);
        assertEquals("[New Year, Valentine's Day]", names.toString());
    }

    @After
    public void projectCatalogue() {
        // Runs after every test, including those that never set the property.
        System.clearProperty("localapi.data");
    }

    /** Views more of a screen's category panel until its link goes: every occasion and holiday shows. */
    static void viewsMoreToTheEnd(Activity screen) {
        // View More adds up to four occasions per tap: with nine occasions, four rows plus the
        // link become eight plus the link (nine children), and a second tap shows all nine with
        // the link gone.
        ViewGroup occasions = screen.findViewById(R.id.ll_dynamic_for_Event_occation);
        row(occasions, "View More Occasions").performClick();
        assertEquals(9, occasions.getChildCount());
        row(occasions, "View More Occasions").performClick();
        assertEquals("[Birthday, Thank You, Get Well, Anniversary, Congratulations, Friendship, Sympathy, Good Luck, Retirement]",
                texts(occasions, R.id.txt_category_name).toString());
        ViewGroup holidays = screen.findViewById(R.id.ll_dynamic_for_Event_holiday);
        // Five holidays show four plus the link; one tap shows all five and the link goes, checked
        // with containsAll since the order is not fixed here.
        row(holidays, "View More Events").performClick();
        List<String> names = texts(holidays, R.id.txt_category_name);
        assertEquals(5, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("Easter", "Christmas", "Halloween", "New Year", "Valentine's Day")));
    }

    @Test
    public void viewMoreShowsTheLastOccasionAndHolidayOnHomeAndInTheSideMenu() throws Exception {
        // The longer catalogue is chosen before the server starts, so both Home and the side menu
        // see nine occasions and five holidays.
        System.setProperty("localapi.data", longerCatalogue().getPath());
        AppRun.server();
        SplashScreenActivityTest.checkIn();
        SplashScreenActivityTest.launch();
        GreetingsTabActivity tabs = AppRun.launch(AppRun.nextStarted(15000));
        viewsMoreToTheEnd(tabs.getLocalActivityManager().getActivity("Home"));

        // The same panels also appear in the side menu of the friends list, opened with Check set
        // to "Birthdays"; its occasion and holiday headers are tapped before the same View More
        // checks run.
        FriendsDetailsListActivity screen = AppRun.launch(new Intent(tabs, FriendsDetailsListActivity.class).putExtra("Check", "Birthdays"));
        screen.btn_menu.performClick();
        screen.findViewById(R.id.relativeLayout1).performClick();
        screen.findViewById(R.id.layout_header_holiday).performClick();
        viewsMoreToTheEnd(screen);
    }
}
