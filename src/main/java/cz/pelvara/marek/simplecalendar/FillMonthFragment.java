/*
 * Fills a six-week month grid with event labels without blocking the UI thread. onPreExecute opens
 * the calendar and sets the "filling_week" preference. doInBackground queries the 42 displayed
 * days and builds TextViews into two detached layouts: one for timed events and anniversaries, one
 * for all-day events, each split into per-day LinearLayouts tagged with a midnight Calendar.
 * onProgressUpdate finds each day cell in monthView by that same tag and moves the views in,
 * anniversaries first and all-day events shortest first, and onPostExecute clears "filling_week".
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SortedSet;

/**
 * Async task to asynchronously fill month view with day's content.
 *
 */

public class FillMonthFragment extends AsyncTask<Void, ViewGroup, Void> {

    /**
     * A clone of the constructor argument, so shifting it never moves the caller's calendar; it is
     * the first displayed day and the lower clamp for all-day events.
     */
    Calendar firstWeekDay;

    MonthFragment fragment;
    MyCalendar myCalendar;

    Anniversary anniversary;  // Anniversary handler

    /**
     * The fragment's context taken in onPreExecute, so the background step still has it when the
     * fragment is detached meanwhile.
     */
    Context context;

    ViewGroup monthView;
    /**
     * Set by fillDays before it calls fillDayEvents, which reads it to clamp all-day events, so
     * fillDayEvents needs fillDays to have run first.
     */
    Calendar lastDay;  // Last displayed day

