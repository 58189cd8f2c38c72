/*
 * Builds the page for one week: seven day rows, starting from the first week day of the stored
 * moment, colored by palette, stripe and day kind and filled with namedays and holidays. Events
 * are then added by a FillWeekFragment started with execute() and cancelled in onDestroy. The
 * fragment itself handles taps, long taps and drags for every row: taps and long taps open dialogs
 * for the tapped day, and a long tap on an event starts a drag that moves the event to the day it
 * is dropped on. Measured container sizes are cached in the "SimpleCalendar" preferences so the
 * next build can size rows, and one background thread swings long nameday labels back and forth
 * until onDestroy interrupts it.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is the click, long-click and drag listener for every view it wires up in setUpView,
 * so each handler tells the touched part apart by its view ID.
 */
public class WeekFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnDragListener {

    private static final int ID_EVENT = 1000;
    private static final int ID_DAY_EVENT = 1001;
    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String ARG_DAY_TO_VIEW_MILLIS = "dayToViewMillis";
    /**
     * Any moment inside the week to show; the week itself comes from myCalendar.getFirstWeekDay.
     * Stays 0 if the fragment has no arguments.
     */
    private long dayToViewMillis;
    FillWeekFragment fillWeekFragment;
    /**
     * Parallel tables indexed 0 to 6. setUpView pairs label i with the i-th day after
     * getFirstWeekDay, so the labels assume that day is a Monday.
     */
    int[] day_nums = {R.id.monday_num, R.id.tuesday_num, R.id.wednesday_num, R.id.thursday_num, R.id.friday_num, R.id.saturday_num, R.id.sunday_num};
    int[] day_id = {R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday};
    int[] day_labels = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    MyCalendar myCalendar;
    Anniversary anniversary;
    WorkingHours workingHours;
    /**
     * Width cached at drag start. It splits the page into a left quarter, a middle band and a
     * right quarter for edge paging.
     */
    private int containerWidth;
    /**
     * Becomes true once a drag has passed through the middle band. Until then edge paging is off,
     * so a drag that starts near an edge does not turn the page at once.
     */
    private boolean scroll;
    /**
     * Counts ACTION_DRAG_ENDED callbacks. Each of the seven rows is a drag listener and gets its
     * own ended event.
     */
    private int endedIndex;
    /**
     * Created lazily at the first long nameday and only when null, so one thread serves the
     * fragment across view rebuilds.
     */
    private Thread threadSwap;
    /**
     * Parallel to threadScrollNamedays: the same index pairs a label with its scroll view. Both
     * are changed and read only on the UI thread.
     */
    private final ArrayList<TextView> threadNamedays = new ArrayList<>();
    private final ArrayList<HorizontalScrollView> threadScrollNamedays = new ArrayList<>();

