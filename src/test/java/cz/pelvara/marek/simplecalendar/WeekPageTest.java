/*
 * Robolectric tests of the week page: each test seeds the calendar through myCalendar, opens the
 * SwipeActivity with start(), finds a day's cell by its date with cell() and reads its texts with
 * textsOf() or findText(). Tests that edit drive the dialogs by clicks and then check both the
 * stored rows, through events() and rows(), and what the cell shows. Every date comes from
 * thisWeek(), an offset from the monday field that the @Before method computes, so setup must run
 * before any date is built. Tests that need fixed dates jump to other weeks with
 * activity.weekView() and settle().
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.content.ClipData;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The week page and what the user does on it (jobs 2, 5 to 10). */
public class WeekPageTest extends AppUnderTest {

    /**
     * First day of the current week, as getFirstWeekDay returns it for today; thisWeek() only
     * clones it, so it stays the same for the whole test.
     */
    Calendar monday;
    /**
     * Palette 1, whose colours the tests compare against text colours and backgrounds.
     */
    ColorPalette2.Colors colors;

    @Before
    public void allowCalendar() {
        // Both calendar permissions are granted before any test starts the activity or writes
        // events.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        monday = myCalendar.getFirstWeekDay(Calendar.getInstance());
        colors = new ColorPalette2(app).getColors(1);
    }

    /**
     * Clones monday, so the shared field is never moved, then adds the weekday as days and sets
     * hour and minute; seconds and milliseconds stay as monday has them. The weekday may leave the
     * week: -3 is the Friday before and 7 is the next Monday. For example, thisWeek(3, 14, 45) is
     * the fourth day of the week at 14:45.
     */
    Calendar thisWeek(int weekday, int hour, int minute) {
        Calendar day = (Calendar) monday.clone();
        day.add(Calendar.DAY_OF_YEAR, weekday);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day;
    }

