/*
 * The part of the host that a phone gives the app and Robolectric does not: the device's calendar
 * (the stand-in from stubs/ with one local writable calendar), a user who taps "allow" on each
 * permission prompt, and time for the pages' fill tasks to finish. StartApp and the tests use it.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import devicecalendar.DeviceCalendarProvider;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /** Registers the stand-in as the device's calendar, holding one local writable calendar. */
    public static void installDeviceCalendar() {
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "telefon");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Můj kalendář");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "telefon");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    /** Starts SwipeActivity as the launcher does, allows what it asks for and lets its pages fill. */
    public static ActivityController<SwipeActivity> start(Intent intent) {
        ActivityController<SwipeActivity> controller = Robolectric.buildActivity(SwipeActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(controller.get()).getLastRequestedPermission()) != null
                && !granted(request.requestedPermissions)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
        }
        finishFillTasks(controller.get());
        return controller;
    }

    private static boolean granted(String[] permissions) {
        return Arrays.stream(permissions).allMatch(p ->
                RuntimeEnvironment.getApplication().checkSelfPermission(p) == 0);
    }

    /**
     * Sends a broadcast as the phone's calendar does, to each receiver whose manifest filter takes
     * it (Robolectric itself matches manifest receivers by their action only).
     */
    public static void broadcast(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context.sendBroadcast(new Intent(intent).setClassName(context, receiver.activityInfo.name));
        }
    }

    /** Runs the main looper until every page's fill task has finished. */
    public static void finishFillTasks(FragmentActivity activity) {
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = false;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                AsyncTask<?, ?, ?> task = fragment instanceof WeekFragment ? ((WeekFragment) fragment).fillWeekFragment
                        : fragment instanceof MonthFragment ? ((MonthFragment) fragment).fillMonthFragment : null;
                running |= task != null && task.getStatus() != AsyncTask.Status.FINISHED;
            }
            if (!running) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("fill tasks did not finish");
    }

    /** The page the pager shows now. */
    public static Fragment currentPage(SwipeActivity activity) {
        return (Fragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager,
                activity.viewPager.getCurrentItem());
    }
}
