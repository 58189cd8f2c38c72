/*
 * An alternative form of the anniversary dialog, built as an AlertDialog in onCreateDialog instead
 * of from a custom view. The caller must first set the week fragment, the day and the event ID
 * through setDayEvent. The positive button inserts or updates the event, the neutral button
 * deletes it and the negative button only closes; the first two then refresh the week fragment.
 * Unlike AnniversaryDialog, it passes color 0, sets no calendarChanged flag and sends no widget
 * update.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

public class AnniversaryDialog0 extends DialogFragment implements View.OnClickListener {
    Calendar day;
    /**
     * Assigned at the end of onCreateDialog; the button listeners read the form through it, which
     * works because clicks can only arrive after it is set.
     */
    AlertDialog alertDialog;
    MyCalendar myCalendar;
    long eventID;
    ImageButton delete;
    WeekFragment fragment;

    public void setDayEvent(WeekFragment fragment,Calendar day, long eventID) {
        this.fragment=fragment;
        this.day = day;
        this.eventID = eventID;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the day given at setup rather than the picker value; on recreation the picker is
        // refilled from this day or from the stored event.
        outState.putLong("day",day.getTimeInMillis());
        outState.putLong("eventID", eventID);
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore last state.
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            eventID = savedInstanceState.getLong("eventID");
            // Restores the parent reference saved with putFragment, so the listeners can still
            // call refresh after recreation.
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState, "parent_fragment");
        }

        myCalendar = new MyCalendar(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // A typed null parent for inflate; the AlertDialog attaches the layout itself through
        // setView.
        ViewGroup nullParent = null;
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.anniversary_dialog,nullParent);

        DatePicker datePicker = layout.findViewById(R.id.date);
        // Declared final so the positive-button listener can capture it.
        final CheckBox checkBox = layout.findViewById(R.id.important);

        // Runs on every creation, including after recreation, so an existing entry is reloaded
        // from the calendar each time.
        if (eventID != 0) {
            EditText text = layout.findViewById(R.id.eventText);
            EventInfo event = myCalendar.getEvent(eventID);

            if (event != null) {
                text.setText(myCalendar.decodeTitle(event.title));
                if (myCalendar.decodeTitleType(event.title) == MyCalendar.ANNI_IMPORTANT)
                    checkBox.setChecked(true);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(event.dtstart);
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
            else
                eventID = 0;
        }
        else {
            datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.anniversary_dialog_title)
                .setView(layout)
                .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Looked up through alertDialog, whose window holds the same inflated
                        // layout.
                        EditText editText = alertDialog.findViewById(R.id.eventText);
                        DatePicker datePicker2 = alertDialog.findViewById(R.id.date);

                        // Only the date fields come from the picker; the time of day already in
                        // day is kept in dtstart.
                        day.set(Calendar.YEAR,datePicker2.getYear());
                        day.set(Calendar.MONTH,datePicker2.getMonth());
                        day.set(Calendar.DAY_OF_MONTH,datePicker2.getDayOfMonth());

                        int type=MyCalendar.ANNIVERSARY;

                        if (checkBox.isChecked()){
                            type=MyCalendar.ANNI_IMPORTANT;
                        }

                        long dtstart = day.getTimeInMillis();

                        // An ID of 0 inserts a new event and any other ID updates that event;
                        // color 0 is passed in both cases.
                        if (eventID==0)
                            myCalendar.insertCalendarEvent(dtstart,1,myCalendar.encodeTitle(editText.getText().toString(),type),0, true,true);
                        else
                            myCalendar.updateCalendarEvent(eventID,dtstart,1,myCalendar.encodeTitle(editText.getText().toString(),type),0, true,true);

                        fragment.refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("AnniversaryDialog","delete event");
                        // With eventID 0 nothing is deleted, but the week fragment still
                        // refreshes.
                        if (eventID!=0)
                            myCalendar.deleteEvent(eventID);
                        fragment.refresh();
                    }
                });
        // Create the AlertDialog object and return it
        alertDialog=builder.create();


        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (v== delete) {

            if (eventID != 0) {
                Log.d("AnniversaryDialog", "delete event");
                myCalendar.deleteEvent(eventID);
                alertDialog.cancel();
                fragment.refresh();
            }
        }
    }
}