    /**
     * Create asynchronous processor.
     */
    public FillMonthFragment(MonthFragment fragment, ViewGroup monthView, Calendar firstMonthDay) {
        this.fragment = fragment;
        this.monthView = monthView;
        firstWeekDay = (Calendar) firstMonthDay.clone();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        anniversary = new Anniversary();
        context = fragment.getContext();
        myCalendar = new MyCalendar(fragment.getContext());
        // The "filling_week" flag stays true from here until onPostExecute resets it.
        fragment.getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).
                edit().putBoolean("filling_week",  true).apply();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fillDays();
    }

    private Void fillDays() {
        LinearLayout dummyEvents = new LinearLayout(context);
        LinearLayout dummyAll = new LinearLayout(context);
        lastDay = (Calendar) firstWeekDay.clone();
        lastDay.add(Calendar.DAY_OF_YEAR, 41);  // Display 6 weeks - 42 days
        // Moving the end to 23:59 of the 42nd day keeps events that start during that last day
        // inside the queried range, whatever time firstWeekDay carries.
        lastDay.set(Calendar.HOUR_OF_DAY, 23);
        lastDay.set(Calendar.MINUTE, 59);
        SortedSet<EventInfo> events = myCalendar.getRangeEventInfos(firstWeekDay, lastDay);
        fillDayEvents(events, dummyEvents, dummyAll);
        publishProgress(dummyEvents, dummyAll);
        return null;
    }

    /**
     * Fill day's events and anniversaries from event list.
     *
     * @param events Event list to set up
     * @param monthEvents Destination list of events and anniversaries
     * @param monthAllDay Destination list of all day events
     */
    public void fillDayEvents(SortedSet<EventInfo> events, ViewGroup monthEvents, ViewGroup monthAllDay) {
        ColorPalette2 colorPalette = new ColorPalette2(context);
        SharedPreferences preferences = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        ColorPalette2.Colors dynamicColors = colorPalette.getColors(preferences.getInt("paletteID", 1));
        // DETAIL_OFF selects compact markers (dot, asterisk, blank colored bar) instead of
        // titles; any other value, including the default DETAIL_NONAME, shows titles.
        int monthDetail = preferences.getInt("month_detail", MonthFragment.DETAIL_NONAME);
        Calendar today = Calendar.getInstance();
        // today is set to midnight so it can be compared with an event start that is zeroed the
        // same way.
        zeroTime(today);

        for (EventInfo event: events) {
            Log.d("FillMonthFragment", "event.title: " + event.title);
            Calendar ec = Calendar.getInstance();
            ec.setTimeInMillis(event.dtstart);
            if (event.allDay == 0) {
                // This is not all day event
                TextView tv = new TextView(context);
                if (monthDetail == MonthFragment.DETAIL_OFF) {
                    tv.setText(" \u25CF");  // Black dot
                    tv.setTextSize(10);
                } else {
                    tv.setText(event.title);
                    tv.setTextSize(10);
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    tv.setMaxLines(1);
                    // White or transparent counts as no color set and gets the palette's dark
                    // text; any other event color is used directly as the text color.
                    if ((event.event_color == Color.WHITE) || (event.event_color == Color.TRANSPARENT)) {
                        tv.setTextColor(dynamicColors.textDark);
                    } else {
                        zeroTime(ec);
                        if (today.compareTo(ec) == 0) {
                            // Todays event - set high
                            tv.setTextColor(event.event_color);
                        } else {
                            tv.setTextColor(event.event_color);
                        }
                    }
                    tv.setId(R.id.event);
                }
                // ec is a new Calendar for each event and is not changed after this call, so it
                // can stay as the tag of the day group.
                addViewToDayGroup(monthEvents, tv, ec);
            } else {
                int type = myCalendar.decodeTitleType(event.title);
                if (type == MyCalendar.ANNIVERSARY || type == MyCalendar.ANNI_IMPORTANT) {
                    // Anniversary
                    TextView tv = new TextView(context);
                    // In compact mode the asterisk gets no R.id.anniversary id, so copyViews does
                    // not move it ahead of the other views of that day.
                    if (monthDetail == MonthFragment.DETAIL_OFF) {
                        tv.setText(" *");
                        tv.setTextSize(15);
                    } else {
                        // Year 0 shows the bare decoded title; otherwise the age is this
                        // occurrence's year minus the year of the original event fetched by ID, so
                        // an original 40 years earlier gives "*Title (40)".
                        if (ec.get(Calendar.YEAR) == 0) {
                            tv.setText(myCalendar.decodeTitle(event.title));
                        } else {
                            EventInfo origEvent = myCalendar.getEvent(event.ID);
                            if (origEvent == null) {
                                // An anniversary whose original event cannot be loaded is left out
                                // of the grid entirely.
                                continue;
                            }
                            Calendar origEc = Calendar.getInstance();
                            origEc.setTimeInMillis(origEvent.dtstart);
                            int age = ec.get(Calendar.YEAR) - origEc.get(Calendar.YEAR);
                            tv.setText("*" + myCalendar.decodeTitle(event.title) + " (" + age + ")");
                        }
                        tv.setTextSize(10);
                        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        tv.setMaxLines(1);
                        tv.setId(R.id.anniversary);
                    }
                    if (type == MyCalendar.ANNI_IMPORTANT) {
                        tv.setTextColor(dynamicColors.textHigh);
                    } else {
                        tv.setTextColor(dynamicColors.textHighLight);
                    }
                    addViewToDayGroup(monthEvents, tv, ec);
                    // Anniversaries go into the events layout and never reach the color filter or
                    // the day-span logic below.
                    continue;
                }

                // filterColor returns false only for colors the user switched off in the month
                // settings; unknown types and unknown colors are always shown.
                if (!filterColor(type, event.event_color, dynamicColors)) {
                    // Skip event if its color is not displayed
                    continue;
                }
                // Process all day events
                Calendar ed = Calendar.getInstance();
                ed.setTimeInMillis(event.dtend);

                if (ec.get(Calendar.DAY_OF_YEAR) == ed.get(Calendar.DAY_OF_YEAR)) {
                    ed.add(Calendar.DAY_OF_YEAR, 1);  // All day events have end of event at beginning of next day
                }
                // For example, an event starting on day 100 and ending on day 103 spans 3 days.
                // One starting on day 364 of a 365-day year and ending on day 2 gives 2 - 364 =
                // -362, and adding 365 gives 3.
                int daysTotal = ed.get(Calendar.DAY_OF_YEAR) - ec.get(Calendar.DAY_OF_YEAR);
                if (daysTotal < 0) {  // One year wrap
                    daysTotal += ec.getActualMaximum(Calendar.DAY_OF_YEAR);  // Next year days
                }
                // A span that still comes out as 0 is counted as one day.
                if (daysTotal == 0) daysTotal = 1;
                // daysTotal was computed before this clamping, so the length tag holds the whole
                // event length, not only the part visible in the grid.
                if (ec.before(firstWeekDay)) {  // Event began before the first displayed day
                    ec = (Calendar) firstWeekDay.clone();
                }
                if (lastDay.before(ed)) {
                    ed = (Calendar) lastDay.clone();  // Event ends after the last displayed day
                    // One day past lastDay makes an exclusive end that still covers the last
                    // displayed day, so the loop below emits a view for it.
                    ed.add(Calendar.DAY_OF_YEAR, 1);
                }
                // Both ends are set to midnight so the loop counts whole days; a three-day event
                // yields three views, each placed in its own day's group.
                zeroTime(ec);
                zeroTime(ed);

                while (ec.before(ed)) {
                    // Display all day as several TextViews, one for each day as it stays
                    // in grid position with other tasks.

                    TextView tv;
                    if (monthDetail == MonthFragment.DETAIL_OFF) {
                        // Compact mode inflates a blank bar whose background color alone marks the
                        // event; no length tag is set, so sortViews keeps these views in the order
                        // they arrive.
                        tv = (TextView) LayoutInflater.from(context).inflate(R.layout.all_day_textview, null);
                        tv.setText("   ");
                        tv.setTextSize(10);
                    } else {
                        tv = new TextView(context);
                        tv.setText(myCalendar.decodeTitle(event.title) + " ");
                        tv.setTextSize(10);
                        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        tv.setMaxLines(1);

                        tv.setId(R.id.all_day_event);
                        // The tag carries daysTotal for sortViews, which places shorter events
                        // above longer ones in each day cell.
                        tv.setTag(Integer.valueOf(daysTotal));
                    }

                    // Type 0 uses the event's own color as the background, falls back to
                    // eventColor1 for white or transparent, and switches to dark text on
                    // eventColor5. Types 4 to 7 use fixed palette colors, and any other type keeps
                    // the TextView's default colors.
                    switch (type) {
                        case MyCalendar.PLAIN:
                            if ((event.event_color == Color.WHITE) || (event.event_color == Color.TRANSPARENT)) {
                                tv.setBackgroundColor(dynamicColors.eventColor1);
                                tv.setTextColor(dynamicColors.textLight);
                            } else {
                                tv.setBackgroundColor(event.event_color);
                                if (event.event_color == dynamicColors.eventColor5) {
                                    tv.setTextColor(dynamicColors.textDark);
                                } else {
                                    tv.setTextColor(dynamicColors.textLight);
                                }
                            }
                            break;
                        case MyCalendar.ALL_DAY_GREEN:
                            tv.setBackgroundColor(dynamicColors.eventColor2);
                            tv.setTextColor(dynamicColors.textLight);
                            break;
                        case MyCalendar.ALL_DAY_BLUE:
                            tv.setBackgroundColor(dynamicColors.eventColor3);
                            tv.setTextColor(dynamicColors.textLight);
                            break;
                        case MyCalendar.ALL_DAY_RED:
                            tv.setBackgroundColor(dynamicColors.eventColor4);
                            tv.setTextColor(dynamicColors.textLight);
                            break;
                        case MyCalendar.ALL_DAY_YELLOW:
                            tv.setBackgroundColor(dynamicColors.eventColor5);
                            tv.setTextColor(dynamicColors.textDark);
                            break;
                    }
                    tv.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The clone matters because addViewToDayGroup may keep this Calendar as a
                    // group tag, and ec is advanced right after, which would otherwise move that
                    // tag to the next day.
                    addViewToDayGroup(monthAllDay, tv, (Calendar) ec.clone());

                    ec.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
        }
    }

    /**
     * Add view to memory layout group so it can be copied to visible group later.
     */
    private void addViewToDayGroup(ViewGroup monthList, View view, Calendar cal) {
        ViewGroup dayList;

        // Zeroing changes the caller's Calendar. It makes every view of the same date land in one
        // group, since findViewWithTag matches with equals, and Calendar.equals compares the
        // instant and the calendar settings.
        zeroTime(cal);
        dayList = monthList.findViewWithTag(cal);
        if (dayList == null) {
            dayList = new LinearLayout(context);
            dayList.setTag(cal);
            // The first view for a date creates its group, so groups follow the order in which
            // dates are first seen, not date order.
            monthList.addView(dayList);
        }
        dayList.addView(view);
    }

    /**
     * Zero all time fields in a calendar.
     */
    private void zeroTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Filter unwanted color events.
     *
     * @param type Event type (color id)
     * @param color Event color
     *
     * @return true if event is normal, false if it is to be filtered
     */
    private boolean filterColor(int type, int color, ColorPalette2.Colors dynamicColors) {
        // Every flag defaults to true, so an event is hidden only when its preference has been set
        // to false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

        // Types 4 to 7 map to filterColor2Month through filterColor5Month, the same keys the type
        // 0 branch uses for eventColor2 through eventColor5.
        if (type != MyCalendar.PLAIN) {
            // Type events filter according to their prefix
            switch (type) {
                case MyCalendar.ALL_DAY_GREEN:
                    return sharedPreferences.getBoolean("filterColor2Month", true);
                case MyCalendar.ALL_DAY_BLUE:
                    return sharedPreferences.getBoolean("filterColor3Month", true);
                case MyCalendar.ALL_DAY_RED:
                    return sharedPreferences.getBoolean("filterColor4Month", true);
                case MyCalendar.ALL_DAY_YELLOW:
                    return sharedPreferences.getBoolean("filterColor5Month", true);
                default:
                    return true;
            }
        } else {
            // Filter events that have color not set to default
            if ((color == Color.WHITE) || (color == Color.TRANSPARENT)) {
                return sharedPreferences.getBoolean("filterColor1Month", true);
            } else {
                // The color is tested against the palette's event colors in order, and the first
                // match picks its key; a color outside the palette is always shown.
                if (color == dynamicColors.eventColor1) {
                    return sharedPreferences.getBoolean("filterColor1Month", true);
                } else if (color == dynamicColors.eventColor2) {
                    return sharedPreferences.getBoolean("filterColor2Month", true);
                } else if (color == dynamicColors.eventColor3) {
                    return sharedPreferences.getBoolean("filterColor3Month", true);
                } else if (color == dynamicColors.eventColor4) {
                    return sharedPreferences.getBoolean("filterColor4Month", true);
                } else if (color == dynamicColors.eventColor5) {
                    return sharedPreferences.getBoolean("filterColor5Month", true);
                } else if (color == dynamicColors.eventColor6) {
                    return sharedPreferences.getBoolean("filterColor6Month", true);
                } else if (color == dynamicColors.eventColor7) {
                    return sharedPreferences.getBoolean("filterColor7Month", true);
                } else if (color == dynamicColors.eventColor8) {
                    return sharedPreferences.getBoolean("filterColor8Month", true);
                } else if (color == dynamicColors.eventColor9) {
                    return sharedPreferences.getBoolean("filterColor9Month", true);
                } else if (color == dynamicColors.eventColor10) {
                    return sharedPreferences.getBoolean("filterColor10Month", true);
                } else if (color == dynamicColors.eventColor11) {
                    return sharedPreferences.getBoolean("filterColor11Month", true);
                } else if (color == dynamicColors.eventColor12) {
                    return sharedPreferences.getBoolean("filterColor12Month", true);
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(ViewGroup... progress) {
        super.onProgressUpdate(progress);
        // The indexes follow the publishProgress order in fillDays: events first, all-day events
        // second.
        ViewGroup monthEvents = progress[0];
        ViewGroup monthAllDay = progress[1];

        Log.d("FillMonthFragment", "Progress update: monthEvents = " + monthEvents.getChildCount());
        Log.d("FillMonthFragment", "Progress update: monthAllDay = " + monthAllDay.getChildCount());

        // copyViews and sortViews only empty each day group and never remove the group itself, so
        // the child count stays fixed and i reaches every date.
        for (int i = 0; i < monthEvents.getChildCount(); i++) {
            ViewGroup dayEvent = (ViewGroup) monthEvents.getChildAt(i);
            if (dayEvent == null) {
                continue;
            }
            Calendar cal = (Calendar) dayEvent.getTag();
            Log.v("FillMonthFragment", "Day event: " + DateFormat.format("d.M.", cal));
            if ((monthView == null) || (cal == null)) continue;
            // The day cell is found by equality with the midnight Calendar tag; a date with no
            // matching cell keeps its views in the detached layout.
            ViewGroup monthDay = monthView.findViewWithTag(cal);
            if (monthDay != null) {
                copyViews(monthDay.findViewById(R.id.day_events), dayEvent);
            }
        }
        for (int i = 0; i < monthAllDay.getChildCount(); i++) {
            ViewGroup dayEvent = (ViewGroup) monthAllDay.getChildAt(i);
            if (dayEvent == null) {
                continue;
            }
            Calendar cal = (Calendar) dayEvent.getTag();
            Log.v("FillMonthFragment", "Day all: " + DateFormat.format("d.M.", cal));
            if ((monthView == null) || (cal == null)) continue;
            ViewGroup monthDay = monthView.findViewWithTag(cal);
            if (monthDay != null) {
                sortViews(monthDay.findViewById(R.id.all_day_events), dayEvent);
            }
        }
    }

    /**
     * Copy views from source group to destination group.
     *
     * @param monthDay Destination group
     * @param dayEvent Source group
     */
    public void copyViews(ViewGroup monthDay, ViewGroup dayEvent) {
        // Copy anniversaries from proposed positions
        int total = dayEvent.getChildCount();
        // First pass: views with the R.id.anniversary id are moved in their order, and j advances
        // only when the current child stays, because a removal shifts the next child into slot j.
        for (int j = 0; j < total;) {
            View v = dayEvent.getChildAt(j);
            if (v.getId() == R.id.anniversary) {
                dayEvent.removeViewAt(j);
                monthDay.addView(v);
                total = dayEvent.getChildCount();
            } else {
                j++;
            }
        }
        total = dayEvent.getChildCount();
        // Simply copy rest of events
        for (int j = 0; j < total; j++) {
            // Second pass: every remaining view is taken from index 0, since each removal shifts
            // the rest down.
            View v = dayEvent.getChildAt(0);
            dayEvent.removeViewAt(0);
            monthDay.addView(v);
        }
    }

    /**
     * Copy views from source group to destination group sorted by the length of all day events.
     *
     * @param monthDay Destination group
     * @param dayEvent Source group
     */
    public void sortViews(ViewGroup monthDay, ViewGroup dayEvent) {
        // Move the shortest remaining event first
        for (int total = dayEvent.getChildCount(); total > 0; total = dayEvent.getChildCount()) {
            // Each pass selects the smallest remaining tag, so tags 3, 1, 2 are moved in the order
            // 1, 2, 3, and equal lengths keep their original order.
            int i = findShortest(dayEvent);

            View v = dayEvent.getChildAt(i);
            dayEvent.removeViewAt(i);
            monthDay.addView(v);
        }
    }

    /**
     * Returns the index of the first child with the smallest Integer tag; untagged children are
     * skipped, and 0 is returned when no child has a tag.
     */
    public int findShortest(ViewGroup monthDayEvent) {
        int shortest = 0;
        int shortestLength = Integer.MAX_VALUE;

        for (int i = 0; i < monthDayEvent.getChildCount(); i++) {
            View v = monthDayEvent.getChildAt(i);
            Integer t = (Integer) v.getTag();
            if (t != null) {
                if (t < shortestLength) {
                    shortestLength = t;
                    shortest = i;
                }
            }
        }
        return shortest;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The fragment may have lost its context by the time the task ends, and then the flag is
        // left unchanged.
        if ((fragment != null) && (fragment.getContext() != null)) {
            fragment.getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).
                    edit().putBoolean("filling_week", false).apply();
        }
    }
}
