/*
 * Robolectric tests of MyCalendar's work against the calendar provider: inserting, updating and
 * deleting events and reminders, reading the events of a day or a range, the calendar and filter
 * preferences, Google colour keys, and the markers that carry an event's type inside its title.
 * Before each test, allowCalendar grants calendar read and write. The tests use app, prefs,
 * myCalendar and the helpers date, day, addCalendar, googleMainCalendar and rows inherited from
 * AppUnderTest. Events are written through myCalendar and read back through its queries or
 * straight from the content resolver, so each assertion checks one round trip.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Calendar access (job 23) and the rules it rests on: title types, Google colour keys, filters. */
public class MyCalendarTest extends AppUnderTest {

    @Before
    public void allowCalendar() {
        // Robolectric's shadow application grants both permissions so calendar reads and writes
        // succeed; insertUpdateDeleteAndReminders later denies them to check what the queries
        // return without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Titles are kept in iteration order, so the assertions also check the order in which a query
     * returns its events.
     */
    static List<String> titles(Iterable<EventInfo> events) {
        List<String> titles = new ArrayList<>();
        for (EventInfo event : events) titles.add(event.title);
        return titles;
    }

    @Test
    public void eventsOfARangeOrADayWithRecurringOnesOncePerOccurrence() {
        // This one-day event starts in 2000 and has its last flag true, so it recurs. It shows up
        // in the March 2026 range with its start moved into 2026, and twice across 2027 and 2028,
        // once per yearly occurrence.
        myCalendar.insertCalendarEvent(date(2000, Calendar.MARCH, 10).getTimeInMillis(), 1, "+Jana", -1, true, true);
        // A timed event at 09:00 on 10 March; the trailing -1 values ask for no colour and no
        // reminder, and insertUpdateDeleteAndReminders reads a -1 reminder back as none.
        myCalendar.insertCalendarEvent(date(2026, Calendar.MARCH, 10).getTimeInMillis() + 9 * 3600000, "Porada", -1, -1);
        // Three all-day days from 12 March, not recurring, so the event still covers 13 March.
        myCalendar.insertCalendarEvent(date(2026, Calendar.MARCH, 12).getTimeInMillis(), 3, "Hory", -1, true, false);

        List<EventInfo> march = new ArrayList<>(myCalendar.getRangeEventInfos(date(2026, Calendar.MARCH, 1),
                date(2026, Calendar.MARCH, 31)));
        // The expected order is the recurring all-day event first, then the 09:00 event, then the
        // event starting on the 12th.
        assertEquals(Arrays.asList("+Jana", "Porada", "Hory"), titles(march));
        Calendar occurrence = Calendar.getInstance();
        occurrence.setTimeInMillis(march.get(0).dtstart);
        assertEquals(2026, occurrence.get(Calendar.YEAR));
        assertEquals(Arrays.asList("+Jana", "+Jana"), titles(myCalendar.getRangeEventInfos(date(2027, Calendar.JANUARY, 1),
                date(2028, Calendar.DECEMBER, 31))));
        assertEquals(Arrays.asList("+Jana", "Porada"), titles(myCalendar.getDayEventInfos(date(2026, Calendar.MARCH, 10))));
        // A range of one day, 13 March, finds only the multi-day event that spans it.
        assertEquals(Collections.singletonList("Hory"), titles(myCalendar.getRangeEventInfos(date(2026, Calendar.MARCH, 13),
                date(2026, Calendar.MARCH, 13))));
    }

    @Test
    public void insertUpdateDeleteAndReminders() {
        // Insert returns the new event's URI, whose last segment is its id; 30 asks for a reminder
        // 30 minutes ahead.
        Uri uri = myCalendar.insertCalendarEvent(day(1, 10, 0).getTimeInMillis(), "Kino", -1, 30);
        long id = Long.parseLong(uri.getLastPathSegment());
        assertEquals(30, myCalendar.queryEventReminder(id));
        // The update moves the event to 18:00 on day 2 and its reminder to 60 minutes; dtend comes
        // back one hour after the new start, 19:00.
        myCalendar.updateCalendarEvent(id, day(2, 18, 0).getTimeInMillis(), "Divadlo", -1, 60);
        EventInfo event = myCalendar.getEvent(id);
        assertEquals("Divadlo", event.title);
        assertEquals(day(2, 18, 0).getTimeInMillis(), event.dtstart);
        assertEquals(day(2, 19, 0).getTimeInMillis(), event.dtend);
        assertEquals(60, myCalendar.queryEventReminder(id));
        // A reminder of -1 on update removes the existing reminder, so the query then reports -1.
        myCalendar.updateCalendarEvent(id, day(2, 18, 0).getTimeInMillis(), "Divadlo", -1, -1);
        assertEquals(-1, myCalendar.queryEventReminder(id));
        // Inserting a reminder and then deleting it leaves none.
        myCalendar.insertEventReminder(id, 5);
        myCalendar.deleteEventReminder(id);
        assertEquals(-1, myCalendar.queryEventReminder(id));
        myCalendar.deleteEvent(id);
        assertNull(myCalendar.getEvent(id));

        // Without write permission insert returns null instead of a URI; without read permission a
        // range query returns an empty list.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        assertNull(myCalendar.insertCalendarEvent(day(1, 10, 0).getTimeInMillis(), "Kino", -1, 30));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        assertEquals(Collections.emptyList(), titles(myCalendar.getRangeEventInfos(day(-9, 0, 0), day(9, 0, 0))));
    }

    @Test
    public void longAllDayEventsEndAfterTheirLastDay() {
        Calendar start = day(1, 0, 0);
        Uri uri = myCalendar.insertCalendarEvent(start.getTimeInMillis(), 30, "Stáž", -1, true, false);
        long id = Long.parseLong(uri.getLastPathSegment());
        // Thirty days from midnight: 24 × 30 = 720 hours reach the day after the last day, plus 20
        // hours, so dtend = start + 740 h; after the update to 40 days it is start + 980 h.
        assertEquals(start.getTimeInMillis() + (24 * 30 + 20) * 3600000L, myCalendar.getEvent(id).dtend);
        myCalendar.updateCalendarEvent(id, start.getTimeInMillis(), 40, "Stáž", -1, true, false);
        assertEquals(start.getTimeInMillis() + (24 * 40 + 20) * 3600000L, myCalendar.getEvent(id).dtend);
    }

    @Test
    public void eventsAtOneTimeWithOneTitleOrderTheSameWayFromEitherSide() {
        EventInfo red = new EventInfo(1, 1, "Porada", 1000, 2000, 0, 0xffff0000);
        EventInfo blue = new EventInfo(2, 1, "Porada", 1000, 2000, 0, 0xff0000ff);
        // The two events differ only in id and colour; comparing them each way must give opposite
        // signs, so sorting stays consistent whichever event comes first.
        assertEquals(-Integer.signum(red.compareTo(blue)), Integer.signum(blue.compareTo(red)));
    }

    @Test
    public void calendarsAndTheGoogleAccountsEventColours() {
        // Adds a read-only shared Google calendar and an owner-access Google calendar, ids 2 and 3
        // next to the local calendar 1.
        addCalendar("Sdílený", "com.google", CalendarContract.Calendars.CAL_ACCESS_READ);
        addCalendar("marek@gmail.com", "com.google", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        TreeMap<Long, String> all = myCalendar.queryCalendars(false);
        assertEquals(Arrays.asList(1L, 2L, 3L), new ArrayList<>(all.keySet()));
        // After the query, the Google filter preference reads 6 and GoogleID reads 3, the
        // owner-access calendar; queryCalendars(true) then leaves out the read-only shared one.
        assertEquals(6, prefs.getInt("GoogleIDFilter", 0));
        assertEquals(3, prefs.getLong("GoogleID", 0));
        assertEquals(Arrays.asList("Můj kalendář", "marek@gmail.com"), new ArrayList<>(myCalendar.queryCalendars(true).values()));

        // Each row holds an account, a colour key and a colour type; queryColors must return only
        // the first, the Google account's type-1 row, as 1 → "9".
        String[][] colors = {{"marek@gmail.com", "9", "1"}, {"marek@gmail.com", "1", "0"}, {"jana@seznam.cz", "3", "1"}};
        for (String[] color : colors) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Colors.ACCOUNT_NAME, color[0]);
            values.put(CalendarContract.Colors.COLOR_KEY, color[1]);
            values.put(CalendarContract.Colors.COLOR, 0xff3f51b5);
            values.put(CalendarContract.Colors.COLOR_TYPE, Integer.parseInt(color[2]));
            app.getContentResolver().insert(CalendarContract.Colors.CONTENT_URI, values);
        }
        assertEquals(Collections.singletonMap(1L, "9"), myCalendar.queryColors());
    }

