/*
 * Drives the card-list screen end to end under Robolectric. home() rebuilds the Home tab from the
 * categories the local server serves, and open() taps a category row and launches whatever
 * activity that tap started. birthdayCards() then waits until the first rows are drawn. The
 * remaining helpers read each row's flipper, the card it currently shows and the latest toast, or
 * tap View & Send and wait for the details dialog. Tests read the server's log of received calls,
 * so home() clears that log first, and the tear-down drops any data folder a test chose through
 * the localapi.data property.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.db.DBAdapter;
import com.g123.host.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CardSubcategoriesActivity, the card list of an everyday occasion, as the Home tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    /** The Home tab of a fresh start, with the categories the splash downloads. */
    static HomeActivity home() {
        // Clearing the log here means later counts of calls such as get_card_list or
        // get_card_details cover only this start.
        AppRun.server().clearReceived();
        // CommonHelper keeps this flag and the activity stack in statics that outlive a single
        // test in the same JVM, so both are reset before the tabs launch.
        CommonHelper.categoryClick = true;
        CommonHelper.getInstance().getActivityStack().clear();
        // This plain activity only gives NetworkCalls a context for the categories download that
        // follows.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // The parsed categories are stored in CommonHelper before the tab host launches, so the
        // Home tab can build its panels from them.
        CommonHelper.setArrayListgetCategoriesDataClasses(new JsonParser().getCategoreiesDetails(
                new NetworkCalls(any).downloadJsonFromUrl(URLStoregeClass.GETCATEGORIES_URL)));
        GreetingsTabActivity tabs = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), GreetingsTabActivity.class));
        // Drops the activities the tab host started by itself, so a later AppRun.nextStarted
        // returns the one a test's tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Home runs inside the tab activity's LocalActivityManager under the tag "Home".
        return (HomeActivity) tabs.getLocalActivityManager().getActivity("Home");
    }

    /** Taps the Home panel's row of a category (tagged with its id) and starts the screen it opens. */
    static <T extends Activity> T open(ViewGroup panel, String categoryId) {
        // Every child whose tag equals the id is clicked. If none matches, nothing is clicked and
        // nextStarted waits out its 2000 ms.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (categoryId.equals(panel.getChildAt(i).getTag())) {
                panel.getChildAt(i).performClick();
            }
        }
        // The generic return type lets a caller assign the launched screen to the class it
        // expects; a different class fails with ClassCastException where it is assigned.
        return AppRun.launch(AppRun.nextStarted(2000));
    }

    static CardSubcategoriesActivity birthdayCards() {
        // "101" tags the Birthday row of the everyday-occasion panel, as the later check of the
        // header name "Birthday" confirms.
        CardSubcategoriesActivity list = open(home().findViewById(R.id.ll_dynamic_for_Event_occation), "101");
        // Rows are added after an asynchronous load; without this wait, callers could read an
        // empty container.
        AppRun.settle(() -> rows(list).getChildCount() > 0, 8000);
        return list;
    }

    static ViewGroup rows(Activity list) {
        return list.findViewById(R.id.ll_dynamic_view_container);
    }

    static ViewFlipper flipper(ViewGroup rows, int row) {
        // Each row keeps its ViewFlipper as the first child of cards_panel, and the flipper's
        // current view is the card on display.
        return (ViewFlipper) ((ViewGroup) rows.getChildAt(row).findViewById(R.id.cards_panel)).getChildAt(0);
    }

    static String shown(ViewGroup rows, int row, int id) {
        return ((TextView) flipper(rows, row).getCurrentView().findViewById(id)).getText().toString();
    }

    /**
     * Collects one subcategory label per row, in row order, each read from the card that row is
     * currently displaying.
     */
    static List<String> subcategories(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(shown(rows, i, R.id.txt_subcategory));
        }
        return out;
    }

    static String text(Object root, int id) {
        // Accepts either an activity or a view as the root, so screens, dialogs and list items
        // share one lookup; the found view must be a TextView.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static String toast() {
        // The app's toasts carry a custom layout, so the text comes from DateValidationToastText;
        // null means no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.DateValidationToastText);
    }

    /** View & Send on the card a row shows: the details dialog, once the card's details came. */
    static Dialog details(Activity list, int row) {
        // The number of details calls before the tap lets the wait below tell a fresh answer from
        // an earlier one, since one test may open several dialogs.
        int asked = AppRun.server().received("get_card_details").size();
        flipper(rows(list), row).getCurrentView().findViewById(R.id.btn_viewsend).performClick();
        AppRun.settle(() -> {
            // The dialog counts as ready only once a new details call has arrived and its large
            // image has a drawable. settle's result is ignored here, so a timeout surfaces in the
            // caller's asserts.
            ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.CardImage_ViewNSend);
            return AppRun.server().received("get_card_details").size() > asked && image != null && image.getDrawable() != null;
        }, 8000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sends three events 20 ms apart at height 40: down at fromX, a move halfway and up at toX. A
     * 250-to-50 fling goes forward and a 50-to-250 fling goes back.
     */
    static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    @After
    public void projectCatalogue() {
        // A test may point the server at another data folder through this property; clearing it
        // puts the next test back on the default catalogue.
        System.clearProperty("localapi.data");
    }

    @Test
    public void aLaterPageOutOfBoundIsReportedAndNotAddedAgain() throws Exception {
        CardSubcategoriesActivity list = birthdayCards();
        // Birthday loses its third subcategory, and with it its second page
        JSONObject catalogue = HomeActivityTest.catalogue();
        // Index 2 of the first category's subcategory array is removed, and the changed catalogue
        // is served for the next request.
        catalogue.getJSONArray("groups").getJSONObject(0).getJSONArray("categories").getJSONObject(0)
                .getJSONArray("subcategories").remove(2);
        HomeActivityTest.serve(catalogue);
        // Scrolling far past the end asks for page 2. Since that page no longer exists, the screen
        // shows the toast and finishes instead of adding rows.
        list.findViewById(R.id.scrollView).scrollTo(0, 100000);
        AppRun.settle(list::isFinishing, 8000);
        // The two rows of page 1 remain, because the failed page added none.
        assertEquals(2, rows(list).getChildCount());
        assertEquals("No network available", toast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void offlineTheNextPageIsReportedNotLeftLoading() {
        CardSubcategoriesActivity list = birthdayCards();
        AppRun.offline();
        // With the network off, the next-page request fails and the screen finishes rather than
        // staying on its loading panel.
        list.findViewById(R.id.scrollView).scrollTo(0, 100000);
        AppRun.settle(list::isFinishing, 8000);
        assertEquals(2, rows(list).getChildCount());
        assertTrue(list.isFinishing());
    }

    @Test
    public void cardListAppendsItsNextPageAndFlipsARowsCards() {
        CardSubcategoriesActivity list = birthdayCards();
        ViewGroup rows = rows(list);
        assertEquals("Birthday", text(list, R.id.txt_sub_category_name));
        assertEquals(Arrays.asList("Funny Birthday", "Birthday Wishes"), subcategories(rows));
        assertEquals("Older and Wiser?", shown(rows, 0, R.id.txt_cardTitle));
        assertTrue(shown(rows, 0, R.id.txt_Viewsleft).endsWith(" Views"));

        View scroll = list.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 100000);
        // The third row, Belated Birthday, comes from page 2.
        AppRun.settle(() -> rows.getChildCount() == 3, 8000);
        assertEquals(Arrays.asList("Funny Birthday", "Birthday Wishes", "Belated Birthday"), subcategories(rows));
        // Scrolling back up and then to the end again must not request page 2 a second time; the
        // log of exactly two calls below checks this.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // This fixed wait gives any repeated request time to reach the server before its log is
        // read.
        AppRun.settle(500);
        List<String> pages = new ArrayList<>();
        for (Map<String, String> call : AppRun.server().received("get_card_list")) {
            pages.add(call.get("categoryid") + "/" + call.get("pagenumber"));
        }
        // Each get_card_list call appears as categoryid/pagenumber, so this is page 1 then page 2
        // of category 101.
        assertEquals(Arrays.asList("101/1", "101/2"), pages);
        assertEquals(View.GONE, list.findViewById(R.id.loadingPanel).getVisibility());

        ViewFlipper flipper = flipper(rows, 0);
        // The right arrow shows the row's next card, and the left arrow returns the flipper to
        // child 0.
        rows.getChildAt(0).findViewById(R.id.arrow_right).performClick();
        assertEquals("Cake Emergency", shown(rows, 0, R.id.txt_cardTitle));
        rows.getChildAt(0).findViewById(R.id.arrow_left).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // The 250-to-50 fling moves to child 1, and the reverse fling returns to child 0.
        fling(flipper, 250, 50);
        assertEquals(1, flipper.getDisplayedChild());
        fling(flipper, 50, 250);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void detailsDialogShowsTheCardAndSendsIt() {
        CardSubcategoriesActivity list = birthdayCards();
        Dialog dialog = details(list, 0);
        // The first details call carries card id 50001, the first card of row 0.
        assertEquals("50001", AppRun.server().received("get_card_details").get(0).get("cardid"));
        assertEquals("Older and Wiser?", text(dialog.getWindow().getDecorView(), R.id.CardTitle_video));
        ImageView large = dialog.findViewById(R.id.CardImage_ViewNSend);
        // The large image decodes to a 450-pixel-wide bitmap from the served picture.
        assertEquals(450, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
        // The play button is visible for this card, while the next card's dialog at the second
        // details call shows it INVISIBLE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.VideoPlay_ViewNSendScreen).getVisibility());
        dialog.findViewById(R.id.send_this_card).performClick();
        // Send starts ViewAndSendActivity with the card id and the category name, and dismisses
        // the dialog.
        Intent send = AppRun.nextStarted(1000);
        assertEquals(ViewAndSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("50001", send.getStringExtra("cardId"));
        assertEquals("Birthday", send.getStringExtra("Cat_name"));
        assertFalse(dialog.isShowing());

        rows(list).getChildAt(0).findViewById(R.id.arrow_right).performClick();
        Dialog noVideo = details(list, 0);
        assertEquals("Cake Emergency", text(noVideo.getWindow().getDecorView(), R.id.CardTitle_video));
        assertEquals(View.INVISIBLE, noVideo.findViewById(R.id.VideoPlay_ViewNSendScreen).getVisibility());
        noVideo.findViewById(R.id.close).performClick();
        assertFalse(noVideo.isShowing());

        // an accented title reads right on the compose screen
        details(list, 1).findViewById(R.id.send_this_card).performClick();
        // The compose screen fills its title asynchronously, so the wait's own result is asserted.
        ViewAndSendActivity compose = AppRun.launch(AppRun.nextStarted(1000));
        assertTrue(AppRun.settle(() -> text(compose, R.id.CardTitle_ViewNSendScreen).equals("Feliz Cumpleaños"), 8000));
    }

    @Test
    public void searchShowsTheMatchesOrNoResultAndTheBoxClears() {
        CardSubcategoriesActivity list = birthdayCards();
        ViewGroup rows = rows(list);
        EditText box = list.findViewById(R.id.edit_search);
        box.setText("christmas");
        // Typing alone shows the cancel button, before any search runs.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_cancel).getVisibility());
        list.findViewById(R.id.btn_search).performClick();
        // The header switches to the searched word once the results arrive.
        AppRun.settle(() -> text(list, R.id.txt_sub_category_name).equals("christmas"), 8000);
        assertEquals("Merry Christmas", shown(rows, 0, R.id.txt_subcategory));

        box.setText("zzzzqqq");
        list.findViewById(R.id.btn_search).performClick();
        AppRun.settle(() -> "No result Found".equals(toast()), 8000);
        // A search with no match shows "No result Found", empties the box and keeps the earlier
        // result rows.
        assertEquals("", box.getText().toString());
        assertEquals("Merry Christmas", shown(rows, 0, R.id.txt_subcategory));
        // the list kept on screen belongs to the last search that matched: scrolling it stays here
        list.findViewById(R.id.scrollView).scrollTo(0, 100000);
        AppRun.settle(1000);
        assertFalse(list.isFinishing());

        box.setText("birth");
        // Cancel empties whatever was typed.
        list.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void shareFromTheCardListHandsOnTheCategoryPicture() throws Exception {
        CardSubcategoriesActivity list = birthdayCards();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering a package under this name lets the share panel's Instagram row act; without
        // it no activity would start.
        shadowOf(list.getPackageManager()).installPackage(instagram);
        list.findViewById(R.id.btn_share).performClick();
        list.findViewById(R.id.layour_Instragram).performClick();
        Intent started = AppRun.nextStarted(8000);
        assertEquals(Instagram.class.getName(), started.getComponent().getClassName());
        // The category picture is written under external storage in 123Greetings before the
        // hand-off. Its first four bytes must be the PNG signature.
        byte[] file = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "123Greetings/Instragram.png").toPath());
        assertEquals("\u0089PNG", new String(file, 0, 4, "ISO-8859-1"));
    }

    @Test
    public void openedForAContactItShowsTheirHeader() throws Exception {
        // The tab host is Home's parent activity.
        GreetingsTabActivity tabs = (GreetingsTabActivity) home().getParent();
        // Birthdays are stored as month/day/ followed by 1988, so only the month and day decide
        // how near the next birthday is.
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/");
        Calendar date = Calendar.getInstance();
        DBAdapter db = new DBAdapter(tabs);
        db.open();
        // Ann's birthday is today plus one day, which reads as "Tomorrow".
        date.add(Calendar.DATE, 1);
        db.insertContacts("c1", "", "", "0", "Ann", "Example", "Ann Example", day.format(date.getTime()) + "1988", "", "", "", "phone");
        // Bob's birthday is today plus 364 days. With no 29 February in between, that is one day
        // short of the same date next year, so it reads "Yesterday". With a leap day in between it
        // is two days short, which is why the check for Bob only requires the header and the row
        // to agree.
        date.add(Calendar.DATE, 363);
        db.insertContacts("c2", "", "", "0", "Bob", "Example", "Bob Example", day.format(date.getTime()) + "1988", "", "", "", "phone");
        db.close();
        // Tab index 1 hosts the contact list under the tag "calendar".
        tabs.getTabHost().setCurrentTab(1);
        ContactListActivity contacts = (ContactListActivity) tabs.getLocalActivityManager().getActivity("calendar");
        ListView rows = contacts.findViewById(R.id.contact_list);
        // populateItems lays out the list's children, so getChildAt and performClick work on rows
        // 1 and 2.
        shadowOf(rows).populateItems();

        for (int row = 1; row <= 2; row++) {
            String when = text(rows.getChildAt(row), R.id.contacts_birthday);
            rows.getChildAt(row).performClick();
            Intent intent = AppRun.nextStarted(2000);
            // A contact launch carries the bdayvalues extra, which makes the screen show the
            // receiver panel instead of the search box.
            assertTrue(intent.hasExtra("bdayvalues"));
            CardSubcategoriesActivity list = AppRun.launch(intent);
            AppRun.settle(() -> rows(list).getChildCount() > 0, 8000);
            assertEquals(View.VISIBLE, list.findViewById(R.id.receiver_panel_bday).getVisibility());
            assertEquals(View.INVISIBLE, list.findViewById(R.id.searchbox).getVisibility());
            assertEquals(row == 1 ? "Ann Example" : "Bob Example", text(list, R.id.contacts_name));
            String header = text(list, R.id.contacts_birthday);
            // the header tells the day as the contact's row does
            if (row == 1) {
                assertEquals("Tomorrow", when);
                assertTrue(header, header.endsWith(" Tomorrow"));
            } else {
                assertEquals(when.equals("Yesterday"), header.endsWith(" Yesterday"));
            }
            // A contact's list still opens on Birthday's first subcategory.
            assertEquals("Funny Birthday", shown(rows(list), 0, R.id.txt_subcategory));
        }
    }

    @Test
    public void cardVideoPlaysInTheDialogOrOutsideAndFromThePreview() {
        CardSubcategoriesActivity list = birthdayCards();
        Dialog dialog = details(list, 0);
        // The address the first card's video is expected to load.
        String url = "https://www.cardsite.example/videos/50001.mp4";
        VideoView video = dialog.findViewById(R.id.VideoView);
        View play = dialog.findViewById(R.id.VideoPlay_ViewNSendScreen);
        // Play swaps the large image for the VideoView and points it at the card's video.
        play.performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.CardImage_ViewNSend).getVisibility());
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The completion callback is called directly, and the play button must come back.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, play.getVisibility());

        // the preview's video button opens the player
        dialog.findViewById(R.id.send_this_card).performClick();
        ViewAndSendActivity compose = AppRun.launch(AppRun.nextStarted(1000));
        // The compose screen asks for the card details again, which makes the second details call.
        AppRun.settle(() -> AppRun.server().received("get_card_details").size() == 2, 8000);
        AppRun.settle(300);
        ((EditText) compose.findViewById(R.id.SenderName_ViewNSendScreen)).setText("Sam");
        ((EditText) compose.findViewById(R.id.SenderEmail_ViewNSendScreen)).setText("sam@example.com");
        ((EditText) compose.findViewById(R.id.ReceiverName_Inflate)).setText("Ann");
        ((EditText) compose.findViewById(R.id.ReceiverEmail_Inflate)).setText("ann@example.com");
        compose.findViewById(R.id.Preview_ViewNSendScreen).performClick();
        // Preview is reached only after the sender and receiver fields are filled.
        PreviewActivity preview = AppRun.launch(AppRun.nextStarted(1000));
        preview.findViewById(R.id.PlayVideo_PreviewScreen).performClick();
        VideoPlayActivity player = AppRun.launch(AppRun.nextStarted(1000));
        VideoView playerVideo = player.findViewById(R.id.VideoView);
        assertEquals(url, shadowOf(playerVideo).getVideoURIString());
        // When the video completes, the player finishes itself.
        shadowOf(playerVideo).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // a YouTube link opens outside the app
        EditText box = list.findViewById(R.id.edit_search);
        box.setText("christmas");
        list.findViewById(R.id.btn_search).performClick();
        AppRun.settle(() -> text(list, R.id.txt_sub_category_name).equals("christmas"), 8000);
        // The second card of the first Christmas row has a YouTube link. Playing it fires an
        // ACTION_VIEW intent, and the in-dialog VideoView stays INVISIBLE.
        rows(list).getChildAt(0).findViewById(R.id.arrow_right).performClick();
        Dialog youtube = details(list, 0);
        youtube.findViewById(R.id.VideoPlay_ViewNSendScreen).performClick();
        Intent outside = AppRun.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().startsWith("https://www.youtube.com/"));
        assertEquals(View.INVISIBLE, youtube.findViewById(R.id.VideoView).getVisibility());
    }
}
