/*
 * Wraps the Android calendar content provider to read, create, update and delete events and their
 * reminders, and to list calendars and event colors. Reads are ContentResolver queries on the
 * Events and Instances tables; getRangeEventInfos merges the two so recurring events appear once
 * per occurrence and keep their event's color. Methods share settings through the private
 * SharedPreferences file "SimpleCalendar": calendarFilter and calendarID choose which calendars
 * are read and written, paletteID picks the ColorPalette2 colors, and GoogleIDFilter, written by
 * queryCalendars, marks the Google calendars whose colors go through color keys. Each provider
 * call first checks READ_CALENDAR or WRITE_CALENDAR and returns an empty or null result if it is
 * not granted.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Colors;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Keeps no state except the Context, so every call rereads the "SimpleCalendar" preferences and
 * picks up setting changes at once.
 */
public class MyCalendar {

    /** int values of the title types */
    public static final int PLAIN = 0;
    /**
     * Title types are stored in the event title itself, as a leading character that encodeTitle
     * adds and decodeTitleType reads back. PLAIN and ALL_DAY add no character, so both decode as
     * PLAIN.
     */
    public static final int ANNIVERSARY = 1;
    public static final int ANNI_IMPORTANT = 2;
    public static final int ALL_DAY = 3;
    public static final int ALL_DAY_GREEN=4;
    public static final int ALL_DAY_BLUE=5;
    public static final int ALL_DAY_RED=6;
    public static final int ALL_DAY_YELLOW=7;

    /**
     * Reminder minutes value that insertCalendarEvent(long, int, String, int, boolean, boolean)
     * stores for events of Google calendars instead of a real lead time. It differs from -1, which
     * the other insert and update methods read as "no reminder".
     */
    public static final int DUMMY_REMINDER = -2;


    /**
     * Gives access to the ContentResolver, the preferences and the permission checks for as long
     * as this object exists.
     */
    private Context context;

    public MyCalendar(Context context){
        this.context=context;
    }

    /**
     * Returns a copy of the given day, moved back to Monday 00:00:00.000 of the same week. Monday
     * counts as the first weekday whatever the locale's first-day setting. The argument is never
     * changed because all work is done on a clone.
     */
    public Calendar getFirstWeekDay(Calendar first){
        // zeroing the time
        Calendar week = (Calendar) first.clone();

        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        // Turns DAY_OF_WEEK into the number of days since Monday. Example: Wednesday is 4, so it
        // goes 4 - 2 = 2 days back. Sunday is 1 and is mapped to 6, so it goes six days back to
        // the Monday before it, not forward.
        int week_day = week.get(Calendar.DAY_OF_WEEK);

        // Sunday,...,Saturday = 1,...,7
        if (week_day==Calendar.SUNDAY) week_day = 6;
        else week_day = week_day-2; // Monday

        // add on DAY_OF_YEAR carries into the month and year fields, so a Wednesday the 2nd goes
        // back two days to the last Monday of the previous month.
        week.add(Calendar.DAY_OF_YEAR,-week_day);
        return week;
    }

    /**
     *
     * @param m - month 0 - 11
     * @return month name
     */
    public String getMonthName(int m){

        // The index is used as given, so m outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        // The range 0 to 11 matches the values of Calendar.MONTH.
        String [] monthNames = {"Leden", "Únor", "Březen", "Duben", "Květen", "Červen", "Červenec", "Srpen", "Září", "Říjen", "Listopad", "Prosinec"};
        return monthNames[m];
    }

    /** Returns SortedSet of EventInfo objects between specified _start_ and _end_
     *  The dates are determined only by represented day i.e. times are set to 00:00 and 23:59 .
     * */
    public SortedSet<EventInfo> getRangeEventInfos(Calendar start, Calendar end){

        // The result follows EventInfo's own ordering. eventMap indexes the plain Events rows by
        // ID so each instance can find its event row without another query.
        SortedSet<EventInfo> dayInfos = new TreeSet<>();
        HashMap<Long, EventInfo> eventMap = new HashMap<>();

        // Both helpers set the hour and minute of start and end in place, so the caller's Calendar
        // objects come back set to 00:00 and 23:59 of their days.
        HashSet<EventInfo> dayEvents = getRangeEvents(start, end);
        for (EventInfo dayEvent : dayEvents) {
            if (dayEvent == null) continue;
            eventMap.put(dayEvent.ID, dayEvent);
        }
        HashSet<EventInfo> dayInstances = getRangeInstances(start, end);
        for (EventInfo instance : dayInstances) {
            if(instance == null) continue;
            // An instance whose event row was also found in the range takes that row's color. The
            // row is then removed from dayEvents, so the event is not listed a second time next to
            // its instance.
            if (eventMap.containsKey(instance.ID)){
                EventInfo event = eventMap.get(instance.ID);
                instance.event_color=event.event_color;
                // Removes the very object that was stored in the set, since it was taken from
                // eventMap.
                dayEvents.remove(event);
                dayInfos.add(instance);
            }
            else{
                // the color is taken from the event itself
                EventInfo event = getEvent(instance.ID);
                // Events whose row lies outside the range, such as a recurring event that began
                // earlier, are looked up one at a time through getEvent. If that returns null, for
                // example for a deleted event or without permission, the instance keeps color 0.
                if (event!=null) instance.event_color=event.event_color;
                dayInfos.add(instance);
            }
         }
        // this safely copies all non-instanced events to the dayInfos
        dayInfos.addAll(dayEvents);

        return dayInfos;
    }