    @Test
    public void titleTypesTravelInTheTitle() {
        // Each typed title must survive encoding: decodeTitleType gives the type back and
        // decodeTitle gives the bare text.
        int[] types = {MyCalendar.ANNIVERSARY, MyCalendar.ANNI_IMPORTANT, MyCalendar.ALL_DAY_GREEN, MyCalendar.ALL_DAY_BLUE,
                MyCalendar.ALL_DAY_RED, MyCalendar.ALL_DAY_YELLOW};
        for (int type : types) {
            String encoded = myCalendar.encodeTitle("Oslava", type);
            assertEquals(type, myCalendar.decodeTitleType(encoded));
            assertEquals("Oslava", myCalendar.decodeTitle(encoded));
        }
        // ALL_DAY adds nothing to the title, and a title without a marker decodes as PLAIN.
        assertEquals("Oslava", myCalendar.encodeTitle("Oslava", MyCalendar.ALL_DAY));
        assertEquals(MyCalendar.PLAIN, myCalendar.decodeTitleType("Oslava"));
        // Only one leading star is removed, so a title that itself begins with a star keeps that
        // star.
        assertEquals("*Oslava", myCalendar.decodeTitle("**Oslava"));
        // Null titles come back as empty strings in both directions.
        assertEquals("", myCalendar.encodeTitle(null, MyCalendar.ANNIVERSARY));
        assertEquals("", myCalendar.decodeTitle(null));
    }

