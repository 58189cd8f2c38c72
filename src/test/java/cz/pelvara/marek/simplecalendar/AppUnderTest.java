/*
 * Base of the tests. Before each test it clears Anniversary's static state, registers the device
 * calendar through Host, and keeps the application, the app's preferences and a MyCalendar in
 * fields that subclasses use. The helpers start SwipeActivity through Host, run the main looper,
 * and build dates at midnight. They also find cells, texts and dialogs by walking the view tree,
 * and read or add rows of the calendar provider.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the device's calendar stand-in with one local calendar, the
 * app's preferences, and ways to reach what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppUnderTest {

    /**
     * These three are set anew in setUpHost before each test, and the tests use them directly.
     */
    Application app;
    SharedPreferences prefs;
    MyCalendar myCalendar;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static copies first makes every test start like a fresh process, whatever
        // an earlier test in the same run left in Anniversary.
        newProcess();
        Host.installDeviceCalendar();
        prefs = app.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        myCalendar = new MyCalendar(app);
    }

    /** Anniversary keeps the files it read in static fields; a new process starts without them. */
    static void newProcess() throws Exception {
        // Both names must match Anniversary's static fields exactly; if either is renamed,
        // getDeclaredField throws and every test fails in set-up.
        for (String name : new String[]{"importantNames", "userNames"}) {
            Field field = Anniversary.class.getDeclaredField(name);
            field.setAccessible(true);
            // For a static field, set ignores its first argument, so null is passed.
            field.set(null, null);
        }
    }

    /**
     * Host grants each permission the activity asks for and waits until the pages are filled
     * before this returns.
     */
    SwipeActivity start() {
        return Host.start(new Intent(Intent.ACTION_MAIN)).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today (or today plus some days) at the given time. */
    static Calendar day(int plusDays, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_YEAR carries over month and year ends, e.g. 31 December plus 1 gives 1
        // January of the next year.
        day.add(Calendar.DAY_OF_YEAR, plusDays);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    static Calendar date(int year, int month, int dayOfMonth) {
        // Starting from today at 00:00:00.000 keeps those time fields, since set(year, month, day)
        // leaves them alone; the month is zero-based like Calendar.DECEMBER.
        Calendar day = day(0, 0, 0);
        day.set(year, month, dayOfMonth);
        return day;
    }

    /** The cell of the shown page whose tag is the given day. */
    static ViewGroup cell(SwipeActivity activity, Calendar day) {
        // Fill tasks are finished first, so the page is complete before it is searched.
        Host.finishFillTasks(activity);
        // findViewWithTag compares tags with equals, so the time fields must be zeroed to match
        // the midnight tags; the clone keeps the caller's day unchanged.
        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return (ViewGroup) Host.currentPage(activity).getView().findViewWithTag(midnight);
    }

    static String texts(View view) {
        // Delegates to StartApp, so both give texts in the same " | " format.
        return StartApp.texts(view);
    }

    /** The texts of the views with this id inside the view. */
    static List<String> textsOf(View view, int id) {
        List<String> found = new ArrayList<>();
        // The walk is depth-first with the parent before its children, so the list follows the
        // layout's order.
        collect(view, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // Only a TextView with the id is taken; a group that carries the id is searched into but
        // not added.
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    static TextView findText(View view, String text) {
        // Gives the first TextView, depth-first, whose whole text equals the string, or null if
        // there is none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The support dialog that the week page opened last. */
    static <T extends DialogFragment> T dialog(SwipeActivity activity, Class<T> type) {
        // Idling runs any pending transaction that shows the dialog; then the first fragment of
        // the type in the support manager's list is returned, and the test fails if there is none.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The rows of a calendar table, one "col=value,..." string per row. */
    List<String> rows(android.net.Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id gives the rows in insertion order; values are read as strings, so a null
        // value is appended as "null".
        try (Cursor c = app.getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) row.append(i == 0 ? "" : ",").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    void addCalendar(String name, String accountType, int accessLevel) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "marek@gmail.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    /** A Google calendar, found by the app and made the main one. */
    void googleMainCalendar() {
        addCalendar("marek@gmail.com", "com.google", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // queryCalendars makes the app see the calendar just added, before it is chosen as the
        // main one.
        myCalendar.queryCalendars(false);
        // 2 is meant as the id of the calendar added here, the second after the one from
        // setUpHost.
        prefs.edit().putInt("calendarID", 2).commit();
    }

    List<String> events() {
        // Each row holds title, calendar id, all-day flag, repeat rule and colour, in that order.
        return rows(CalendarContract.Events.CONTENT_URI, "title", "calendar_id", "allDay", "rrule", "eventColor");
    }
}
