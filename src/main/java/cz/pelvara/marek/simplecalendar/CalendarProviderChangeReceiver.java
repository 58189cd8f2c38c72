/*
 * Reacts to calendar provider changes by first asking AgendaProvider to refresh the stored agenda
 * widget. The "calendarChanged" preference flag marks a change the app made itself; in that case
 * the flag is reset and nothing more happens. Otherwise, when the selected calendar's bit is set
 * in "GoogleIDFilter", deleteDummyReminders runs on a background thread kept alive by goAsync.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.SortedSet;
import java.util.Calendar;

public class CalendarProviderChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("CalendarProviderChange", "Calendar events changed..");
        Intent agendaIntent = new Intent();
        agendaIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        agendaIntent.setClass(context, AgendaProvider.class);
        SharedPreferences preferences = context.getSharedPreferences("SimpleCalendar",
                Context.MODE_PRIVATE);
        // Default 0 when no widget id was stored.
        int[] agendaIds = {preferences.getInt("agendaWidgetId", 0)};
        agendaIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, agendaIds);
        context.sendBroadcast(agendaIntent);
        if (preferences.getBoolean("calendarChanged", false)) {
            // called from app
            preferences.edit().putBoolean("calendarChanged", false).commit();
        } else {
            final int calendarID = preferences.getInt("calendarID", 1);
            int GoogleIDFilter = preferences.getInt("GoogleIDFilter", 0);
            // Bit calendarID-1 is tested, the same layout as the calendar filter; e.g.
            // GoogleIDFilter 2 (binary 10) with calendarID 2 gives 2 >> 1 = 1, so the cleanup
            // runs.
            if (((GoogleIDFilter >> (calendarID - 1)) & 1) == 1) {
                // selected calendar is Google
                final BroadcastReceiver.PendingResult result = goAsync();
                new Thread() {

                    @Override
                    public void run() {
                        deleteDummyReminders(context, calendarID);
                        result.setResultCode(0);
                        result.finish();
                    }
                }.start();
            }
        }
    }

    /**
     * Removes the DUMMY_REMINDER reminders from events of the given calendar within the next 7
     * days.
     */
    private void  deleteDummyReminders(Context context, int calendarID) {
        Log.i(this.getClass().getSimpleName(), "Deleting dummy reminders..");
        MyCalendar myCalendar = new MyCalendar(context);

        Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.DAY_OF_YEAR, 7);
        // Events from now to seven days ahead across all calendars; those of other calendars are
        // skipped below.
        SortedSet<EventInfo> allGoogle = myCalendar.getRangeEventInfos(Calendar.getInstance(), endTime);
        for (EventInfo event : allGoogle) {
            if (event.calendarID == calendarID) {
                // One reminder query per event of the selected calendar; only a reminder equal to
                // MyCalendar.DUMMY_REMINDER is deleted.
                long reminder = myCalendar.queryEventReminder(event.ID);
                Log.v(this.getClass().getSimpleName(), "Event: " + event.title + " minutes: " + reminder);
                if (reminder == MyCalendar.DUMMY_REMINDER) {
                    Log.i(this.getClass().getSimpleName(), "Deleting event reminder: " + event.title);
                    myCalendar.deleteEventReminder(event.ID);
                }
            }
        }
    }
}
