/*
 * Robolectric tests of the agenda and anniversary home-screen widgets and of the anniversary list
 * filler. place() creates a widget through ShadowAppWidgetManager and lets its update run, while
 * bind() attaches a chosen id to a provider and sends the update broadcast itself. Widget contents
 * are read as text lines with lines() or by view id. Each widget's midnight alarm is found through
 * ShadowAlarmManager by the widget ids in the alarm's saved update intent, and midnight() replays
 * those intents to move the widgets to a new day.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda and anniversary widgets and the anniversary list (jobs 15, 16, 21). */
public class WidgetTest extends AppUnderTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which is 1 for Sunday; index 0 is never used.
     */
    static final String[] WEEKDAYS = {"", "neděle", "pondělí", "úterý", "středa", "čtvrtek", "pátek", "sobota"};
    ColorPalette2.Colors colors;

    @Before
    public void allowCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        colors = new ColorPalette2(app).getColors(1);
    }

    /**
     * createWidget inflates the layout and runs the provider's update; idle() lets that work
     * finish before the id is returned.
     */
    int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        idle();
        return id;
    }

    /** Places the widget as a home screen does: binds the id to the provider's component, then updates it. */
    int bind(Class<? extends AppWidgetProvider> provider, int id) {
        // Binding first makes the provider's component own the id, so the update broadcast sent
        // after it reaches a widget that the manager knows.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        return id;
    }

    static View widget(int id) {
        // The view is looked up through the global application, so static helpers can use it
        // without the test instance.
        return shadowOf(AppWidgetManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    static List<String> lines(View view) {
        List<String> lines = new ArrayList<>();
        // Splits texts(view) at " | " and drops empty pieces, leaving one entry for each shown
        // text.
        for (String line : texts(view).split(" \\| ")) if (!line.isEmpty()) lines.add(line);
        return lines;
    }

    static String date(Calendar day) {
        // Day and month with leading zeros, for example "05.03.".
        return DateFormat.format("dd.MM.", day).toString();
    }

    void anniversary(int plusDays, int yearsAgo, String name, int type) {
        // Goes yearsAgo years back from the day plusDays ahead and stores a yearly event there, so
        // the widget shows the age yearsAgo.
        Calendar day = day(plusDays, 0, 0);
        day.add(Calendar.YEAR, -yearsAgo);
        myCalendar.insertCalendarEvent(day.getTimeInMillis(), 1, myCalendar.encodeTitle(name, type), -1, true, true);
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The widget ids that the midnight alarms will update, in order. */
    static List<Integer> alarmedIds() {
        List<Integer> ids = new ArrayList<>();
        // Collects the ids from every scheduled alarm's update intent; an intent without the ids
        // extra would throw a NullPointerException here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(org.robolectric.RuntimeEnvironment.getApplication())) {
            for (int id : shadowOf(alarm.operation).getSavedIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) ids.add(id);
        }
        // Sorting makes the result independent of the order in which the alarms were scheduled.
        Collections.sort(ids);
        return ids;
    }

    /** Each of two widgets keeps its own midnight alarm, and removing one cancels that one alone. */
    void removingTheWidgetCancelsItsAlarm(Class<? extends AppWidgetProvider> provider, int id, int layout) {
        // The second widget must be the second id in sorted order for this assertion to hold.
        int other = place(provider, layout);
        assertEquals(Arrays.asList(id, other), alarmedIds());
        // The delete broadcast names only the first id, so exactly that id must drop out of the
        // alarms.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertEquals("removing the widget cancels its alarm", Collections.singletonList(other), alarmedIds());
    }

    @Test
    public void agendaListsTheNextSevenDaysByDayAndKind() {
        // Events from today up to day 7; "Pozdě" on day 7 lies outside the seven days 0 to 6 and
        // must not appear.
        myCalendar.insertCalendarEvent(day(0, 10, 0).getTimeInMillis(), "Porada", -1, -1);
        myCalendar.insertCalendarEvent(day(0, 0, 0).getTimeInMillis(), 1, "Dovolená", -1, true, false);
        anniversary(0, 30, "Jana", MyCalendar.ANNIVERSARY);
        myCalendar.insertCalendarEvent(day(1, 8, 0).getTimeInMillis(), "Kino", colors.eventColor3, -1);
        myCalendar.insertCalendarEvent(day(3, 14, 0).getTimeInMillis(), "Servis", -1, -1);
        myCalendar.insertCalendarEvent(day(7, 9, 0).getTimeInMillis(), "Pozdě", -1, -1);
        int id = place(AgendaProvider.class, R.layout.agenda_layout);

        Calendar third = day(3, 0, 0);
        // Each day starts with a heading: "dnes" for today, "zítra" for tomorrow, then the weekday
        // name. All-day events and anniversaries come before timed events, and each timed event is
        // a time line followed by its title.
        assertEquals(Arrays.asList("dnes " + date(day(0, 0, 0)), "Dovolená", "*Jana (30)", "10:00", "Porada",
                "zítra " + date(day(1, 0, 0)), "08:00", "Kino",
                WEEKDAYS[third.get(Calendar.DAY_OF_WEEK)] + " " + date(third), "14:00", "Servis"), lines(widget(id)));
        assertEquals(colors.eventColor3, findText(widget(id), "Kino").getCurrentTextColor());

        widget(id).findViewById(R.id.widget).performClick();
        assertEquals(SwipeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first alarm fires at the next midnight, day(1, 0, 0), and its intent updates this
        // provider for this id alone.
        ShadowAlarmManager.ScheduledAlarm midnight = alarms(app).get(0);
        assertEquals(day(1, 0, 0).getTimeInMillis(), midnight.getTriggerAtMs());
        Intent update = shadowOf(midnight.operation).getSavedIntent();
        assertEquals(AgendaProvider.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        removingTheWidgetCancelsItsAlarm(AgendaProvider.class, id, R.layout.agenda_layout);
    }

    @Test
    public void agendaSaysNoEventAndHonoursItsSettings() {
        // With both settings off, the all-day event and the anniversary are hidden, and only
        // today's heading with "žádná událost" remains.
        prefs.edit().putBoolean("agendaAllDay", false).putBoolean("agendaAnniversary", false).commit();
        myCalendar.insertCalendarEvent(day(2, 0, 0).getTimeInMillis(), 1, "Dovolená", -1, true, false);
        anniversary(1, 30, "Jana", MyCalendar.ANNI_IMPORTANT);
        int id = place(AgendaProvider.class, R.layout.agenda_layout);
        assertEquals(Arrays.asList("dnes " + date(day(0, 0, 0)), "žádná událost"), lines(widget(id)));
    }

    @Test
    public void anniversaryWidgetShowsTodaysNamesAndUpToThreeComingAnniversaries() {
        // Five anniversaries, but only three lines exist: "Strýc" and "Praděda" must not be among
        // them.
        anniversary(1, 40, "Děda", MyCalendar.ANNI_IMPORTANT);
        anniversary(2, 20, "Teta", MyCalendar.ANNIVERSARY);
        anniversary(5, 10, "Strýc", MyCalendar.ANNIVERSARY);
        anniversary(5, 50, "Babi", MyCalendar.ANNI_IMPORTANT);
        anniversary(6, 60, "Praděda", MyCalendar.ANNI_IMPORTANT);
        int id = place(AnniversaryProvider.class, R.layout.anniversary_layout);

        // A nameday may hold several names joined by "/"; the first one goes to nameday and the
        // last to nameday2, and with a single name both views show the same name.
        String[] names = new Anniversary(app).getCalendarNameday(Calendar.getInstance()).split("/");
        View view = widget(id);
        assertEquals("svátek " + names[0], ((TextView) view.findViewById(R.id.nameday)).getText().toString());
        assertEquals("svátek " + names[names.length - 1], ((TextView) view.findViewById(R.id.nameday2)).getText().toString());
        Calendar second = day(2, 0, 0);
        Calendar fifth = day(5, 0, 0);
        assertEquals("zítra Děda (40)", ((TextView) view.findViewById(R.id.line1)).getText().toString());
        assertEquals(WEEKDAYS[second.get(Calendar.DAY_OF_WEEK)] + " Teta (20)",
                ((TextView) view.findViewById(R.id.line2)).getText().toString());
        assertEquals(WEEKDAYS[fifth.get(Calendar.DAY_OF_WEEK)] + " Babi (50)",
                ((TextView) view.findViewById(R.id.line3)).getText().toString());
        // The important anniversary gets textHigh and the ordinary one textHighLight.
        assertEquals(colors.textHigh, ((TextView) view.findViewById(R.id.line1)).getCurrentTextColor());
        assertEquals(colors.textHighLight, ((TextView) view.findViewById(R.id.line2)).getCurrentTextColor());

        view.findViewById(R.id.widget).performClick();
        assertEquals(SwipeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(day(1, 0, 0).getTimeInMillis(), alarms(app).get(0).getTriggerAtMs());
        removingTheWidgetCancelsItsAlarm(AnniversaryProvider.class, id, R.layout.anniversary_layout);
    }

    @Test
    public void anniversaryWidgetHighlightsBothNamesOfAMarkedTwoNameDay() {
        Anniversary anniversary = new Anniversary(app);
        Calendar today = Calendar.getInstance();
        // As the nameday dialog does: it reads the day's name, then stores the new one and marks it.
        anniversary.getNameday(today);
        anniversary.setUserNameday(today, "Adam/Eva");
        anniversary.setImportantNameday(today, true);
        View view = widget(place(AnniversaryProvider.class, R.layout.anniversary_layout));
        // Both names of the marked two-name day get the same literal colour.
        assertEquals("svátek Eva", ((TextView) view.findViewById(R.id.nameday2)).getText().toString());
        assertEquals(0xFF00AA00, ((TextView) view.findViewById(R.id.nameday)).getCurrentTextColor());
        assertEquals(0xFF00AA00, ((TextView) view.findViewById(R.id.nameday2)).getCurrentTextColor());
    }

    /** Midnight: every widget alarm goes off, the given widget's own first and the others last. */
    void midnight(int first) {
        List<Intent> due = new ArrayList<>();
        // Collects the saved update intent of every scheduled alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app)) due.add(shadowOf(alarm.operation).getSavedIntent());
        // The key is false only for the intent whose ids equal {first}, and false sorts before
        // true, so that intent goes first; List.sort is stable, so the others keep their order.
        due.sort(Comparator.comparing(update -> !Arrays.equals(new int[]{first}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))));
        for (Intent update : due) {
            // Each update is broadcast and allowed to finish before the next one is sent.
            app.sendBroadcast(update);
            idle();
        }
    }

    /** Types the text into the dialog that a tap or a long press on today's nameday opened, and saves it. */
    static void save(SwipeActivity activity, Class<? extends android.support.v4.app.DialogFragment> dialog, int field, String text) {
        // Puts the text into the given field of the dialog that is open now, saves it, and waits
        // until the save has finished.
        View view = dialog(activity, dialog).getView();
        ((EditText) view.findViewById(field)).setText(text);
        view.findViewById(R.id.done).performClick();
        idle();
    }

    @Test
    public void widgetsKeepShowingTheAppsChangesAfterAMidnightThatAlsoFiresAnEarlierUpdatesAlarm() {
        SwipeActivity activity = start();
        // A long press on today's info strip makes an anniversary for today, so its age is 0.
        cell(activity, Calendar.getInstance()).findViewById(R.id.day_info).performLongClick();
        save(activity, AnniversaryDialog.class, R.id.eventText, "Jana");
        int agenda = bind(AgendaProvider.class, 41);
        assertEquals(Collections.singletonList(agenda), alarmedIds());
        // Midnight fires the agenda widget's own alarm; the app's changes after it must still
        // reach that widget.
        midnight(agenda);
        cell(activity, Calendar.getInstance()).findViewById(R.id.day_info).performLongClick();
        save(activity, AnniversaryDialog.class, R.id.eventText, "Petr");
        // The widget's whole text is the failure message, so a failing run shows what the widget
        // held.
        assertTrue(texts(widget(agenda)), texts(widget(agenda)).contains("*Petr (0)"));

        cell(activity, Calendar.getInstance()).findViewById(R.id.day_info).performClick();
        save(activity, NamedayDialog.class, R.id.nameText, "Pepa");
        int names = bind(AnniversaryProvider.class, 51);
        // Both widgets now have alarms, the agenda's id 41 before the names widget's id 51.
        assertEquals(Arrays.asList(agenda, names), alarmedIds());
        // The names widget updates first and the agenda's alarm fires after it; the nameday saved
        // afterwards must still show in the names widget.
        midnight(names);
        cell(activity, Calendar.getInstance()).findViewById(R.id.day_info).performClick();
        save(activity, NamedayDialog.class, R.id.nameText, "Karel");
        assertEquals("svátek Karel", ((TextView) widget(names).findViewById(R.id.nameday)).getText().toString());
    }

    @Test
    public void anniversaryListFillsAViewGroupWithTheWeeksAnniversaries() throws Exception {
        // "Kočka" on day 8 is outside the week, and the all-day "Dovolená" is not an anniversary,
        // so only two lines are expected.
        anniversary(0, 25, "Svatba", MyCalendar.ANNI_IMPORTANT);
        anniversary(3, 8, "Pes", MyCalendar.ANNIVERSARY);
        anniversary(8, 8, "Kočka", MyCalendar.ANNIVERSARY);
        myCalendar.insertCalendarEvent(day(1, 0, 0).getTimeInMillis(), 1, "Dovolená", -1, true, false);
        LinearLayout group = new LinearLayout(app);
        FillAnniversaryWidget fill = new FillAnniversaryWidget(group, app);
        fill.execute();
        // The task runs its work in the background; idle() runs the main-thread steps, and the
        // loop checks every 5 ms until the status is FINISHED.
        while (fill.getStatus() != AsyncTask.Status.FINISHED) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("Svatba (25)", "Pes (8)"), lines(group));
        // The important anniversary comes first in textHigh, and the ordinary one after it in
        // textHighLight.
        assertEquals(colors.textHigh, ((TextView) group.getChildAt(0)).getCurrentTextColor());
        assertEquals(colors.textHighLight, ((TextView) group.getChildAt(1)).getCurrentTextColor());
    }
}
