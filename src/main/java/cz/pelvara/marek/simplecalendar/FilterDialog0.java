/*
 * Shows a filter dialog with five category checkboxes (green, blue, red, yellow, plain) and, in
 * the month view, a names checkbox, backed by the "SimpleCalendar" shared preferences.
 * onCreateDialog inflates the layout for the stored calendar view and restores the boxes from the
 * week keys or from the keys with a Month suffix. The checkboxes hold the pending state
 * themselves, so no click handler is needed. The positive button writes the boxes back, closes the
 * dialog and tells the ViewPager adapter of the host SwipeActivity that its data changed.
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
import android.view.ViewGroup;
import android.widget.CheckBox;

public class FilterDialog0 extends DialogFragment {

    AlertDialog alertDialog;

    CheckBox checkGreen;
    CheckBox checkBlue;
    CheckBox checkRed;
    CheckBox checkYellow;
    CheckBox checkPlain;
    CheckBox checkNames;

    /**
     * Static, so every instance of this class shares one reference. onCreateDialog assigns it, and
     * the save handler reads it afterwards.
     */
    static SharedPreferences preferences;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d("FilterDialog", "onCreateDialog");
        final ViewGroup nullParent = null;
        preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        final int calendar_view = preferences.getInt("calendar_view", SwipeActivity.CALENDAR_WEEK);

        ViewGroup viewGroup;
        if(calendar_view==SwipeActivity.CALENDAR_WEEK) {
            viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.filter_dialog, nullParent);
        }else{
            viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.filter_dialog_month, nullParent);
        }

        // Both layouts must contain these five ids. A missing one leaves its field null, and the
        // setChecked call below would throw.
        checkGreen = viewGroup.findViewById(R.id.checkGreen);
        checkBlue = viewGroup.findViewById(R.id.checkBlue);
        checkRed = viewGroup.findViewById(R.id.checkRed);
        checkYellow = viewGroup.findViewById(R.id.checkYellow);
        checkPlain = viewGroup.findViewById(R.id.checkPlain);
        // As in the other dialog, checkNames exists only in the month view. The month
        // branch below runs for any non-zero value.
        if(calendar_view == SwipeActivity.CALENDAR_MONTH){
            checkNames = viewGroup.findViewById(R.id.checkNames);
        }
        if(calendar_view == SwipeActivity.CALENDAR_WEEK){
            // A missing key counts as checked, so on first use every category is shown.
            checkGreen.setChecked(preferences.getBoolean("filterGreen",true));
            checkBlue.setChecked(preferences.getBoolean("filterBlue",true));
            checkRed.setChecked(preferences.getBoolean("filterRed",true));
            checkYellow.setChecked(preferences.getBoolean("filterYellow",true));
            checkPlain.setChecked(preferences.getBoolean("filterPlain",true));
        }else {
            checkGreen.setChecked(preferences.getBoolean("filterGreenMonth",true));
            checkBlue.setChecked(preferences.getBoolean("filterBlueMonth",true));
            checkRed.setChecked(preferences.getBoolean("filterRedMonth",true));
            checkYellow.setChecked(preferences.getBoolean("filterYellowMonth",true));
            checkPlain.setChecked(preferences.getBoolean("filterPlainMonth",true));
            // A missing key means names are shown.
            int month_detail = preferences.getInt("month_detail",MonthFragment.DETAIL_ON);
            // The default here is DETAIL_ON, while FilterDialog falls back to DETAIL_NONAME. With
            // month_detail unset, the two dialogs therefore open the names box in opposite states.
            if (month_detail == MonthFragment.DETAIL_ON) {
                checkNames.setChecked(true);
            } else {
                checkNames.setChecked(false);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.filter_dialog_title).setView(viewGroup)
                .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes go back to the key set that was restored, chosen by the captured
                        // calendar_view. Each one is its own edit().apply() on the static
                        // preferences reference.
                        if(calendar_view == SwipeActivity.CALENDAR_WEEK) {
                            preferences.edit().putBoolean("filterGreen", checkGreen.isChecked()).apply();
                            preferences.edit().putBoolean("filterBlue", checkBlue.isChecked()).apply();
                            preferences.edit().putBoolean("filterRed", checkRed.isChecked()).apply();
                            preferences.edit().putBoolean("filterYellow", checkYellow.isChecked()).apply();
                            preferences.edit().putBoolean("filterPlain", checkPlain.isChecked()).apply();
                        }else{
                            preferences.edit().putBoolean("filterGreenMonth", checkGreen.isChecked()).apply();
                            preferences.edit().putBoolean("filterBlueMonth", checkBlue.isChecked()).apply();
                            preferences.edit().putBoolean("filterRedMonth", checkRed.isChecked()).apply();
                            preferences.edit().putBoolean("filterYellowMonth", checkYellow.isChecked()).apply();
                            preferences.edit().putBoolean("filterPlainMonth", checkPlain.isChecked()).apply();

                            if(checkNames.isChecked()) {
                                preferences.edit().putInt("month_detail", MonthFragment.DETAIL_ON).apply();
                            } else {
                                preferences.edit().putInt("month_detail", MonthFragment.DETAIL_NONAME).apply();
                            }
                        }
                        // Closes the dialog, then refreshes the pager. The host activity must be a
                        // SwipeActivity, or the cast throws ClassCastException.
                        alertDialog.cancel();
                        SwipeActivity swipeActivity = (SwipeActivity) getActivity();
                        swipeActivity.viewPager.getAdapter().notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Writes nothing. AlertDialog dismisses itself after the click, and the box
                    // states are dropped with the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Kept in the field so the save handler can cancel this dialog.
        alertDialog = builder.create();

        return alertDialog;
    }
}
