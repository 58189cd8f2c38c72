/*
 * Edits a one-day all-day event in an AlertDialog built around the all_day_dialog layout, choosing
 * one of five title types through the colorsRadio group. setDayEvent must supply the parent week
 * fragment, day and event id (0 for new) before showing. onCreateDialog loads an existing event's
 * type and text, and the Save and Delete buttons write through MyCalendar and then call
 * fragment.refresh(). The type is encoded into the title, while the color argument is 0 on both
 * insert and update.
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
import android.widget.RadioGroup;

import java.util.Calendar;

public class AllDayDialog0 extends DialogFragment implements View.OnClickListener {

    MyCalendar myCalendar;
    WeekFragment fragment;
    /**
     * Kept so the Save listener can read the text field from the built dialog; it is assigned
     * before any button can be clicked.
     */
    AlertDialog alertDialog;
    RadioGroup radioGroup;
    long eventID;
    Calendar day;
    ImageButton delete;

    public AllDayDialog0() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Must be called before the dialog is shown; onSaveInstanceState and the button listeners use
     * day, eventID and fragment from these fields.
     */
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
        // Stores a reference to the parent week fragment so it can be looked up again after
        // recreation; it must belong to this FragmentManager.
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("AllDayDialog", "onCreateDialog");
        if (savedInstanceState != null) {
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            eventID = savedInstanceState.getLong("eventID");
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState,
                    "parent_fragment");
        }

        myCalendar = new MyCalendar(getActivity());

        ViewGroup view = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.all_day_dialog, null);
        radioGroup = view.findViewById(R.id.colorsRadio);

        // Runs on every creation, including after recreation, so text and type are reloaded from
        // the stored event; an id that no longer resolves becomes 0, so Save then inserts.
        if (eventID != 0) {
            EditText editText = view.findViewById(R.id.eventText);
            EventInfo eventInfo = myCalendar.getEvent(eventID);
            if (eventInfo != null) {
                // title types: 3 gray, 4 purple, 5 orange, 6 cyan, 7 yellow
                switch (myCalendar.decodeTitleType(eventInfo.title)) {
                    case 3:
                        radioGroup.check(R.id.radioGray);
                        break;
                    case 4:
                        radioGroup.check(R.id.radioPurple);
                        break;
                    case 5:
                        radioGroup.check(R.id.radioOrange);
                        break;
                    case 6:
                        radioGroup.check(R.id.radioCyan);
                        break;
                    case 7:
                        radioGroup.check(R.id.radioYellow);
                        break;
                }
                editText.setText(myCalendar.decodeTitle(eventInfo.title));
            }
            else eventID = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.all_day_dialog_title)
               .setView(view)
               .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       EditText editText = alertDialog.findViewById(R.id.eventText);
                       // Purple, no selection (id -1) or any unlisted radio all fall back to type
                       // 4. Example: radioCyan gives 6.
                       int type = 4;
                       int selectedId = radioGroup.getCheckedRadioButtonId();
                       switch (selectedId) {
                           case R.id.radioGray: type = 3; break;
                           case R.id.radioOrange: type = 5; break;
                           case R.id.radioCyan: type = 6; break;
                           case R.id.radioYellow: type = 7; break;
                       }
                       // Length is always one day; an update moves the event to the dialog's day
                       // instead of keeping its stored start.
                       if (eventID == 0)
                           myCalendar.insertCalendarEvent(day.getTimeInMillis(), 1,
                                   myCalendar.encodeTitle(editText.getText().toString(), type), 0, true, false);
                       else
                           myCalendar.updateCalendarEvent(eventID, day.getTimeInMillis(), 1,
                                   myCalendar.encodeTitle(editText.getText().toString(), type), 0, true, false);
                       // Redraws the parent week; fragment comes from setDayEvent or from the
                       // saved state.
                       fragment.refresh();
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog, nothing to do
                   }
               })
               .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       Log.d("AllDayDialog", "delete event");
                       // With id 0 there is nothing to delete, but the week is still refreshed.
                       if (eventID != 0) {
                           myCalendar.deleteEvent(eventID);
                       }
                       fragment.refresh();
                   }
               });

        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onClick(View but) {
        // Deletes a stored event, closes the dialog with cancel() and refreshes the week; a click
        // on any other view, or with id 0, does nothing.
        if (but == delete && eventID != 0) {
            Log.d("AllDayDialog", "delete event");
            myCalendar.deleteEvent(eventID);
            alertDialog.cancel();
            fragment.refresh();
        }
    }
}
