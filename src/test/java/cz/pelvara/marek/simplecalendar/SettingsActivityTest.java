/*
 * Robolectric tests of SettingsActivity. Its check boxes write preferences that SwipeActivity then
 * follows, its rows open the reminder-time, colours, calendar-filter and main-calendar dialogs,
 * and Up leads to SwipeActivity. Dialogs are looked up in the fragment manager under the tag
 * "edit" after idle runs the pending transaction. SwipeActivity's settings menu item is checked to
 * start this screen.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (job 14). */
public class SettingsActivityTest extends AppUnderTest {

    @Test
    public void checkBoxesAreStoredAndTakeEffect() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        int[] boxes = {R.id.weekNumber, R.id.timelessEvents, R.id.checkNamesWeek, R.id.checkPublicHolidays,
                R.id.monthHorizontal, R.id.checkNames, R.id.agendaAllDay, R.id.agendaAnniversary};
        // shown[i] is the starting state of boxes[i]; each box is clicked once, so each preference
        // below ends opposite to its start.
        boolean[] shown = {false, false, true, true, true, false, true, true};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.get().findViewById(boxes[i]);
            assertEquals("box " + i, shown[i], box.isChecked());
            box.performClick();
        }
        assertTrue(prefs.getBoolean("week_number_show", false));
        assertTrue(prefs.getBoolean("timeless_events", false));
        assertEquals(false, prefs.getBoolean("week_namedays", true));
        assertEquals(false, prefs.getBoolean("public_holidays", true));
        assertEquals(false, prefs.getBoolean("month_horizontal", true));
        // The checkNames box is stored as the int month_detail rather than a boolean, and it reads
        // 1 after the click.
        assertEquals(1, prefs.getInt("month_detail", 2));
        assertEquals(false, prefs.getBoolean("agendaAllDay", true));
        assertEquals(false, prefs.getBoolean("agendaAnniversary", true));

        // With week numbers and timeless events now on, the subtitle ends in ". týden", today's
        // cell shows the 10:00 event by its title alone, and the cell's nameday text is empty.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        myCalendar.insertCalendarEvent(day(0, 10, 0).getTimeInMillis(), "Porada", -1, -1);
        SwipeActivity activity = start();
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().endsWith(". týden"));
        assertEquals(Collections.singletonList("Porada"), textsOf(cell(activity, Calendar.getInstance()), R.id.event));
        assertEquals("", textsOf(cell(activity, Calendar.getInstance()), R.id.nameday).get(0));
    }

    @Test
    public void rowsOpenTheirDialogsTheReminderTimeIsStoredAndUpGoesBack() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("15 minut", ((TextView) settings.get().findViewById(R.id.timeView)).getText().toString());
        settings.get().findViewById(R.id.reminderTime).performClick();
        idle();
        TimeDialog time = (TimeDialog) settings.get().getFragmentManager().findFragmentByTag("edit");
        // The dialog opens on the stored 15 minutes; choosing one hour and pressing OK stores 60
        // and relabels the row.
        assertEquals(R.id.time15M, time.radioGroup.getCheckedRadioButtonId());
        time.radioGroup.check(R.id.time1H);
        time.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(60, prefs.getInt("reminderMinutes", 0));
        assertEquals("1 hodina", ((TextView) settings.get().findViewById(R.id.timeView)).getText().toString());

        int[] rows = {R.id.action_colors, R.id.action_calendar_filter, R.id.action_calendar};
        Class<?>[] dialogs = {ColorsDialog.class, CalendarFilterDialog.class, CalendarDialog.class};
        // Each row must open its own dialog under "edit"; dismissing it and idling removes the
        // fragment, so the next lookup finds the next dialog.
        for (int i = 0; i < rows.length; i++) {
            settings.get().findViewById(rows[i]).performClick();
            idle();
            assertEquals(dialogs[i], settings.get().getFragmentManager().findFragmentByTag("edit").getClass());
            ((android.app.DialogFragment) settings.get().getFragmentManager().findFragmentByTag("edit")).dismiss();
            idle();
        }

        // Up is handled and leads to the declared parent; the host's navigateUpTo does the rest.
        assertTrue(shadowOf(settings.get()).clickMenuItem(android.R.id.home));
        Intent up = NavUtils.getParentActivityIntent(settings.get());
        assertEquals(SwipeActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void settingsMenuOpensTheSettings() {
        SwipeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The menu item starts SettingsActivity; the shadow records the started intent, and the
        // test reads it from there.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
