/*
 * Builds one page of a month view: a fixed grid of six weeks by seven days that starts at the week
 * holding the 1st of the requested day's month. Each cell is coloured by row, weekend, free day,
 * month membership and today, and is labelled with its day number and nameday. The day arrives
 * through newInstance's arguments and is read in onCreate; onCreateView then passes it to
 * setUpView, which also reads layout and colour options from the "SimpleCalendar" preferences and
 * starts FillMonthFragment on the finished grid. Cell sizes come from a container size that an
 * earlier pass measured after layout and saved in preferences. onDestroy stops the background task
 * and the nameday-scrolling thread. Tapping a cell hands that day to the host SwipeActivity.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment showing one month.
 * Use the {@link MonthFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MonthFragment extends Fragment
        implements View.OnClickListener, View.OnLongClickListener {
    // the fragment initialization parameters
    private static final String ARG_DAY_TO_VIEW_MILLIS = "dayToViewMillis";
    /**
     * Values of the "month_detail" preference, each selecting a different day-cell layout in
     * setUpView. DETAIL_NONAME is the default, and any unknown value falls back to the detail
     * layout.
     */
    public static final int DETAIL_OFF = 0;
    public static final int DETAIL_ON = 1;
    public static final int DETAIL_NONAME = 2;


    int[] day_nums = {R.id.monday_num, R.id.tuesday_num, R.id.wednesday_num, R.id.thursday_num, R.id.friday_num, R.id.saturday_num, R.id.sunday_num};
    int[] day_id = {R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday};
    int[] day_labels = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    /**
     * One-letter weekday labels in the same Monday-first order as day_labels, used on the first
     * row when detail is not off.
     */
    char[] day_labels_short = {'P', 'Ú', 'S', 'Č', 'P', 'S', 'N'};

    FillMonthFragment fillMonthFragment;
    MyCalendar myCalendar;
    Anniversary anniversary;
    WorkingHours workingHours;

    /**
     * Instant of the day whose month this page shows; it stays 0 if the fragment was created
     * without arguments.
     */
    private long dayToViewMillis;
    private static final int ID_EVENT = 1000;
    private static final int ID_DAY_EVENT = 1001;
    /**
     * One thread, created for the first long nameday, scrolls every long nameday until onDestroy
     * interrupts it.
     */
    private Thread threadSwap;
    /**
     * Parallel lists: entry i of each belongs to the same cell because both are appended together.
     * They are touched only on the UI thread, in setUpView and in the runnable the scrolling
     * thread posts.
     */
    private final ArrayList<TextView> threadNamedays = new ArrayList<>();
    private final ArrayList<HorizontalScrollView> threadScrollNamedays = new ArrayList<>();


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MonthFragment.
     */
    public static MonthFragment newInstance(long dayToViewMillis) {
        // The day is passed as a fragment argument rather than through a setter, so it is restored
        // when the system recreates the fragment.
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DAY_TO_VIEW_MILLIS, dayToViewMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MonthFragment", "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dayToViewMillis = getArguments().getLong(ARG_DAY_TO_VIEW_MILLIS);
        }
        myCalendar = new MyCalendar(this.getActivity());
        anniversary = new Anniversary(getContext());
        workingHours = new WorkingHours(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("MonthFragment", "onCreateView");
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(dayToViewMillis);
        // A rebuilt view registers its own namedays for scrolling, not the old view's.
        threadNamedays.clear();
        threadScrollNamedays.clear();

        View view = setUpView(d, inflater, container);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("MonthFragment", "onResume");
    }

    /**
     * needed for backward compatibility
     */
    public void refresh() {
        // Detaching and reattaching the same fragment destroys and recreates its view, so
        // onCreateView runs setUpView again with the current preferences.
        Log.d("MonthFragment", "refresh");
        getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }



    /**
     * Builds and returns the grid for the month containing day; day itself is never changed
     * because all stepping is done on clones. Preferences decide the layout: month_horizontal puts
     * weeks in rows (true) or in columns, simple_month_color turns off alternate-row shading,
     * month_detail picks the cell layout and paletteID picks the colours.
     */
    public ViewGroup setUpView(final Calendar day, LayoutInflater inflater, final ViewGroup container) {

        long then = System.currentTimeMillis();

        final SharedPreferences sp = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        boolean horizontally = sp.getBoolean("month_horizontal", true); // or vertically
        boolean simpleColor = sp.getBoolean("simple_month_color", true);

        Log.d("setUpView", "pre container height: " + container.getHeight());
        // Container size saved by an earlier pass; 0 means not yet measured, and the cells then
        // keep their layout's own size. Horizontally, weeks are rows, so the height splits into 6
        // and the width into 7; vertically the two are swapped. For example, a stored height of
        // 1200 gives cells 200 high horizontally and 171 vertically (integer division).
        final int pref_container_height = sp.getInt("container_height", 0);
        int cell_height=0;
        if (pref_container_height != 0) {
            if (horizontally == true) {
                cell_height = pref_container_height / 6;
            } else {
                cell_height = pref_container_height / 7;
            }
        }

        int container_width = sp.getInt("container_width", 0);
        Log.d("setUpView", "preference container width: " + container_width);
        int cell_width=0;
        if (container_width != 0) {
            if (horizontally == true) {
                cell_width = container_width / 7;
            } else {
                cell_width = container_width / 6;
            }
        }

        Log.d("setUpView", "preferences container height: " + pref_container_height);
        // Runs after the container has been laid out, when its real size is known. By then the
        // fragment may be detached, which is why the activity is checked.
        container.post(new Runnable() {
            @Override
            public void run() {
                if ((container != null) && (getActivity() != null)) {
                    int container_height = container.getHeight();
                    int container_width = container.getWidth();
                    Log.d("setUpView", "post container height: " + container_height);
                    Log.d("setUpView", "post container width: " + container_width);

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    Log.d("setUpView", "screen height: " + displaymetrics.heightPixels );
                    // A height is stored only if it lies strictly between three quarters of the
                    // screen height and the full screen height. On a 1920-pixel screen, for
                    // example, low_limit is 1440, so only heights from 1441 to 1919 are kept.
                    int low_limit = displaymetrics.heightPixels * 3 /4;
                    Log.d("setUpView", "low limit: " + low_limit);
                    // store container height
                    if ((container_height > low_limit) && (container_height < displaymetrics.heightPixels)) {
                        // When the height differs from the stored one, the pager adapter rebuilds
                        // its pages, and their setUpView divides the new stored height. Once the
                        // two match, no further rebuild is triggered, so this does not loop.
                        sp.edit().putInt("container_height", container_height).apply();
                        Log.d("setUpView", "height set: " + container_height);
                        // if it is different from preference, refresh the view
                        if (container_height != pref_container_height) {
                            ((SwipeActivity) getActivity()).viewPager.getAdapter().notifyDataSetChanged(); // to set height, but not in every orientation

                        }
                    }

                    // store container width
                    if ((container_width > 0 ) && (container_width <= displaymetrics.widthPixels)) {
                        // The width is stored whenever it is positive and no wider than the
                        // screen. Unlike the height, a change does not trigger a rebuild, so it
                        // takes effect on the next page build.
                        sp.edit().putInt("container_width", container_width).apply();
                    }

                }
            }
        });


        // Stepping is done on a clone. actualMonth is the month this page is for, and it decides
        // which cells are greyed as belonging to a neighbouring month.
        Calendar d = (Calendar) day.clone();
        final int actualMonth = day.get(Calendar.MONTH);
        // move  d  to the first day of month
        d.set(Calendar.DAY_OF_MONTH, 1);
        // get the first day of week of current month
        Calendar firstDayOfWeek = myCalendar.getFirstWeekDay(d);
        // and d to first day if week
        d = (Calendar) firstDayOfWeek.clone();

        // Midnight today. Calendar.compareTo compares exact instants, so the today, tomorrow and
        // seven-days-later checks below match a cell only when that cell's Calendar has the same
        // time of day.
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        final Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // Seven days after today; this is the cell that receives today's second boundary line.
        final Calendar todayNextWeek = (Calendar) today.clone();
        todayNextWeek.add(Calendar.DAY_OF_MONTH, 7);


        final Calendar startWeek0 = myCalendar.getFirstWeekDay((Calendar) today.clone());

        Calendar startWeek0roll= (Calendar)startWeek0.clone();
        startWeek0roll.add(Calendar.WEEK_OF_YEAR, 1);


        // paletteID selects the colour set and defaults to 1.
        ColorPalette2 colorPalette = new ColorPalette2(getContext());
        ColorPalette2.Colors paletteColors = colorPalette.getColors(sp.getInt("paletteID", 1));

        int dayInfoTodayColor= ColorPalette2.avgColor (paletteColors.dayInfoLight, paletteColors.dayEventsLight);


        int showDetail = sp.getInt("month_detail", DETAIL_NONAME);


        // When month_horizontal is on, the root stacks the six week views top to bottom; otherwise
        // the orientation from the month layout is kept.
        LinearLayout result = (LinearLayout) inflater.inflate(R.layout.month, container, false);
        result.setBackgroundColor(paletteColors.dayInfoLight);
        if (horizontally == true) {
            result.setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayout weekView=null;
        // Always six weeks of seven cells, 42 days, which is enough for a 31-day month even when
        // its 1st is the last day of a week (6 + 31 = 37). d advances one day per cell across all
        // of them.
        for (int i = 0; i < 6; i++) {

            if (horizontally == false) {
                weekView = (LinearLayout) inflater.inflate(R.layout.week_of_month, container, false);
            } else {
                weekView = (LinearLayout) inflater.inflate(R.layout.week_of_month_horizontal, container, false);
            }

            boolean currentWeek = startWeek0.compareTo(d) <= 0 && 0 < startWeek0roll.compareTo(d);
            for (int j = 0; j < 7; j++) {
                ViewGroup dayInWeek=null;
                if (showDetail == DETAIL_OFF) {
                    dayInWeek = (ViewGroup) inflater.inflate(R.layout.day_in_month, container, false);
                } else {
                    if (showDetail == DETAIL_ON) {
                        dayInWeek = (ViewGroup) inflater.inflate(R.layout.day_in_month_detail, container, false);
                    } else {
                        if (showDetail == DETAIL_NONAME) {
                            dayInWeek = (ViewGroup) inflater.inflate(R.layout.day_in_month_noname, container, false);
                        } else {
                            dayInWeek = (ViewGroup) inflater.inflate(R.layout.day_in_month_detail, container, false);
                        }
                    }
                }


                // Thin dividers go inside the cell: a horizontal one always, plus a vertical one
                // in the vertical layout when simple colours are on.
                if (horizontally == false) {
                    dayInWeek.addView(inflater.inflate(R.layout.divider_horiz, container, false));
                    if (simpleColor == true) {
                        dayInWeek.addView(inflater.inflate(R.layout.divider_vert, container, false));
                    }
                } else {
                    dayInWeek.addView(inflater.inflate(R.layout.divider_horiz, container, false));
                }

                // The tag must be a clone because d keeps advancing; onClick reads it back to
                // learn which day was tapped.
                dayInWeek.setTag(d.clone());
                dayInWeek.setOnClickListener(this);
                dayInWeek.setOnLongClickListener(this);

                // A stored size of 0 in one direction becomes MATCH_PARENT, so only the measured
                // direction gets a fixed size.
                if ((cell_height != 0) || (cell_width!= 0)) {
                    if (cell_height == 0) {
                        cell_height = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                    if (cell_width == 0) {
                        cell_width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }

                    dayInWeek.setLayoutParams(new ViewGroup.LayoutParams(cell_width, cell_height));
                }


                // Base background: in simple-colour mode every row, and otherwise the even rows,
                // use dayInfoSun for the weekend columns 5 and 6 and dayEventsDark for weekdays.
                // Odd rows in the other mode use dayInfoSat and dayEventsLight, which gives
                // alternating week shading. Days outside actualMonth get the grey version of the
                // same colour.
                if ((simpleColor == true) || ((i%2)==0)) {
                    // if sat or sun
                    if ((j==5) || (j==6)) {
                        // is actual month
                        if (d.get(Calendar.MONTH) == actualMonth) {
                            dayInWeek.setBackgroundColor(paletteColors.dayInfoSun);
                        } else {
                            // is gray month
                            dayInWeek.setBackgroundColor(ColorPalette2.grayScaleLight(paletteColors.dayInfoSun));
                        }

                    } else {
                        if (d.get(Calendar.MONTH) == actualMonth) {
                            dayInWeek.setBackgroundColor(paletteColors.dayEventsDark);
                        } else {
                            dayInWeek.setBackgroundColor(ColorPalette2.grayScaleLight(paletteColors.dayEventsDark));
                        }

                    }
                } else {
                    // if sat or sun
                    if ((j==5) || (j==6)) {
                        // is actual month
                        if (d.get(Calendar.MONTH) == actualMonth) {
                            dayInWeek.setBackgroundColor(paletteColors.dayInfoSat);
                        } else {
                            // is gray month
                            dayInWeek.setBackgroundColor(ColorPalette2.grayScaleLight(paletteColors.dayInfoSat));
                        }

                    } else {
                        if (d.get(Calendar.MONTH) == actualMonth) {
                            dayInWeek.setBackgroundColor(paletteColors.dayEventsLight);
                        } else {
                            dayInWeek.setBackgroundColor(ColorPalette2.grayScaleLight(paletteColors.dayEventsLight));
                        }
                    }
                }

                TextView dayLabel = dayInWeek.findViewById(R.id.day_label);

                // Weekday names appear only on the first row: full names when detail is off,
                // otherwise one letter plus a space. Later rows clear the label.
                if (i == 0) {

                    if (showDetail == DETAIL_OFF) {
                        dayLabel.setText(day_labels[j]);
                    } else {
                        dayLabel.setText(Character.toString(day_labels_short[j]) + " ");
                    }
                } else {
                    dayLabel.setText("");

                }

                final TextView dayNumber = dayInWeek.findViewById(R.id.day_number);



                final TextView namedayView = dayInWeek.findViewById(R.id.nameday);

                // Days of neighbouring months are greyed; on a free day, the colour set below
                // still replaces the grey on the number.
                if (d.get(Calendar.MONTH) != actualMonth) {
                    dayNumber.setTextColor(Color.GRAY);
                    namedayView.setTextColor(Color.GRAY);
                }
                // day number
                dayNumber.setText(Integer.toString(d.get(Calendar.DAY_OF_MONTH)));

                // Free days are decided by WorkingHours. In a weekday column, this repaints the
                // base background with dayInfoSun, so holidays look like Sundays; weekend columns
                // keep their row's weekend colour.
                if (workingHours.isFreeDay(d)) {
                    dayNumber.setTextColor(paletteColors.textHigh);

                    // it is sunday or nonworking day


                    if ((j != 5) && (j != 6)) {
                        dayInWeek.setBackgroundColor(paletteColors.dayInfoSun);
                        if (d.get(Calendar.MONTH) != actualMonth) {
                            dayInWeek.setBackgroundColor(ColorPalette2.grayScaleLight(paletteColors.dayInfoSun));
                        }
                    }



                }

                // nameday
                String nameday=anniversary.getNameday(d);
                namedayView.setText(nameday);


                // scrolling threads
                final HorizontalScrollView nameday_scr = dayInWeek.findViewById(R.id.namedayScroll);

                // Namedays longer than 10 characters are registered for auto-scrolling. The first
                // such nameday also creates and starts the shared thread.
                if (nameday.length() > 10) {
                    threadNamedays.add(namedayView);
                    threadScrollNamedays.add(nameday_scr);
                    if (threadSwap == null) {
                        threadSwap = new Thread() {
                            boolean top = true;

                            @Override
                            public void run() {
                                try {
                                    // Every two seconds the thread posts one pass to the UI
                                    // thread. The interrupt from onDestroy either ends the loop at
                                    // the next check or breaks the sleep with
                                    // InterruptedException, which ends run. While the activity is
                                    // null, passes are skipped.
                                    while (!isInterrupted()) {
                                        Thread.sleep(2000);
                                        if ((!isInterrupted()) && (getActivity() != null)) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // All registered scroll views move together: toward
                                                    // the far end of their text on one pass and back to
                                                    // its start on the next, because top flips after
                                                    // each pass.
                                                    for (int i = 0; i < threadNamedays.size(); i++) {
                                                        TextView textView = threadNamedays.get(i);
                                                        HorizontalScrollView scrollView = threadScrollNamedays.get(i);
                                                        if ((textView != null) && (scrollView != null)) {
                                                            if (top) {
                                                                scrollView.smoothScrollTo(textView.getRight(), textView.getBottom());
                                                            } else {
                                                                scrollView.smoothScrollTo(textView.getLeft(), textView.getTop());
                                                            }
                                                        }
                                                    }
                                                    top = !top;
                                                }
                                            });
                                        }
                                    }
                                }
                                catch (InterruptedException e) {

                                }
                            }
                        };
                        threadSwap.start();
                    }
                }

                // Today is matched by year and day of year rather than by compareTo, so this check
                // does not depend on d's time of day.
                if ((today.get(Calendar.YEAR) == d.get(Calendar.YEAR)) && (today.get(Calendar.DAY_OF_YEAR) == (d.get(Calendar.DAY_OF_YEAR)) )) {
                    namedayView.setTextColor(paletteColors.namedayToday);

                    // Repeats the base-colour choice made above, including the free-weekday rule,
                    // then darkens the result. Grey is applied after darkening when today falls
                    // outside actualMonth.
                    int cellColor = paletteColors.dayEventsLight;
                    if (!simpleColor && (i%2) != 0) {
                        if ((j==5) || (j==6)) {
                            cellColor =  paletteColors. dayInfoSat;
                        } else {
                            cellColor =  paletteColors. dayEventsLight;
                        }
                    } else {
                        if ((j==5) || (j==6)) {
                            cellColor =  paletteColors.dayInfoSun;
                        } else {
                            cellColor =  paletteColors. dayEventsDark;
                        }
                    }
                    if ((j!=5) && (j!=6) && (workingHours.isFreeDay(d))) {
                        cellColor = paletteColors.dayInfoSun;
                    }

                    cellColor = ColorPalette2.darkColor (cellColor);
                    if (d.get(Calendar.MONTH) != actualMonth) {
                        cellColor = ColorPalette2.grayScaleLight(cellColor);
                    }

                    dayInWeek.setBackgroundColor(cellColor);
                }


                // draw dark boundaries
                if ((today.compareTo(d) == 0) || ((j != 0) && (tomorrow.compareTo(d) == 0))) {
                    // Together with the next block, this frames today's cell with dark lines. One
                    // line is added to today's cell and to tomorrow's; j != 0 skips tomorrow when
                    // it starts a new week, where its line would not border today.
                    if (horizontally == false) {
                        View vDelimiter = inflater.inflate(R.layout.divider_horiz, container, false);
                        vDelimiter.setBackgroundColor(paletteColors.textDark);
                        dayInWeek.addView(vDelimiter);
                    } else {
                        View vDelimiter = inflater.inflate(R.layout.divider_vert, container, false);
                        vDelimiter.setBackgroundColor(paletteColors.textDark);
                        dayInWeek.addView(vDelimiter);
                    }
                }

                // The line along the other axis is added to today's cell and to the cell seven
                // days later, which sits beside today in the neighbouring week.
                if ((today.compareTo(d) == 0) || ((todayNextWeek.compareTo(d) == 0))) {
                    if (horizontally == false) {
                        View vDelimiter = inflater.inflate(R.layout.divider_vert, container, false);
                        vDelimiter.setBackgroundColor(paletteColors.textDark);
                        dayInWeek.addView(vDelimiter);
                    } else {
                        View vDelimiter = inflater.inflate(R.layout.divider_horiz, container, false);
                        vDelimiter.setBackgroundColor(paletteColors.textDark);
                        dayInWeek.addView(vDelimiter);
                    }
                }


                // Important namedays get the highlight text colour, overriding the grey and today
                // colours set earlier.
                if (anniversary.isImportantNameday(nameday)) {
                    namedayView.setTextColor(paletteColors.textHigh);
                }


                weekView.addView(dayInWeek);


                d.add(Calendar.DAY_OF_YEAR, 1);
            }
            result.addView(weekView);
        }
        // A black delimiter closes the grid after the last week.
        result.addView(inflater.inflate(R.layout.delimiter_black, container, false));


        // Started last, once all 42 cells exist. Each rebuild replaces this field, and onDestroy
        // cancels the task it holds.
        fillMonthFragment = new FillMonthFragment(this, result, firstDayOfWeek);
        fillMonthFragment.execute();

        long then2 = System.currentTimeMillis();
        Log.d("MonthFragment", "setUpView time= " + (then2 - then));

        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the task with interruption allowed and stops the scrolling thread, so neither
        // keeps working on the views of a destroyed fragment.
        if (fillMonthFragment != null) {
            fillMonthFragment.cancel(true);
        }
        if (threadSwap != null) {
            threadSwap.interrupt();
        }
    }

    /**
     *
     * @param eventType event color type
     * @return true=show, false=hide event
     */
    private boolean filterColor(int eventType) {
        // Type 0 is always shown, types 4 to 7 follow their colour-filter preference (shown unless
        // switched off), and any other type is hidden.
        SharedPreferences sp = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        boolean doShow = false;

        switch (eventType) {
            case MyCalendar.PLAIN: doShow = true; break;

            case MyCalendar.ALL_DAY_GREEN: doShow = sp.getBoolean("filterGreen", true); break;
            case MyCalendar.ALL_DAY_BLUE: doShow =  sp.getBoolean("filterBlue", true); break;
            case MyCalendar.ALL_DAY_RED: doShow = sp.getBoolean("filterRed", true); break;
            case MyCalendar.ALL_DAY_YELLOW: doShow = sp.getBoolean("filterYellow", true); break;

        }
        return doShow;

    }

    @Override
    public void onClick(View v) {
        View clickedDayView;
        // A tap may arrive on the cell itself or on a direct child; stepping to the parent covers
        // the child case, and a view that is still not a day_in_month cell is ignored.
        if (v.getId() == R.id.day_in_month) {
            clickedDayView = v;
        } else {
            clickedDayView = (View)v.getParent();
        }
        if (clickedDayView.getId() == R.id.day_in_month) {

            // The tag is the Calendar clone set in setUpView. The host must be a SwipeActivity,
            // which receives the day through weekView.
            Calendar clickedDay = (Calendar) clickedDayView.getTag();
            Log.d("MonthFragment", "onClick - clickedDay: " + DateFormat.format("d.M.y", clickedDay));
            ((SwipeActivity) getActivity()).weekView(clickedDay);
        }
    }



    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }

}
