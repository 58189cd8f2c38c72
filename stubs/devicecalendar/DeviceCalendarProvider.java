/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which the host
 * gives the app on a phone and which Robolectric lacks. It is compiled for the start and the tests
 * only, not into the app. It keeps calendars, events, reminders and colours in SQLite and answers
 * the app's CalendarContract calls with the app's own selections: instances are worked out from
 * the stored events (single events once, FREQ=YEARLY ones once a year) and alerts from the
 * reminders.
 */
package devicecalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceCalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, INSTANCES = 4, REMINDERS = 5,
            COLORS = 6, ALERTS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = "com.android.calendar";
        MATCHER.addURI(authority, "calendars", CALENDARS);
        MATCHER.addURI(authority, "events", EVENTS);
        MATCHER.addURI(authority, "events/#", EVENT_ID);
        MATCHER.addURI(authority, "instances/when/#/#", INSTANCES);
        MATCHER.addURI(authority, "reminders", REMINDERS);
        MATCHER.addURI(authority, "colors", COLORS);
        MATCHER.addURI(authority, "calendar_alerts/by_instance", ALERTS);
    }

    private static final Pattern DAYS = Pattern.compile("P(\\d+)D");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, calendar_displayName TEXT, ownerAccount TEXT,"
                        + " sync_events INTEGER DEFAULT 1, calendar_access_level INTEGER DEFAULT 700)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                        + " eventTimezone TEXT, rrule TEXT, duration TEXT, eventColor INTEGER,"
                        + " eventColor_index TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " minutes INTEGER, method INTEGER)");
                db.execSQL("CREATE TABLE colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, color_index TEXT, color INTEGER, color_type INTEGER)");
                db.execSQL("CREATE TABLE instances (event_id INTEGER, begin INTEGER, end INTEGER, title TEXT,"
                        + " calendar_id INTEGER, allDay INTEGER)");
                // One alert per reminder, due the reminder's minutes before the event's start.
                db.execSQL("CREATE VIEW calendar_alerts AS SELECT r.event_id AS event_id, e.title AS title,"
                        + " e.dtstart AS dtstart, CAST(e.dtstart - r.minutes * 60000 AS INTEGER) AS alarmTime"
                        + " FROM reminders r JOIN events e ON e._id = r.event_id WHERE e.deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == INSTANCES) {
            fillInstances(Long.parseLong(uri.getPathSegments().get(2)), Long.parseLong(uri.getPathSegments().get(3)));
        }
        Cursor cursor = db.query(table(match, uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount(); // reads the rows now, before another query rebuilds the instances
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Rows go in as given: the Android calendar provider rejects a new event that has no start
        // or no time zone, but this stub stores any values SQLite accepts.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(MATCHER.match(uri), uri), null, values));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == EVENT_ID) {
            return db.update("events", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        return db.update(table(MATCHER.match(uri), uri), values, selection, selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == EVENT_ID) {
            String[] id = {uri.getLastPathSegment()};
            db.delete("reminders", "event_id = ?", id);
            return db.delete("events", "_id = ?", id);
        }
        return db.delete(table(MATCHER.match(uri), uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case CALENDARS: return "calendars";
            case EVENTS: return "events";
            case INSTANCES: return "instances";
            case REMINDERS: return "reminders";
            case COLORS: return "colors";
            case ALERTS: return "calendar_alerts";
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Rebuilds the instances table for the window: one row per occurrence of a stored event that
     * overlaps it. A yearly event repeats its start in its own time zone; the end comes from
     * DTEND, or from DURATION ("P1D") when the event has none.
     */
    private void fillInstances(long begin, long end) {
        db.delete("instances", null, null);
        try (Cursor c = db.query("events", new String[]{"_id", "title", "calendar_id", "allDay", "dtstart", "dtend",
                "duration", "rrule", "eventTimezone"}, "deleted = 0", null, null, null, null)) {
            while (c.moveToNext()) {
                long start = c.getLong(4);
                long length = c.isNull(5) ? durationMillis(c.getString(6)) : c.getLong(5) - start;
                // Only FREQ=YEARLY repeats here, and any other rule gives a single occurrence at
                // the stored start; the Android provider expands every RRULE.
                boolean yearly = c.getString(7) != null && c.getString(7).contains("FREQ=YEARLY");
                Calendar occurrence = Calendar.getInstance(
                        TimeZone.getTimeZone(c.isNull(8) ? TimeZone.getDefault().getID() : c.getString(8)));
                occurrence.setTimeInMillis(start);
                Calendar first = (Calendar) occurrence.clone();
                for (int year = 0; occurrence.getTimeInMillis() <= end; year++) {
                    occurrence.setTimeInMillis(first.getTimeInMillis());
                    occurrence.add(Calendar.YEAR, year);
                    long occurrenceBegin = occurrence.getTimeInMillis();
                    if (occurrenceBegin <= end && occurrenceBegin + length >= begin) {
                        ContentValues row = new ContentValues();
                        row.put("event_id", c.getLong(0));
                        row.put("title", c.getString(1));
                        row.put("calendar_id", c.getLong(2));
                        row.put("allDay", c.getInt(3));
                        row.put("begin", occurrenceBegin);
                        row.put("end", occurrenceBegin + length);
                        db.insert("instances", null, row);
                    }
                    if (!yearly) break;
                }
            }
        }
    }

    private static long durationMillis(String duration) {
        Matcher days = DAYS.matcher(duration == null ? "" : duration);
        // Only a whole number of days such as "P1D" is read, and "PT1H" or a missing duration
        // gives a length of zero; the Android provider also reads hours, minutes and weeks.
        return days.matches() ? Long.parseLong(days.group(1)) * 24 * 3600 * 1000 : 0;
    }
}
