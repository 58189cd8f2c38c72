/*
 * Opens MainActivity on its own and checks the 14 day cells from this week's Monday, plus the
 * divider at index 7. Each cell's label, number, nameday and colour is compared with Anniversary
 * and WorkingHours for the same day.
 */
package cz.pelvara.marek.simplecalendar;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The two-week overview (job 19), opened as the first screen of its process. */
public class MainActivityTest extends AppUnderTest {

    @Test
    public void showsTwoWeeksFromThisMondayWithNamedaysAndRedFreeDays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup week = activity.findViewById(R.id.week);
        assertEquals("14 days and the line between the weeks", 15, week.getChildCount());
        Calendar day = day(0, 0, 0);
        // (DAY_OF_WEEK + 5) % 7 is the number of days back to Monday: Sunday (1) gives 6, Monday
        // (2) gives 0 and Saturday (7) gives 5.
        day.add(Calendar.DAY_OF_YEAR, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        String[] labels = {"Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota", "Neděle"};
        Anniversary anniversary = new Anniversary(app);
        WorkingHours workingHours = new WorkingHours(app);
        for (int i = 0; i < 15; i++) {
            if (i == 7) {
                assertFalse("line between the weeks", week.getChildAt(i) instanceof ViewGroup);
                continue;
            }
            ViewGroup cell = (ViewGroup) week.getChildAt(i);
            // After the divider the child index is one ahead of the day, so i - 1 gives 7 to 13,
            // and % 7 starts the labels again from Monday.
            assertEquals(labels[(i > 7 ? i - 1 : i) % 7], textsOf(cell, R.id.day_label).get(0));
            assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), textsOf(cell, R.id.day_number).get(0));
            assertEquals(anniversary.getNameday(day), textsOf(cell, R.id.nameday).get(0));
            int numberColour = ((android.widget.TextView) cell.findViewById(R.id.day_number)).getCurrentTextColor();
            // A free day's number must be opaque red 0xffff0000 and any other day's number another
            // colour; the message names the failing day.
            assertEquals(day.getTime().toString(), workingHours.isFreeDay(day), numberColour == 0xffff0000);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
}
