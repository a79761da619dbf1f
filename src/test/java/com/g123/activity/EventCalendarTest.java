/*
 * Robolectric tests of the event calendar reached from the Events tab, driven through taps, the
 * month spinner and the arrow buttons. Each test starts with openCalendar, which launches the tab
 * screen on the Events tab, taps its calendar button, launches the intent that tap started and
 * checks that the first download asks for the current month. After every tap that changes the
 * month, loaded waits for exactly one get_events_calendar request and for the progress dialog to
 * close, then clears the record. Because of that clearing, each later call sees only the download
 * its own tap caused. The real-spinner property is set before each test and cleared after it, so
 * it holds only while a test runs.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.g123.R;
import com.g123.host.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The Events tab and its event calendar, with the month's events from the server. */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {
    /**
     * Application context used to build the launch intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The spinner reports a selection on its next layout, as on a device (not at once). */
    @Before
    public void realSpinner() {
        // Set before the test body, so every activity launched in the test sees it, including the
        // month spinner that setSelection drives.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinner() {
        // Cleared so test classes run later in the same JVM get the default shadow spinner again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The calendar as the Events tab's calendar button opens it, its month loaded. */
    private EventCalendar openCalendar() {
        // Emptied first so that loaded counts only the download this opening causes.
        AppRun.server().clearReceived();
        GreetingsTabActivity tabs = AppRun.launch(new Intent(app, GreetingsTabActivity.class).putExtra("tabvalue", "2"));
        // The tabvalue "2" must select the Events tab, whose current activity is EventList; the
        // calendar button is looked up there.
        assertTrue(tabs.getCurrentActivity() instanceof EventList);
        tabs.getCurrentActivity().findViewById(R.id.calender_view).performClick();
        // Takes the intent the button started, waiting up to 1000 ms, and launches it as the
        // calendar screen.
        EventCalendar calendar = AppRun.launch(AppRun.nextStarted(1000));
        // MMyyyy gives the two-digit month followed by the four-digit year, the same form the
        // request's monthyear field uses.
        assertEquals(new SimpleDateFormat("MMyyyy").format(new Date()), loaded(calendar));
        return calendar;
    }

    /** Waits for the month download that follows a tap, and returns its monthyear. */
    private static String loaded(EventCalendar calendar) {
        // Both conditions are needed: the request can be recorded while the dialog is still up,
        // before the reply has been shown. The wait polls for up to 20000 ms.
        assertTrue(AppRun.settle(() -> AppRun.server().received("get_events_calendar").size() > 0
                && !calendar.customDialogProgress.isShowing(), 20000));
        // A count above one would mean a single tap fetched the month twice.
        assertEquals(1, AppRun.server().received("get_events_calendar").size());
        String monthyear = AppRun.server().received("get_events_calendar").get(0).get("monthyear");
        AppRun.server().clearReceived();
        return monthyear;
    }

    /** The grid cell of a yyyy-MM-dd day. */
    private static View cell(EventCalendar calendar, String day) {
        GridView grid = calendar.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.calendar_layout_full);
            if (day.equals(cell.getTag())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + day);
    }

    /**
     * Joins each listed row as its title, a space, its date range and a semicolon, so that tests
     * can match one whole entry with contains; an event without a range reads as "Christmas ;".
     */
    private static String listed(EventCalendar calendar) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < calendar.event_container.getChildCount(); i++) {
            View row = calendar.event_container.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.noti_title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.noti_range_date)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void eventsTabCalendarButtonOpensTheCalendarAndItsListButtonComesBack() {
        EventCalendar calendar = openCalendar();
        // On the calendar screen the same id acts as the list button and finishes the calendar to
        // return to the list.
        calendar.findViewById(R.id.calender_view).performClick();
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void calendarShowsTheMonthsEventsAndOpensThem() {
        EventCalendar calendar = openCalendar();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        View todayCell = cell(calendar, today);
        // A bullet character in the day's count view marks a day that has events.
        assertTrue(((TextView) todayCell.findViewById(R.id.num_events_per_day)).getText().toString().contains("\u2022"));
        todayCell.performClick();
        assertTrue(listed(calendar).contains("Just Because Day"));

        // The first row's more button expands its message to unlimited lines; a second tap
        // collapses it back to a message cut with an end ellipsis.
        View row = calendar.event_container.getChildAt(0);
        TextView text = row.findViewById(R.id.noti_msg);
        row.findViewById(R.id.more_close_btn).performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        row.findViewById(R.id.more_close_btn).performClick();
        assertEquals(TextUtils.TruncateAt.END, text.getEllipsize());

        // Rows come in server order, so the loop finds the row by title rather than by position.
        for (int i = 0; i < calendar.event_container.getChildCount(); i++) {
            row = calendar.event_container.getChildAt(i);
            if (((TextView) row.findViewById(R.id.noti_title)).getText().toString().equals("Just Because Day")) {
                row.findViewById(R.id.noti_list_row).performClick();
            }
        }
        Intent open = AppRun.nextStarted(500);
        // The intent the row opens carries the event's category id.
        assertEquals("106", open.getStringExtra("CategoryId"));
        CategoryActivityNew category = AppRun.launch(open);
        assertTrue(AppRun.settle(() -> category.getActionBar().getTabCount() > 0, 20000));

        ((EditText) calendar.findViewById(R.id.edit_search)).setText("hug");
        // A search starts the category screen with the typed text in CategoryId and SEARCH set to
        // true.
        calendar.findViewById(R.id.btn_search).performClick();
        open = AppRun.nextStarted(500);
        assertEquals(CategoryActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("hug", open.getStringExtra("CategoryId"));
        assertTrue(open.getBooleanExtra("SEARCH", false));
    }

    /**
     * Returns the MMyyyy of the month that lies add months from the current one, counted from its
     * first day. For example, add -11 in month 3 gives month 4 of the previous year.
     */
    private static String month(int add) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, add);
        return new SimpleDateFormat("MMyyyy").format(month.getTime());
    }

    @Test
    public void monthsChangeByArrowsAndSpinnerAndADaySpansItsEvent() {
        EventCalendar calendar = openCalendar();
        calendar.findViewById(R.id.nextMonth).performClick();
        assertEquals(month(1), loaded(calendar));
        calendar.findViewById(R.id.prevMonth).performClick();
        assertEquals(month(0), loaded(calendar));
        Spinner months = calendar.findViewById(R.id.currentMonth);
        // The spinner's first entry is eleven months back.
        months.setSelection(0);
        assertEquals(month(-11), loaded(calendar));
        // Pressing the previous arrow on the first entry wraps around to the last entry, eleven
        // months ahead.
        calendar.findViewById(R.id.prevMonth).performClick();
        assertEquals(month(11), loaded(calendar));

        // Walks back from the last entry to the nearest one whose label starts with "Dec". The
        // four-digit year starts at index 4 of the label and is cut out from there.
        int december = months.getCount() - 1;
        while (!months.getItemAtPosition(december).toString().startsWith("Dec")) {
            december--;
        }
        months.setSelection(december);
        String year = months.getItemAtPosition(december).toString().substring(4);
        assertEquals("12" + year, loaded(calendar));
        cell(calendar, year + "-12-25").performClick();
        // A one-day event lists an empty range, while an event spanning several days shows its
        // first and last day in parentheses.
        assertTrue(listed(calendar).contains("Christmas ;"));
        assertTrue(listed(calendar).contains("Season's Greetings (Dec 21 - Dec 31);"));
    }
}
