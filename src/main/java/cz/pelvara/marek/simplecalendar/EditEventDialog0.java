/*
 * Builds an AlertDialog from the same layout as the event editor, with save, cancel and delete
 * buttons, for the event set through setDayEvent. Save writes the picker time into day, then
 * inserts a new event when eventID is 0 or updates the existing one, passing 0 for color and
 * reminder. Delete removes a nonzero event. Both then refresh the parent week fragment. Only day,
 * eventID and the parent fragment are kept across recreation.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import java.util.Calendar;

public class EditEventDialog0 extends DialogFragment implements View.OnClickListener {

    AlertDialog  alertDialog;
    WeekFragment fragment;
    Calendar     day;
    long         eventID;
    ImageButton  delete;
    MyCalendar   myCalendar;

    public void setDayEvent(WeekFragment fragment, Calendar day, long eventID) {
        this.fragment = fragment;
        this.day = day;
        this.eventID = eventID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("day", day.getTimeInMillis());
        outState.putLong("eventID", eventID);
        // The parent is stored through the fragment manager so it can be found again after
        // recreation.
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the values setDayEvent supplied, since those fields are empty after recreation.
        if (savedInstanceState != null) {
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            eventID = savedInstanceState.getLong("eventID");
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState, "parent_fragment");
        }

        myCalendar = new MyCalendar(getActivity());

        // Inflated without a parent, because the AlertDialog supplies the container through
        // setView.
        ViewGroup dialog = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.edit_event_dialog, null);

        TimePicker timePicker = dialog.findViewById(R.id.time);
        timePicker.setIs24HourView(true);

        // A nonzero eventID always loads title and time from the stored event, even after
        // recreation. An event that is no longer found turns this into a new-event dialog, and new
        // events start at 12:00.
        if (eventID != 0) {
            EditText editText = dialog.findViewById(R.id.eventText);
            EventInfo event = myCalendar.getEvent(eventID);
            if (event != null) {
                editText.setText(event.title);
                Calendar eventTime = Calendar.getInstance();
                eventTime.setTimeInMillis(event.dtstart);
                timePicker.setCurrentHour(eventTime.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(eventTime.get(Calendar.MINUTE));

            } else {
                eventID = 0;
            }
        } else {
            timePicker.setCurrentHour(12);
            timePicker.setCurrentMinute(0);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_event_title)
                .setView(dialog)
                .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Views are read through alertDialog, which is assigned below before any
                        // button can be pressed.
                        EditText editText = alertDialog.findViewById(R.id.eventText);
                        TimePicker timePicker = alertDialog.findViewById(R.id.time);
                        day.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        day.set(Calendar.MINUTE, timePicker.getCurrentMinute());


                        long startMillis = day.getTimeInMillis();
                        // ID 0 inserts and any other ID updates; the color and reminder arguments
                        // are always 0 here.
                        if (eventID == 0) {
                            myCalendar.insertCalendarEvent(startMillis, editText.getText().toString(), 0, 0);
                        } else {
                            myCalendar.updateCalendarEvent(eventID, startMillis, editText.getText().toString(), 0, 0);
                        }
                        fragment.refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Empty handler; AlertDialog closes itself after any of its buttons is
                    // clicked.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("EditEventDialog", "delete event");
                        // A new event has nothing to delete, but the parent is refreshed either
                        // way.
                        if (eventID != 0)
                            myCalendar.deleteEvent(eventID);
                        fragment.refresh();
                    }
                });

        alertDialog = builder.create();

        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (v == delete && eventID != 0) {
            Log.d("EditEventDialog", "delete event");
            myCalendar.deleteEvent(eventID);
            alertDialog.cancel();
            fragment.refresh();
        }
    }
}
