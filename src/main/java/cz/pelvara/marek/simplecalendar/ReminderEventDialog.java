/*
 * Builds an alert dialog for a single calendar event, whose id comes from setEventID and is
 * carried across recreation in the saved state. onCreateDialog loads the event through MyCalendar
 * and fills in its title and a time label. Timed events show a 24-hour clock time. All-day events
 * show a relative day word or a weekday name, worked out from a month-based day difference. The OK
 * button only closes the dialog.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog showing the title and time of a reminded event.
 */
public class ReminderEventDialog extends DialogFragment  implements View.OnClickListener{

    ImageButton done;
    AlertDialog alertDialog;
    /**
     * ID of shown event
     * */
    long eventID;
    MyCalendar myCalendar;

    /**
     * Call before show(). An id of 0 leaves the title and time views as inflated.
     */
    public void setEventID(long eventID) {
        this.eventID = eventID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the data
        outState.putLong("eventID", eventID);
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so entry 0 is
     * an unused blank.
     */
    public static final String[] day_names = {"",  "neděle", "pondělí", "úterý", "středa", "čtvrtek", "pátek", "sobota"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the dialog is recreated (such as from screen rotate), restore
        // the state saved by onSaveInstanceState().
        if (savedInstanceState != null) {
            eventID = savedInstanceState.getLong("eventID");
        }

        myCalendar = new MyCalendar(getActivity());

        ViewGroup dialog = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.reminder_event_dialog, null);
        // 0 means no id was set, so no lookup is done. A null result from getEvent likewise leaves
        // both views untouched.
        if (eventID != 0) {
            TextView title = dialog.findViewById(R.id.title);
            TextView time = dialog.findViewById(R.id.time);
            EventInfo eventInfo = myCalendar.getEvent(eventID);
            if (eventInfo != null) {
                title.setText(eventInfo.title);
                // allDay 0 marks a timed event, whose start is shown as a kk:mm clock time.
                if (eventInfo.allDay == 0) {
                    time.setText(DateFormat.format("kk:mm", new Date(eventInfo.dtstart)).toString());
                } else {
                    Calendar current = Calendar.getInstance();
                    Calendar due = Calendar.getInstance();
                    due.setTimeInMillis(eventInfo.dtstart);
                    // Months between the dates, counting year changes
                    int months = (due.get(Calendar.YEAR) - current.get(Calendar.YEAR)) * 12 + (due.get(Calendar.MONTH) - current.get(Calendar.MONTH));
                    // Treats every month in the span as having the current month's length.
                    // Example: today March 30, due April 2 gives months = 1 and difference = (2 -
                    // 30) + 31 * 1 = 3, so the weekday name is shown.
                    int difference = (due.get(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH)) + (current.getActualMaximum(Calendar.DAY_OF_MONTH) * months);
                    String dayString;
                    // Only a difference of 1 gets its own word. 0 and negative values fall to the
                    // default, and values above 1 are replaced by the weekday name on the next
                    // statement.
                    switch (difference) {
                        case 1:
                            dayString = "zítra";
                            break;
                        default:
                            dayString = "dnes";
                    }
                    time.setText(difference>1?day_names[due.get(Calendar.DAY_OF_WEEK)]:dayString);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reminder_dialog_title)
                .setView(dialog)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Empty listener: AlertDialog closes itself after a button click, so
                            // nothing else is needed here.
                            public void onClick(DialogInterface dialog,
                                                int id) {

                            }
                        });
        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (v == done) {
            Log.d("ReminderEventDialog", "done");
            alertDialog.cancel();
        }
    }
}