    /**
     * Stores the moment in the fragment arguments, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static WeekFragment newInstance(long dayToViewMillis) {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DAY_TO_VIEW_MILLIS, dayToViewMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dayToViewMillis = getArguments().getLong(ARG_DAY_TO_VIEW_MILLIS);
        }
        // These helpers are used throughout setUpView, so they must exist before the view is
        // built, which the lifecycle ensures.
        myCalendar = new MyCalendar(getActivity());
        anniversary = new Anniversary(getContext());
        workingHours = new WorkingHours(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onCreateView");
        Calendar dayToView = Calendar.getInstance();
        dayToView.setTimeInMillis(dayToViewMillis);
        // A rebuilt view registers its own namedays for scrolling, not the old view's.
        threadNamedays.clear();
        threadScrollNamedays.clear();
        return setUpView(dayToView, inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("WeekFragment", "onResume");
    }

    /**
     * Detaching and re-attaching destroys and recreates the view, so onCreateView runs again with
     * fresh data. onCreate does not run again, so dayToViewMillis and threadSwap carry over.
     */
    public void refresh() {
        Log.d("WeekFragment", "refresh");
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    public ViewGroup setUpView(Calendar dayToView, LayoutInflater inflater, final ViewGroup container) {

        long startTime = System.currentTimeMillis();
        Log.d("setUpView", "pre container height: " + container.getHeight());

        // A cached height of 0 means no valid layout has been measured yet; rows then keep the
        // height from their layout. For example, a cached 1400 gives rows of 200 each.
        final SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        final int pref_container_height = preferences.getInt("container_height", 0);
        int day_section_height = pref_container_height != 0 ? pref_container_height / 7 : 0;

        Log.i("setUpView", "preferences container height: " + pref_container_height);

        // Posting defers the measurement until after the container is laid out, when getHeight and
        // getWidth return real sizes.
        container.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have left its activity before the posted code runs.
                if (container == null || getActivity() == null) {
                    return;
                }
                int container_height = container.getHeight();
                int container_width = container.getWidth();
                Log.i("setUpView", "post container height: " + container_height);
                Log.i("setUpView", "post container width: " + container_width);
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Log.i("setUpView", "screen height: " + metrics.heightPixels);
                // Only heights between three quarters of the screen and the full screen are kept,
                // which rejects partial layouts. On a 1920 px screen the limit is 1440, so 1600 is
                // stored while 1000 or 1920 are not.
                int limit = metrics.heightPixels * 3 / 4;
                Log.i("setUpView", "low limit: " + limit);
                if (container_height > limit && container_height < metrics.heightPixels) {
                    preferences.edit().putInt("container_height", container_height).apply();
                    Log.i("setUpView", "height set: " + container_height);
                    // Only a changed height makes the pager adapter notify. Pages that measure the
                    // same height again therefore do not trigger another notification.
                    if (container_height != pref_container_height) {
                        ((SwipeActivity) getActivity()).viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
                // The width feeds drag paging in onDrag; zero or wider than the screen is ignored.
                if (container_width > 0 && container_width <= metrics.widthPixels) {
                    preferences.edit().putInt("container_width", container_width).apply();
                }
            }
        });

        // day walks forward one day per loop pass. It is a clone, so firstDayInWeek stays at the
        // week start for FillWeekFragment.
        Calendar firstDayInWeek = myCalendar.getFirstWeekDay(dayToView);
        Calendar day = (Calendar) firstDayInWeek.clone();
        Calendar today = Calendar.getInstance();

        ColorPalette2 cp = new ColorPalette2(getContext());
        ColorPalette2.Colors colors = cp.getColors(preferences.getInt("paletteID", 1));

        ViewGroup week = (ViewGroup) inflater.inflate(R.layout.week, container, false);
        for (int i = 0; i < 7; i++) {
            final ViewGroup day_in_week = (ViewGroup) inflater.inflate(R.layout.day_in_week, container, false);
            // Each row gets its own clone, because day is changed later in the loop. onDrag reads
            // this tag as the drop date, and the click handlers read it as the tapped date.
            day_in_week.setTag(day.clone());
            day_in_week.setOnDragListener(this);
            if (day_section_height != 0) {
                day_in_week.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, day_section_height));
            }

            ViewGroup day_info = day_in_week.findViewById(R.id.day_info);
            day_info.setOnClickListener(this);
            day_info.setOnLongClickListener(this);

            final ViewGroup day_events = day_in_week.findViewById(R.id.day_events);
            day_events.setOnLongClickListener(this);
            day_events.setOnClickListener(this);

            final ViewGroup day_events_layout = day_in_week.findViewById(R.id.day_events_layout);
            day_events_layout.setOnLongClickListener(this);
            day_events_layout.setOnClickListener(this);

            final ViewGroup day_events_scroll_view = day_in_week.findViewById(R.id.day_events_scroll_view);
            // The scroll view is tagged too, because the click handlers stop climbing at either
            // the row or this scroll view.
            day_events_scroll_view.setTag(day.clone());

            final ViewGroup all_day_events = day_in_week.findViewById(R.id.all_day_events);
            all_day_events.setOnLongClickListener(this);
            all_day_events.setOnClickListener(this);

