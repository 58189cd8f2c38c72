/*
 * Robolectric tests of the app's reaction to two calendar broadcasts: EVENT_REMINDER, whose URI
 * ends in the alarm time, and PROVIDER_CHANGED. Reminder tests insert an event with a reminder
 * through myCalendar and send the alarm through Host. They then inspect the shadow
 * NotificationManager's notifications, the PendingIntent behind a notification, and the dialog
 * SwipeActivity shows when started with that intent. Change tests count reminder rows in the
 * provider, polling because the receiver finishes off the main thread, and look for broadcasts to
 * the agenda widget. Each test starts with calendar and notification permissions granted.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the calendar tells the app: a reminder is due (job 17), the calendar changed (job 18). */
public class ReceiverTest extends AppUnderTest {

    @Before
    public void allow() {
        // POST_NOTIFICATIONS is granted so reminders can post;
        // reminderForAnotherTimeOrWithoutPermissionStaysSilent denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    /**
     * The alarm time in milliseconds travels as the last path segment of the calendar URI; idle
     * runs the queued main-thread work, so any notification exists once this returns.
     */
    void remind(long alarmTime) {
        Host.broadcast(new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/" + alarmTime)));
        idle();
    }

    @Test
    public void dueReminderNotifiesOnceAndOpeningItShowsTheEvent() {
        Calendar start = day(1, 9, 0);
        Uri event = myCalendar.insertCalendarEvent(start.getTimeInMillis(), "Lékař", -1, 15);
        // The 15-minute alarm arrives twice for the same event and time, yet only one notification
        // may result.
        remind(start.getTimeInMillis() - 15 * 60000);
        remind(start.getTimeInMillis() - 15 * 60000);

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Lékař", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the event's start, 09:00, the time that day(1, 9, 0) asks for.
        assertEquals("09:00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Připomínky", manager().getNotificationChannel(notification.getChannelId()).getName());
        // The last saved intent of the content PendingIntent opens SwipeActivity with the event's
        // id in reminderEventID.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(SwipeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Long.parseLong(event.getLastPathSegment()), open.getLongExtra("reminderEventID", 0));

        // Starting the activity with that intent shows the event in a dialog and clears the
        // notification.
        Host.start(open);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lékař", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("09:00", ((TextView) dialog.findViewById(R.id.time)).getText().toString());
        assertEquals(0, notifications().size());
    }

    @Test
    public void aSecondReminderOfTheSameEventNotifiesAgain() {
        Calendar start = day(1, 9, 0);
        Uri event = myCalendar.insertCalendarEvent(start.getTimeInMillis(), "Lékař", -1, 15);
        ContentValues hourBefore = new ContentValues();
        // A second reminder of 60 minutes is added straight through the resolver, so the event has
        // alarms at 08:00 and 08:45.
        hourBefore.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
        hourBefore.put(CalendarContract.Reminders.MINUTES, 60);
        app.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, hourBefore);
        remind(start.getTimeInMillis() - 60 * 60000);
        manager().cancelAll(); // the user swipes it away
        remind(start.getTimeInMillis() - 15 * 60000);
        // The later alarm of the same event is not taken for a repeat of the earlier one and posts
        // a new notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void reminderForAnotherTimeOrWithoutPermissionStaysSilent() {
        Calendar start = day(1, 9, 0);
        myCalendar.insertCalendarEvent(start.getTimeInMillis(), "Lékař", -1, 15);
        // Thirty minutes ahead matches none of the event's reminders, so nothing posts; the
        // correct time without POST_NOTIFICATIONS posts nothing either.
        remind(start.getTimeInMillis() - 30 * 60000);
        assertEquals(0, notifications().size());
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        remind(start.getTimeInMillis() - 15 * 60000);
        assertEquals(0, notifications().size());
    }

    /** Sends the calendar's change broadcast and waits for the receiver's background work. */
    List<String> remindersAfterChange(int expected) throws InterruptedException {
        Host.broadcast(new Intent("android.intent.action.PROVIDER_CHANGED", Uri.parse("content://com.android.calendar")));
        idle();
        // Up to 200 checks 10 ms apart, about two seconds, wait until the reminder count reaches
        // expected.
        for (int wait = 0; wait < 200 && rows(CalendarContract.Reminders.CONTENT_URI, "minutes").size() != expected; wait++) {
            Thread.sleep(10);
        }
        // This sleep gives the receiver time even when the count already matched at once, as in
        // changeMadeByTheAppItselfIsSkippedOnce.
        Thread.sleep(100);
        return rows(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes");
    }

    @Test
    public void changeElsewhereTellsTheAgendaAndDropsThisWeeksPlaceholderReminders() throws Exception {
        googleMainCalendar();
        Uri soon = myCalendar.insertCalendarEvent(day(2, 0, 0).getTimeInMillis(), 1, "Výlet", -1, true, false);
        Uri later = myCalendar.insertCalendarEvent(day(10, 0, 0).getTimeInMillis(), 1, "Dovolená", -1, true, false);
        // Each all-day event on the Google main calendar gets a reminder row with minutes -2.
        assertEquals(Arrays.asList(soon.getLastPathSegment() + ",-2", later.getLastPathSegment() + ",-2"),
                rows(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes"));

        // After the change broadcast only the day-10 event keeps its -2 row; the day-2 row is
        // removed.
        assertEquals(Collections.singletonList(later.getLastPathSegment() + ",-2"), remindersAfterChange(1));
        boolean told = false;
        // Any broadcast addressed to AgendaProvider counts as telling the agenda widget.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told |= intent.getComponent() != null && intent.getComponent().getClassName().equals(AgendaProvider.class.getName());
        }
        assertTrue("the agenda widget is told", told);
    }

    @Test
    public void changeMadeByTheAppItselfIsSkippedOnce() throws Exception {
        googleMainCalendar();
        Uri soon = myCalendar.insertCalendarEvent(day(2, 0, 0).getTimeInMillis(), 1, "Výlet", -1, true, false);
        // With calendarChanged set, the receiver leaves the reminder in place and stores the flag
        // as false.
        prefs.edit().putBoolean("calendarChanged", true).commit();
        assertEquals(Collections.singletonList(soon.getLastPathSegment() + ",-2"), remindersAfterChange(1));
        assertFalse(prefs.getBoolean("calendarChanged", true));
    }
}
