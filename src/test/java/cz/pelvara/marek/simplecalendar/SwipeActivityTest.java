/*
 * Robolectric tests of SwipeActivity, the pager of week and month pages. They cover the first
 * screen, paging, the Today and view-switch items, jumping to the week of any date, and the menu
 * dialogs for main calendar, filter, colours and the Google calendar offer. weekTitle builds the
 * expected title apart from the app's own code. swipeTo and settle drive the ViewPager frame by
 * frame on the main looper, then let Host finish the pages' fill tasks before any cell is read.
 * Dialog tests click a menu item, idle, fetch the dialog under "edit", change it and press OK,
 * then check preferences, toolbar colour, widget broadcasts or page contents.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app, paging and the menu's choices (jobs 1, 4, 11, 12, 13, 20). */
public class SwipeActivityTest extends AppUnderTest {

    /**
     * Czech month names indexed by Calendar.MONTH, where January is 0.
     */
    static final String[] MONTHS = {"Leden", "Únor", "Březen", "Duben", "Květen", "Červen", "Červenec", "Srpen",
            "Září", "Říjen", "Listopad", "Prosinec"};

    /** The title of the week page that holds the day: its months and its Sunday's year. */
    static String weekTitle(Calendar day) {
        Calendar monday = (Calendar) day.clone();
        // (DAY_OF_WEEK + 5) % 7 is the distance back to Monday: Monday (2) gives 0, Saturday (7)
        // gives 5 and Sunday (1) gives 6, so weeks run Monday to Sunday.
        monday.add(Calendar.DAY_OF_YEAR, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_YEAR, 6);
        String months = MONTHS[monday.get(Calendar.MONTH)];
        // A week spanning two months names both: one running from December's last Monday into
        // January gives "Prosinec/Leden" followed by the Sunday's year.
        if (monday.get(Calendar.MONTH) != sunday.get(Calendar.MONTH)) months += "/" + MONTHS[sunday.get(Calendar.MONTH)];
        return months + " " + sunday.get(Calendar.YEAR);
    }

    static String title(SwipeActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    static int toolbarColour(SwipeActivity activity) {
        // The toolbar background is a ColorDrawable, read as an ARGB int.
        return ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor();
    }

    static void swipeTo(SwipeActivity activity, int item) {
        activity.viewPager.setCurrentItem(item);
        settle(activity);
    }

    /** Lets the pager's scroll run to its end, as the screen's frames would. */
    static void settle(SwipeActivity activity) {
        // 100 frames of 16 ms, 1.6 s of main-looper time; computeScroll after each frame advances
        // the pager's scroll.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.viewPager.computeScroll();
        }
        // Host completes the tasks that fill the pages, so cells can be read right after settling.
        Host.finishFillTasks(activity);
    }

