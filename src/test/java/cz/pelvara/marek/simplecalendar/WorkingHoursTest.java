/*
 * Checks WorkingHours on fixed dates, using the app and helpers that AppUnderTest supplies. The
 * first two tests need only dates: weekends, public holidays and the Easter days. The third grants
 * calendar permissions and checks the weekday and early windows. It then inserts events and checks
 * the duty hours that follow from them.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The working-day rules (job 22). */
public class WorkingHoursTest extends AppUnderTest {

    /**
     * Month is a zero-based Calendar constant, so 3 means April.
     */
    static Calendar at(int year, int month, int day, int hour) {
        Calendar cal = date(year, month, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        return cal;
    }

    @Test
    public void freeDaysAreWeekendsAndPublicHolidays() {
        WorkingHours hours = new WorkingHours(app);
        // 28 October 2026 is a Wednesday, so only a holiday rule can make it free; the 29th is a
        // plain Thursday and the 31st a Saturday.
        assertTrue(hours.isFreeDay(at(2026, Calendar.OCTOBER, 28, 10)));
        assertFalse(hours.isFreeDay(at(2026, Calendar.OCTOBER, 29, 10)));
        assertTrue(hours.isFreeDay(at(2026, Calendar.OCTOBER, 31, 10)));
        assertTrue(hours.isPublicHoliday(at(2027, Calendar.JANUARY, 1, 10)));
        assertFalse("1.1. is not found inside 11.1.", hours.isPublicHoliday(at(2027, Calendar.JANUARY, 11, 10)));
        assertFalse("8.5. is not found inside 28.5.", hours.isPublicHoliday(at(2026, Calendar.MAY, 28, 10)));
        // 3 April 2026 is Good Friday (see the 2026 row below), so isPublicHoliday also covers the
        // Easter days.
        assertTrue(hours.isPublicHoliday(at(2026, Calendar.APRIL, 3, 10)));
    }

    @Test
    public void easterIsGoodFridayAndEasterMonday() {
        WorkingHours hours = new WorkingHours(app);
        // Each row gives the year, then the month and day of Good Friday, then the month and day
        // of Easter Monday, with zero-based months; 2024 runs from 29 March to 1 April, across a
        // month end.
        int[][] easter = {{2026, 3, 3, 3, 6}, {2024, 2, 29, 3, 1}, {2016, 2, 25, 2, 28}, {1981, 3, 17, 3, 20},
                {1954, 3, 16, 3, 19}, {2025, 3, 18, 3, 21}};
        for (int[] year : easter) {
            assertTrue("Good Friday " + year[0], hours.isEaster(at(year[0], year[1], year[2], 10)));
            assertTrue("Easter Monday " + year[0], hours.isEaster(at(year[0], year[3], year[4], 10)));
            Calendar sunday = at(year[0], year[3], year[4], 10);
            sunday.add(Calendar.DAY_OF_YEAR, -1);
            assertFalse("Easter Sunday " + year[0], hours.isEaster(sunday));
        }
    }

    @Test
    public void workingEarlyAndDutyHours() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        WorkingHours hours = new WorkingHours(app);
        // 11 November 2026 is a Wednesday and the 14th a Saturday; the weekday window ends after
        // the 15:00 hour and before 16:00.
        assertTrue(hours.isWorkingHours(at(2026, Calendar.NOVEMBER, 11, 15)));
        assertFalse(hours.isWorkingHours(at(2026, Calendar.NOVEMBER, 11, 16)));
        assertFalse(hours.isWorkingHours(at(2026, Calendar.NOVEMBER, 14, 10)));
        assertTrue(hours.isEarlyWorkingHours(at(2026, Calendar.NOVEMBER, 11, 7)));
        assertFalse(hours.isEarlyWorkingHours(at(2026, Calendar.NOVEMBER, 11, 11)));

        myCalendar.insertCalendarEvent(at(2026, Calendar.NOVEMBER, 11, 8).getTimeInMillis(), "M", -1, -1);
        myCalendar.insertCalendarEvent(at(2026, Calendar.NOVEMBER, 14, 8).getTimeInMillis(), "M", -1, -1);
        // Wednesday has an event at 8:00, so duty holds at 16:00 and on into the next morning, and
        // is over by 8:00; Friday the 13th has no event, so it has no duty.
        assertTrue(hours.isDutyWorkingHours(at(2026, Calendar.NOVEMBER, 11, 16)));
        assertFalse(hours.isDutyWorkingHours(at(2026, Calendar.NOVEMBER, 11, 10)));
        assertTrue("duty goes on after midnight", hours.isDutyWorkingHours(at(2026, Calendar.NOVEMBER, 12, 3)));
        assertFalse(hours.isDutyWorkingHours(at(2026, Calendar.NOVEMBER, 12, 8)));
        assertTrue("a weekend duty counts all day", hours.isDutyWorkingHours(at(2026, Calendar.NOVEMBER, 14, 10)));
        assertFalse(hours.isDutyWorkingHours(at(2026, Calendar.NOVEMBER, 13, 16)));
    }
}
