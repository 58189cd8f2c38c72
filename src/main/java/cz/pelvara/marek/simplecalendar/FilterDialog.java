/*
 * Shows a filter dialog with twelve color toggle buttons and, in the month view, a names checkbox,
 * and saves the choices to the "SimpleCalendar" shared preferences. onCreateDialog reads the
 * stored calendar view, inflates the matching layout, colors the buttons from the chosen palette
 * and restores each toggle from a key set that depends on the view. Taps go to onClick, which
 * flips the matching checkButtonN field and swaps that button's image. Nothing is written until
 * the positive button is pressed. The save handler then writes all twelve flags, plus month_detail
 * in the month view, closes the dialog and tells the ViewPager adapter of the host SwipeActivity
 * that its data changed.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

/**
 * The fragment is itself the click listener of all twelve image buttons, so onClick has to tell
 * them apart by comparing references.
 */
public class FilterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Lets the save handler close the dialog it belongs to. It is assigned from builder.create()
     * at the end of onCreateDialog, before any of the dialog's buttons can be pressed.
     */
    AlertDialog alertDialog;

    /**
     * Toggle button N pairs with the field checkButtonN and with the preference key filterColorN
     * in the week view or filterColorNMonth in the month view.
     */
    ImageButton imageButton1;
    ImageButton imageButton2;
    ImageButton imageButton3;
    ImageButton imageButton4;
    ImageButton imageButton5;
    ImageButton imageButton6;
    ImageButton imageButton7;
    ImageButton imageButton8;
    ImageButton imageButton9;
    ImageButton imageButton10;
    ImageButton imageButton11;
    ImageButton imageButton12;
    /**
     * Pending on/off state of each color toggle. The fields start false and onCreateDialog only
     * ever sets them to true, so a stored false simply leaves the field at false. The state is not
     * put into the saved instance state, so each run of onCreateDialog rebuilds it from
     * preferences.
     */
    boolean checkButton1;
    boolean checkButton2;
    boolean checkButton3;
    boolean checkButton4;
    boolean checkButton5;
    boolean checkButton6;
    boolean checkButton7;
    boolean checkButton8;
    boolean checkButton9;
    boolean checkButton10;
    boolean checkButton11;
    boolean checkButton12;

    CheckBox checkGreen;
    CheckBox checkBlue;
    CheckBox checkRed;
    CheckBox checkYellow;
    CheckBox checkPlain;
    CheckBox checkNames;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d("FilterDialog", "onCreateDialog");
        // A null parent means the inflated tree is attached nowhere; AlertDialog.Builder.setView
        // adds it to the dialog later.
        final ViewGroup nullParent = null;
        // The save handler opens the same file in the same mode, so restore and save work on one
        // set of keys.
        SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // The week view picks the layout and the "filterColorN" keys. Any other value picks the month
        // layout and the "filterColorNMonth" keys, so each view keeps its own filter set.
        final int calendar_view = preferences.getInt("calendar_view", SwipeActivity.CALENDAR_WEEK);

        ViewGroup viewGroup;
        if(calendar_view==SwipeActivity.CALENDAR_WEEK) {
            viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.filter_dialog, nullParent);
        }else{
            viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.filter_dialog_month, nullParent);
        }

        // Both layouts must contain all twelve button ids. findViewById returns null for a missing
        // id, and the setOnClickListener call on it would throw.
        imageButton1 = viewGroup.findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(FilterDialog.this);
        imageButton2 = viewGroup.findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(FilterDialog.this);
        imageButton3 = viewGroup.findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(FilterDialog.this);
        imageButton4 = viewGroup.findViewById(R.id.imageButton4);
        imageButton4.setOnClickListener(FilterDialog.this);
        imageButton5 = viewGroup.findViewById(R.id.imageButton5);
        imageButton5.setOnClickListener(FilterDialog.this);
        imageButton6 = viewGroup.findViewById(R.id.imageButton6);
        imageButton6.setOnClickListener(FilterDialog.this);
        imageButton7 = viewGroup.findViewById(R.id.imageButton7);
        imageButton7.setOnClickListener(FilterDialog.this);
        imageButton8 = viewGroup.findViewById(R.id.imageButton8);
        imageButton8.setOnClickListener(FilterDialog.this);
        imageButton9 = viewGroup.findViewById(R.id.imageButton9);
        imageButton9.setOnClickListener(FilterDialog.this);
        imageButton10 = viewGroup.findViewById(R.id.imageButton10);
        imageButton10.setOnClickListener(FilterDialog.this);
        imageButton11 = viewGroup.findViewById(R.id.imageButton11);
        imageButton11.setOnClickListener(FilterDialog.this);
        imageButton12 = viewGroup.findViewById(R.id.imageButton12);
        imageButton12.setOnClickListener(FilterDialog.this);

        // The palette comes from the paletteID key, and 1 is used when that key is unset. Only
        // buttons 2 to 12 get a background color here; button 1 keeps whatever background its
        // layout gives it.
        ColorPalette2 colorPalette2 = new ColorPalette2(getActivity());
        ColorPalette2.Colors colors = colorPalette2.getColors(preferences.getInt("paletteID", 1));

        imageButton2.setBackgroundColor(colors.eventColor2);
        imageButton3.setBackgroundColor(colors.eventColor3);
        imageButton4.setBackgroundColor(colors.eventColor4);
        imageButton5.setBackgroundColor(colors.eventColor5);
        imageButton6.setBackgroundColor(colors.eventColor6);
        imageButton7.setBackgroundColor(colors.eventColor7);
        imageButton8.setBackgroundColor(colors.eventColor8);
        imageButton9.setBackgroundColor(colors.eventColor9);
        imageButton10.setBackgroundColor(colors.eventColor10);
        imageButton11.setBackgroundColor(colors.eventColor11);
        imageButton12.setBackgroundColor(colors.eventColor12);

        // checkNames is looked up only in the month view. The else branch below runs
        // for every non-zero value, so any other value would reach checkNames.setChecked while it
        // is still null.
        if(calendar_view == SwipeActivity.CALENDAR_MONTH){
            checkNames = viewGroup.findViewById(R.id.checkNames);
        }
        // A missing key counts as true, so on first use every color is shown and every button
        // starts checked. Example: with filterColor4 stored as false, checkButton4 stays false and
        // imageButton4 gets no check image, so the first tap on it turns it on.
        if(calendar_view == SwipeActivity.CALENDAR_WEEK){
            if(preferences.getBoolean("filterColor1",true)) {
                checkButton1 = true;
                imageButton1.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor2",true)) {
                checkButton2 = true;
                imageButton2.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor3",true)) {
                checkButton3 = true;
                imageButton3.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor4",true)) {
                checkButton4 = true;
                imageButton4.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor5",true)) {
                checkButton5 = true;
                imageButton5.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor6",true)) {
                checkButton6 = true;
                imageButton6.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor7",true)) {
                checkButton7 = true;
                imageButton7.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor8",true)) {
                checkButton8 = true;
                imageButton8.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor9",true)) {
                checkButton9 = true;
                imageButton9.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor10",true)) {
                checkButton10 = true;
                imageButton10.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor11",true)) {
                checkButton11 = true;
                imageButton11.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor12",true)) {
                checkButton12 = true;
                imageButton12.setImageResource(R.mipmap.ic_check_black_24dp);
            }

        }else {
            // Same per-button restore as in the week branch, but it reads filterColor1Month to
            // filterColor12Month, so a toggle saved in one view does not show in the other.
            if(preferences.getBoolean("filterColor1Month",true)) {
                checkButton1 = true;
                imageButton1.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor2Month",true)) {
                checkButton2 = true;
                imageButton2.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor3Month",true)) {
                checkButton3 = true;
                imageButton3.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor4Month",true)) {
                checkButton4 = true;
                imageButton4.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor5Month",true)) {
                checkButton5 = true;
                imageButton5.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor6Month",true)) {
                checkButton6 = true;
                imageButton6.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor7Month",true)) {
                checkButton7 = true;
                imageButton7.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor8Month",true)) {
                checkButton8 = true;
                imageButton8.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor9Month",true)) {
                checkButton9 = true;
                imageButton9.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor10Month",true)) {
                checkButton10 = true;
                imageButton10.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor11Month",true)) {
                checkButton11 = true;
                imageButton11.setImageResource(R.mipmap.ic_check_black_24dp);
            }
            if(preferences.getBoolean("filterColor12Month",true)) {
                checkButton12 = true;
                imageButton12.setImageResource(R.mipmap.ic_check_black_24dp);
            }

            // month_detail is DETAIL_ON when names are shown and DETAIL_NONAME when they are not. A
            // missing key defaults to DETAIL_NONAME, as in the month view, which means unchecked.
            int month_detail = preferences.getInt("month_detail",MonthFragment.DETAIL_NONAME);
            if (month_detail == MonthFragment.DETAIL_ON) {
                checkNames.setChecked(true);
            } else {
                checkNames.setChecked(false);
            }

        }

        // The builder gets the already populated view, so the dialog opens showing the restored
        // state.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.filter_dialog_title).setView(viewGroup)
                .setPositiveButton(R.string.ulozit, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Preferences are fetched again through getActivity(), which requires the
                        // fragment to still be attached to its activity when the button is
                        // pressed.
                        SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
                        // calendar_view is the value read when the dialog was built, captured as a
                        // final local. The flags therefore go back to the same key set they were
                        // restored from, even if the stored view changes while the dialog is open.
                        if(calendar_view == SwipeActivity.CALENDAR_WEEK) {
                            // Each flag is its own edit().apply(). apply updates the in-memory
                            // preferences at once and writes to disk in the background, so the
                            // order of these writes does not matter and no result is checked.
                            // Example: checkButton3 turned off by a tap is stored here as
                            // filterColor3 = false.
                            preferences.edit().putBoolean("filterColor1", checkButton1).apply();
                            preferences.edit().putBoolean("filterColor2", checkButton2).apply();
                            preferences.edit().putBoolean("filterColor3", checkButton3).apply();
                            preferences.edit().putBoolean("filterColor4", checkButton4).apply();
                            preferences.edit().putBoolean("filterColor5", checkButton5).apply();
                            preferences.edit().putBoolean("filterColor6", checkButton6).apply();
                            preferences.edit().putBoolean("filterColor7", checkButton7).apply();
                            preferences.edit().putBoolean("filterColor8", checkButton8).apply();
                            preferences.edit().putBoolean("filterColor9", checkButton9).apply();
                            preferences.edit().putBoolean("filterColor10", checkButton10).apply();
                            preferences.edit().putBoolean("filterColor11", checkButton11).apply();
                            preferences.edit().putBoolean("filterColor12", checkButton12).apply();
                        }else{
                            preferences.edit().putBoolean("filterColor1Month", checkButton1).apply();
                            preferences.edit().putBoolean("filterColor2Month", checkButton2).apply();
                            preferences.edit().putBoolean("filterColor3Month", checkButton3).apply();
                            preferences.edit().putBoolean("filterColor4Month", checkButton4).apply();
                            preferences.edit().putBoolean("filterColor5Month", checkButton5).apply();
                            preferences.edit().putBoolean("filterColor6Month", checkButton6).apply();
                            preferences.edit().putBoolean("filterColor7Month", checkButton7).apply();
                            preferences.edit().putBoolean("filterColor8Month", checkButton8).apply();
                            preferences.edit().putBoolean("filterColor9Month", checkButton9).apply();
                            preferences.edit().putBoolean("filterColor10Month", checkButton10).apply();
                            preferences.edit().putBoolean("filterColor11Month", checkButton11).apply();
                            preferences.edit().putBoolean("filterColor12Month", checkButton12).apply();

                            // Checked is stored as DETAIL_ON and unchecked as DETAIL_NONAME, the
                            // same values the restore step above reads.
                            if(checkNames.isChecked()) {
                                // Checked is stored as DETAIL_ON and unchecked as DETAIL_NONAME,
                                // the two values the restore branch compares against.
                                preferences.edit().putInt("month_detail", MonthFragment.DETAIL_ON).apply();
                            } else {
                                preferences.edit().putInt("month_detail", MonthFragment.DETAIL_NONAME).apply();
                            }
                        }
                        // Closes the dialog before the refresh, instead of waiting for
                        // AlertDialog's own dismiss after this handler returns.
                        alertDialog.cancel();
                        // The cast requires the host activity to be a SwipeActivity; any other
                        // host throws ClassCastException. notifyDataSetChanged only tells the
                        // pager's adapter that its data changed.
                        SwipeActivity swipeActivity = (SwipeActivity) getActivity();
                        swipeActivity.viewPager.getAdapter().notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Does nothing. AlertDialog dismisses itself after the click, so preferences
                    // stay as they were and the toggles made since opening are lost with the
                    // dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Stored in the field before it is returned, so alertDialog.cancel() in the save handler
        // finds it.
        alertDialog = builder.create();

        return alertDialog;
    }

    /**
     * Handles taps on the twelve image buttons. Each block compares by reference, so one block
     * runs for a button of this dialog and any other view changes nothing. A tap flips the flag
     * and shows the check image when the toggle is on or R.mipmap.empty when it is off. Example:
     * with checkButton7 true, a tap on imageButton7 makes it false and empties the image, and a
     * second tap restores true and the check.
     */
    @Override
    public void onClick(View v) {
        if(v==imageButton1){
            if(checkButton1){
                checkButton1 = false;
                imageButton1.setImageResource(R.mipmap.empty);
            } else {
                checkButton1 = true;
                imageButton1.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton2){
            if(checkButton2){
                checkButton2 = false;
                imageButton2.setImageResource(R.mipmap.empty);
            } else {
                checkButton2 = true;
                imageButton2.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton3){
            if(checkButton3){
                checkButton3 = false;
                imageButton3.setImageResource(R.mipmap.empty);
            } else {
                checkButton3 = true;
                imageButton3.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton4){
            if(checkButton4){
                checkButton4 = false;
                imageButton4.setImageResource(R.mipmap.empty);
            } else {
                checkButton4 = true;
                imageButton4.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton5){
            if(checkButton5){
                checkButton5 = false;
                imageButton5.setImageResource(R.mipmap.empty);
            } else {
                checkButton5 = true;
                imageButton5.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton6){
            if(checkButton6){
                checkButton6 = false;
                imageButton6.setImageResource(R.mipmap.empty);
            } else {
                checkButton6 = true;
                imageButton6.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton7){
            if(checkButton7){
                checkButton7 = false;
                imageButton7.setImageResource(R.mipmap.empty);
            } else {
                checkButton7 = true;
                imageButton7.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton8){
            if(checkButton8){
                checkButton8 = false;
                imageButton8.setImageResource(R.mipmap.empty);
            } else {
                checkButton8 = true;
                imageButton8.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton9){
            if(checkButton9){
                checkButton9 = false;
                imageButton9.setImageResource(R.mipmap.empty);
            } else {
                checkButton9 = true;
                imageButton9.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton10){
            if(checkButton10){
                checkButton10 = false;
                imageButton10.setImageResource(R.mipmap.empty);
            } else {
                checkButton10 = true;
                imageButton10.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton11){
            if(checkButton11){
                checkButton11 = false;
                imageButton11.setImageResource(R.mipmap.empty);
            } else {
                checkButton11 = true;
                imageButton11.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
        if(v==imageButton12){
            if(checkButton12){
                checkButton12 = false;
                imageButton12.setImageResource(R.mipmap.empty);
            } else {
                checkButton12 = true;
                imageButton12.setImageResource(R.mipmap.ic_check_black_24dp);
            }
        }
    }
}
