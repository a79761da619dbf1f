/*
 * Checks DateValidation against dates computed from today's clock. It tests a delivery date's
 * verdict together with the deferral type it records, and the birthday texts, which are compared
 * with an expectation built here by the same rule.
 */
package com.g123.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateValidationTest {
    /**
     * Today shifted by offset days, formatted as "yyyy-MM-dd" in English so the text does not
     * depend on the machine's locale.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void deliveryDateIsTodayDeferredPastOrTooFar() {
        String today = day(0);
        // The call also writes Constant.DateUtils.CURRENT_DEFERRED_DATETYPE, so each type check
        // must follow its own call: today gives "current", and ten days ahead gives "deferred".
        assertEquals("valid", DateValidation.checkWhetherValidDate(today, today));
        assertEquals("current", Constant.DateUtils.CURRENT_DEFERRED_DATETYPE);
        assertEquals("valid", DateValidation.checkWhetherValidDate(day(10), today));
        assertEquals("deferred", Constant.DateUtils.CURRENT_DEFERRED_DATETYPE);
        assertEquals("previous", DateValidation.checkWhetherValidDate(day(-1), today));
        // One day back is "previous", and 61 days ahead is "exceeded".
        assertEquals("exceeded", DateValidation.checkWhetherValidDate(day(61), today));
    }

    /** The birthday this year, or next year when this year's was more than three days ago. */
    private static Calendar nextShown(Calendar birthday) {
        Calendar today = Calendar.getInstance();
        Calendar shown = (Calendar) birthday.clone();
        shown.set(Calendar.YEAR, today.get(Calendar.YEAR));
        Calendar limit = (Calendar) today.clone();
        // Example: a birthday 2 days ago is after this limit and stays this year. One 20 days ago
        // is before the limit and moves to next year.
        limit.add(Calendar.DAY_OF_MONTH, -3);
        if (shown.before(limit)) {
            shown.add(Calendar.YEAR, 1);
        }
        return shown;
    }

    @Test
    public void birthdayShowsThisYearUnlessMoreThanThreeDaysPast() throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        for (int offset : new int[] {-2, -20}) {
            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.DAY_OF_MONTH, offset);
            // Keeps "MM/dd/" of the shifted day and puts in 1990, so only the month and day matter
            // to the code under test.
            String born = in.format(birthday.getTime()).substring(0, 6) + "1990";
            Calendar shown = nextShown(birthday);
            assertEquals(new SimpleDateFormat("EEEE, MMM dd", Locale.getDefault()).format(shown.getTime()),
                    DateValidation.bday_show_format(born));
            assertEquals(new SimpleDateFormat("MMM dd", Locale.getDefault()).format(shown.getTime()),
                    DateValidation.bday_show_format_without_day(born));
        }
    }
}