    @Test
    public void opensThemedOnTodaysWeekAfterAskingForPermissionsAndSettingUpCalendars() {
        // Palette 2 and week numbers are stored before start, so the first screen must show both.
        prefs.edit().putInt("paletteID", 2).putBoolean("week_number_show", true).commit();
        SwipeActivity activity = start();

        // the host allows only what the app asked for
        for (String permission : new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.POST_NOTIFICATIONS}) {
            // Each permission the app asks for on start must end up granted.
            assertEquals(permission, PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(permission));
        }
        // Palette 2 gives a toolbar colour of 0xffffb74d.
        assertEquals(0xffffb74d, toolbarColour(activity));
        assertEquals(weekTitle(Calendar.getInstance()), title(activity));
        Calendar sunday = new MyCalendar(app).getFirstWeekDay(Calendar.getInstance());
        sunday.add(Calendar.DAY_OF_YEAR, 6);
        // The week number comes from the Sunday of the current week, six days after
        // getFirstWeekDay's result.
        assertEquals(sunday.get(Calendar.WEEK_OF_YEAR) + ". týden", activity.getSupportActionBar().getSubtitle().toString());
        // A first start picks calendar 1, "Můj kalendář", as main and stores filter 1.
        assertEquals(1, prefs.getInt("calendarID", 0));
        assertEquals("Můj kalendář", prefs.getString("calendarName", ""));
        assertEquals(1, prefs.getInt("calendarFilter", 0));
        assertNotNull(cell(activity, Calendar.getInstance()));
    }

    @Test
    public void withoutCalendarOneTheFirstCalendarBecomesTheMainOne() {
        addCalendar("Práce", CalendarContract.ACCOUNT_TYPE_LOCAL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // Once calendar 1 is deleted only "Práce", id 2, is left, and start must choose it as
        // main.
        app.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, "_id = ?", new String[]{"1"});
        start();
        assertEquals(2, prefs.getInt("calendarID", 0));
        assertEquals("Práce", prefs.getString("calendarName", ""));
    }

    @Test
    public void pagingMovesByWeeksOrMonthsAndTodayComesBack() {
        SwipeActivity activity = start();
        // positionOffset is the page of today's week; +1 is next week, and +5 is five weeks, 35
        // days, on.
        swipeTo(activity, SwipeFragmentAdapter.positionOffset + 1);
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(weekTitle(nextWeek), title(activity));
        assertNotNull(cell(activity, nextWeek));
        swipeTo(activity, SwipeFragmentAdapter.positionOffset + 5);
        Calendar fiveWeeks = Calendar.getInstance();
        fiveWeeks.add(Calendar.DAY_OF_YEAR, 35);
        assertEquals(weekTitle(fiveWeeks), title(activity));

        // Today returns to the current week even from five weeks away.
        shadowOf(activity).clickMenuItem(R.id.action_today);
        settle(activity);
        assertEquals(weekTitle(Calendar.getInstance()), title(activity));
        assertNotNull(cell(activity, Calendar.getInstance()));

        // After the view switch the pages are months, and positionOffset is this month.
        shadowOf(activity).clickMenuItem(R.id.action_calendar_view);
        settle(activity);
        Calendar today = Calendar.getInstance();
        // 12 − MONTH pages forward reach next January: in March (2) that is 10 pages, and one page
        // fewer lands on this December.
        int toJanuary = 12 - today.get(Calendar.MONTH);
        swipeTo(activity, SwipeFragmentAdapter.positionOffset + toJanuary);
        assertEquals("Leden " + (today.get(Calendar.YEAR) + 1), title(activity));
        swipeTo(activity, SwipeFragmentAdapter.positionOffset + toJanuary - 1);
        assertEquals("Prosinec " + today.get(Calendar.YEAR), title(activity));
    }

    @Test
    public void weekViewFindsTheWeekOfAnyDayAcrossYearEnds() {
        SwipeActivity activity = start();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Dates on or near year ends in several years, where a week and its title's year can
        // differ from the date's own year.
        Calendar[] days = {date(year + 1, Calendar.JANUARY, 1), date(year, Calendar.DECEMBER, 31),
                date(year + 2, Calendar.JANUARY, 3), date(year - 1, Calendar.DECEMBER, 29), date(year - 1, Calendar.JANUARY, 2),
                date(year + 3, Calendar.DECEMBER, 28)};
        for (Calendar day : days) {
            // A copy is kept before weekView runs, so the checks use the date as given.
            Calendar target = (Calendar) day.clone();
            activity.weekView(day);
            settle(activity);
            assertNotNull("week of " + target.getTime(), cell(activity, target));
            assertEquals(weekTitle(target), title(activity));
        }
    }

    @Test
    public void mainCalendarChoiceReceivesNewEvents() {
        addCalendar("Práce", CalendarContract.ACCOUNT_TYPE_LOCAL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        ActivityController<SwipeActivity> controller = Host.start(new Intent(Intent.ACTION_MAIN));
        shadowOf(controller.get()).clickMenuItem(R.id.action_calendar);
        idle();
        CalendarDialog dialog = (CalendarDialog) controller.get().getFragmentManager().findFragmentByTag("edit");
        // Radio button ids are calendar ids: calendar 1 starts checked, and the second button, id
        // 2, is "Práce".
        assertEquals(1, dialog.radioGroup.getCheckedRadioButtonId());
        assertEquals("Práce", ((TextView) dialog.radioGroup.getChildAt(1)).getText().toString());
        dialog.radioGroup.check(2);
        dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, prefs.getInt("calendarID", 0));
        assertEquals("Práce", prefs.getString("calendarName", ""));
        myCalendar.insertCalendarEvent(day(1, 10, 0).getTimeInMillis(), "Schůze", -1, 15);
        // A new event then lands in calendar 2, as its row shows.
        assertEquals(Collections.singletonList("Schůze,2,0,null,-1"), events());
    }

    @Test
    public void calendarFilterHidesCalendarsAndTellsTheWidgets() {
        addCalendar("Práce", CalendarContract.ACCOUNT_TYPE_LOCAL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // The widgets exist before start so that the filter change reaches them; the anniversary
        // widget's text is saved for comparison afterwards.
        int agenda = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AgendaProvider.class, R.layout.agenda_layout);
        int anniversary = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AnniversaryProvider.class, R.layout.anniversary_layout);
        String anniversaryTexts = texts(WidgetTest.widget(anniversary));
        ActivityController<SwipeActivity> controller = Host.start(new Intent(Intent.ACTION_MAIN));
        // Two calendars give filter 3, both shown.
        assertEquals(3, prefs.getInt("calendarFilter", 0));
        myCalendar.insertCalendarEvent(day(0, 10, 0).getTimeInMillis(), "Doma", -1, -1);
        // calendarID is switched for one insert only, putting "V práci" into calendar 2 and then
        // making calendar 1 main again.
        prefs.edit().putInt("calendarID", 2).commit();
        myCalendar.insertCalendarEvent(day(0, 11, 0).getTimeInMillis(), "V práci", -1, -1);
        prefs.edit().putInt("calendarID", 1).commit();

        shadowOf(controller.get()).clickMenuItem(R.id.action_calendar_filter);
        idle();
        CalendarFilterDialog dialog = (CalendarFilterDialog) controller.get().getFragmentManager().findFragmentByTag("edit");
        CheckBox work = (CheckBox) dialog.calendarGroup.getChildAt(1);
        assertEquals("Práce", work.getText().toString());
        assertTrue(work.isChecked());
        // Unticking Práce and pressing OK stores filter 1.
        work.setChecked(false);
        dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, prefs.getInt("calendarFilter", 0));
        StringBuilder told = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null) told.append(intent.getComponent().getShortClassName()).append(' ');
        }
        // AnniversaryProvider is told before AgendaProvider. The agenda then lists only the home
        // event and the anniversary widget is unchanged. Once Host finishes the fill tasks,
        // today's cell drops the work event.
        assertTrue(told.toString(), told.toString().contains(".AnniversaryProvider .AgendaProvider"));
        assertEquals(Arrays.asList("dnes " + WidgetTest.date(day(0, 0, 0)), "10:00", "Doma"), WidgetTest.lines(WidgetTest.widget(agenda)));
        assertEquals(anniversaryTexts, texts(WidgetTest.widget(anniversary)));
        SwipeActivity activity = controller.get();
        Host.finishFillTasks(activity);
        assertEquals(Collections.singletonList("10:00 Doma"), textsOf(cell(activity, Calendar.getInstance()), R.id.event));
    }

    @Test
    public void calendarFilterWithoutCalendarsSavesAnEmptyFilter() {
        // With every calendar deleted the dialog has no boxes; OK still stores 0, and the -1
        // default shows whether anything was written.
        app.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        ActivityController<SwipeActivity> controller = Host.start(new Intent(Intent.ACTION_MAIN));
        shadowOf(controller.get()).clickMenuItem(R.id.action_calendar_filter);
        idle();
        CalendarFilterDialog dialog = (CalendarFilterDialog) controller.get().getFragmentManager().findFragmentByTag("edit");
        dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, prefs.getInt("calendarFilter", -1));
    }

    @Test
    public void coloursPickAPaletteAndTheCustomOneCyclesWeekColours() {
        ActivityController<SwipeActivity> controller = Host.start(new Intent(Intent.ACTION_MAIN));
        shadowOf(controller.get()).clickMenuItem(R.id.action_colors);
        idle();
        ColorsDialog dialog = (ColorsDialog) controller.get().getFragmentManager().findFragmentByTag("edit");
        // Cyan is the default choice; purple stores paletteID 3 and turns the toolbar 0xffba68c8.
        assertEquals(R.id.radioCyan, dialog.radioGroup.getCheckedRadioButtonId());
        dialog.radioGroup.check(R.id.radioPurple);
        dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, prefs.getInt("paletteID", 0));
        assertEquals(0xffba68c8, toolbarColour(controller.get()));

        shadowOf(controller.get()).clickMenuItem(R.id.action_colors);
        idle();
        dialog = (ColorsDialog) controller.get().getFragmentManager().findFragmentByTag("edit");
        dialog.radioGroup.check(R.id.radioCustom);
        dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing the custom palette restarts SwipeActivity, and Host runs the started intent to
        // get the new instance.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SwipeActivity.class.getName(), started.getComponent().getClassName());

        controller = Host.start(started);
        Toolbar toolbar = controller.get().findViewById(R.id.my_toolbar);
        // The custom mode's menu offers colour-change items. The toolbar starts at 0xffe57373 and
        // changes when color_week steps to 1, and the second item steps color_weekend.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_change_color_1));
        assertEquals(0xffe57373, toolbarColour(controller.get()));
        shadowOf(controller.get()).clickMenuItem(R.id.action_change_color_1);
        idle();
        assertEquals(1, prefs.getInt("color_week", 0));
        assertEquals(0xfff06292, toolbarColour(controller.get()));
        shadowOf(controller.get()).clickMenuItem(R.id.action_change_color_2);
        idle();
        assertEquals(1, prefs.getInt("color_weekend", 0));

        // The check item ends colour choosing: color_choose becomes false and the normal menu with
        // Today returns, so the toolbar is looked up again.
        shadowOf(controller.get()).clickMenuItem(R.id.action_check);
        idle();
        assertFalse(prefs.getBoolean("color_choose", true));
        toolbar = controller.get().findViewById(R.id.my_toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.action_change_color_1));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_today));
    }

    @Test
    public void googleCalendarOfferStoresTheCalendarOnYes() {
        SwipeActivity activity = start();
        // The offer is built by hand with Google calendar id 2 and its account name, then shown
        // through the support fragment manager.
        GoogleCalendarDialog offer = new GoogleCalendarDialog();
        offer.setGoogleCalendar(2, "marek@gmail.com");
        offer.setText("Kalendář Google", "Ukládat nové události do kalendáře Google?");
        offer.show(activity.getSupportFragmentManager(), "google");
        idle();
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ukládat nové události do kalendáře Google?",
                ((TextView) shown.findViewById(R.id.text)).getText().toString());
        // The current page object is kept so that its replacement after Yes shows the pages were
        // rebuilt.
        Object page = Host.currentPage(activity);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.finishFillTasks(activity);

        assertEquals(2, prefs.getInt("calendarID", 0));
        assertEquals("marek@gmail.com", prefs.getString("calendarName", ""));
        assertTrue("the pages are redrawn", page != Host.currentPage(activity));
    }

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        SwipeActivity activity = start();
        // Lists the layout files relative to the working directory and finds each one's R.layout
        // id by reflection on the file name without ".xml".
        for (String file : new File("src/main/res/layout").list()) {
            int layout = R.layout.class.getField(file.replace(".xml", "")).getInt(null);
            assertNotNull(file, activity.getLayoutInflater().inflate(layout, null));
        }
    }
}
