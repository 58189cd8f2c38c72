/*
 * Stand-alone activity that draws two weeks, starting on the Monday of the current week; each day
 * shows its weekday label, its day number (red on free days) and its nameday. setUpView rebuilds
 * the whole content view from scratch and is called from both onCreate and onResume, so every
 * return to the activity redraws the grid for the current date. A long press on a day's event area
 * is routed to onLongClick.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class MainActivity extends Activity
implements View.OnClickListener,View.OnLongClickListener{
    int[] day_nums = {R.id.monday_num, R.id.tuesday_num, R.id.wednesday_num, R.id.thursday_num, R.id.friday_num, R.id.saturday_num, R.id.sunday_num};
    int[] day_id = {R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday};
    /**
     * Indexed Monday = 0 to Sunday = 6, the same order as the day index computed in setUpView.
     */
    int[] day_labels = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    MyCalendar myCalendar;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCalendar = new MyCalendar(this);
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpView();
    }

    public void setUpView () {


        // The time is cleared to midnight, so stepping back by whole days lands on the start of
        // Monday.
        Calendar today=Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND,0);



        // Converts Calendar's Sunday-first numbering to a Monday-first index: Sunday becomes 6 and
        // every other day drops by 2, so Monday (2) is 0 and Saturday (7) is 5. For a Wednesday (4
        // → 2), the subtraction below moves back two days to Monday.
        int todayIndex = today.get(Calendar.DAY_OF_WEEK); // 1 - Sunday, ... 7 - Saturday
        if (todayIndex == Calendar.SUNDAY) {
            todayIndex = 6;// Sunday is the last day of the week
        }else{
            todayIndex = todayIndex-2;
        }

        // align today to Monday in this week
        today.add(Calendar.DAY_OF_YEAR, -todayIndex);
        // d moves forward one day per cell from that Monday, while todayIndex still holds today's
        // position within the first week.
        Calendar d = (Calendar)today.clone();
        ScrollView sv = new ScrollView(this);
        sv.addView(getLayoutInflater().inflate(R.layout.week,null));
        setContentView(sv);

        ViewGroup week = findViewById(R.id.week);

        Anniversary anniversary = new Anniversary(this);
        WorkingHours workingHours = new WorkingHours(this);

        // Builds fourteen cells, two weeks. i % 7 gives the weekday: odd weekdays get the
        // alternate shading, Saturday and Sunday override it, and only cell i == todayIndex gets
        // the today highlight, which always falls in the first week.
        for (int i = 0; i<14; i++) {
            ViewGroup o = (ViewGroup)getLayoutInflater().inflate(R.layout.day_in_week, null);
            o.setId(i);

            ViewGroup dayInfo = o.findViewById(R.id.day_info);
            ViewGroup dayEvents = o.findViewById(R.id.day_events);
            int day = i % 7;
            if ((day % 2) == 1) {
                dayInfo.setBackgroundColor(0xffccccee);
                dayEvents.setBackgroundColor(0xffe2e2ff);
            }
            if (day == 5) {
                dayInfo.setBackgroundColor(0xffddbbbb);
                dayEvents.setBackgroundColor(0xffeedddd);
            }
            if (day == 6) {
                dayInfo.setBackgroundColor(0xffccaaaa);
                dayEvents.setBackgroundColor(0xffeecccc);
            }
            if (todayIndex == i) {
                dayInfo.setBackgroundColor(0xff9999bb);
            }
            ((TextView) o.findViewById(R.id.day_label)).setText(day_labels[day]);

            TextView dayNumber = o.findViewById(R.id.day_number);

            dayNumber.setText(Integer.valueOf(d.get(Calendar.DAY_OF_MONTH)).toString());
            if (workingHours.isFreeDay(d)) {
                dayNumber.setTextColor(0xffff0000);
            }


            ((TextView) o.findViewById(R.id.nameday)).setText(anniversary.getNameday(d));

            dayEvents.setOnLongClickListener(this);
            week.addView(o);
            // A delimiter after the seventh cell separates the two weeks.
            if (i==6) {
                week.addView(getLayoutInflater().inflate(R.layout.delimiter, null));
            }

            d.add(Calendar.DAY_OF_YEAR, 1);

        }

    }



    @Override
    public void onClick(View view) {
        new EditEventDialog();

    }

    @Override
    public boolean onLongClick(View view) {
        new EditEventDialog();
        return true;
    }

}