            // Odd indexes get the dark stripe. The Saturday and Sunday blocks below run afterwards
            // and override it, so later setBackgroundColor calls win.
            if (i % 2 == 1) {
                day_info.setBackgroundColor(colors.dayInfoDark);
                day_events.setBackgroundColor(colors.dayEventsDark);
                day_events_layout.setBackgroundColor(colors.dayEventsDark);
                all_day_events.setBackgroundColor(colors.allDayEventsDark);
            } else {
                day_info.setBackgroundColor(colors.dayInfoLight);
                day_events.setBackgroundColor(colors.dayEventsLight);
                day_events_layout.setBackgroundColor(colors.dayEventsLight);
                all_day_events.setBackgroundColor(colors.allDayEventsLight);
            }
            if (i == 5) {
                day_info.setBackgroundColor(colors.dayInfoSat);
                day_events.setBackgroundColor(colors.dayEventsSat);
                day_events_layout.setBackgroundColor(colors.dayEventsSat);
                all_day_events.setBackgroundColor(colors.allDayEventsSat);
            }
            if (i == 6) {
                day_info.setBackgroundColor(colors.dayInfoSun);
                day_events.setBackgroundColor(colors.dayEventsSun);
                day_events_layout.setBackgroundColor(colors.dayEventsSun);
                all_day_events.setBackgroundColor(colors.allDayEventsSun);
            }

            TextView day_label = day_in_week.findViewById(R.id.day_label);
            day_label.setText(day_labels[i]);

