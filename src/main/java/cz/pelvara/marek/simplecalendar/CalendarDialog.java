/*
 * Lets the user choose which device calendar the app uses. onCreateDialog lists the calendars
 * returned by MyCalendar.queryCalendars(true) as radio buttons and checks the one stored under
 * calendarID. The save button writes the chosen ID and name to the SimpleCalendar preferences,
 * then recreates the hosting activity so it reloads with that calendar. Unlike the anniversary
 * dialogs, it extends the framework DialogFragment rather than the support one.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeMap;

public class CalendarDialog extends DialogFragment {
    AlertDialog alertDialog;
    RadioGroup radioGroup;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("CalendarDialog","onCreateDialog");

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ViewGroup nullParent = null;
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.calendar_dialog,nullParent);
        radioGroup = layout.findViewById(R.id.calendarsRadio);
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // Calendar 1 is preselected when nothing has been stored yet.
        int currentCalendarId= sharedPrefs.getInt("calendarID", 1);
        MyCalendar myCalendar = new MyCalendar(getActivity());
        // TreeMap keys are sorted, so the buttons appear in ascending calendar-ID order.
        final TreeMap<Long, String> calendars = myCalendar.queryCalendars(true);

        if (!calendars.isEmpty()) {
            Set<Long> calIds = calendars.keySet();
            for (Long calId : calIds) {
                RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.calendar_radio, null);
                rb.setText(calendars.get(calId));
                // The button ID doubles as the calendar ID, narrowed to int; saving widens it back
                // to long to look up the name.
                rb.setId(calId.intValue());
                if (calId == (long) currentCalendarId)
                    rb.setChecked(true);
                radioGroup.addView(rb);
            }
        }
        else {
            // With no calendars the group gets a plain text line instead, so no button can be
            // checked.
            TextView emptyCal = new TextView(getActivity());
            emptyCal.setText("\n\tžádný kalendář");
            radioGroup.addView(emptyCal);
        }


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.calendar_title)
                .setView(layout)
                .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When no button is checked this returns -1, and the stored calendar is
                        // left as it was.
                        int radioID=radioGroup.getCheckedRadioButtonId();
                        Log.d("CalendarDialog","radioID="+radioID);
                        if (radioID == -1) return;

                        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
                        // Two separate synchronous commits store the ID and the display name under
                        // their own keys.
                        sharedPrefs.edit().putInt("calendarID", radioID).commit();
                        sharedPrefs.edit().putString("calendarName", calendars.get((long) radioID)).commit();
                        Log.i(this.getClass().getSimpleName(),"calendarID: "+radioID+" calendarName: "+calendars.get((long) radioID));
                        alertDialog.cancel();
                        // Recreating the activity makes it rebuild from the newly stored
                        // calendarID.
                        getActivity().recreate();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        alertDialog=builder.create();


        return alertDialog;
    }
}