    @Test
    public void googleCalendarsStoreColourKeysAndReadThemBack() {
        // Makes the main calendar a Google one, so event colours are stored as Google colour keys.
        googleMainCalendar();
        ColorPalette2.Colors colors = new ColorPalette2(app).getColors(1);
        int[] palette = {colors.eventColor2, colors.eventColor3, colors.eventColor4, colors.eventColor5, colors.eventColor6,
                colors.eventColor7, colors.eventColor8, colors.eventColor9, colors.eventColor10, colors.eventColor11,
                colors.eventColor12};
        // keys[i] is the Google key expected for palette[i], the event colours of palette 1 in
        // order.
        String[] keys = {"2", "9", "11", "5", "6", "3", "4", "7", "10", "1", "8"};
        for (int i = 0; i < palette.length; i++) {
            Uri uri = myCalendar.insertCalendarEvent(day(1, 10, 0).getTimeInMillis(), "E" + i, palette[i], -1);
            // Reading an event back turns its stored key into the same palette colour again.
            assertEquals(palette[i], myCalendar.getEvent(Long.parseLong(uri.getLastPathSegment())).event_color);
        }
        // The eventColor_index column holds the keys in insertion order.
        assertEquals(Arrays.asList(keys), rows(CalendarContract.Events.CONTENT_URI, "eventColor_index"));
        // -1 (no colour) maps to an empty key and a colour outside the palette to null; an unknown
        // key or a null key maps to -1.
        assertEquals("", myCalendar.toGoogleColor(-1));
        assertNull(myCalendar.toGoogleColor(0xff123456));
        assertEquals(-1, myCalendar.fromGoogleColorKey("12", colors));
        assertEquals(-1, myCalendar.fromGoogleColorKey(null, colors));
    }

    @Test
    public void calendarFilterBitsChooseTheCalendarsReadWithTheMainOneAlways() {
        addCalendar("Práce", CalendarContract.ACCOUNT_TYPE_LOCAL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        addCalendar("Sport", CalendarContract.ACCOUNT_TYPE_LOCAL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // Each calendar in turn becomes main through calendarID and gets a timed event K<n> at 8 +
        // n o'clock and a recurring all-day event +V<n>.
        for (int calendar = 1; calendar <= 3; calendar++) {
            prefs.edit().putInt("calendarID", calendar).commit();
            myCalendar.insertCalendarEvent(day(1, 8 + calendar, 0).getTimeInMillis(), "K" + calendar, -1, -1);
            myCalendar.insertCalendarEvent(day(1, 0, 0).getTimeInMillis(), 1, "+V" + calendar, -1, true, true);
        }
        // With calendar 1 as main and filter 0b100, calendars 1 and 3 are read, all-day events
        // first. With 0b010 only calendar 2 is read, and with filter 0 all six events are.
        prefs.edit().putInt("calendarID", 1).putInt("calendarFilter", 0b100).commit();
        assertEquals(Arrays.asList("+V1", "+V3", "K1", "K3"), titles(myCalendar.getRangeEventInfos(day(1, 0, 0), day(1, 0, 0))));
        prefs.edit().putInt("calendarFilter", 0b010).commit();
        assertEquals(Arrays.asList("+V2", "K2"), titles(myCalendar.getDayEventInfos(day(1, 0, 0))));
        prefs.edit().putInt("calendarFilter", 0).commit();
        assertEquals(6, myCalendar.getRangeEventInfos(day(1, 0, 0), day(1, 0, 0)).size());
    }
}
