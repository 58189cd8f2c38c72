/*
 * Tests the month page of SwipeActivity, opened through the calendar-view menu item. It covers the
 * 42-cell grid, names and events in the cells, a tap that opens the week page, and the orientation
 * and names settings. It also covers the colour filter, a fill task that outlives its page, and
 * the clipping of all-day events to the grid. Set-up grants calendar access and computes first and
 * gridStart, which ofMonth and ofGrid clone, so no test changes them.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The month page (job 3) and its colour and name filter (job 10). */
public class MonthPageTest extends AppUnderTest {

    /**
     * first is the 1st of the current month at midnight, and gridStart is the Monday on or before
     * it.
     */
    Calendar first;
    Calendar gridStart;

    @Before
    public void allowCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        first = day(0, 0, 0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        gridStart = (Calendar) first.clone();
        // If the 1st is a Wednesday (DAY_OF_WEEK 4), (4 + 5) % 7 = 2 days back gives Monday; if
        // the 1st is a Monday, the grid starts on it.
        gridStart.add(Calendar.DAY_OF_YEAR, -((first.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    }

    Calendar ofMonth(int dayOfMonth, int hour) {
        Calendar day = (Calendar) first.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        day.set(Calendar.HOUR_OF_DAY, hour);
        return day;
    }

    /**
     * The index may be negative or past 41, to reach days outside the grid.
     */
    Calendar ofGrid(int index) {
        Calendar day = (Calendar) gridStart.clone();
        day.add(Calendar.DAY_OF_YEAR, index);
        return day;
    }

    SwipeActivity startInMonthView() {
        SwipeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_calendar_view);
        // Settling lets the switch to the month page and its fill complete before the test looks
        // at it.
        SwipeActivityTest.settle(activity);
        return activity;
    }

    static List<View> cells(View page) {
        List<View> cells = new ArrayList<>();
        collect(page, cells);
        return cells;
    }

    private static void collect(View view, List<View> cells) {
        // The walk stops at a cell and lists cells in layout order, which the tests expect to run
        // from gridStart to gridStart plus 41 days.
        if (view.getId() == R.id.day_in_month) cells.add(view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }

    @Test
    public void monthPageShowsSixWeeksWithNamesAndEventsAndATapOpensThatWeek() {
        // month_detail is set to 1 before the start; with this setting the nameday line in a cell
        // is visible.
        prefs.edit().putInt("month_detail", 1).commit();
        myCalendar.insertCalendarEvent(ofMonth(15, 12).getTimeInMillis(), "Oběd", -1, -1);
        SwipeActivity activity = startInMonthView();

        assertTrue(Host.currentPage(activity) instanceof MonthFragment);
        assertEquals(SwipeActivityTest.MONTHS[first.get(Calendar.MONTH)] + " " + first.get(Calendar.YEAR),
                SwipeActivityTest.title(activity));
        List<View> cells = cells(Host.currentPage(activity).getView());
        // Six weeks of seven days give 42 cells, tagged from gridStart up to 41 days after it.
        assertEquals(42, cells.size());
        assertEquals(gridStart, cells.get(0).getTag());
        assertEquals(ofGrid(41), cells.get(41).getTag());
        ViewGroup fifteenth = cell(activity, ofMonth(15, 0));
        assertEquals(new Anniversary(app).getCalendarNameday(ofMonth(15, 0)), textsOf(fifteenth, R.id.nameday).get(0));
        assertEquals(View.VISIBLE, fifteenth.findViewById(R.id.namedayScroll).getVisibility());
        assertEquals(Collections.singletonList("Oběd"), textsOf(fifteenth, R.id.event));

        // The tap stores calendar_view 0 and opens the week page, where the same event also shows
        // its time, 12:00.
        fifteenth.performClick();
        SwipeActivityTest.settle(activity);
        assertEquals(0, prefs.getInt("calendar_view", -1));
        assertTrue(Host.currentPage(activity) instanceof WeekFragment);
        assertEquals(Collections.singletonList("12:00 Oběd"), textsOf(cell(activity, ofMonth(15, 0)), R.id.event));
    }

    @Test
    public void monthSettingsHideNamesAndTurnTheGrid() {
        // With month_horizontal false, the page turns horizontal with vertical columns, and every
        // cell's nameday line is hidden.
        prefs.edit().putBoolean("month_horizontal", false).commit();
        SwipeActivity activity = startInMonthView();
        LinearLayout grid = (LinearLayout) Host.currentPage(activity).getView();
        assertEquals(LinearLayout.HORIZONTAL, grid.getOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) grid.getChildAt(0)).getOrientation());
        for (View cell : cells(grid)) {
            assertEquals(View.GONE, cell.findViewById(R.id.namedayScroll).getVisibility());
        }
    }

    @Test
    public void monthFilterStartsWithoutNamesAndHidesColourOneEvents() {
        // Two all-day events on the 10th: one with colour -1 and one with palette 1's first event
        // colour; after the filter is saved, neither may show.
        myCalendar.insertCalendarEvent(ofMonth(10, 0).getTimeInMillis(), 1, "Bez barvy", -1, true, false);
        myCalendar.insertCalendarEvent(ofMonth(10, 0).getTimeInMillis(), 1, "Šedá", new ColorPalette2(app).getColors(1).eventColor1,
                true, false);
        SwipeActivity activity = startInMonthView();

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        // The filter is a platform fragment tagged "edit", so it is found through
        // getFragmentManager, not the support manager.
        FilterDialog filter = (FilterDialog) activity.getFragmentManager().findFragmentByTag("edit");
        assertFalse("names start unticked, as the month shows none", filter.checkNames.isChecked());
        filter.imageButton1.performClick();
        filter.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving starts a new fill of the page, which must finish before the cells are read.
        Host.finishFillTasks(activity);

        // Saving with names unticked stores month_detail 2, and only the month's colour flag is
        // cleared, while the week's filterColor1 stays true.
        assertEquals(2, prefs.getInt("month_detail", 0));
        assertFalse(prefs.getBoolean("filterColor1Month", true));
        assertTrue(prefs.getBoolean("filterColor1", true));
        assertEquals(Collections.emptyList(), textsOf(cell(activity, ofMonth(10, 0)), R.id.all_day_event));
    }

    @Test
    public void monthLeftWhileItsEventsLoadFinishesWithoutItsPage() {
        myCalendar.insertCalendarEvent(ofMonth(15, 12).getTimeInMillis(), "Oběd", -1, -1);
        SwipeActivity activity = startInMonthView();
        MonthFragment page = (MonthFragment) Host.currentPage(activity);
        // The fill is driven by hand: onPreExecute runs while the page is present, commitNow
        // removes the page at once, then doInBackground runs; the test passes if it returns
        // without throwing.
        FillMonthFragment fill = new FillMonthFragment(page, (ViewGroup) page.getView(), gridStart);
        fill.onPreExecute();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow(); // swiped far away
        fill.doInBackground();
    }

    @Test
    public void allDayEventsAreClippedToTheGridAndSortedShortestFirst() {
        // Tábor starts 3 days before the grid with 5 as its length argument and is expected on
        // grid days 0 and 1; Cesta starts on day 40 with 9 and is expected only on days 40 and 41.
        Calendar before = ofGrid(-3);
        myCalendar.insertCalendarEvent(before.getTimeInMillis(), 5, "Tábor", -1, true, false);
        myCalendar.insertCalendarEvent(ofGrid(40).getTimeInMillis(), 9, "Cesta", -1, true, false);
        myCalendar.insertCalendarEvent(ofGrid(1).getTimeInMillis(), 1, "Výlet", -1, true, false);
        SwipeActivity activity = startInMonthView();
        for (int i = 0; i < 42; i++) {
            // On day 1 the one-day Výlet comes before Tábor, so shorter events sort first; each
            // line ends with a space.
            List<String> expected = i == 0 ? Collections.singletonList("Tábor ")
                    : i == 1 ? Arrays.asList("Výlet ", "Tábor ")
                    : i >= 40 ? Collections.singletonList("Cesta ") : Collections.emptyList();
            assertEquals("cell " + i, expected, textsOf(cell(activity, ofGrid(i)), R.id.all_day_event));
        }
    }
}