            TextView day_number = day_in_week.findViewById(R.id.day_number);
            day_number.setText(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));

            // A free day that falls on a weekday takes the Sunday colors; Saturday and Sunday keep
            // their own.
            if (workingHours.isFreeDay(day)) {
                day_number.setTextColor(colors.textHigh);
                if (i != 5 && i != 6) {
                    day_info.setBackgroundColor(colors.dayInfoSun);
                    day_events.setBackgroundColor(colors.dayEventsSun);
                    day_events_layout.setBackgroundColor(colors.dayEventsSun);
                    all_day_events.setBackgroundColor(colors.allDayEventsSun);
                }
            }

            TextView nameday = day_in_week.findViewById(R.id.nameday);
            String nameTxt = anniversary.getNameday(day);
            // Namedays are shown unless the preference is turned off.
            if (preferences.getBoolean("week_namedays", true)) {
                nameday.setText(nameTxt);
                nameday.setTextColor(colors.nameday);
                nameday.setOnClickListener(this);
                nameday.setOnLongClickListener(this);

                HorizontalScrollView namedayScrollView = day_in_week.findViewById(R.id.namedayScroll);
                // Labels over 9 characters, for example 12, are registered for back-and-forth
                // scrolling so their full text comes into view.
                if (nameTxt.length() > 9) {
                    threadNamedays.add(nameday);
                    threadScrollNamedays.add(namedayScrollView);

                    // Only one thread is started per fragment; later long names just join the
                    // lists.
                    if (threadSwap == null) {
                        threadSwap = new Thread() {
                            // Toggled on each tick: the scroll view alternates between showing the
                            // label's right end and its left start.
                            boolean left = true;

                            @Override
                            public void run() {
                                try {
                                    while (!isInterrupted()) {
                                        // An interrupt during the two-second sleep throws
                                        // InterruptedException, which leaves the loop and ends the
                                        // thread.
                                        Thread.sleep(2000);
                                        if (!isInterrupted() && getActivity() != null) {
                                            // Views may only be touched on the UI thread. The
                                            // lists are also cleared and filled there, so indexes
                                            // in both lists stay paired while this loop reads
                                            // them.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (int i = 0; i < threadNamedays.size(); i++) {
                                                        TextView nd = threadNamedays.get(i);
                                                        HorizontalScrollView hsv = threadScrollNamedays.get(i);
                                                        if (nd != null && hsv != null) {
                                                            if (left)
                                                                hsv.smoothScrollTo(nd.getRight(), nd.getBottom());
                                                            else
                                                                hsv.smoothScrollTo(nd.getLeft(), nd.getTop());
                                                        }
                                                    }
                                                    left = !left;
                                                }
                                            });
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    // interrupted in onDestroy, stop swapping
                                }
                            }
                        };
                        threadSwap.start();
                    }
                }
            }
            // Today is matched by day of year together with year, so the same date in another year
            // does not match.
            if (day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                nameday.setTextColor(colors.namedayToday);
                // Today's day_info gets a darker version of whichever color the rules above chose,
                // using the same precedence, plus a divider_square marker.
                if (i % 2 == 1)
                    day_info.setBackgroundColor(ColorPalette2.darkColor(colors.dayInfoDark));
                else
                    day_info.setBackgroundColor(ColorPalette2.darkColor(colors.dayInfoLight));
                if (i == 5)
                    day_info.setBackgroundColor(ColorPalette2.darkColor(colors.dayInfoSat));
                if (i == 6 || workingHours.isFreeDay(day))
                    day_info.setBackgroundColor(ColorPalette2.darkColor(colors.dayInfoSun));
                day_info.addView(inflater.inflate(R.layout.divider_square, container, false));
            }
            // An important nameday's color overrides the today color set just above.
            if (anniversary.isImportantNameday(nameTxt)) {
                nameday.setTextColor(colors.textHigh);
            }
            // Holidays, Easter and day info are added to day_events unless the public_holidays
            // preference is off.
            if (preferences.getBoolean("public_holidays", true)) {
                String holiday_event = anniversary.viewPublicHolidays(day);
                if (!holiday_event.isEmpty()) {
                    TextView holiday = new TextView(getActivity());
                    holiday.setText(holiday_event);
                    holiday.setMaxLines(2);
                    // Public holidays use textHigh; other entries from viewPublicHolidays use
                    // textHighLight.
                    if (workingHours.isPublicHoliday(day))
                        holiday.setTextColor(colors.textHigh);
                    else
                        holiday.setTextColor(colors.textHighLight);
                    day_events.addView(holiday);
                }
                if (workingHours.isEaster(day)) {
                    TextView easter = new TextView(getActivity());
                    // The row at index 0 gets the first label and any other row gets the second.
                    if (i == 0)
                        easter.setText("Velikonoční pondělí");
                    else
                        easter.setText("Velký pátek");
                    easter.setMaxLines(2);
                    easter.setTextColor(colors.textHigh);
                    day_events.addView(easter);
                }
                // The same variable is reused for the day-info text, which is shown in the lighter
                // color.
                holiday_event = anniversary.viewDayInfo(day);
                if (!holiday_event.isEmpty()) {
                    TextView holiday = new TextView(getActivity());
                    holiday.setText(holiday_event);
                    holiday.setMaxLines(2);
                    holiday.setTextColor(colors.textLight);
                    day_events.addView(holiday);
                }
            }

            week.addView(day_in_week);
            // Advances the date for the next row; the row's tag keeps its own clone.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }

        // A delimiter is appended after the seven rows.
        week.addView(inflater.inflate(R.layout.delimiter_black, container, false));
        // Kept in a field so onDestroy can cancel it if the fragment is destroyed before filling
        // finishes.
        fillWeekFragment = new FillWeekFragment(this, week, firstDayInWeek);
        fillWeekFragment.execute();

        Log.d("WeekFragment", "setUpView time= " + (System.currentTimeMillis() - startTime));
        return week;
    }

    /**
     * This is the only place the swap thread stops. A view rebuild through refresh does not stop
     * it; the thread then keeps working with the lists that onCreateView cleared and refilled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fillWeekFragment != null)
            fillWeekFragment.cancel(true);
        if (threadSwap != null)
            threadSwap.interrupt();
    }

    /**
     * Maps an event type to its color-filter preference, where every filter defaults to on. PLAIN
     * events always pass and unknown types never do.
     */
    private boolean filterColor(int type) {
        SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        switch (type) {
            case MyCalendar.ALL_DAY_YELLOW:
                return preferences.getBoolean("filterYellow", true);
            case MyCalendar.ALL_DAY_RED:
                return preferences.getBoolean("filterRed", true);
            case MyCalendar.ALL_DAY_BLUE:
                return preferences.getBoolean("filterBlue", true);
            case MyCalendar.ALL_DAY_GREEN:
                return preferences.getBoolean("filterGreen", true);
            case MyCalendar.PLAIN:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View clicked) {
        View tempday;
        tempday = (View) clicked.getParent();
        Log.d("WeekFragment", "onClick - day: " + tempday);
        if (tempday.getId() != R.id.day_in_week && tempday.getId() != R.id.day_events_scroll_view)
            tempday = (View) tempday.getParent();
        Log.d("WeekFragment", "onClick - day: " + tempday);
        if (tempday.getId() != R.id.day_in_week && tempday.getId() != R.id.day_events_scroll_view)
            tempday = (View) tempday.getParent();
        Log.d("WeekFragment", "onClick - day: " + tempday);
        Calendar clickedDay = (Calendar) tempday.getTag();
        Log.d("WeekFragment", "onClick - clickedDay: " + clickedDay);
        // A view has exactly one ID, so at most one of these independent branches runs.
        if (clicked.getId() == R.id.day_info || clicked.getId() == R.id.nameday) {
            NamedayDialog editdialog = new NamedayDialog();
            editdialog.setDayEvent(this, clickedDay);
            editdialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.event) {
            // Event views must carry their event ID as a Long tag; the cast unboxes it.
            long eventID = (long) clicked.getTag();
            EditEventDialog editdialog = new EditEventDialog();
            editdialog.setDayEvent(this, clickedDay, eventID);
            editdialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.anniversary) {
            long eventID = (long) clicked.getTag();
            AnniversaryDialog anniversarydialog = new AnniversaryDialog();
            anniversarydialog.setDayEvent(this, clickedDay, eventID);
            anniversarydialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.all_day_event) {
            long eventID = (long) clicked.getTag();
            AllDayDialog editdialog = new AllDayDialog();
            editdialog.setDayEvent(this, clickedDay, eventID);
            editdialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.day_events || clicked.getId() == R.id.day_events_layout) {
            Log.d("WeekFragment", "onClick - day_events");
            EditEventDialog editdialog = new EditEventDialog();
            // ID 0 tells the dialog to create a new event on clickedDay instead of editing one.
            editdialog.setDayEvent(this, clickedDay, 0);
            editdialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.all_day_events) {
            Log.d("WeekFragment", "onClick - all_day_events");
            AllDayDialog editdialog = new AllDayDialog();
            editdialog.setDayEvent(this, clickedDay, 0);
            editdialog.show(getFragmentManager(), "edit");
        }
    }

    @Override
    public boolean onLongClick(View clicked) {
        View tempday;
        tempday = (View) clicked.getParent();
        Log.d("WeekFragment", "onLongClick - day: " + tempday);
        if (tempday.getId() != R.id.day_in_week && tempday.getId() != R.id.day_events_scroll_view)
            tempday = (View) tempday.getParent();
        Log.d("WeekFragment", "onLongClick - day: " + tempday);
        if (tempday.getId() != R.id.day_in_week && tempday.getId() != R.id.day_events_scroll_view)
            tempday = (View) tempday.getParent();
        Log.d("WeekFragment", "onLongClick - day: " + tempday);
        Calendar clickedDay = (Calendar) tempday.getTag();
        Log.d("WeekFragment", "onLongClick - clickedDay: " + clickedDay);
        if (clicked.getId() == R.id.day_info || clicked.getId() == R.id.nameday) {
            AnniversaryDialog anniversarydialog = new AnniversaryDialog();
            anniversarydialog.setDayEvent(this, clickedDay, 0);
            anniversarydialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.day_events || clicked.getId() == R.id.day_events_layout) {
            EditEventDialog editdialog = new EditEventDialog();
            editdialog.setDayEvent(this, clickedDay, 0);
            editdialog.show(getFragmentManager(), "edit");
        }

        Log.d("WeekFragment", "onLongClick");
        if (clicked.getId() == R.id.all_day_events) {
            Log.d("WeekFragment", "onLongClick - all_day_events");
            AllDayDialog editdialog = new AllDayDialog();
            editdialog.setDayEvent(this, clickedDay, 0);
            editdialog.show(getFragmentManager(), "edit");
        }
        if (clicked.getId() == R.id.event) {
            Log.d("WeekFragment", "onLongClick - event");
            // The event ID is sent as text in both the ClipData label and its single item; onDrag
            // parses the item text back into a long.
            ClipData.Item item = new ClipData.Item(Long.toString((long) clicked.getTag()));
            ClipData dragData = new ClipData(Long.toString((long) clicked.getTag()), new String[]{}, item);

            clicked.startDrag(  //data to be dragged
                    dragData,
                    new MyDragShadowBuilder(clicked),
                    null,  //no need to use local data
                    0);
            // Nothing here makes the view visible again. A drop notifies the pager adapter, and a
            // drag that ends without a drop leads to refresh(), which rebuilds the view.
            clicked.setVisibility(View.INVISIBLE);

        }
        if (clicked.getId() == R.id.all_day_event) {
            long eventID = (long) clicked.getTag();

            ClipData.Item item = new ClipData.Item(Long.toString(eventID));
            ClipData dragData = new ClipData(Long.toString(eventID), new String[]{}, item);
            clicked.startDrag(dragData, new MyDragShadowBuilder(clicked), null, 0);
            clicked.setVisibility(View.INVISIBLE);

        }
        // Returning true consumes the long tap, so no click follows it.
        return true;
    }

    @Override
    public boolean onDrag(View dropTarget, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Loaded once per drag. Resetting the activity's lastScrollTime makes edge paging
                // wait at least 800 ms after the drag starts.
                containerWidth = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("container_width", 0);
                ((SwipeActivity) getActivity()).lastScrollTime = System.currentTimeMillis();
                endedIndex = 0;
                scroll = false;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                // The drop row's tag is its day. Text that does not parse as a number is ignored
                // and the drop is still accepted.
                Calendar clickedDay = (Calendar) dropTarget.getTag();
                if (clickedDay != null) {
                    long eventID;
                    try {
                        // Gets the item containing the dragged data
                        ClipData.Item item = dragEvent.getClipData().getItemAt(0);
                        // Gets the text data from the item.
                        eventID = Long.valueOf(item.getText().toString());
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    Log.d("WeekFragment", "drag dropped.. view date " + DateFormat.format("dd.MM.", new Date(clickedDay.getTimeInMillis())));
                    Log.d("WeekFragment", "event ID: " + eventID);
                    // Moves the event in the calendar and notifies the pager adapter so pages show
                    // the new date.
                    moveEvent(eventID, clickedDay);
                    ((SwipeActivity) getActivity()).viewPager.getAdapter().notifyDataSetChanged();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Calendar day = (Calendar) dropTarget.getTag();
                // Every listening row receives this event. getResult is false when no listener
                // accepted a drop, for example on release outside the rows. Only the seventh ended
                // event then triggers refresh, so the page is rebuilt once and the hidden event
                // view returns.
                Log.d("WeekFragment", "drag ended.. dayToView: " + DateFormat.format("dd.MM.", new Date(dayToViewMillis)) + ", view date " + DateFormat.format("dd.MM.", new Date(day.getTimeInMillis())));
                endedIndex++;
                if (!dragEvent.getResult() && endedIndex == 7)
                    refresh();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // With a width of 1000, an x between 250 and 750 arms paging for the rest of the
                // drag.
                if (dragEvent.getX() > containerWidth * 0.25 && dragEvent.getX() < containerWidth * 0.75)
                    scroll = true;
                // At most one page turn every 800 ms. With a width of 1000, x below 250 goes back
                // a page and x above 750 goes forward. The timestamp lives on the activity, so the
                // limit applies across pages.
                if (scroll && System.currentTimeMillis() - ((SwipeActivity) getActivity()).lastScrollTime > 800) {
                    ViewPager vp = ((SwipeActivity) getActivity()).viewPager;
                    if (dragEvent.getX() < containerWidth * 0.25) {
                        vp.setCurrentItem(vp.getCurrentItem() - 1);
                    }
                    if (dragEvent.getX() > containerWidth * 0.75) {
                        vp.setCurrentItem(vp.getCurrentItem() + 1);
                    }
                    ((SwipeActivity) getActivity()).lastScrollTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the event's time of day and replaces only its year, month and day with those of the
     * target day.
     */
    public void moveEvent(long eventID, Calendar clickedDay) {
        EventInfo event = myCalendar.getEvent(eventID);
        if (event != null) {
            Calendar eventDate = Calendar.getInstance();
            eventDate.setTimeInMillis(event.dtstart);
            eventDate.set(Calendar.YEAR, clickedDay.get(Calendar.YEAR));
            eventDate.set(Calendar.MONTH, clickedDay.get(Calendar.MONTH));
            eventDate.set(Calendar.DAY_OF_MONTH, clickedDay.get(Calendar.DAY_OF_MONTH));

            if (event.allDay == 0) {
                // A timed event (allDay 0) keeps its current reminder minutes when its start
                // moves.
                int reminderMinutes = (int) myCalendar.queryEventReminder(eventID);
                myCalendar.updateCalendarEvent(eventID, eventDate.getTimeInMillis(), event.title, event.event_color, reminderMinutes);
            } else {
                //calculate end day
                Calendar fromDate = Calendar.getInstance();
                fromDate.setTimeInMillis(event.dtstart);
                Calendar toDate = Calendar.getInstance();
                toDate.setTimeInMillis(event.dtend);
                // The span comes from the difference in day of year and wraps across a year end by
                // adding the start year's day count. A start on day 364 of a 365-day year and an
                // end on day 2 give 2 − 364 + 365 = 3. A same-day result becomes 1.
                int daysSpan = toDate.get(Calendar.DAY_OF_YEAR) - fromDate.get(Calendar.DAY_OF_YEAR);
                if (daysSpan < 0) daysSpan = daysSpan + fromDate.getActualMaximum(Calendar.DAY_OF_YEAR);
                if (daysSpan == 0) daysSpan = 1;
                myCalendar.updateCalendarEvent(eventID, clickedDay.getTimeInMillis(), daysSpan, event.title, event.event_color, true, false);
            }
            //tell widget to refresh
            Intent updateIntent = new Intent();
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.setClass(getContext(), AgendaProvider.class);
            // The widget ID comes from preferences and is 0 if none was saved.
            int[] appWidgetIds = new int[]{getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("agendaWidgetId", 0)};
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            getContext().sendBroadcast(updateIntent);
        }
    }

    /**
     * Draws the dragged view at double size, with the touch point at the centre of the shadow.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {
            super(v);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // For a 100×40 view the shadow is 200×80 and the finger sits at (100, 40), the
            // shadow's centre.
            size.set(getView().getWidth() * 2, getView().getHeight() * 2);
            touch.set(getView().getWidth(), getView().getHeight());
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {
            Log.d("WeekFragment", "canvas bounds" + canvas.getClipBounds());
            Log.d("WeekFragment", "canvas height" + canvas.getHeight());

            // Scaling by 2 makes the view's normal drawing fill the doubled canvas set in
            // onProvideShadowMetrics.
            canvas.scale(2, 2);
            getView().draw(canvas);
        }
    }
}
