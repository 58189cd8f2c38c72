/*
 * Receives the calendar provider's event reminder broadcast and posts a notification with the
 * event's title and start time. onReceive checks the READ_CALENDAR and POST_NOTIFICATIONS
 * permissions. It then queries CalendarAlerts for alerts whose alarm time equals the last segment
 * of the broadcast URI, and reads the "SimpleCalendar" preferences to decide whether this event
 * and alarm were already announced. buildNotification makes sure the channel exists and posts
 * under the fixed notifyId, so each newer reminder replaces the previous one. Tapping the
 * notification opens SwipeActivity with the event id in the "reminderEventID" extra.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.CalendarAlerts;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class CalendarEventReminder extends BroadcastReceiver {

    /**
     * Every reminder is posted under this one id, so at most one reminder notification is visible
     * and a new one replaces the last.
     */
    public static final int notifyId = 123;

    /** The channel that reminders are posted on. */
    public static final String channelId = "reminders";



    @Override
    public void onReceive(Context context, Intent intent) {
        long eventID;
        String title;
        long dtstart;

        // Any other action is ignored; the whole body runs only for the reminder broadcast.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.EVENT_REMINDER")) {
            Uri data = intent.getData();
            // The last path segment is the alarm time in milliseconds as text; it is used
            // unchanged as the query argument and as the value stored under "reminderLastAlarm".
            String alarmTime = data.getLastPathSegment();
            Log.i("CalendarEventReminder", "URI: " + data.toString());
            Log.i("CalendarEventReminder", "alertTime: " + alarmTime);



            // Both permission checks return before any query, so a missing permission produces no
            // notification and leaves the stored ids untouched.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)  != PackageManager.PERMISSION_GRANTED) {
                Log.w("CalendarEventReminder", "onReceive: READ_CALENDAR permission not granted.");
                return;
            }

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)  != PackageManager.PERMISSION_GRANTED) {
                Log.w("CalendarEventReminder", "onReceive: POST_NOTIFICATION permission not granted.");
                return;
            }

            ContentResolver contentResolver = context.getContentResolver();

            // Alerts of event instances, matched by the alarm time
            Uri alertsUri = CalendarAlerts.CONTENT_URI_BY_INSTANCE;
            // The cursor is read by position, so the order EVENT_ID, TITLE, DTSTART must match the
            // indexes 0, 1 and 2 used below.
            String[] projection = new String[]{
                    CalendarAlerts.EVENT_ID,
                    CalendarAlerts.TITLE,
                    CalendarAlerts.DTSTART
            };
            String selection = CalendarAlerts.ALARM_TIME + "=?";
            String[] selectionArgs = new String[]{alarmTime};
            Cursor cs;
            try {
                // A null cursor or a rejected query ends the broadcast silently, with nothing
                // stored.
                cs = contentResolver.query(alertsUri, projection, selection, selectionArgs, null);
                if (cs == null) {
                    return;
                }
            } catch (IllegalArgumentException | SQLException e) {
                e.printStackTrace();
                return;
            }

            // Only the first matching row is used; if several events share the alarm time, only
            // one of them is notified.
            if (cs.moveToFirst()) {
                eventID = cs.getLong(0);
                title = cs.getString(1);
                dtstart = cs.getLong(2);
                Log.d("CalendarEventReminder", "Event: " + eventID + " - " + title + " / time: " + dtstart);

                // The same preferences file is read by CalendarFilterDialog and
                // CalendarProviderChangeReceiver.
                SharedPreferences preferences = context.getSharedPreferences("SimpleCalendar",
                        Context.MODE_PRIVATE);
                long lastEventId = preferences.getLong("reminderEventID", 0);
                long reminderLastId = preferences.getLong("reminderLastID", 0);
                // An event already stored under either key is not notified again for the same
                // alarm time, so a repeated broadcast stays silent while a later reminder of that
                // event is shown. Stored ids default to 0.
                if ((eventID != lastEventId && eventID != reminderLastId)
                        || !alarmTime.equals(preferences.getString("reminderLastAlarm", ""))) {
                    // Both ids and the alarm time are written before the notification is built, so
                    // a failure while building still marks the event as shown.
                    preferences.edit().putLong("reminderEventID", eventID).commit();
                    preferences.edit().putLong("reminderLastID", eventID).commit();
                    preferences.edit().putString("reminderLastAlarm", alarmTime).commit();
                    // create notification
                    String text = DateFormat.format("kk:mm", new Date(dtstart)).toString();
                    buildNotification(context, title, text, eventID);

                }
            }
            // Reached whether or not a row matched, so the cursor is closed on both branches.
            cs.close();

        }
    }


    /**
     * Posts the reminder with the title as heading and the formatted start time as text; eventID
     * travels only inside the tap intent.
     */
    private void buildNotification(Context context, String title, String text, long eventID) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.launcher_icon_2bw)
                .setContentTitle(title).setContentText(text);
            Intent notifyIntent = new Intent(context, SwipeActivity.class);
            notifyIntent.putExtra("reminderEventID", eventID);
        // Reads the extra back from the intent just built, falling back to 0 if it were absent.
        Log.d(getClass().getName(), "reminderEventID: " + notifyIntent.getExtras().getLong("reminderEventID", 0));


        // addParentStack adds the parent activities declared for SwipeActivity in the manifest, so
        // Back from the opened screen leads to them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SwipeActivity.class);
            stackBuilder.addNextIntent(notifyIntent);

            // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused and its
            // extras replaced, so a tap opens the most recently notified event; FLAG_IMMUTABLE
            // stops whoever fires it from filling in the intent.
            PendingIntent notifyPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notifyPendingIntent);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 on a notification shows only on a channel that the app created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so this
            // call can repeat on every reminder.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId, "Připomínky", NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(notifyId, builder.build());

    }

}
