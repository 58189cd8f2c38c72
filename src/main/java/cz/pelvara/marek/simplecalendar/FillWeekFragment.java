/*
 * Builds the event views for one displayed week off the screen and then moves them into the week's
 * day cells. Before the work, onPreExecute creates the helpers and sets a "filling_week" flag in
 * the "SimpleCalendar" preferences. The background step loads the events from the first day
 * through 23:59 of the seventh day and wraps their TextViews in per-day LinearLayouts tagged with
 * a midnight Calendar. onProgressUpdate moves those views into the matching cells of weekView,
 * timed events and anniversaries into the day's events list and all-day events into its all-day
 * strip. onPostExecute clears the flag.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;

public class FillWeekFragment extends AsyncTask<Void, ViewGroup, Void> {
    ViewGroup weekView;
    /**
     * Start of the week's range, also the lower clip for all-day events that began earlier.
     */
    Calendar firstWeekDay;
    WeekFragment fragment;
    /**
     * Set in fillDays to 23:59 of the seventh day, then used as the upper clip for multi-day
     * all-day events.
     */
    Calendar lastDay;
    Anniversary anniversary;
    MyCalendar myCalendar;
    /**
     * The fragment's context taken in onPreExecute, so the background step still has it when the
     * fragment is detached meanwhile.
     */
    Context context;

    public FillWeekFragment(WeekFragment fragment, ViewGroup weekView, Calendar first) {
        this.fragment = fragment;
        this.weekView = weekView;
        // Cloned so that later changes to the caller's Calendar cannot move this week's range.
        this.firstWeekDay = (Calendar) first.clone();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both helpers and the context are taken here, before doInBackground runs, and are then
        // used by the background step.
        anniversary = new Anniversary();
        context = fragment.getContext();
        myCalendar = new MyCalendar(fragment.getContext());
        SharedPreferences sharedPref = fragment.getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        // Stays true until onPostExecute resets it, and it stays true if the fragment has lost its
        // context by then.
        ed.putBoolean("filling_week", true);
        ed.apply();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fillDays();
    }

    private Void fillDays() {
        // These two containers are never shown; they only hold the per-day groups until
        // onProgressUpdate moves their children.
        LinearLayout weekEvents = new LinearLayout(context);
        LinearLayout weekAllDay = new LinearLayout(context);

        lastDay = (Calendar) firstWeekDay.clone();
        // Example: a first day of Monday 00:00 gives Sunday 23:59, with the seconds kept from
        // firstWeekDay.
        lastDay.add(Calendar.DAY_OF_YEAR, 6);
        lastDay.set(Calendar.HOUR_OF_DAY, 23);
        lastDay.set(Calendar.MINUTE, 59);
        SortedSet<EventInfo> events = myCalendar.getRangeEventInfos(firstWeekDay, lastDay);
        fillDayEvents(events, weekEvents, weekAllDay);

        // The only publish per run; both containers reach onProgressUpdate in this order as
        // values[0] and values[1].
        publishProgress(weekEvents, weekAllDay);

        return null;
    }

    public void fillDayEvents(SortedSet<EventInfo> events, ViewGroup weekEvents, ViewGroup weekAllDay) {
        ColorPalette2 colorPalette = new ColorPalette2(context);
        SharedPreferences sharedPref = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // Palette 1 is used when no palette has been stored.
        int colorPaletteID = sharedPref.getInt("paletteID", 1);
        ColorPalette2.Colors colors = colorPalette.getColors(colorPaletteID);

        boolean timeless_events = sharedPref.getBoolean("timeless_events", false);
        boolean big_event_font = sharedPref.getBoolean("big_event_font", false);


        for (EventInfo event : events) {

            Log.d("FillWeekFragment", "event.title: " + event.title);

            // A fresh Calendar per event, because addViewToDayGroup zeroes it and keeps it as a
            // tag.
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(event.dtstart);
            if (event.allDay == 0) {
                TextView eventView = new TextView(context);
                // Unless timeless_events is set, the start time is put before the title.
                if (!timeless_events)
                    eventView.setText(DateFormat.format("kk:mm", new Date(event.dtstart)) + " " + event.title);
                else
                    eventView.setText(event.title);
                if (big_event_font)
                    eventView.setTextSize(18);
                eventView.setMaxLines(2);
                eventView.setEllipsize(TextUtils.TruncateAt.END);
                eventView.setId(R.id.event);
                // The id marks the kind of view and the tag holds the event ID, so the fragment's
                // click and long-click listeners can tell which event was touched.
                eventView.setTag(event.ID);

                eventView.setOnClickListener(fragment);
                eventView.setOnLongClickListener(fragment);
                // Both -1 and 0 count as "no own color" and fall back to the palette's dark text.
                if (event.event_color != ColorPalette2.NO_COLOR && event.event_color != ColorPalette2.NO_COLOR2)
                    eventView.setTextColor(event.event_color);
                else
                    eventView.setTextColor(colors.textDark);

                addViewToDayGroup(weekEvents, eventView, day);
            } else {
                // Types 1 and 2 become anniversary lines; every other type of all-day event goes
                // through the color filter and the all-day strip.
                int type = myCalendar.decodeTitleType(event.title);
                if (type == MyCalendar.ANNIVERSARY || type == MyCalendar.ANNI_IMPORTANT) {
                    // anniversaries are listed among the timed events of the day
                    TextView anniversaryView = new TextView(context);
                    // For year 0 only the decoded title is shown, with no year count.
                    if (day.get(Calendar.YEAR) == 0) {
                        anniversaryView.setText(myCalendar.decodeTitle(event.title));
                    } else {
                        EventInfo originalEvent = myCalendar.getEvent(event.ID);
                        // An occurrence whose original event cannot be loaded is skipped entirely.
                        if (originalEvent == null)
                            continue;
                        Calendar firstOccurrence = Calendar.getInstance();
                        firstOccurrence.setTimeInMillis(originalEvent.dtstart);
                        // number of years since the first occurrence
                        int years = day.get(Calendar.YEAR) - firstOccurrence.get(Calendar.YEAR);
                        anniversaryView.setText("* " + myCalendar.decodeTitle(event.title) + " (" + years + ")");
                    }
                    if (big_event_font)
                        anniversaryView.setTextSize(18);
                    anniversaryView.setMaxLines(1);
                    anniversaryView.setEllipsize(TextUtils.TruncateAt.END);
                    anniversaryView.setId(R.id.anniversary);
                    anniversaryView.setTag(event.ID);
                    // Type 2 gets textHigh and type 1 gets textHighLight.
                    if (type == MyCalendar.ANNI_IMPORTANT)
                        anniversaryView.setTextColor(colors.textHigh);
                    else
                        anniversaryView.setTextColor(colors.textHighLight);
                    anniversaryView.setOnClickListener(fragment);
                    addViewToDayGroup(weekEvents, anniversaryView, day);
                    // Anniversaries never reach the color filter or the all-day drawing below.
                    continue;
                }
                // filterColor returns false when the user has switched off this event's color, and
                // then nothing is drawn.
                if (filterColor(type, event.event_color, colors)) {
                Calendar last_day = Calendar.getInstance();
                last_day.setTimeInMillis(event.dtend);
                // A start and end on the same day of the year get the end moved one day later, so
                // the loop below draws at least one cell. Example: 5 March to 5 March becomes 5 to
                // 6 March, which gives one cell.
                if (day.get(Calendar.DAY_OF_YEAR) == last_day.get(Calendar.DAY_OF_YEAR))
                    last_day.add(Calendar.DAY_OF_YEAR, 1);
                // chceme to vykreslovat jen do nastavene aktualni sirky tydne
                if (day.before(firstWeekDay)) {
                    day = (Calendar) firstWeekDay.clone();
                }
                // Example: an event ending next Wednesday with the week ending Sunday 23:59 gets
                // last_day set to Monday 23:59, which becomes Monday 00:00 after zeroTime, so
                // Sunday is the last cell drawn.
                if (lastDay.before(last_day)) {
                    last_day = (Calendar) lastDay.clone();
                    last_day.add(Calendar.DAY_OF_YEAR, 1); // posuneme na zacatek nasledujiciho dne, aby vykreslila i posledni
                }
                // Both ends are zeroed so the loop counts whole days. Example: Tue 10:00 to Thu
                // 15:00 becomes Tue 00:00 to Thu 00:00, which draws Tue and Wed.
                zeroTime(day);
                zeroTime(last_day);
                while (day.before(last_day)) {
                        // Inflated without a parent, so the layout params are set by hand further
                        // down.
                        TextView eventView = (TextView) LayoutInflater.from(context).inflate(R.layout.all_day_textview, null);
                        eventView.setText(" " + myCalendar.decodeTitle(event.title) + " ");
                        if (big_event_font)
                            eventView.setTextSize(18);
                        eventView.setMaxLines(1);
                        eventView.setEllipsize(TextUtils.TruncateAt.END);
                        eventView.setId(R.id.all_day_event);
                        eventView.setTag(event.ID);
                        // Types 4 to 7 use fixed palette colors. Type 0 uses the event's own
                        // color, with dark text only on eventColor5. Any other type keeps the
                        // colors from the inflated layout.
                        switch (type) {
                            case MyCalendar.PLAIN:
                                if (event.event_color != ColorPalette2.NO_COLOR && event.event_color != ColorPalette2.NO_COLOR2) {
                                    eventView.setBackgroundColor(event.event_color);
                                    if (event.event_color == colors.eventColor5)
                                        eventView.setTextColor(colors.textDark);
                                    else
                                        eventView.setTextColor(colors.textLight);
                                } else {
                                    eventView.setBackgroundColor(colors.eventColor1);
                                    eventView.setTextColor(colors.textLight);
                                }
                                break;
                            case MyCalendar.ALL_DAY_GREEN:
                                eventView.setBackgroundColor(colors.eventColor2);
                                eventView.setTextColor(colors.textLight);
                                break;
                            case MyCalendar.ALL_DAY_BLUE:
                                eventView.setBackgroundColor(colors.eventColor3);
                                eventView.setTextColor(colors.textLight);
                                break;
                            case MyCalendar.ALL_DAY_RED:
                                eventView.setBackgroundColor(colors.eventColor4);
                                eventView.setTextColor(colors.textLight);
                                break;
                            case MyCalendar.ALL_DAY_YELLOW:
                                eventView.setBackgroundColor(colors.eventColor5);
                                eventView.setTextColor(colors.textDark);
                                break;

                        }
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        eventView.setLayoutParams(params);
                        eventView.setOnClickListener(fragment);
                        eventView.setOnLongClickListener(fragment);
                        // A clone is passed because addViewToDayGroup zeroes it and stores it as a
                        // tag, while day is moved on to the next date right after.
                        addViewToDayGroup(weekAllDay, eventView, (Calendar) day.clone());
                        day.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }
            }
        }

    }

    /**
     * findViewWithTag matches tags by equals, and Calendar equality includes the time, so the date
     * is zeroed first to make the groups for one date match. A group is created the first time its
     * date is seen, so groups follow the order of the events. The passed Calendar is changed and
     * kept as the tag, so callers must not reuse it.
     */
    private void addViewToDayGroup(ViewGroup weekList, View eventView, Calendar day) {
        zeroTime(day);
        ViewGroup dayGroup = weekList.findViewWithTag(day);

        if (dayGroup == null) {
            dayGroup = new LinearLayout(context);
            dayGroup.setTag(day);
            weekList.addView(dayGroup);
        }
        dayGroup.addView(eventView);
    }

    /**
     * Sets the time to the start of the day in the Calendar's own time zone, which keeps the tags
     * for one date equal.
     */
    private void zeroTime(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns true to show the event. For type 0 the event's color picks a palette slot
     * preference: no own color counts as slot 1, and a color outside the palette is always shown.
     * Types 4 to 7 map to slots 2 to 5, matching the backgrounds used in fillDayEvents. Every
     * other type is shown.
     */
    private boolean filterColor(int type, int event_color, ColorPalette2.Colors colors) {
        SharedPreferences sharedPref = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        switch (type) {
            case MyCalendar.PLAIN:
                if (event_color == ColorPalette2.NO_COLOR || event_color == ColorPalette2.NO_COLOR2)
                    return sharedPref.getBoolean("filterColor1", true);
                else if (event_color == colors.eventColor1)
                    return sharedPref.getBoolean("filterColor1", true);
                else if (event_color == colors.eventColor2)
                    return sharedPref.getBoolean("filterColor2", true);
                else if (event_color == colors.eventColor3)
                    return sharedPref.getBoolean("filterColor3", true);
                else if (event_color == colors.eventColor4)
                    return sharedPref.getBoolean("filterColor4", true);
                else if (event_color == colors.eventColor5)
                    return sharedPref.getBoolean("filterColor5", true);
                else if (event_color == colors.eventColor6)
                    return sharedPref.getBoolean("filterColor6", true);
                else if (event_color == colors.eventColor7)
                    return sharedPref.getBoolean("filterColor7", true);
                else if (event_color == colors.eventColor8)
                    return sharedPref.getBoolean("filterColor8", true);
                else if (event_color == colors.eventColor9)
                    return sharedPref.getBoolean("filterColor9", true);
                else if (event_color == colors.eventColor10)
                    return sharedPref.getBoolean("filterColor10", true);
                else if (event_color == colors.eventColor11)
                    return sharedPref.getBoolean("filterColor11", true);
                else if (event_color == colors.eventColor12)
                    return sharedPref.getBoolean("filterColor12", true);
                else
                    return true;
            case MyCalendar.ALL_DAY_GREEN: return sharedPref.getBoolean("filterColor2", true);
            case MyCalendar.ALL_DAY_BLUE: return sharedPref.getBoolean("filterColor3", true);
            case MyCalendar.ALL_DAY_RED: return sharedPref.getBoolean("filterColor4", true);
            case MyCalendar.ALL_DAY_YELLOW: return sharedPref.getBoolean("filterColor5", true);
            default: return true;
        }

    }

    @Override
    protected void onProgressUpdate(ViewGroup... values) {
        super.onProgressUpdate(values);
        ViewGroup weekEvents = values[0];
        ViewGroup weekAllDay = values[1];

        Log.d("FillWeekFragment", "Progress update: weekEvents = " + weekEvents.getChildCount());
        Log.d("FillWeekFragment", "Progress update: weekAllDay = " + weekAllDay.getChildCount());
        // presun vsechny bunky na hlavni vrstvu
        for (int i = 0; i < weekEvents.getChildCount(); i++) {
            ViewGroup newDayGroup = (ViewGroup) weekEvents.getChildAt(i);
            if (newDayGroup != null) {
                Calendar tagCalendar = (Calendar) newDayGroup.getTag();
                Log.v("FillWeekFragment", "Day event: " + DateFormat.format("d.M.", tagCalendar));
                if (weekView != null && tagCalendar != null) {
                    // A day's views are moved only if weekView holds a view tagged with an equal
                    // Calendar; otherwise they are left out.
                    ViewGroup dayGroup = weekView.findViewWithTag(tagCalendar); // hledame to pres tag calendar
                    if (dayGroup != null) {
                        // Timed events and anniversaries go into the cell's day_events child.
                        copyViews(dayGroup.findViewById(R.id.day_events), newDayGroup);
                    }

                }
            }
        }
        for (int i = 0; i < weekAllDay.getChildCount(); i++) {
            ViewGroup newDayGroup = (ViewGroup) weekAllDay.getChildAt(i);
            if (newDayGroup != null) {
                Calendar tagCalendar = (Calendar) newDayGroup.getTag();
                Log.v("FillWeekFragment", "Day all: " + DateFormat.format("d.M.", tagCalendar));
                if (weekView != null && tagCalendar != null) {
                    ViewGroup dayGroup = weekView.findViewWithTag(tagCalendar);
                    if (dayGroup != null) {
                        // All-day pieces go into the cell's all_day_events child.
                        copyViews(dayGroup.findViewById(R.id.all_day_events), newDayGroup);
                    }

                }
            }
        }

    }

    /**
     * Moves the views rather than copying them. A view can have only one parent, so each one is
     * removed from fromGroup before being added to toGroup.
     */
    public void copyViews(ViewGroup toGroup, ViewGroup fromGroup) {
        // najde anniversary a umisti je jako prvni
        for (int i = 0; i < fromGroup.getChildCount(); ) {
            View view = fromGroup.getChildAt(i);
            if (view.getId() == R.id.anniversary) {
                fromGroup.removeViewAt(i);
                toGroup.addView(view);
            } else {
                i++;
            }
        }
        // Whatever is left is then moved in its original order, always taking slot 0 until the
        // group is empty.
        while (fromGroup.getChildCount() > 0) {
            View view = fromGroup.getChildAt(0);
            fromGroup.removeViewAt(0);
            toGroup.addView(view);
        }
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // If the fragment has lost its context, the flag is left set.
        if (fragment != null && fragment.getContext() != null) {
            SharedPreferences sharedPref = fragment.getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharedPref.edit();
            ed.putBoolean("filling_week", false);
            ed.apply();
        }
    }

}
