/*
 * Drives the birthday and anniversary screens in Robolectric on a 1000dp-tall screen. Every
 * contact is dated relative to the day the test runs, so "today", "in 5 days" and month edges hold
 * on any date. Contacts arrive two ways: PhoneContacts fakes the phone's address book for the
 * import flows, and contact() writes rows straight into DBAdapter. Before each test, splashLists
 * loads the category list from the local API server into CommonHelper, where the screens read
 * categories. Started screens are read with AppRun.nextStarted and run with AppRun.launch, and the
 * helpers find rows by name, read calendar dots and answer dialogs.
 */
package com.g123.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EverydayOccasionDataclass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.db.DBAdapter;
import com.g123.host.AppRun;
import com.g123.host.PhoneContacts;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The birthday and anniversary jobs: the Birthdays tab, its calendar, editing a contact, the
 * import from Settings and the frame's pick-a-card screen, with contacts made up relative to today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BirthdaysTest {
    /**
     * MDY is the date format stored in the database and used as calendar cell tags; PHONE is the
     * format the fake phone contacts' dates are given in.
     */
    static final String MDY = "MM/dd/yyyy", PHONE = "yyyy-MM-dd";
    Application app;
    /**
     * A day of this month other than today: 2 when today is the 1st, else 1, so a contact on it
     * never shares today's calendar cell.
     */
    int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;

    @Before
    public void splashLists() {
        app = RuntimeEnvironment.getApplication();
        AppRun.server();
        // coming_from_edit is a static flag; clearing it starts each test as if no contact had
        // just been edited.
        CommonHelper.coming_from_edit = false;
        // the category list the splash fetched and kept before the tabs opened
        NetworkCalls calls = new NetworkCalls(Robolectric.buildActivity(Activity.class).setup().get());
        // The JSON is fetched through the app's own NetworkCalls on a bare activity and parsed by
        // JsonParser before it is stored.
        CommonHelper.setArrayListgetCategoriesDataClasses(new JsonParser().getCategoreiesDetails(
                calls.downloadJsonFromUrl("https://www.cardsite.example/mobile_api/get_categories?devicetype=android")));
    }

    /** The date daysAhead from today, yearsAgo years back (multiples of 4 keep a Feb 29). */
    static String day(int daysAhead, int yearsAgo, String format) {
        // Days move before years: day(5, 24, f) is five days from today, 24 years back. When the
        // moved date is Feb 29 and the target year has none, Calendar.add clamps it to Feb 28,
        // hence the note on multiples of 4.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        c.add(Calendar.YEAR, -yearsAgo);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /** Day dayOfMonth of the month monthsAhead from this one, yearsAgo years back, in a format. */
    static String monthDay(int monthsAhead, int dayOfMonth, int yearsAgo, String format) {
        Calendar c = Calendar.getInstance();
        // The day is set before the month moves, so monthDay(1, 1, 8, f) is the 1st of next month,
        // eight years back; the days 1 and 2 used here exist in every month, so nothing clamps.
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.add(Calendar.MONTH, monthsAhead);
        c.add(Calendar.YEAR, -yearsAgo);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /** A contact as an earlier phone import left it in the app's database. */
    static void contact(String id, String name, String birthday, String anniversary) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.insertContacts(id, "", "", "0", "", "", name, birthday, anniversary, id + "@mail.example", "", "phone");
        db.close();
    }

    static void inOrder(List<String> texts, String... expected) {
        // Checks that the expected texts appear in this order, not necessarily adjacent, each
        // search starting just past the last match. Trace: texts [A, B, A] and expected (B, A): B
        // is at index 1, so at becomes 2; A is found at index 0 of the sublist from 2, so at
        // becomes 3 and texts.get(2) is A. A text not found leaves at where it was.
        int at = 0;
        for (String e : expected) {
            at = texts.subList(at, texts.size()).indexOf(e) + at + 1;
            assertTrue(e + " in order in " + texts, at > 0 && texts.get(at - 1).equals(e));
        }
    }

    /** The row of a list whose contacts_name reads name. */
    static View row(ViewGroup list, String name) {
        // Only rows laid out as children are searched, so a row scrolled out of a ListView is not
        // found; null means no shown row has the name, which tests use to check a contact is gone.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.contacts_name);
            if (n != null && n.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void tapDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs whatever the button's click queued before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tags (MM/dd/yyyy) of the calendar's cells that show a dot. */
    static Set<String> dots(Activity calendar) {
        // A cell counts when its num_events_per_day text holds a bullet; the TreeSet makes the
        // result comparable with a plain set of dates.
        GridView grid = calendar.findViewById(R.id.calendar);
        Set<String> out = new TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.num_events_per_day)).getText().toString().contains("\u2022")) {
                out.add((String) cell.getTag());
            }
        }
        return out;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Grants READ_CONTACTS as the system's dialog does and hands the result to the asking screen. */
    void grantContacts(Activity asking) {
        // The request is read from whichever activity asked, and must use code 200 and ask for
        // READ_CONTACTS alone.
        ShadowActivity.PermissionsRequest asked = ((ShadowActivity) Shadow.extract(asking)).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS }, asked.requestedPermissions);
        // The shadow grant comes before the result is delivered, so code run from the result sees
        // the permission as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        asking.onRequestPermissionsResult(200, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
    }

    static String imported(int n) {
        // n counts the contacts that have a birthday or anniversary; the phone book in the tab
        // test yields 4 of its 5.
        return "Imported " + n + " contacts. Other contacts don't have birthday/anniversary information.";
    }

    @Test
    public void birthdaysTabImportsListsAndOpensAContactsCards() {
        PhoneContacts phone = PhoneContacts.install();
        // Three birthdays (two today), one anniversary in ten days and one contact with no dates,
        // which the import leaves out.
        phone.addContact("Bob Soon", null, null, day(5, 24, PHONE), null);
        phone.addContact("Ann Today", "555 0101", "ann@mail.example", day(0, 28, PHONE), null);
        phone.addContact("Al Today", null, null, day(0, 40, PHONE), null);
        phone.addContact("Cy Wed", null, null, null, day(10, 8, PHONE));
        phone.addContact("No Dates", "555 0102", null, null, null);
        GreetingsTabActivity tabs = AppRun.launch(new Intent(app, GreetingsTabActivity.class));
        // Tab 1 is the Birthdays tab, whose content activity is the contact list.
        tabs.getTabWidget().getChildAt(1).performClick();
        ContactListActivity list = (ContactListActivity) tabs.getCurrentActivity();

        list.findViewById(R.id.add_contact).performClick();
        // The tab host asked for the permission, so the grant is delivered there.
        grantContacts(tabs);
        // Waits up to 5000 ms for the import's result text to show, then OK dismisses that dialog.
        assertTrue(AppRun.settle(() -> AppRun.texts(list).contains(imported(4)), 5000));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        AppRun.settle(100);
        // Today's two come first, Al before Ann; ages follow from the birth year, and Bob's five
        // days show as "05" with "more days".
        inOrder(AppRun.texts(list), "Birthdays", "Al Today", "Today", "Celebrating 40th Birthday", "Ann Today", "Today",
                "Celebrating 28th Birthday", "Bob Soon", "on " + day(5, 0, "EEEE, MMM dd"), "Celebrating 24th Birthday",
                "05", "more days", "Anniversaries", "Cy Wed", "on " + day(10, 0, "EEEE, MMM dd"),
                "Celebrating 8th Anniversary", "10", "more days");

        ListView rows = list.findViewById(R.id.contact_list);
        // edit_contacts toggles edit mode: each row's edit_row shows on the first tap and goes on
        // the second.
        list.findViewById(R.id.edit_contacts).performClick();
        AppRun.settle(100);
        assertEquals(View.VISIBLE, row(rows, "Cy Wed").findViewById(R.id.edit_row).getVisibility());
        list.findViewById(R.id.edit_contacts).performClick();
        AppRun.settle(100);
        assertEquals(View.GONE, row(rows, "Cy Wed").findViewById(R.id.edit_row).getVisibility());

        // two birthdays today: opening one leaves one on the tab's badge
        TextView badge = tabs.getTabWidget().getChildAt(1).findViewById(R.id.bubblenoofbdays);
        // Opening Ann's row lowers the tab badge from two to one and starts her card list, which
        // must then show her name, age line and the birthday category.
        row(rows, "Ann Today").performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        Intent cards = AppRun.nextStarted(1000);
        assertEquals(CardSubcategoriesActivity.class.getName(), cards.getComponent().getClassName());
        Activity cardList = AppRun.launch(cards);
        assertTrue(AppRun.settle(() -> AppRun.texts(cardList).containsAll(
                Arrays.asList("Ann Today", "Celebrating 28th Birthday Today", "Birthday Wishes")), 8000));

        list.findViewById(R.id.calender_view).performClick();
        assertEquals(SimpleCalendarViewActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void calendarShowsTheMonthsDatesAndEachDaysContacts() {
        // Today's birthday, a birthday on otherDay of this month, an anniversary on the 1st of
        // next month and a birthday on the 1st of last month; only the first two fall in the month
        // shown first.
        contact("1", "Ann Today", day(0, 28, MDY), "not_present");
        contact("2", "Dot Other", monthDay(0, otherDay, 20, MDY), "not_present");
        contact("3", "Nat Next", "not_present", monthDay(1, 1, 8, MDY));
        contact("4", "Pam Prev", monthDay(-1, 1, 12, MDY), "not_present");
        GreetingsTabActivity tabs = AppRun.launch(new Intent(app, GreetingsTabActivity.class));
        tabs.getTabWidget().getChildAt(1).performClick();
        tabs.getCurrentActivity().findViewById(R.id.calender_view).performClick();
        SimpleCalendarViewActivity calendar = AppRun.launch(AppRun.nextStarted(1000));
        ViewGroup list = calendar.findViewById(R.id.contact_list_container);
        String other = monthDay(0, otherDay, 0, MDY);
        // The calendar opens on today's month, with dots on exactly this month's two dates and
        // today chosen in the list header.
        assertEquals(day(0, 0, "MMMM yyyy"), text(calendar, R.id.currentMonth));
        assertEquals(new TreeSet<>(Arrays.asList(day(0, 0, MDY), other)), dots(calendar));
        assertEquals("Birthday & Anniversary on " + day(0, 0, "dd MMM, yyyy"), text(calendar, R.id.list_header));
        inOrder(AppRun.texts(calendar), "Ann Today", "Celebrating 28th Birthday", "Today");

        // Tapping the other day's cell rebuilds the list for that day, so Ann goes and Dot shows,
        // with edit mode toggling as on the tab.
        calendar.findViewById(R.id.calendar).findViewWithTag(other).performClick();
        assertEquals("Birthday & Anniversary on " + monthDay(0, otherDay, 0, "dd MMM, yyyy"), text(calendar, R.id.list_header));
        assertEquals(null, row(list, "Ann Today"));
        calendar.findViewById(R.id.edit_contacts).performClick();
        assertEquals(View.VISIBLE, row(list, "Dot Other").findViewById(R.id.edit_row).getVisibility());
        calendar.findViewById(R.id.edit_contacts).performClick();
        row(list, "Dot Other").performClick();
        Intent cards = AppRun.nextStarted(1000);
        assertEquals(CardSubcategoriesActivity.class.getName(), cards.getComponent().getClassName());
        // Dot's row starts card subcategories with category birth_ and the contact as a HashMap
        // under bdayvalues.
        assertEquals("birth_", cards.getStringExtra("CategoryId"));
        assertEquals("Dot Other", ((HashMap<?, ?>) cards.getSerializableExtra("bdayvalues")).get("name"));

        // Next month has only the anniversary's dot; two taps back pass this month and reach last
        // month with its one birthday dot.
        calendar.findViewById(R.id.nextMonth).performClick();
        AppRun.settle(100);
        assertEquals(monthDay(1, 1, 0, "MMMM yyyy"), text(calendar, R.id.currentMonth));
        assertEquals(Set.of(monthDay(1, 1, 0, MDY)), dots(calendar));
        calendar.findViewById(R.id.prevMonth).performClick();
        calendar.findViewById(R.id.prevMonth).performClick();
        AppRun.settle(100);
        assertEquals(monthDay(-1, 1, 0, "MMMM yyyy"), text(calendar, R.id.currentMonth));
        assertEquals(Set.of(monthDay(-1, 1, 0, MDY)), dots(calendar));

        ((TextView) calendar.findViewById(R.id.edit_search)).setText("birthday");
        // The calendar's search starts CategoryActivityNew, whose results come from the local
        // server within 8000 ms.
        calendar.findViewById(R.id.btn_search).performClick();
        Intent search = AppRun.nextStarted(1000);
        assertEquals(CategoryActivityNew.class.getName(), search.getComponent().getClassName());
        Activity found = AppRun.launch(search);
        assertTrue(AppRun.settle(() -> AppRun.texts(found).contains("Cake Emergency"), 8000));

        // The list button finishes the calendar and starts the tabs, which must open on the
        // contact list tab.
        calendar.findViewById(R.id.calender_view).performClick();
        Intent back = AppRun.nextStarted(1000);
        assertTrue(calendar.isFinishing());
        GreetingsTabActivity again = AppRun.launch(back);
        assertTrue(again.getCurrentActivity() instanceof ContactListActivity);
    }

    /** Picks the date on the editor's date picker as its user does. */
    static void pick(String date) {
        // date is MM/dd/yyyy and the picker's month is 0-based, so 03/15/2000 becomes
        // updateDate(2000, 2, 15).
        String[] mdy = date.split("/");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(mdy[2]),
                Integer.parseInt(mdy[0]) - 1, Integer.parseInt(mdy[1]));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void editingAContactChangesItsDatesAndEmailOrDeletesIt() {
        contact("1", "Ann Today", day(0, 28, MDY), "not_present");
        contact("2", "Dot Other", monthDay(0, otherDay, 20, MDY), "not_present");
        // Built with a controller so the test can pause, stop and restart the tabs, making the
        // list reload after each edit.
        ActivityController<GreetingsTabActivity> run = Robolectric.buildActivity(GreetingsTabActivity.class,
                new Intent(app, GreetingsTabActivity.class)).setup();
        run.get().getTabWidget().getChildAt(1).performClick();
        Activity list = run.get().getCurrentActivity();
        ListView rows = list.findViewById(R.id.contact_list);
        list.findViewById(R.id.edit_contacts).performClick();
        AppRun.settle(100);

        row(rows, "Ann Today").findViewById(R.id.edit_row).performClick();
        EditContacts edit = AppRun.launch(AppRun.nextStarted(1000));
        // The editor shows the birthday as MMM dd, yyyy, "Not set" for the missing anniversary and
        // the stored email.
        inOrder(AppRun.texts(edit), "Ann Today", day(0, 28, "MMM dd, yyyy"), "Not set", "1@mail.example");
        edit.findViewById(R.id.contact_anniversary).performClick();
        // Ann gets an anniversary on today's date four years back and a new email; saving finishes
        // the editor.
        pick(day(0, 4, MDY));
        ((TextView) edit.findViewById(R.id.contact_email)).setText("ann@mail.example");
        edit.findViewById(R.id.save_contact).performClick();
        assertTrue(edit.isFinishing());
        // After the restart Ann is in both sections, her anniversary today and the 4th.
        run.pause().stop().restart().resume();
        AppRun.settle(100);
        inOrder(AppRun.texts(list), "Birthdays", "Ann Today", "Anniversaries", "Ann Today", "Today",
                "Celebrating 4th Anniversary");
        DBAdapter db = new DBAdapter(app).open();
        // The saved row is read back from the anniversary list for id 1 to check its email column.
        Cursor saved = db.getSingleContacts("anniv_", "1");
        assertTrue(saved.moveToFirst());
        assertEquals("ann@mail.example", saved.getString(saved.getColumnIndex("email")));
        db.close();

        row(rows, "Dot Other").findViewById(R.id.edit_row).performClick();
        edit = AppRun.launch(AppRun.nextStarted(1000));
        // Delete asks for confirmation; OK removes the contact and finishes the editor, and after
        // a restart Dot's row is gone.
        edit.findViewById(R.id.delete_contact).performClick();
        assertTrue(AppRun.texts(edit).contains("Are you sure you want to delete this contact?"));
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        run.pause().stop().restart().resume();
        AppRun.settle(100);
        assertEquals(null, row(rows, "Dot Other"));
    }

    @Test
    public void editingFromTheCalendarDrawsItAnewOnTheEditedDay() {
        contact("1", "Ann Today", day(0, 28, MDY), "not_present");
        contact("2", "Dot Other", monthDay(0, otherDay, 20, MDY), "not_present");
        GreetingsTabActivity tabs = AppRun.launch(new Intent(app, GreetingsTabActivity.class));
        tabs.getTabWidget().getChildAt(1).performClick();
        tabs.getCurrentActivity().findViewById(R.id.calender_view).performClick();
        SimpleCalendarViewActivity calendar = AppRun.launch(AppRun.nextStarted(1000));
        String other = monthDay(0, otherDay, 0, MDY);
        // Dot's day is chosen before she is edited, so the calendar started after saving must
        // choose that day again.
        calendar.findViewById(R.id.calendar).findViewWithTag(other).performClick();
        calendar.findViewById(R.id.edit_contacts).performClick();
        row(calendar.findViewById(R.id.contact_list_container), "Dot Other").findViewById(R.id.edit_row).performClick();
        EditContacts edit = AppRun.launch(AppRun.nextStarted(1000));
        edit.findViewById(R.id.contact_birthday).performClick();
        // Dot's birthday moves to today, 20 years back; saving starts a new calendar screen rather
        // than returning to the old one.
        pick(day(0, 20, MDY));
        edit.findViewById(R.id.save_contact).performClick();

        Intent again = AppRun.nextStarted(1000);
        assertEquals(SimpleCalendarViewActivity.class.getName(), again.getComponent().getClassName());
        SimpleCalendarViewActivity redrawn = AppRun.launch(again);
        AppRun.settle(100);
        // Both contacts are now on today, so only today has a dot and the chosen day's list is
        // empty.
        assertEquals(Set.of(day(0, 0, MDY)), dots(redrawn));
        // the day chosen before the edit is chosen again, and its contact has moved away
        assertEquals("Birthday & Anniversary on " + monthDay(0, otherDay, 0, "dd MMM, yyyy"),
                text(redrawn, R.id.list_header));
        assertEquals(0, ((ViewGroup) redrawn.findViewById(R.id.contact_list_container)).getChildCount());
    }

    @Test
    public void nextMonthFromTheLastDaysOfAMonthShowsThatMonth() {
        SimpleCalendarViewActivity calendar = AppRun.launch(new Intent(app, SimpleCalendarViewActivity.class));
        // the screen's own Calendar and month, as on January 31st, 2025
        ReflectionHelpers.setField(calendar, "_calendar", new GregorianCalendar(2025, Calendar.JANUARY, 31));
        // Here month 1 stands for January, as the expected "February 2025" shows; with Jan 31 set,
        // one month on must land in February with a 02/28/2025 cell.
        ReflectionHelpers.setField(calendar, "month", 1);
        ReflectionHelpers.setField(calendar, "year", 2025);
        calendar.findViewById(R.id.nextMonth).performClick();
        AppRun.settle(100);
        assertEquals("February 2025", text(calendar, R.id.currentMonth));
        assertTrue(calendar.findViewById(R.id.calendar).findViewWithTag("02/28/2025") != null);
    }

    /** The Birthdays list's adapter over the saved birthdays (a section row, then the contacts by days left). */
    LazyAdapter birthdays(ArrayList<HashMap<String, Object>> rows) {
        // A bare activity hosts the adapter so rows can be drawn without the tab screen; birth_
        // picks the birthday rows.
        return new LazyAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows, "birth_");
    }

    @Test
    public void aSponsoredRowDrawnInAContactsViewShowsAndOpensNothingOfIt() {
        contact("1", "Bob Soon", day(5, 24, MDY), "not_present");
        // contactRows builds the list as the Birthdays tab does: index 0 the section row, index 1
        // Bob; the ad row is appended at index 2.
        ArrayList<HashMap<String, Object>> rows = ContactListActivity.contactRows(app, "birth_");
        rows.add(new HashMap<>(Map.of("adType", "native")));
        LazyAdapter adapter = birthdays(rows);
        // Passing row 1's view as convertView draws the ad into a contact's recycled view; its
        // name and age must be blank and a tap must start nothing within 100 ms.
        View row = adapter.getView(2, adapter.getView(1, null, null), null);
        assertEquals("", text(row, R.id.contacts_name) + text(row, R.id.contacts_age));
        row.performClick();
        assertEquals(null, AppRun.nextStarted(100));
    }

    @Test
    public void aFriendWithoutAPictureDrawnInAPhotosViewShowsTheDefault() {
        contact("1", "Ann Today", day(0, 28, MDY), "not_present");
        contact("2", "Bob Soon", day(5, 24, MDY), "not_present");
        ArrayList<HashMap<String, Object>> rows = ContactListActivity.contactRows(app, "birth_");
        // Ann at index 1 gets a phone photo and Bob at index 2 is marked as a Facebook friend;
        // drawn into Ann's recycled view, Bob's row must show no photo.
        rows.get(1).put("phPic", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        rows.get(2).put("source", "fb");
        LazyAdapter adapter = birthdays(rows);
        View row = adapter.getView(2, adapter.getView(1, null, null), null);
        assertEquals(null, ((ImageView) row.findViewById(R.id.contacts_photo)).getDrawable());
    }

    @Test
    public void aContactWithoutTheDateDrawnInAnotherRowsViewShowsNoDays() {
        contact("1", "Ann Today", day(0, 28, MDY), "not_present");
        contact("2", "Bob Soon", day(5, 24, MDY), "not_present");
        ArrayList<HashMap<String, Object>> rows = ContactListActivity.contactRows(app, "birth_");
        // Index 3 copies Bob's row without a birthday; drawn into a recycled row, it must show no
        // days badge, background or animation, and no more-days text.
        rows.add(new HashMap<>(rows.get(2)));
        rows.get(3).put("birthDay", "not_present");
        LazyAdapter adapter = birthdays(rows);
        View row = adapter.getView(3, adapter.getView(1, null, null), null);
        TextView days = row.findViewById(R.id.remaining_days);
        assertTrue(days.getBackground() == null && days.getAnimation() == null);
        assertEquals("", text(adapter.getView(3, adapter.getView(2, null, null), null), R.id.more_days_fixed));
    }

    @Test
    public void settingsImportReplacesThePhoneContactsAndTheBadgeShows() {
        // Old Import stands for a contact from an earlier phone import, which this import must
        // replace.
        contact("99", "Old Import", day(3, 30, MDY), "not_present");
        // the badge was seen before this import
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bday_bubble_checked", "yes").commit();
        PhoneContacts phone = PhoneContacts.install();
        phone.addContact("Ann Today", null, null, day(0, 28, PHONE), null);
        // A --MM-dd birthday has no year, so the list shows it with no age; Nia, added through the
        // six-argument overload with a null first argument, must not be listed, leaving 3
        // imported.
        phone.addContact("Yan Yearless", null, null, "--" + day(2, 0, "MM-dd"), null);
        phone.addContact(null, "Nia Noaccount", null, null, day(0, 4, PHONE), null);
        phone.addContact("Cy Wed", null, null, null, day(10, 8, PHONE));
        phone.addContact("No Dates", "555 0102", null, null, null);
        SettingsActivity settings = AppRun.launch(new Intent(app, SettingsActivity.class));
        ListView menu = settings.findViewById(R.id.settings);
        // Item 2 of the settings list starts the import.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        grantContacts(settings);
        assertTrue(AppRun.settle(() -> AppRun.texts(settings).contains(imported(3)), 5000));
        tapDialog(AlertDialog.BUTTON_POSITIVE);

        // After OK the settings screen finishes and starts the tabs with tabvalue "1"; the badge
        // shows one birthday today even though the preference had marked it seen.
        Intent home = AppRun.nextStarted(1000);
        assertTrue(settings.isFinishing());
        assertEquals("1", home.getStringExtra("tabvalue"));
        GreetingsTabActivity tabs = AppRun.launch(home);
        TextView badge = tabs.getTabWidget().getChildAt(1).findViewById(R.id.bubblenoofbdays);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        List<String> shown = AppRun.texts(tabs.getCurrentActivity());
        inOrder(shown, "Birthdays", "Ann Today", "Today", "Yan Yearless", "Celebrating Birthday", "Anniversaries", "Cy Wed");
        assertFalse(shown.contains("Old Import"));
        assertFalse(shown.contains("Nia Noaccount"));
    }

    @Test
    public void pickACardOpensFromTheFramesHeaders() {
        // The occasions of category group 0; the frame opens on occasion 1's subcategories with
        // search and menu options off.
        List<EverydayOccasionDataclass> occasions = CommonHelper.getArrayListgetCategoriesDataClasses().get(0)
                .getArrayListEverydayOccasionDataclass();
        EverydayOccasionDataclass first = occasions.get(1);
        Activity frame = AppRun.launch(new Intent(app, CardSubcategoriesActivity.class)
                .putExtra("CategoryId", first.getCategoryid()).putExtra("CATEGORY_NAME", first.getCategoryname())
                .putExtra("CATEGORY_ICON", first.getCategoryicon())
                .putExtra("URL", "https://www.cardsite.example/mobile_api/get_card_list?devicetype=android")
                .putExtra("SEARCH", false).putExtra("MENU_OPTION", false));
        // Each header opens the pick-a-card screen with its title; the first row's select button
        // opens occasion i * 3's cards, so index 0 for Birthdays and 3 for Anniversaries.
        int[] headers = { R.id.rlbday, R.id.rlanvrsry };
        String[] titles = { "Birthdays", "Anniversaries" };
        for (int i = 0; i < 2; i++) {
            frame.findViewById(headers[i]).performClick();
            FriendsDetailsListActivity pick = AppRun.launch(AppRun.nextStarted(1000));
            assertEquals(titles[i], text(pick, R.id.tvheader));
            ListView rows = pick.findViewById(R.id.liview);
            rows.getChildAt(0).findViewById(R.id.tvselectecard).performClick();
            Intent cards = AppRun.nextStarted(1000);
            assertEquals(CardSubcategoriesActivity.class.getName(), cards.getComponent().getClassName());
            assertEquals(occasions.get(i * 3).getCategoryid(), cards.getStringExtra("CategoryId"));
        }
    }
}