    /**
     * Queries the Events table for rows whose DTSTART lies between start 00:00 and end 23:59 in
     * the enabled calendars, and skips rows flagged deleted. Colors of Google calendar events are
     * translated from their color key into the current palette. Returns an empty set if permission
     * is missing or the query throws.
     */
    public HashSet<EventInfo> getRangeEvents(Calendar start, Calendar end){

        String[] dayEventProjection = new String[] { Events._ID, Events.TITLE, Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.DELETED, Events.EVENT_COLOR, Events.EVENT_COLOR_KEY };
        HashSet<EventInfo> events = new HashSet<>();

        ContentResolver cr = context.getContentResolver();
        Uri uri = Events.CONTENT_URI;
        // The two ? placeholders are bound to selectionArgs below, start and end in milliseconds.
        String selection = "(" + Events.DTSTART + " >= ?) AND (" + Events.DTSTART + " <= ?)";

        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // calendarFilter is a bit mask: bit 0 stands for calendar ID 1, bit 1 for ID 2, and so on.
        // 0 means no filter, so all calendars are read. Whenever the filter is non-zero, the
        // default calendar from calendarID is added to it.
        int flags = prefs.getInt("calendarFilter", 0);
        int defaultCalendarID = prefs.getInt("calendarID", 1);

        if (flags != 0){
            // add to the selection mask flagged calendar IDs
            selection+= " AND (";
            // Each pass tests the lowest bit and then shifts the mask right, so calID and the bit
            // position stay in step. Example: flags 5 (binary 101) with default ID 2 adds terms
            // for calendars 1, 2 and 3, each followed by "OR".
            for (int calID = 1; calID < 32; calID++){
                if((flags & 1) == 1 || calID == defaultCalendarID ) selection+="(" + Events.CALENDAR_ID + " = "+ Integer.toString(calID) +") OR";
                flags = flags >> 1;
            }
            // Cuts the "OR" left after the last term and closes the group opened above.
            selection = selection.substring(0, selection.length() - 2) + ")";
        }

        // Changes the caller's start and end. The range covers whole days, from start's 00:00 to
        // end's 23:59, and seconds and milliseconds are left as they were.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        String[] selectionArgs= new String[] { String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis())} ;

        Cursor cursor;
        // Get the cursor
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "getDayEvents: READ_CALENDAR permission not granted.");
            return events;
        }
        // Provider errors during the query are logged and produce an empty result instead of an
        // exception for the caller.
        try{
            cursor = cr.query(uri, dayEventProjection, selection, selectionArgs, null);
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return events;
        }
        SharedPreferences prefs2 = context.getSharedPreferences("SimpleCalendar",Context.MODE_PRIVATE);
        // GoogleIDFilter uses the same bit layout as calendarFilter (bit n for calendar ID n + 1)
        // and is written by queryCalendars. Until that method has run it reads 0, and no event is
        // treated as a Google one.
        int GoogleIDFilter = prefs2.getInt("GoogleIDFilter", 0);
        ColorPalette2 paletteChooser = new ColorPalette2(context);
        // The palette is loaded once per query and shared by the color-key translation of every
        // row.
        ColorPalette2.Colors eventColors = paletteChooser.getColors(prefs2.getInt("paletteID", 1));

        if (cursor != null) {

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                long cal_id = cursor.getLong(2);
                long startMillis = cursor.getLong(3);
                long endMillis = cursor.getLong(4);
                int all_day = cursor.getInt(5);
                int deleted = cursor.getInt(6);
                int eventColor = cursor.getInt(7);
                String eventColorKey = cursor.getString(8);

                // Rows that are still present but flagged deleted are dropped. A null title
                // becomes "", so EventInfo never gets a null title from here.
                if (deleted != 0) continue;
                if (title == null) title = "";
                // keeping all-day events and events starting within the range
                if ((all_day == 1 || startMillis >= start.getTimeInMillis()))
                {
                    // events of Google calendars take their color from the color key
                    if (((GoogleIDFilter >> (int) (cal_id - 1)) & 1) == 0)
                        events.add(new EventInfo(id, cal_id, title, startMillis, endMillis, all_day, eventColor));
                    else{
                        // For a Google calendar row the stored EVENT_COLOR is ignored and the
                        // color comes from the key. Key "2" maps to the palette's eventColor2; an
                        // empty or unknown key maps to -1.
                        Log.d("MyCalendar","getRangeEvents: Google event color key - '" + eventColorKey + "'");
                        events.add(new EventInfo(id, cal_id, title, startMillis, endMillis, all_day, fromGoogleColorKey(eventColorKey, eventColors)));
                    }
                }
            }
            cursor.close();
        }
        return events;
    }

    /**
     * Reads the Instances table for the window from begin 00:00 to end 23:59, which lists each
     * occurrence of recurring and single events that overlaps the window. Like getRangeEvents, it
     * changes the passed Calendars in place. Each EventInfo holds the occurrence's begin and end
     * with color 0; getRangeEventInfos fills in the color later.
     */
    public HashSet<EventInfo> getRangeInstances(Calendar begin, Calendar end) {

        HashSet<EventInfo> info = new HashSet<>();

        // Query the Instances table
        String[] instanceProjection = new String[] {
                Instances.EVENT_ID,
                Instances.BEGIN,
                Instances.END,
                Instances.TITLE,
                Instances.CALENDAR_ID,
                Instances.ALL_DAY};

        // selecting the range
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);

        ContentResolver cr = context.getContentResolver();
        Uri.Builder uriBuilder= Instances.CONTENT_URI.buildUpon();
        // The range is passed as two millisecond path segments on the Instances URI, begin first
        // and then end, not as selection arguments.
        ContentUris.appendId(uriBuilder, begin.getTimeInMillis());
        ContentUris.appendId(uriBuilder, end.getTimeInMillis());

        // Here the selection holds only the calendar filter. With no filter it stays "" and is
        // passed as it is.
        String selection = "";
        // Select only events from enabled calendars
        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar",Context.MODE_PRIVATE);

        int flags = prefs.getInt("calendarFilter", 0);
        int defaultCalendarID = prefs.getInt("calendarID", 1);

        // Expands the mask the same way as getRangeEvents, but without a leading AND because there
        // is no other condition, and with Instances.CALENDAR_ID as the column.
        if (flags != 0){
            selection+= "(";
            for (int calID = 1; calID < 32; calID++){
                if((flags & 1) == 1 || calID == defaultCalendarID ) selection+="(" + Instances.CALENDAR_ID + " = "+ Integer.toString(calID)+") OR";
                flags = flags >> 1;
            }
            selection = selection.substring(0, selection.length() - 2) + ")";
        }
        Log.v("MyCalendar", "selection = '" + selection + "'");

        // Get the cursor
        Cursor cursor;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "getDayInstances: READ_CALENDAR permission not granted.");
            return info;
        }
        try{
            cursor = cr.query(uriBuilder.build(), instanceProjection, selection, null, null);
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return info;
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(3);
                long startMillis = cursor.getLong(1);
                long endMillis = cursor.getLong(2);
                long cal_id = cursor.getLong(4);
                // Column indexes follow instanceProjection: 0 event ID, 1 begin, 2 end, 3 title, 4
                // calendar ID, 5 all-day flag.
                int all_day = cursor.getInt(5);
                if (title == null) title = "";
                Log.v("MyCalendar","Instance: " + DateFormat.format("dd.MM.yyyy HH:mm",new Date(startMillis)) + " " + title + "-" + id);
                // omitting the instances that are not all-day and started before the range
                if ( all_day == 1 || startMillis >= begin.getTimeInMillis() ) info.add(new EventInfo(id, cal_id, title, startMillis, endMillis, all_day, 0));
            }

            cursor.close();
        }
        return info;

    }

    /**
     * Returns only the IDs of Events rows that start during the given day, from 00:00 to 23:59, in
     * the enabled calendars. Unlike getRangeEvents, it works on clones, so day is not changed.
     * Rows flagged deleted are not dropped here; getDayEventInfos removes them later through
     * getEvent.
     */
    public HashSet<Long> getDayEvents(Calendar day){

        String[] dayEventProjection = new String[] { Events._ID, Events.TITLE, Events.CALENDAR_ID, Events.DTSTART, Events.ALL_DAY };
        ContentResolver cr = context.getContentResolver();
        Uri uri = Events.CONTENT_URI;
        String selection = "(" + Events.DTSTART + " >= ?) AND (" + Events.DTSTART + " <= ?)";

        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        int flags = prefs.getInt("calendarFilter", 0);

        if (flags != 0){
            // add to the selection mask flagged calendar IDs
            selection+= " AND (";
            for (int calID = 1; calID < 32; calID++){
                // Only flagged calendars are added here. The default calendarID is not forced in,
                // unlike in the range queries.
                if((flags & 1) == 1 ) selection+="(" + Events.CALENDAR_ID + " = "+ Integer.toString(calID)+") OR";
                flags = flags >> 1;
            }
            selection = selection.substring(0, selection.length() - 2) + ")";
        }
        Log.v("MyCalendar", "selection = '" + selection + "'");

        // fill selectionArgs with first minute of the day and last minute of day (selected day)
        GregorianCalendar firstCal = (GregorianCalendar) day.clone();
        // The clones keep day unchanged. Only hour and minute are reset, so the seconds and
        // milliseconds of day carry over into both bounds.
        firstCal.set(Calendar.HOUR_OF_DAY, 0);
        firstCal.set(Calendar.MINUTE, 0);
        GregorianCalendar lastCal = (GregorianCalendar) day.clone();
        lastCal.set(Calendar.HOUR_OF_DAY,23);
        lastCal.set(Calendar.MINUTE,59);
        String[] selectionArgs= new String[] { String.valueOf(firstCal.getTimeInMillis()), String.valueOf(lastCal.getTimeInMillis())} ;

        Cursor cursor;
        // Get the cursor
        HashSet<Long> events = new HashSet<>();
        if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "getDayEvents: READ_CALENDAR permission not granted.");
            return events;
        }
        try{
            cursor = cr.query(uri, dayEventProjection, selection, selectionArgs, null);
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return events;
        }
        if (cursor != null) {

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                long cal_id = cursor.getLong(2);
                long startMillis = cursor.getLong(3);
                int all_day = cursor.getInt(4);

                if (title == null) title = "";
                // omitting the events that started before specified day
                if (startMillis >= firstCal.getTimeInMillis()) events.add(id);
                // All-day events are only logged here. They are kept or dropped by the same start
                // test as timed events.
                if (all_day != 0) Log.d("MyCalendar", title + " - " + id);

            }
            cursor.close();
        }
        return events;
    }

    /**
     * Joins the day's instance IDs and event IDs into one set, so an ID found by both queries is
     * looked up only once, then resolves each ID through getEvent. The resulting infos hold the
     * Events row's own start and end, not an instance's begin. Deleted or unreadable events are
     * left out because getEvent returns null for them.
     */
    public SortedSet<EventInfo> getDayEventInfos(Calendar day){

        // The set returned by getDayInstances is reused and extended in place to form the union.
        HashSet<Long> dayEventIDs = getDayInstances(day);
        // extend with the events of the day
        dayEventIDs.addAll(getDayEvents(day));

        SortedSet<EventInfo> dayEventInfos = new TreeSet<>();
        for (long id : dayEventIDs){
            EventInfo dayEvent = getEvent(id);
            if (dayEvent!=null)dayEventInfos.add(dayEvent);
        }
        return dayEventInfos;
    }

    /**
     * Lists the IDs of events with an occurrence that starts on the given day. It uses the
     * Instances table, so a recurring event is found on every day it repeats. day is cloned, not
     * changed.
     */
    public HashSet<Long> getDayInstances(Calendar day){
        String[] instanceProjection = new String[] { Instances.EVENT_ID ,Instances.BEGIN , Instances.TITLE, Instances.CALENDAR_ID};
        // fill selectionArgs with first minute of the day and last minute of day (selected day)
        GregorianCalendar firstCal = (GregorianCalendar) day.clone();
        firstCal.set(Calendar.HOUR_OF_DAY, 0);
        firstCal.set(Calendar.MINUTE, 0);
        GregorianCalendar lastCal = (GregorianCalendar) day.clone();
        lastCal.set(Calendar.HOUR_OF_DAY,23);
        lastCal.set(Calendar.MINUTE,59);

        ContentResolver cr = context.getContentResolver();
        Uri.Builder uriBuilder= Instances.CONTENT_URI.buildUpon();
        // The window goes into the URI as begin and end milliseconds. The provider returns
        // instances that overlap it, so the start test below drops those that began on an earlier
        // day.
        ContentUris.appendId(uriBuilder, firstCal.getTimeInMillis());
        ContentUris.appendId(uriBuilder, lastCal.getTimeInMillis());

        String selection = "";

        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        int flags = prefs.getInt("calendarFilter", 0);

        if (flags != 0){
            selection+= "(";
            for (int calID = 1; calID < 32; calID++){
                // Only flagged calendars are included, as in getDayEvents and unlike
                // getRangeInstances.
                if((flags & 1) == 1 ) selection+="(" + Instances.CALENDAR_ID + " = "+ Integer.toString(calID)+") OR";
                flags = flags >> 1;
            }
            selection = selection.substring(0, selection.length() - 2) + ")";
        }
        Log.v("MyCalendar", "selection = '" + selection + "'");

        Cursor cursor;
        // Get the cursor
        HashSet<Long> events = new HashSet<>();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "getDayInstances: READ_CALENDAR permission not granted.");
            return events;
        }
        try{
            cursor = cr.query(uriBuilder.build(), instanceProjection, selection, null, null);
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return events;
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(2);
                long startMillis = cursor.getLong(1);
                long cal_id = cursor.getLong(3);

                if (title == null) title = "";
                // Logs each instance found, even those dropped by the start test below.
                Log.d("MyCalendar","Instance: " + DateFormat.format("dd.MM.yyyy HH:mm",new Date(startMillis)) + " " + title + "-" + id);
                // omitting the instances that started before specified day
                if (startMillis >= firstCal.getTimeInMillis()) events.add(id);

            }

            cursor.close();
        }
        return events;
    }

    /** Gets info about event specified by _eventID_. */
    public EventInfo getEvent(long eventID){

        // Stays null if no row matches, the row is flagged deleted, permission is missing or the
        // query throws.
        EventInfo event = null;

        String[] dayEventProjection = new String[] { Events._ID, Events.TITLE, Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.DELETED, Events.EVENT_COLOR, Events.EVENT_COLOR_KEY };
        ContentResolver cr = context.getContentResolver();
        Uri uri = Events.CONTENT_URI;
        // SQLite accepts "==" as equality. The ID is bound as a string argument.
        String selection = "(" + Events._ID + " == ?)";
        String[] selectionArgs= new String[] { String.valueOf(eventID) } ;

        Cursor cursor;
        // get the cursor
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "getEvent: READ_CALENDAR permission not granted.");
            return null;
        }
        try{
            cursor = cr.query(uri, dayEventProjection, selection, selectionArgs, null);
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        int GoogleIDFilter = prefs.getInt("GoogleIDFilter", 0);
        ColorPalette2 paletteChooser = new ColorPalette2(context);
        ColorPalette2.Colors eventColors = paletteChooser.getColors(prefs.getInt("paletteID", 1));

        if (cursor != null) {

            // Only the first row is read; _ID identifies one row.
            if(cursor.moveToFirst()){
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                long cal_id = cursor.getLong(2);
                long startMillis = cursor.getLong(3);
                long endMillis = cursor.getLong(4);
                int allDay = cursor.getInt(5);
                long deleted = cursor.getInt(6);
                int eventColor = cursor.getInt(7);
                String eventColorKey = cursor.getString(8);
                if (deleted == 0) {
                    if (title == null) title = "";
                    // Shifts the Google bit mask by cal_id - 1 to test this calendar's bit.
                    // Example: with GoogleIDFilter 4 (binary 100), only calendar ID 3 gives 1 and
                    // uses the color-key mapping.
                    if (((GoogleIDFilter >> (int) (cal_id - 1)) & 1) == 0)
                        event = new EventInfo(id, cal_id, title, startMillis, endMillis, allDay, eventColor);
                    else{
                        Log.d("MyCalendar","getRangeEvents: Google event color key - '" + eventColorKey + "'");
                        event = new EventInfo(id, cal_id, title, startMillis, endMillis, allDay, fromGoogleColorKey(eventColorKey, eventColors));
                    }
                }
            }
            cursor.close();
        }
        return event;
    }

    /**
     * Creates a one-hour timed event in the calendar stored as calendarID (default 1), in the
     * device's time zone, then adds an alert reminder the given number of minutes before the
     * start, unless minutes is -1. Returns the new event's URI. Returns null without
     * WRITE_CALENDAR, or after an SQLException, which also shows a long toast.
     */
    public Uri insertCalendarEvent(long startTime, String title, int eventColor, int minutes){
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, startTime);
        values.put(Events.DTEND, startTime+3600000L); // one hour
        values.put(Events.TITLE, title);
        values.put(Events.EVENT_COLOR, eventColor);
        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // The range queries use the same preference as their default calendar, so an event created
        // here is always included by their filter.
        int calID = prefs.getInt("calendarID", 1); // default value
        values.put(Events.CALENDAR_ID, calID);

        //getting info if there is Google calendar to set also the Google color key
        int isGoogle = (prefs.getInt("GoogleIDFilter", 0) >> (calID-1)) & 1;

        // For a Google calendar the event also gets a color key from toGoogleColor. A color
        // outside the palette gives null, and -1 gives "".
        if (isGoogle==1){
            Log.d("MyCalendar","Setting color_key: " + toGoogleColor(eventColor));
            values.put(Events.EVENT_COLOR_KEY,toGoogleColor(eventColor));
        }
        // Timed events are stored with the device's default zone ID; the provider needs
        // EVENT_TIMEZONE on inserted events.
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "insertCalendarEvent: WRITE_CALENDAR permission not granted.");
            return null;
        }
        try {
            Uri uri = cr.insert(Events.CONTENT_URI, values);
            // The new row ID is the last path segment of the returned content URI, and the
            // reminder row refers to it.
            long eventID = Long.parseLong(uri.getLastPathSegment());
            if (minutes == -1) return uri;
            // If the reminder insert fails, it is retried once after 100 ms. A second failure is
            // only logged and an interrupt is ignored. In both cases the event URI is still
            // returned, because the event itself exists.
            try{
                insertEventReminder(eventID, minutes);
            }
            catch (SQLException e){
                // retry after a short wait
                try {
                    Thread.sleep(100);
                    insertEventReminder(eventID, minutes);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e2){}
            }
            return uri;
            }
        catch ( SQLException e){
            Toast.makeText(context, "Jejda, něco se nepovedlo.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Adds one alert-method reminder row for eventID with a lead time in minutes. Exceptions from
     * the insert reach the caller, which is why the insert and update methods wrap this call in
     * their retry. Without WRITE_CALENDAR it only logs and returns.
     */
    public void insertEventReminder(long eventID, long minutes){
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Reminders.EVENT_ID,eventID);
        values.put(Reminders.MINUTES, minutes);
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "insertEventReminder: WRITE_CALENDAR permission not granted.");
            return;
        }
        cr.insert(Reminders.CONTENT_URI, values);
    }

    public void deleteEventReminder(long eventID){
        ContentResolver cr = context.getContentResolver();
        try{
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
                Log.w("MyCalendar", "deleteReminder: WRITE_CALENDAR permission not granted.");
                return;
            }
            String[] cond = {String.valueOf(eventID)};
            Log.d("MyCalendar","delete reminder selection: (" + Reminders.EVENT_ID + " == ?) :" + cond[0]);
            // Removes every reminder row of the event, not only one, so updateCalendarEvent can
            // then add a single fresh reminder.
            int deletedRows = cr.delete(Reminders.CONTENT_URI, "(" + Reminders.EVENT_ID + " == ?)", cond);
            Log.d("MyCalendar","deleted rows: " + deletedRows);
        } catch ( SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the minutes of the first reminder found for eventID. Returns -1 if there is none,
     * permission is missing or the query fails; -1 is the same "no reminder" value that the insert
     * and update methods take.
     */
    public long queryEventReminder(long eventID){

        long min = -1;

        String[] reminderProjection = new String[] { Reminders.EVENT_ID, Reminders.MINUTES };
        ContentResolver cr = context.getContentResolver();
        Uri uri = Reminders.CONTENT_URI;
        String selection = "(" + Reminders.EVENT_ID + " == ?)";
        String[] selectionArgs= new String[] { String.valueOf(eventID) } ;

        Cursor cursor;
        // Get the cursor
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar","getDayEvents: READ_CALENDAR permission not granted.");
            return min;
        }
        try{
            cursor = cr.query(uri, reminderProjection, selection, selectionArgs, null);
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return min;
        }

        if (cursor!=null)
        Log.d("MyCalendar","reminder cursor: " + cursor.getCount() );

        if (cursor != null){
            // the first reminder found is returned
            if (cursor.moveToNext()) {
                // When an event has several reminders, the provider's row order decides which one
                // is first.
                min = cursor.getLong(1);
                Log.d("MyCalendar","reminder minutes: " + min);
                cursor.close();
                return min;
            }

            cursor.close();
        }

        return min;
    }

    /** Creates calendar event, for Google calendars with a dummy reminder
     * @param startTime start of event days or time
     * @param title name of event
     * @param allDay is event flagged as allDay
     * @param recurring if event should be repeated every year
     * @return  uri of the inserted event
     */
    public Uri insertCalendarEvent(long startTime, int duration, String title, int eventColor, boolean allDay, boolean recurring){
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Timed events get a one-hour span in the local zone. The duration argument is used only
        // for all-day events that do not recur.
        if (!allDay) {
            values.put(Events.DTSTART, startTime);
            // one hour
            values.put(Events.DTEND, startTime + 3600000L);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        }
        else{
            // in case of allDay event, move +7 hours
            values.put(Events.DTSTART, startTime + 25200000L);
            // in case of recurring all_day event no end is needed
            if (!recurring) {
                // the end is 24 * duration + 20 hours after startTime, one-day events use duration 0
                duration = (duration == 1)? 0: duration; // allDay defaults to one day event
                // Example: duration 3 ends (72 + 20) = 92 hours after startTime. Duration 1 is
                // turned into 0, so the event ends 20 hours after startTime; with DTSTART at
                // startTime + 7 hours, that one-day event spans 13 hours.
                values.put(Events.DTEND, startTime + (24 * duration + 20)* 3600 * 1000L);
            }
            // content provider uses string "1" as boolean true
            values.put(Events.ALL_DAY, "1");
            // set the time zone of event to UTC
            values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
        }
        // recurring events repeat every year with a duration of one day
        if (recurring){
            //year
            values.put(Events.RRULE, "FREQ=YEARLY");
            // one day
            values.put(Events.DURATION,"P1D");
        }
        // Title and color are set the same way for every kind of event. The title is stored
        // exactly as given, including any type prefix from encodeTitle.
        values.put(Events.TITLE, title);
        values.put(Events.EVENT_COLOR, eventColor);
        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        int calID = prefs.getInt("calendarID", 1); // default value
        values.put(Events.CALENDAR_ID, calID);
        //getting info if there is Google calendar to set also the Google color key
        int isGoogle = (prefs.getInt("GoogleIDFilter", 0) >> (calID-1)) & 1;
        // The same isGoogle value also decides below whether the dummy reminder is added.
        if (isGoogle==1){
            Log.d("MyCalendar","Setting color_key: " + toGoogleColor(eventColor));
            values.put(Events.EVENT_COLOR_KEY,toGoogleColor(eventColor));
        }

        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "insertCalendarEvent: WRITE_CALENDAR permission not granted.");
            return null;
        }
        try {
            Uri uri = cr.insert(Events.CONTENT_URI, values);
            long eventID = Long.parseLong(uri.getLastPathSegment());

            // Events of non-Google calendars get no reminder at all. Google ones get one row with
            // DUMMY_REMINDER minutes, retried once after 100 ms if an SQLException occurs.
            if (isGoogle != 1) return uri;
            try{
                // setting the DUMMY reminder for events of Google calendars
                insertEventReminder(eventID, DUMMY_REMINDER);
            }
            catch (SQLException e){
                // retry after a short wait
                try{
                    Thread.sleep(100);
                    insertEventReminder(eventID, DUMMY_REMINDER);
                }
                catch (SQLException e1){e1.printStackTrace();}
                catch (InterruptedException e2){}
            }

            return uri;
        }
        catch (IllegalArgumentException | SQLException e){
            Toast.makeText(context, "Jejda, něco se nepovedlo.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rewrites an existing event as a one-hour timed event with a new title and color. It then
     * replaces all its reminders with one set the given minutes before the start, or with none
     * when minutes is -1. The Google test uses the event's own calendar, found through getEvent,
     * not the calendarID preference, so the color key matches the calendar that holds the event.
     */
    public void updateCalendarEvent(long eventID, long startTime, String title, int eventColor, int minutes){
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, startTime);
        values.put(Events.DTEND, startTime+3600000L);
        values.put(Events.TITLE, title);
        values.put(Events.EVENT_COLOR, eventColor);
        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // Precondition: eventID names an existing, undeleted event that can be read with
        // READ_CALENDAR, because calendarID is taken straight from getEvent's result.
        EventInfo event = getEvent(eventID);
        long calID = event.calendarID;
        //getting info if there is Google calendar to set also the Google color key

        int isGoogle = (prefs.getInt("GoogleIDFilter", 0) >> (int)(calID-1)) & 1;
        if (isGoogle==1){
            Log.d("MyCalendar","Setting color_key: " + toGoogleColor(eventColor));
            values.put(Events.EVENT_COLOR_KEY,toGoogleColor(eventColor));
        }

        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);

        try {
            cr.update(updateUri, values, null, null);
            // Old reminders are removed before the new one is added, so after this method the
            // event has at most one reminder.
            deleteEventReminder(eventID);
            if (minutes == -1) return;
            try{
                insertEventReminder(eventID, minutes);
            } catch (SQLException e){
                try {
                    Thread.sleep(100);
                    insertEventReminder(eventID, minutes);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e2){}
            }
        }
         catch ( IllegalArgumentException | SQLException e) {
            Toast.makeText(context, "Jejda, něco se nepovedlo.", Toast.LENGTH_LONG).show();
            e.printStackTrace();}

    }

    /**
     * All-day and recurring version of the update above. It builds the same values as
     * insertCalendarEvent(long, int, String, int, boolean, boolean), so an event can be switched
     * between timed and all-day. Reminders are left as they are, and no dummy reminder is added.
     */
    public void updateCalendarEvent(long eventID, long startTime, int duration, String title, int eventColor, boolean allDay, boolean recurring){
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        if (!allDay) {
            values.put(Events.DTSTART, startTime);
            // one hour
            values.put(Events.DTEND, startTime + 3600000L);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        }
        else{
            // in case of allDay event, move +7 hours
            values.put(Events.DTSTART, startTime + 25200000L);
            // in case of recurring all_day event no end is needed
            if (!recurring) {
                // the end is 24 * duration + 20 hours after startTime, one-day events use duration 0
                duration = (duration == 1)? 0: duration; // allDay defaults to one day event
                // Uses the same end rule as on insert: duration 2 ends 68 hours after startTime.
                // Recurring all-day events get no DTEND and use DURATION "P1D" instead.
                values.put(Events.DTEND, startTime + (24 * duration + 20)* 3600 * 1000L);
            }
            // content provider uses string "1" as boolean true
            values.put(Events.ALL_DAY, "1");
            // set the time zone of event to UTC
            values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
        }
        // recurring events repeat every year with a duration of one day
        if (recurring){
            // each year repeating
            values.put(Events.RRULE, "FREQ=YEARLY");
            // one day
            values.put(Events.DURATION,"P1D");
        }
        values.put(Events.TITLE, title);
        values.put(Events.EVENT_COLOR, eventColor);
        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        long calID;
        // Same precondition as in the other update: the event must be readable through getEvent,
        // because its calendarID decides whether a color key is written.
        EventInfo event = getEvent(eventID);
        calID = event.calendarID;
        int isGoogle = (prefs.getInt("GoogleIDFilter", 0) >> (int)(calID-1)) & 1;
        if (isGoogle==1){
            Log.d("MyCalendar","Setting color_key: " + toGoogleColor(eventColor));
            values.put(Events.EVENT_COLOR_KEY,toGoogleColor(eventColor));
        }

        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);

        try {
            // The update targets a single row through the ID appended to Events.CONTENT_URI, so no
            // selection is needed. The count of updated rows is not checked.
            cr.update(updateUri, values, null, null);
        }
        catch ( IllegalArgumentException | SQLException e) {
            Toast.makeText(context, "Jejda, něco se nepovedlo.", Toast.LENGTH_LONG).show();
            e.printStackTrace();}

    }

    /**
     * Deletes the event row through its ID-appended URI and logs how many rows were deleted. An
     * SQLException shows a long toast instead of reaching the caller.
     */
    public void deleteEvent(long eventID){
        ContentResolver cr = context.getContentResolver();

        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
        try {
            if (deleteUri!=null) Log.d("MyCalendar", "deleteUri: "+deleteUri.getPath());
            int deletedRows = cr.delete(deleteUri,null,null);
            Log.d("MyCalendar","deleted rows: " + deletedRows);}
        catch ( SQLException e) {
            Toast.makeText(context, "Jejda, něco se nepovedlo.", Toast.LENGTH_LONG).show();
            e.printStackTrace();}
    }

    /**
     * Puts one character per type in front of the title, so the type survives in the provider's
     * title column. Example: ANNIVERSARY with "Party" gives "+Party". PLAIN, ALL_DAY and any
     * unknown value return the title unchanged, and null becomes "".
     */
    public String encodeTitle(String title, int impLevel){

        if (title==null) return "";
        switch (impLevel){
            case ANNIVERSARY:
                return  "+" + title;
            case ANNI_IMPORTANT:
                return "*" + title;
            case ALL_DAY_GREEN:
                return "#" + title;
            case ALL_DAY_BLUE:
                return "$" + title;
            case ALL_DAY_RED:
                return "%" + title;
            case ALL_DAY_YELLOW:
                return "&" + title;
            default:
                return title;
        }
    }

    /**
     * Reverses encodeTitle by looking only at the first character. A title that happens to begin
     * with one of these characters is also read as that type. Null and unprefixed titles are
     * PLAIN.
     */
    public int decodeTitleType(String title){
        if (title==null) return PLAIN;
        if (title.startsWith("+")) return ANNIVERSARY;
        if (title.startsWith("*")) return ANNI_IMPORTANT;
        if (title.startsWith("#")) return ALL_DAY_GREEN;
        if (title.startsWith("$")) return ALL_DAY_BLUE;
        if (title.startsWith("%")) return ALL_DAY_RED;
        if (title.startsWith("&")) return ALL_DAY_YELLOW;
        return PLAIN;
    }

    public String decodeTitle(String title){
        if (title==null) return "";
        // Strips exactly one leading character, matching the single character that encodeTitle
        // adds. Example: "*Party" gives "Party", while "**Party" keeps one "*".
        if (title.startsWith("+") || title.startsWith("*") || title.startsWith("#") ||
                title.startsWith("$")|| title.startsWith("%") || title.startsWith("&")) return title.substring(1);
        return title;
    }

    /**
     * Lists calendars as a map from ID to display name: all of them, or, when writable is true,
     * only those with an access level above 200. As a side effect it rebuilds GoogleIDFilter and
     * GoogleID in the preferences from every calendar of account type "com.google". It must
     * therefore run before the color-key handling in the other methods can recognise Google
     * calendars.
     */
    public TreeMap<Long, String> queryCalendars(boolean writable){
        Log.d("MyCalendar", "queryCalendars..");
        TreeMap<Long, String> availableCalendars = new TreeMap<>();
        String[] calProjection = new String[]{Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.CALENDAR_DISPLAY_NAME,  Calendars.OWNER_ACCOUNT, Calendars.ACCOUNT_TYPE, Calendars.SYNC_EVENTS, Calendars.CALENDAR_ACCESS_LEVEL};
        ContentResolver cr = context.getContentResolver();
        Uri uri = Calendars.CONTENT_URI;
        Cursor cursor;

        if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "queryCalendars: READ_CALENDAR permission not granted.");
            return availableCalendars;
        }
        try {
            cursor = cr.query(uri, calProjection, null, null, null);
            if (cursor != null) Log.d("MyCalendar", "queryCalendars: query submitted, cursor count: " + cursor.getCount());
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return availableCalendars;
        }

        // Both values start empty on every call, so a calendar that has disappeared since the last
        // call loses its bit. GoogleID -1 means no writable Google calendar was found.
        int GoogleIDFilter = 0;
        long GoogleID = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long calID = cursor.getLong(0);
                String accountType = cursor.getString(4);
                long sync = cursor.getLong(5);
                int access_level = cursor.getInt(6);
                String calendarName = cursor.getString(2);
                String accountName = cursor.getString(1);
                String ownerAccountName = cursor.getString(3);
                Log.i("MyCalendar","calendar: " + calID + " - " + calendarName + " - " + accountName + " - " + ownerAccountName + " type:" + accountType + " sync:" + sync +" access_level:" + access_level + "\n");

                if (!writable) availableCalendars.put(calID, calendarName);
                // "contributor" or "root" privilege needed for full control (writing)
                else if (access_level > 200) availableCalendars.put(calID, calendarName);
                // Google calendars are marked whether or not they are writable and whether or not
                // they appear in the result.
                if (accountType.equals("com.google")) {
                    Log.i("MyCalendar", "Google calendar: " + calID + " - " + calendarName);
                    // Sets bit calID - 1; for example, calendar ID 3 sets 4 (binary 100).
                    GoogleIDFilter = GoogleIDFilter | 1 << (int)(calID - 1);
                    // the first Google calendar with write permissions
                    if (GoogleID == -1 && access_level > 200) GoogleID = calID;
                }
            }
            cursor.close();
        }
        // saving the ID of first Google calendar to provide for color indication
        SharedPreferences.Editor edit = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).edit();
        // Each value is committed at once and synchronously, before the method returns.
        edit.putLong("GoogleID", GoogleID).commit();
        Log.i("MyCalendar", "GoogleID: " + GoogleID);
        edit.putInt("GoogleIDFilter", GoogleIDFilter).commit();
        Log.i("MyCalendar", "GoogleIDFilter: " + Integer.toBinaryString(GoogleIDFilter));
        return availableCalendars;
    }

    /**
     * Reads the provider's Colors table and returns a map from color ID to color key, for event
     * colors of accounts whose name contains the Gmail domain. Calendar-type colors and other
     * accounts are skipped.
     */
    public TreeMap<Long, String> queryColors(){
        Log.d("MyCalendar", "queryColors..");
        TreeMap<Long, String> availableColors = new TreeMap<>();
        String[] colorProjection = new String[]{Colors._ID, Colors.ACCOUNT_NAME, Colors.COLOR_KEY, Colors.COLOR, Colors.COLOR_TYPE};
        ContentResolver cr = context.getContentResolver();
        Uri uri = Colors.CONTENT_URI;
        Cursor cursor;

        if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.w("MyCalendar", "queryCalendars: READ_CALENDAR permission not granted.");
            return availableColors;
        }
        try {
            cursor = cr.query(uri, colorProjection, null, null, null);
            if (cursor != null) Log.d("MyCalendar", "queryColors: query submitted, cursor count: " + cursor.getCount());
        }
        catch (IllegalArgumentException | SQLException e){
            e.printStackTrace();
            return availableColors;
        }


        if (cursor != null) {
            while (cursor.moveToNext()) {
                long colorID = cursor.getLong(0);
                String accountName = cursor.getString(1);
                String colorKey = cursor.getString(2);
                Long color = cursor.getLong(3);
                Long colorType = cursor.getLong(4);

                // only event colors of Gmail accounts are collected
                if (accountName.contains("@gmail.com") && colorType == Colors.TYPE_EVENT) {
                    Log.i("MyCalendar","calendar color: " + colorID + " - " +accountName  + " - " + colorKey + " - " + colorType + " - " + color);
                    // Keyed by the color row ID, so the same key from two accounts appears as two
                    // entries.
                    availableColors.put(colorID, colorKey);
                }
            }
            cursor.close();
        }

       return availableColors;
    }

    /**
     * Maps a color of the current palette to a Google color key string by comparing it with
     * eventColor2 to eventColor12. -1 gives "" and any other color gives null. Each line
     * overwrites the result when it matches, so if two palette entries hold the same value, the
     * later line wins. It is the inverse of fromGoogleColorKey for the same palette.
     */
    String toGoogleColor(int androidColor) {
        // obtain the color palette used:
        SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        int paletteID = prefs.getInt("paletteID", 1);
        ColorPalette2 paletteChooser = new ColorPalette2(context);
        // we send only the colors of palette that we have converted to Google
        ColorPalette2.Colors googleColors = paletteChooser.getColors(paletteID);
        // color -1 maps to an empty color key, colors outside the palette to null

        String googleColorKey = null;
        googleColorKey = (androidColor == -1) ? "" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor2) ? "2" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor3) ? "9" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor4) ? "11" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor5) ? "5" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor6) ? "6" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor7) ? "3" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor8) ? "4" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor9) ? "7" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor10) ? "10": googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor11) ? "1" : googleColorKey;
        googleColorKey = (androidColor == googleColors.eventColor12) ? "8" : googleColorKey;


        return googleColorKey;
    }

    /**
     * Turns a stored Google color key back into the palette color, reversing toGoogleColor.
     * Example: "9" returns eventColor3, because toGoogleColor sends eventColor3 as "9". Null, ""
     * and unknown keys return -1.
     */
    int fromGoogleColorKey(String GoogleColorKey, ColorPalette2.Colors googleColors) {
        if (GoogleColorKey == null) return -1;

        if (GoogleColorKey.equals("")) return -1;
        if (GoogleColorKey.equals("2")) return googleColors.eventColor2;
        if (GoogleColorKey.equals("9")) return googleColors.eventColor3;
        if (GoogleColorKey.equals("11")) return googleColors.eventColor4;
        if (GoogleColorKey.equals("5")) return googleColors.eventColor5;
        if (GoogleColorKey.equals("6")) return googleColors.eventColor6;
        if (GoogleColorKey.equals("3")) return googleColors.eventColor7;
        if (GoogleColorKey.equals("4")) return googleColors.eventColor8;
        if (GoogleColorKey.equals("7")) return googleColors.eventColor9;
        if (GoogleColorKey.equals("10")) return googleColors.eventColor10;
        if (GoogleColorKey.equals("1")) return googleColors.eventColor11;
        if (GoogleColorKey.equals("8")) return googleColors.eventColor12;

        return -1;
    }


}
