/*
 * Builds the list of anniversaries that fall in the next seven days and shows it in a widget view
 * group. The calendar is opened in onPreExecute. The background step queries events from today
 * through today plus six days and turns each anniversary into a TextView inside a detached
 * LinearLayout. publishProgress then hands that layout to the UI thread, where copyViews moves its
 * children into anniGroup.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SortedSet;

public class FillAnniversaryWidget extends AsyncTask<Void, ViewGroup, Void> {

    Context context;
    MyCalendar myCalendar;

    /**
     * The on-screen destination; it is touched only from onProgressUpdate, which runs on the UI
     * thread.
     */
    ViewGroup anniGroup;

    public FillAnniversaryWidget(ViewGroup anniGroup, Context context) {
        this.anniGroup = anniGroup;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created here, before doInBackground starts, so fillDays and fillAnniversaries can rely
        // on it being set.
        myCalendar = new MyCalendar(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fillDays();
    }

    private Void fillDays() {
        Calendar today = Calendar.getInstance();
        Calendar lastDay = (Calendar) today.clone();
        // Adding six days gives a seven-day window that counts today, so a Monday start runs
        // through Sunday.
        lastDay.add(Calendar.DAY_OF_YEAR, 6);
        SortedSet<EventInfo> events = myCalendar.getRangeEventInfos(today, lastDay);
        LinearLayout dummy1 = new LinearLayout(context);
        fillAnniversaries(events, dummy1);
        publishProgress(dummy1);
        return null;
    }

    /**
     * Fill anniversaries from event list.
     *
     * @param events event list to set up
     * @param anni destination list of anniversaries
     */
    public void fillAnniversaries(SortedSet<EventInfo> events, ViewGroup anni) {
        ColorPalette2 colorPalette = new ColorPalette2(context);
        SharedPreferences preferences = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        ColorPalette2.Colors dynamicColors = colorPalette.getColors(preferences.getInt("paletteID", 1));

        for (EventInfo event: events) {
            Log.d("FillAnniversaryWidget", "event.title: " + event.title);

            Calendar ec = Calendar.getInstance();
            ec.setTimeInMillis(event.dtstart);
            // Only all-day events are checked; decodeTitleType then picks the anniversaries out of
            // them.
            if (event.allDay == 1) {
                int type = myCalendar.decodeTitleType(event.title);
                // Only title types 1 and 2 are anniversaries
                if (type == MyCalendar.ANNIVERSARY || type == MyCalendar.ANNI_IMPORTANT) {
                    TextView tv = new TextView(context);
                    // A year field of 0 shows the decoded title with no age. Otherwise the age is
                    // this occurrence's year minus the year of the original event fetched by ID,
                    // so an original 30 years earlier reads "Title (30)".
                    if (ec.get(Calendar.YEAR) == 0) {
                        tv.setText(myCalendar.decodeTitle(event.title));
                    } else {
                        EventInfo orig_event = myCalendar.getEvent(event.ID);
                        if (orig_event == null) {
                            // An occurrence whose original event cannot be loaded is dropped
                            // rather than shown without an age.
                            continue;
                        }
                        Calendar orig_ec = Calendar.getInstance();
                        orig_ec.setTimeInMillis(orig_event.dtstart);
                        int orig_year = orig_ec.get(Calendar.YEAR);
                        int event_year = ec.get(Calendar.YEAR);
                        int age = event_year - orig_year;

                        tv.setText(myCalendar.decodeTitle(event.title) + " (" + age + ")");
                    }
                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setId(R.id.event);
                    tv.setTag(event.ID);
                    if (type == MyCalendar.ANNI_IMPORTANT) {
                        tv.setTextColor(dynamicColors.textHigh);
                    } else {
                        tv.setTextColor(dynamicColors.textHighLight);
                    }
                    anni.addView(tv);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(ViewGroup... progress) {
        super.onProgressUpdate(progress);

        copyViews(anniGroup, progress[0]);
    }

    public void copyViews(ViewGroup dstGroup, ViewGroup srcGroup) {
        int total = srcGroup.getChildCount();
        for (int j = 0; j < total; j++) {
            // This always takes child 0, because each removal shifts the rest down and a view must
            // leave its old parent before addView accepts it. The count is read once up front
            // because the source shrinks on every pass.
            View v = srcGroup.getChildAt(0);
            srcGroup.removeViewAt(0);
            dstGroup.addView(v);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