    /**
     * Works only for views whose background is a ColorDrawable; any other background throws a
     * ClassCastException.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The all-day pieces in the week's seven cells, Monday first. */
    List<List<String>> allDayWeek(SwipeActivity activity) {
        // Index 0 is monday's cell, so the list compares position by position with the list that
        // week() builds.
        List<List<String>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) week.add(textsOf(cell(activity, thisWeek(i, 0, 0)), R.id.all_day_event));
        return week;
    }

    /** A week of all-day pieces: one title a day, or none where null. */
    static List<List<String>> week(String... days) {
        List<List<String>> week = new ArrayList<>();
        // Null becomes an empty list and a title becomes a one-item list, matching what textsOf()
        // returns for a cell. For example, week(null, " Výlet ", ...) gives [[], [" Výlet "],
        // ...].
        for (String day : days) week.add(day == null ? Collections.<String>emptyList() : Collections.singletonList(day));
        return week;
    }

    /**
     * Adds the red, green and blue bytes and ignores alpha, giving 0 to 765, where lower is
     * darker. For example, 0xFF102030 gives 16 + 32 + 48 = 96.
     */
    static int sum(int color) {
        return (color >> 16 & 0xff) + (color >> 8 & 0xff) + (color & 0xff);
    }

    @Test
    public void weekPageShowsDaysNamedaysAndTheWeeksEvents() {
        myCalendar.insertCalendarEvent(thisWeek(0, 9, 30).getTimeInMillis(), "Porada", -1, 15);
        // The birth date lies 30 years before this week's third day, so the cell must show the age
        // as 30.
        Calendar birth = thisWeek(2, 0, 0);
        birth.add(Calendar.YEAR, -30);
        myCalendar.insertCalendarEvent(birth.getTimeInMillis(), 1, myCalendar.encodeTitle("Jana", MyCalendar.ANNI_IMPORTANT),
                colors.textHigh, true, true);
        // This all-day event lasts two days from the second day, so its piece must appear in two
        // cells.
        myCalendar.insertCalendarEvent(thisWeek(1, 0, 0).getTimeInMillis(), 2, "Výlet", colors.eventColor2, true, false);
        SwipeActivity activity = start();

        String[] labels = {"Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota", "Neděle"};
        Anniversary anniversary = new Anniversary(app);
        // Starts at 0 and at MAX_VALUE so that Math.min keeps the darkest of the other days.
        int todaysInfo = 0;
        int darkest = Integer.MAX_VALUE;
        for (int i = 0; i < 7; i++) {
            Calendar day = thisWeek(i, 0, 0);
            ViewGroup cell = cell(activity, day);
            assertEquals(labels[i], textsOf(cell, R.id.day_label).get(0));
            assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), textsOf(cell, R.id.day_number).get(0));
            assertEquals(anniversary.getCalendarNameday(day), textsOf(cell, R.id.nameday).get(0));
            int info = sum(color(cell.findViewById(R.id.day_info)));
            // Comparing only DAY_OF_YEAR is enough here, because no two days within one week share
            // that value.
            if (day.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) todaysInfo = info;
            else darkest = Math.min(darkest, info);
        }
        // Today's info strip must be darker than every other day's strip, which is measured as the
        // lowest RGB sum.
        assertTrue("today's cell is the darkest", todaysInfo < darkest);
        assertEquals(Collections.singletonList("09:30 Porada"), textsOf(cell(activity, thisWeek(0, 0, 0)), R.id.event));
        TextView jana = findText(cell(activity, thisWeek(2, 0, 0)), "* Jana (30)");
        assertEquals(colors.textHigh, jana.getCurrentTextColor());
        // All-day pieces are padded with a space on each side, and the two-day event fills the
        // second and third cells.
        assertEquals(week(null, " Výlet ", " Výlet ", null, null, null, null), allDayWeek(activity));
        assertEquals(colors.eventColor2, color(findText(cell(activity, thisWeek(1, 0, 0)), " Výlet ")));
    }

    @Test
    public void weekLeftWhileItsEventsLoadFinishesWithoutItsPage() {
        // The week needs an event so that the fill task has something to load.
        myCalendar.insertCalendarEvent(thisWeek(2, 10, 0).getTimeInMillis(), "Porada", -1, -1);
        SwipeActivity activity = start();
        WeekFragment page = (WeekFragment) Host.currentPage(activity);
        // The fill task's steps are called by hand, in this order: prepare on the page, then
        // detach the page at once with commitNow(), then run the background step. The test passes
        // if that step finishes without throwing.
        FillWeekFragment fill = new FillWeekFragment(page, (ViewGroup) page.getView(), monday);
        fill.onPreExecute();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow(); // swiped far away
        fill.doInBackground();
    }

    @Test
    public void timedEventIsCreatedEditedAndDeleted() {
        SwipeActivity activity = start();
        // A tap on a day's timed-events area opens the dialog for a new timed event on that day.
        cell(activity, thisWeek(3, 0, 0)).findViewById(R.id.day_events).performClick();
        EditEventDialog dialog = dialog(activity, EditEventDialog.class);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.eventText)).setText("Zubař");
        ((TimePicker) view.findViewById(R.id.time)).setHour(14);
        ((TimePicker) view.findViewById(R.id.time)).setMinute(45);
        view.findViewById(R.id.more).performClick();
        view.findViewById(R.id.imageButton3).performClick();
        view.findViewById(R.id.timeView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the 30-minute item, the same way a tap on that menu
        // entry would reach it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.time30M));
        assertEquals("30 minut", ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        view.findViewById(R.id.done).performClick();

        // Exactly one event row is stored, and its reminder of 30 minutes is in the Reminders
        // table.
        assertEquals(Collections.singletonList("Zubař,1,0,null," + colors.eventColor3), events());
        assertEquals(Collections.singletonList("30"), rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));
        TextView event = findText(cell(activity, thisWeek(3, 0, 0)), "14:45 Zubař");
        assertEquals(colors.eventColor3, event.getCurrentTextColor());

        // A tap on the shown event reopens the dialog, filled with that event's title and
        // reminder.
        event.performClick();
        view = dialog(activity, EditEventDialog.class).getView();
        assertEquals("Zubař", ((EditText) view.findViewById(R.id.eventText)).getText().toString());
        assertEquals("30 minut", ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        ((EditText) view.findViewById(R.id.eventText)).setText("Zubař - kontrola");
        view.findViewById(R.id.done).performClick();
        assertEquals(Collections.singletonList("Zubař - kontrola,1,0,null," + colors.eventColor3), events());
        // Saving the edit leaves a single reminder row, so an edit does not add a second reminder.
        assertEquals(Collections.singletonList("30"), rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));

        findText(cell(activity, thisWeek(3, 0, 0)), "14:45 Zubař - kontrola").performClick();
        // Delete removes both the stored row and the event's text from the cell.
        dialog(activity, EditEventDialog.class).getView().findViewById(R.id.delete).performClick();
        assertEquals(Collections.emptyList(), events());
        assertEquals(Collections.emptyList(), textsOf(cell(activity, thisWeek(3, 0, 0)), R.id.event));
    }

    @Test
    public void allDayEventIsCreatedEditedAndDeleted() {
        SwipeActivity activity = start();
        // A tap on the all-day area of the second day opens the all-day dialog, and day3 makes the
        // event cover days two to four.
        cell(activity, thisWeek(1, 0, 0)).findViewById(R.id.all_day_events).performClick();
        View view = dialog(activity, AllDayDialog.class).getView();
        ((EditText) view.findViewById(R.id.eventText)).setText("Dovolená");
        view.findViewById(R.id.imageButton4).performClick();
        view.findViewById(R.id.timeView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.day3));
        assertEquals("3 dny", ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        view.findViewById(R.id.done).performClick();

        assertEquals(Collections.singletonList("Dovolená,1,1,null," + colors.eventColor4), events());
        String d = " Dovolená ";
        assertEquals(week(null, d, d, d, null, null, null), allDayWeek(activity));

        // The piece on the middle day opens the same event, and the dialog shows its full length
        // of 3 days.
        findText(cell(activity, thisWeek(2, 0, 0)), " Dovolená ").performClick();
        view = dialog(activity, AllDayDialog.class).getView();
        assertEquals("3 dny", ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        ((EditText) view.findViewById(R.id.eventText)).setText("Hory");
        view.findViewById(R.id.done).performClick();
        // saved again unchanged: the event keeps its days
        findText(cell(activity, thisWeek(3, 0, 0)), " Hory ").performClick();
        dialog(activity, AllDayDialog.class).getView().findViewById(R.id.done).performClick();
        String h = " Hory ";
        assertEquals(week(null, h, h, h, null, null, null), allDayWeek(activity));

        // Delete also works from the event's first day.
        findText(cell(activity, thisWeek(1, 0, 0)), " Hory ").performClick();
        dialog(activity, AllDayDialog.class).getView().findViewById(R.id.delete).performClick();
        assertEquals(Collections.emptyList(), events());
        assertEquals(Collections.emptyList(), textsOf(cell(activity, thisWeek(1, 0, 0)), R.id.all_day_event));
    }

    @Test
    public void anniversaryIsCreatedWithItsAgeEditedAndDeleted() {
        SwipeActivity activity = start();
        // A long press on the day's info strip opens the anniversary dialog, whereas a tap opens
        // the nameday dialog.
        cell(activity, thisWeek(4, 0, 0)).findViewById(R.id.day_info).performLongClick();
        View view = dialog(activity, AnniversaryDialog.class).getView();
        ((EditText) view.findViewById(R.id.eventText)).setText("Svatba");
        DatePicker date = view.findViewById(R.id.date);
        // The date moves ten years back, so the shown age must be 10.
        date.updateDate(date.getYear() - 10, date.getMonth(), date.getDayOfMonth());
        ((CheckBox) view.findViewById(R.id.important)).setChecked(true);
        view.findViewById(R.id.done).performClick();

        // The stored title starts with "*", and the row carries a yearly recurrence rule.
        assertEquals(Collections.singletonList("*Svatba,1,1,FREQ=YEARLY," + colors.textHigh), events());
        TextView shown = findText(cell(activity, thisWeek(4, 0, 0)), "* Svatba (10)");
        assertEquals(colors.textHigh, shown.getCurrentTextColor());

        shown.performClick();
        view = dialog(activity, AnniversaryDialog.class).getView();
        assertEquals("Svatba", ((EditText) view.findViewById(R.id.eventText)).getText().toString());
        assertTrue(((CheckBox) view.findViewById(R.id.important)).isChecked());
        ((CheckBox) view.findViewById(R.id.important)).setChecked(false);
        view.findViewById(R.id.done).performClick();
        // Clearing the important mark changes the text colour from textHigh to textHighLight.
        assertEquals(colors.textHighLight, findText(cell(activity, thisWeek(4, 0, 0)), "* Svatba (10)").getCurrentTextColor());

        findText(cell(activity, thisWeek(4, 0, 0)), "* Svatba (10)").performClick();
        dialog(activity, AnniversaryDialog.class).getView().findViewById(R.id.delete).performClick();
        assertEquals(Collections.emptyList(), events());
    }

    @Test
    public void namedayIsRenamedMarkedDeletedAndLeadsToAnAnniversary() {
        SwipeActivity activity = start();
        Calendar friday = thisWeek(4, 0, 0);
        // The calendar's own name for that Friday, which must return after the user's name is
        // deleted.
        String calendarName = new Anniversary(app).getCalendarNameday(friday);
        cell(activity, friday).findViewById(R.id.day_info).performClick();
        View view = dialog(activity, NamedayDialog.class).getView();
        assertEquals(calendarName, ((EditText) view.findViewById(R.id.nameText)).getText().toString());
        ((EditText) view.findViewById(R.id.nameText)).setText("Babička");
        ((CheckBox) view.findViewById(R.id.important)).setChecked(true);
        view.findViewById(R.id.done).performClick();

        TextView nameday = cell(activity, friday).findViewById(R.id.nameday);
        assertEquals("Babička", nameday.getText().toString());
        assertEquals(colors.textHigh, nameday.getCurrentTextColor());

        nameday.performClick();
        // Delete restores the calendar name and drops the important mark stored under the user's
        // name.
        dialog(activity, NamedayDialog.class).getView().findViewById(R.id.delete).performClick();
        nameday = cell(activity, friday).findViewById(R.id.nameday);
        assertEquals(calendarName, nameday.getText().toString());
        assertFalse(new Anniversary(app).isImportantNameday("Babička"));

        nameday.performClick();
        // The anniversary dialog opened from a nameday starts on that day; only day and month are
        // checked, not the year.
        dialog(activity, NamedayDialog.class).getView().findViewById(R.id.add_anniversary).performClick();
        DatePicker date = dialog(activity, AnniversaryDialog.class).getView().findViewById(R.id.date);
        assertEquals(friday.get(Calendar.DAY_OF_MONTH), date.getDayOfMonth());
        assertEquals(friday.get(Calendar.MONTH), date.getMonth());
    }

    @Test
    public void eventDraggedToAnotherDayKeepsTimeLengthAndReminder() {
        // A timed event on Monday at 08:15, and a two-day all-day event from Monday.
        myCalendar.insertCalendarEvent(thisWeek(0, 8, 15).getTimeInMillis(), "Kurz", colors.eventColor6, 60);
        myCalendar.insertCalendarEvent(thisWeek(0, 0, 0).getTimeInMillis(), 2, "Sraz", -1, true, false);
        SwipeActivity activity = start();

        // The timed event moves to the sixth day and the all-day event to the fourth.
        drag(activity, findText(cell(activity, thisWeek(0, 0, 0)), "08:15 Kurz"), thisWeek(5, 0, 0));
        drag(activity, findText(cell(activity, thisWeek(0, 0, 0)), " Sraz "), thisWeek(3, 0, 0));

        assertEquals(Collections.singletonList("08:15 Kurz"), textsOf(cell(activity, thisWeek(5, 0, 0)), R.id.event));
        assertEquals(Collections.emptyList(), textsOf(cell(activity, thisWeek(0, 0, 0)), R.id.event));
        // After the move there is still exactly one reminder, with 60 minutes.
        assertEquals(Collections.singletonList("60"), rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));
        // The two-day event keeps its length: from the fourth day it covers the fourth and fifth.
        assertEquals(week(null, null, null, " Sraz ", " Sraz ", null, null), allDayWeek(activity));
    }

    /** A long press starts the drag; the drop lands on the target day's cell. */
    static void drag(SwipeActivity activity, TextView event, Calendar to) {
        // The long press lets the app start its drag, and the clip data is built from the event
        // view's tag as text.
        event.performLongClick();
        ClipData data = ClipData.newPlainText("event", event.getTag().toString());
        ViewGroup target = cell(activity, to);
        // The target gets ACTION_DRAG_STARTED before ACTION_DROP, as on a device, where a view
        // receives the drop only after it has accepted the start.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(data).build());
        // The caller then reads the cells only after idle() has returned.
        idle();
    }

    @Test
    public void colourFilterHidesTheUntickedColoursOfTheWeekView() {
        myCalendar.insertCalendarEvent(thisWeek(2, 0, 0).getTimeInMillis(), 1, "Zelená", colors.eventColor2, true, false);
        myCalendar.insertCalendarEvent(thisWeek(2, 0, 0).getTimeInMillis(), 1, "Modrá", colors.eventColor3, true, false);
        SwipeActivity activity = start();

        // The filter dialog is opened from the options menu; idle() lets its fragment attach under
        // the tag "edit" in the activity's framework FragmentManager.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        FilterDialog filter = (FilterDialog) activity.getFragmentManager().findFragmentByTag("edit");
        // This untick is expected to set "filterColor2" to false when the dialog is confirmed.
        filter.imageButton2.performClick();
        filter.alertDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the week pages to refill with the new filter before the cells are read.
        Host.finishFillTasks(activity);

        assertFalse(prefs.getBoolean("filterColor2", true));
        // The week filter has its own key, and the month's "filterColor2Month" stays unset.
        assertTrue(prefs.getBoolean("filterColor2Month", true));
        assertEquals(Collections.singletonList(" Modrá "), textsOf(cell(activity, thisWeek(2, 0, 0)), R.id.all_day_event));
    }

    @Test
    public void allDayEventsAreClippedToTheWeek() {
        // Starts on the Friday before the week and lasts 5 days (Friday to Tuesday), so only
        // Monday and Tuesday show it; "Cesta" starts on Saturday and is cut after Sunday.
        Calendar before = thisWeek(-3, 0, 0);
        myCalendar.insertCalendarEvent(before.getTimeInMillis(), 5, "Tábor", -1, true, false);
        myCalendar.insertCalendarEvent(thisWeek(5, 0, 0).getTimeInMillis(), 9, "Cesta", -1, true, false);
        SwipeActivity activity = start();
        assertEquals(week(" Tábor ", " Tábor ", null, null, null, " Cesta ", " Cesta "), allDayWeek(activity));
        // The page holds a view tagged with this week's Sunday but none for the next Monday.
        assertNull(Host.currentPage(activity).getView().findViewWithTag(thisWeek(7, 0, 0)));
        assertNotNull(Host.currentPage(activity).getView().findViewWithTag(thisWeek(6, 0, 0)));
    }

    @Test
    public void holidayEasterMothersDayAndClockChangeLines() {
        SwipeActivity activity = start();
        // Each entry holds a date, the line expected in that day's events and the expected colour.
        // The middle date field is a Calendar month counting from 0, so "2027-2-26" is 26 March
        // 2027 and "2027-11-24" is 24 December 2027.
        String[][] lines = {{"2027-2-26", "Velký pátek", "high"}, {"2027-2-28", "posun na letní čas 2 > 3 hod", "light"},
                {"2027-2-29", "Velikonoční pondělí", "high"}, {"2027-4-9", "Den matek", "highLight"},
                {"2028-1-14", "Den svatého Valentýna", "highLight"}, {"2027-11-24", "Štědrý den", "high"}};
        for (String[] line : lines) {
            String[] ymd = line[0].split("-");
            Calendar day = date(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            // A copy goes to weekView, so day stays usable as the key for cell().
            activity.weekView((Calendar) day.clone());
            SwipeActivityTest.settle(activity);
            TextView shown = findText(cell(activity, day).findViewById(R.id.day_events), line[1]);
            int expected = line[2].equals("high") ? colors.textHigh : line[2].equals("light") ? colors.textLight : colors.textHighLight;
            assertEquals(line[1], expected, shown.getCurrentTextColor());
        }
        // The last entry left Christmas week on screen, so its day number can be checked without
        // moving.
        TextView christmasEve = cell(activity, date(2027, Calendar.DECEMBER, 24)).findViewById(R.id.day_number);
        assertEquals(colors.textHigh, christmasEve.getCurrentTextColor());
    }

    @Test
    public void yearlyAnniversaryAppearsOnceInEachYearsWeek() {
        // The yearly event starts in 2001, so the age in year y is y - 2001; for example, 2030
        // shows "(29)".
        Calendar day = date(2001, Calendar.MAY, 20);
        myCalendar.insertCalendarEvent(day.getTimeInMillis(), 1, myCalendar.encodeTitle("Děda", MyCalendar.ANNIVERSARY),
                colors.textHighLight, true, true);
        SwipeActivity activity = start();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int y = year; y <= year + 2; y++) {
            Calendar inYear = date(y, Calendar.MAY, 20);
            activity.weekView((Calendar) inYear.clone());
            SwipeActivityTest.settle(activity);
            assertEquals(Collections.singletonList("* Děda (" + (y - 2001) + ")"), textsOf(cell(activity, inYear), R.id.anniversary));
            Calendar dayBefore = (Calendar) inYear.clone();
            dayBefore.add(Calendar.DAY_OF_YEAR, -1);
            // The day before is checked only when it lies in the same shown week; when 20 May is
            // the first day of the week, its cell is null.
            if (cell(activity, dayBefore) != null) {
                assertEquals(Collections.emptyList(), textsOf(cell(activity, dayBefore), R.id.anniversary));
            }
        }
    }

    @Test
    public void reminderAndDayCountChoicesShowWhatWasPicked() {
        SwipeActivity activity = start();
        // A new timed event starts with a reminder of 15 minutes. After each pick from the menu,
        // the label must equal that item's title.
        cell(activity, thisWeek(2, 0, 0)).findViewById(R.id.day_events).performClick();
        View view = dialog(activity, EditEventDialog.class).getView();
        assertEquals("15 minut", ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        view.findViewById(R.id.timeView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            assertEquals(popup.getMenu().getItem(i).getTitle().toString(),
                    ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        }
        // Choosing 3 hours stores a single reminder of 180 minutes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.time3H));
        view.findViewById(R.id.done).performClick();
        assertEquals(Collections.singletonList("180"), rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));

        cell(activity, thisWeek(2, 0, 0)).findViewById(R.id.all_day_events).performClick();
        view = dialog(activity, AllDayDialog.class).getView();
        // A new all-day event starts at one day, and its day menu follows the same label rule.
        assertEquals("1 den", ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        view.findViewById(R.id.timeView).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            assertEquals(popup.getMenu().getItem(i).getTitle().toString(),
                    ((TextView) view.findViewById(R.id.timeView)).getText().toString());
        }
    }
}
