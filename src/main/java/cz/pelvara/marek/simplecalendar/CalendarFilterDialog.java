/*
 * Shows a dialog with one checkbox per calendar and stores the checked set as the bitmask
 * "calendarFilter" in the "SimpleCalendar" preferences, where calendar id n owns bit n-1.
 * onCreateDialog reads the current mask to pre-check the boxes and gives each checkbox its
 * calendar id as view id. The Save listener rebuilds the mask from those ids and commits it. It
 * then asks AnniversaryProvider and AgendaProvider to refresh their stored widget and recreates
 * the activity. Cancel closes the dialog and leaves the preferences unchanged.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.TreeMap;

public class CalendarFilterDialog extends DialogFragment {

    /**
     * Kept so the Save listener can close the dialog it belongs to.
     */
    AlertDialog alertDialog;
    /**
     * Holds the checkboxes between building the dialog and reading them back on Save.
     */
    ViewGroup calendarGroup;

    /**
     * The framework recreates dialog fragments, for example after rotation, through this public
     * no-argument constructor.
     */
    public CalendarFilterDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("CalendarFilterDialog", "onCreateFilterDialog");
        ViewGroup calendarFilterLayout = (ViewGroup)
                getActivity().getLayoutInflater().inflate(R.layout.calendar_filter_dialog, null);
        calendarGroup = calendarFilterLayout.findViewById(R.id.calendarFilter);
        // populate calendars
        SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // 0 when nothing was saved, which leaves every box unchecked.
        int filter = preferences.getInt("calendarFilter", 0);
        MyCalendar myCalendar = new MyCalendar(getActivity());
        // A TreeMap keyed by calendar id, so the boxes appear in ascending id order.
        TreeMap<Long, String> calendarList = myCalendar.queryCalendars(false);
        if (!calendarList.isEmpty()) {
            for (Long key : calendarList.keySet()) {
                CheckBox checkBox = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.calendar_filter_checkbox, null);
                checkBox.setText(calendarList.get(key));
                // The view id is the calendar id, which is how Save maps a box back to its bit.
                checkBox.setId(key.intValue());
                // Example: with filter 5 (binary 101), calendar 3 tests 5 >> 2 = 1 and is checked;
                // calendar 2 tests 5 >> 1 = 2, whose lowest bit is 0, and stays unchecked.
                checkBox.setChecked(((filter >> (int) (key - 1)) & 1) == 1);
                calendarGroup.addView(checkBox);
            }
        }
        else {
            // Placeholder shown when the calendar query returns no entries.
            TextView textView = new TextView(getActivity());
            textView.setText("\n\tžádný kalendář");
            calendarGroup.addView(textView);
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.calendar_filter_title)
                .setView(calendarFilterLayout)
                .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the checkboxes count; the text shown when there are no calendars
                        // is skipped, which leaves the filter empty.
                        int count = calendarGroup.getChildCount();
                        int filter = 0;
                        // Bits are OR-ed in, so the walk order does not change the result.
                        for (int i = count - 1; i >= 0; i--) {
                            if (!(calendarGroup.getChildAt(i) instanceof CheckBox)) continue;
                            CheckBox checkBox = (CheckBox) calendarGroup.getChildAt(i);
                            if (checkBox.isChecked()) {
                                // Example: checked calendars 1 and 3 set bits 0 and 2, giving 1 |
                                // 4 = 5.
                                filter = filter | (1 << (checkBox.getId() - 1));
                            }
                        }
                        SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar",
                                Context.MODE_PRIVATE);
                        // commit writes synchronously, so the new mask is stored before the
                        // widgets and the recreated activity read it.
                        preferences.edit().putInt("calendarFilter", filter).commit();
                        // update anniversary & agenda widgets
                        // Build the intent to call the Anniversary Provider
                        Intent anniversaryIntent = new Intent();
                        anniversaryIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        anniversaryIntent.setClass(getActivity(), AnniversaryProvider.class);
                        // Only the single widget id stored under this key is refreshed; it is 0
                        // when none was saved.
                        int[] anniversaryIds = {preferences.getInt("anniversaryWidgetId", 0)};
                        anniversaryIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, anniversaryIds);
                        getActivity().sendBroadcast(anniversaryIntent);
                        // Build intent to call Agenda Provider
                        Intent agendaIntent = new Intent();
                        agendaIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        agendaIntent.setClass(getActivity(), AgendaProvider.class);
                        int[] agendaIds = {preferences.getInt("agendaWidgetId", 0)};
                        agendaIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, agendaIds);
                        getActivity().sendBroadcast(agendaIntent);

                        // The dialog is closed before recreate rebuilds the activity, so the new
                        // filter shows on screen at once.
                        alertDialog.cancel();
                        getActivity().recreate();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Nothing to do; the dialog dismisses itself on a button press and no
                    // preference is touched.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Create the AlertDialog object and return it

        alertDialog = builder.create();

        return alertDialog;
    }
}
