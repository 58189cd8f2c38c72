/*
 * Drives a home-screen widget that shows today's name day and up to three upcoming all-day
 * anniversaries. For each widget ID, onUpdate builds RemoteViews in steps: a tap opens
 * SwipeActivity, the name-day lines come from Anniversary, and the event lines come from
 * MyCalendar events in the next six days, filtered by type and distance. It then pushes the views
 * and schedules an update broadcast for the next local midnight, so the widget redraws itself
 * every day. onDeleted asks AlarmManager to cancel such a broadcast.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.SortedSet;

public class AnniversaryProvider extends AppWidgetProvider {
    public static final String URI_SCHEME = "anniversary_widget";
    private static final String LOG_TAG = "AnniversaryProvider";

    /**
     * Row IDs that the event loop fills in order; the array length caps how many events are shown.
     */
    public static final int[] lineIds = {R.id.line1, R.id.line2, R.id.line3};

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7, so slot 0 is an unused
     * empty string.
     */
    public static final String[] day_names = {
            "", "neděle", "pondělí", "úterý", "středa", "čtvrtek", "pátek", "sobota"
    };



    public void onEnabled(Context context) {
        Log.d(LOG_TAG, "onEnabled()");
        super.onEnabled(context);
    }//onEnabled()

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)  {
        Log.d(LOG_TAG, "onUpdate(): ");
        SharedPreferences preferences = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);



        for (int appWidgetId : appWidgetIds) {
            // An id that no home screen holds (0 while none is stored, or a removed widget's) is
            // neither stored nor given a midnight alarm.
            if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null)
                continue;
            /*
             * update for AppWidget id
              */
            Log.d(LOG_TAG, "onUpdate() - appWidgetId: " + appWidgetId);
            // Each pass overwrites the stored ID, so with several widgets only the last one in
            // appWidgetIds remains.
            preferences.edit().putInt("anniversaryWidgetId", appWidgetId).commit();

            /*
             * This is the view (visual part of our widget).
             */
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.anniversary_layout);

            /*
             * click on widget
             */
            Intent intentClick = new Intent(context, SwipeActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // brings an existing SwipeActivity to the front.
            intentClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            view.setOnClickPendingIntent(R.id.widget, pendingIntent);


            /*
             * fill nameday
              */
            Anniversary anniversary = new Anniversary(context);

            Calendar cal = Calendar.getInstance();
            String name = anniversary. getNameday(cal);
            String name2=name;

            // A slash separates two names for one day, so "A/B" yields A and B; without a slash
            // both lines show the same name.
            if (name.contains("/")) {
                String names[] = name.split("/");
                name = names[0];
                name2 = names[1];
            }
            view.setTextViewText(R.id.nameday, "svátek " + name);
            view.setTextViewText(R.id.nameday2, "svátek " + name2);

            // The day's whole name decides the color, as on the week page, and both lines get it:
            // the fixed highlight color or light gray.
            if (anniversary.isImportantNameday(cal)) {
                view.setTextColor(R.id.nameday, Color.parseColor("#00AA00"));
                view.setTextColor(R.id.nameday2, Color.parseColor("#00AA00"));
            }
            else {
                view.setTextColor(R.id.nameday, Color.LTGRAY);
                view.setTextColor(R.id.nameday2, Color.LTGRAY);
            }


            /*
             * next events
              */

            ColorPalette2 colorPalette = new ColorPalette2(context);
            ColorPalette2.Colors colors = colorPalette.getColors(preferences.getInt("paletteID", 1));
            MyCalendar myCalendar = new MyCalendar(context);

            Calendar day_start = Calendar.getInstance();
            Calendar day_end = (Calendar)day_start.clone();
            // The query window runs from now to six days ahead; the loop below narrows it per
            // type.
            day_end.add(Calendar.DAY_OF_MONTH,6);

            SortedSet<EventInfo> events = myCalendar.getRangeEventInfos(day_start,day_end);
            Calendar currentDay = Calendar.getInstance();
            // Set to midnight today, so an event from earlier today is not treated as past by the
            // before() check below.
            currentDay.set(Calendar.HOUR_OF_DAY,0);
            currentDay.set(Calendar.MINUTE,0);
            currentDay.set(Calendar.SECOND,0);
            currentDay.set(Calendar.MILLISECOND,0);
            int lineID = lineIds[0];

            /*
             * set text
              */
            int eventCount=0;
            for (EventInfo ev:events) {
                Log.d(LOG_TAG, "event.title: "+ev.title);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(ev.dtstart);
                // Day offset from today: on 30 January, in a 31-day month, an event on 2 February
                // gives 2 − 30 = −28, plus 31 = 3.
                int distance = cal2.get(Calendar.DAY_OF_MONTH) - currentDay.get(Calendar.DAY_OF_MONTH);
                if (cal2.get(Calendar.MONTH)!=currentDay.get(Calendar.MONTH))
                    distance += currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);

                // Only all-day events are listed; type 2 entries show anywhere in the window, type
                // 1 entries only up to three days ahead.
                if (ev.allDay == 1) {
                    int type = myCalendar.decodeTitleType(ev.title);
                    if ((type==MyCalendar.ANNI_IMPORTANT || (type==MyCalendar.ANNIVERSARY && distance<=3)) &&
                            !cal2.before(currentDay)) {
                        // Offset 0 keeps the today prefix, 1 switches to tomorrow, and anything
                        // larger uses the weekday name.
                        String prefix="dnes ";
                        if (distance==1)
                            prefix = "zítra ";
                        if (distance>1)
                            prefix = day_names[cal2.get(Calendar.DAY_OF_WEEK)] +" ";

                        // When the instance's year field is 0 the title is shown without an age.
                        if (cal2.get(Calendar.YEAR)==0)  // non custom date
                            view.setTextViewText(lineID,prefix + myCalendar.decodeTitle(ev.title));
                        else {
                            EventInfo parent = myCalendar.getEvent(ev.ID);//needs parent event to get first year
                            // If the event cannot be loaded the entry is skipped and uses no row.
                            if (parent==null)
                                continue;
                            Calendar cal3=Calendar.getInstance();
                            cal3.setTimeInMillis(parent.dtstart);
                            // Age is the instance year minus the year of the event's first start,
                            // so an instance in 2024 of an event first dated 2000 shows "(24)".
                            int years = cal2.get(Calendar.YEAR)-cal3.get(Calendar.YEAR);
                            view.setTextViewText(lineID,prefix + myCalendar.decodeTitle(ev.title)+" ("+years+")");
                        }
                        // Same color mapping as the editing dialog: textHigh for important
                        // entries, textHighLight for the rest.
                        if (type == MyCalendar.ANNI_IMPORTANT)
                            view.setTextColor(lineID,colors.textHigh);
                        else
                            view.setTextColor(lineID,colors.textHighLight);

                        // Stops once the last row is filled; otherwise moves on to the next row
                        // ID.
                        eventCount++;
                        if (eventCount>=lineIds.length)
                            break;
                        lineID=lineIds[eventCount];
                    }
                }
            }

            // clear the unused lines
            int i=eventCount;
            // Blanks the rows this pass left unfilled, so they show no text.
            while (i<lineIds.length) {
                lineID = lineIds[i++];
                view.setTextViewText(lineID, "");
            }

            /*
             * Now update the widget
             */
            appWidgetManager.updateAppWidget(appWidgetId, view);

            /*
             * new alarm for tomorrow
             */
            Log.i(LOG_TAG, "onUpdate starting next alarm for id " + appWidgetId);

            // tell receiver update for this appWidgetId:
            Intent intentUpdate = new Intent();
            // Targets this provider with just this widget ID, so the alarm's broadcast comes back
            // into onUpdate; the ID as request code keeps one alarm per widget.
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate.setClass(context, AnniversaryProvider.class);
            int ids[] = {appWidgetId};
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            // broadcast with timer:
            PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context, appWidgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar calendar = Calendar.getInstance();
            // Next local midnight: at 21:15 on the 5th, the alarm is set for 00:00 on the 6th.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Log.d(LOG_TAG, "alarm time: " + DateFormat.format("d.M. kk:mm", calendar));
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, so an alarm that comes due during sleep is delivered
            // at the next wake-up.
            alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntentUpdate);
        }//for AppWidget

    }//onUpdate()

    // Because we are managing the alarms the widget provider needs to
    // implement this method to get rid of them in case the widget
    // is deleted.
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(LOG_TAG, "onDelete()");
        // Builds an update-action intent with the widget's ID as request code and has AlarmManager
        // cancel any alarm held for a matching PendingIntent.
        for (int appWidgetId : appWidgetIds) {
            Intent intentUpdate = new Intent();
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate.setClass(context, AnniversaryProvider.class);
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context, appWidgetId,
                    intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmMgr = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntentUpdate);
        }
        super.onDeleted(context, appWidgetIds);
    }

    public void fillAnniversaries(SortedSet<EventInfo> events, ViewGroup anniGroup) {
    }


}
