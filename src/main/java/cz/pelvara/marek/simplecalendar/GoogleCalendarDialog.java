/*
 * Shows a yes/no dialog offering to switch to one Google calendar; when the user confirms, it
 * stores that calendar's ID and name in the "SimpleCalendar" shared preferences and makes the
 * swipe pager redraw its pages. Callers must set the title, the text and the calendar through the
 * two setters before the dialog is shown. onSaveInstanceState and onCreateDialog carry those four
 * values across a recreation of the fragment.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class GoogleCalendarDialog extends DialogFragment
        implements View.OnClickListener{
    ImageButton done;
    MyCalendar myCalendar;
    AlertDialog alertDialog;
    String title;
    String text;
    int calendarID;
    String calendarName;

    /**
     * Only records the values; nothing reaches the preferences until the user presses the positive
     * button.
     */
    public void setGoogleCalendar(int calendarID_, String calendarName_) {
        calendarID = calendarID_;
        calendarName = calendarName_;
    }

    public void setText(String title_, String text_) {
        title = title_;
        text = text_;
    }

    /**
     * These values come from the setters, not from fragment arguments, so a recreated fragment
     * would lose them if they were not saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("text", text);
        outState.putInt("calendarID", calendarID);
        outState.putString("calendarName", calendarName);

    }


    //recover the instance state
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null bundle means this is a first show, so the setter values are kept. After a
        // recreation, a missing ID falls back to 1 and a missing name to the empty string.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            text = savedInstanceState.getString("text");
            calendarID = savedInstanceState.getInt("calendarID", 1);
            calendarName = savedInstanceState.getString("calendarName", "");
        }

        myCalendar = new MyCalendar(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.google_calendar_dialog, null);


        ((TextView)layout.findViewById(R.id.text)).setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(layout)
                .setPositiveButton("Ano", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i(getClass().getSimpleName(), "new Google calendarID: " + calendarID +
                                                                                " calendarName: " + calendarName);
                        // Each edit is committed separately and synchronously, so the ID and the
                        // name are written in two steps. The host must be a SwipeActivity for the
                        // cast below; notifying its pager adapter makes the pages rebuild after
                        // the change.
                        SharedPreferences sp = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
                        sp.edit().putInt("calendarID", calendarID).commit();
                        sp.edit().putString("calendarName", calendarName).commit();
                        ((SwipeActivity)getActivity()).viewPager.getAdapter().notifyDataSetChanged();

                    }
                })
                .setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alertDialog = builder.create();



        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (v == done) {
            Log.d("GoogleCalendarDialog", "done");
            alertDialog.cancel();
        }
    }
}
