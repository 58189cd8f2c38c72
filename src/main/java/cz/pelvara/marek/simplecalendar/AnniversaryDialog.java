/*
 * Edits one all-day anniversary entry in a dialog built from its own view. Before the dialog is
 * shown, the caller passes the week fragment, the day and an event ID through setDayEvent; an ID
 * of 0 means a new entry. onCreateView fills the form from the stored event or from the given day.
 * onSaveInstanceState carries the picked date, the ID, the toggle flag and the parent fragment
 * across recreation. onClick saves, deletes or just closes, and each saving or deleting path sets
 * the shared calendarChanged flag, asks the agenda widget to redraw and then refreshes the week
 * fragment.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

/**
 * State is held in plain fields, not arguments, so after the system recreates the fragment they
 * stay empty until onCreateView reads them back from the bundle.
 */
public class AnniversaryDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Target date, changed in place by saving and by onSaveInstanceState, so the Calendar object
     * the caller passed in changes as well.
     */
    Calendar day;
    /**
     * 0 marks a new entry; any other value is the calendar event ID to load, update or delete.
     */
    long eventID;
    ViewGroup dialog;
    ImageButton done, delete, cancel, more;
    CheckBox checkBox;
    WeekFragment fragment;
    MyCalendar myCalendar;
    /**
     * Tells which of the two option groups, anniversary or userNameday, is visible; it is kept in
     * the saved state so the choice survives recreation.
     */
    boolean moreShow=false;


    /**
     * Must be called before the dialog is shown, because onCreateView uses day and eventID at once
     * when there is no saved state.
     */
    public void setDayEvent(WeekFragment fragment,Calendar day, long eventID) {
        this.fragment=fragment;
        this.day = day;
        this.eventID = eventID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the picker date into day first, so a date the user picked but has not saved is
        // the one that gets restored.
        DatePicker datePicker2 = dialog.findViewById(R.id.date);
        day.set(Calendar.YEAR, datePicker2.getYear());
        day.set(Calendar.MONTH, datePicker2.getMonth());
        day.set(Calendar.DAY_OF_MONTH, datePicker2.getDayOfMonth());

        outState.putLong("day", day.getTimeInMillis());
        outState.putLong("eventID", eventID);
        outState.putBoolean("moreShow",moreShow);
        // putFragment stores a reference the FragmentManager can resolve after recreation, which a
        // plain object field would not survive.
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After recreation the fields set by setDayEvent are gone, so they are rebuilt from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore last state.
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            eventID = savedInstanceState.getLong("eventID");
            moreShow= savedInstanceState.getBoolean("moreShow");
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState, "parent_fragment");
        }

        myCalendar = new MyCalendar(getActivity());

        // A window feature must be requested before the content view is attached, so this has to
        // run before the inflated view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);



        // Inflated without attaching to the container, because DialogFragment places the returned
        // view itself.
        dialog = (ViewGroup) inflater.inflate(R.layout.anniversary_dialog, container, false);
        DatePicker datePicker = dialog.findViewById(R.id.date);
        checkBox = dialog.findViewById(R.id.important);

        cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        delete  = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        done = dialog.findViewById(R.id.done);
        done.setOnClickListener(this);

//more options
        ViewGroup anniversary = dialog.findViewById(R.id.anniversary);
        ViewGroup userNameday = dialog.findViewById(R.id.userNameday);

        // Applies the restored toggle state to the two option groups before the view is shown.
        if (moreShow) {
            anniversary.setVisibility(View.GONE);
            userNameday.setVisibility(View.VISIBLE);

        }


        // The stored event is loaded only on first creation. After recreation the widgets restore
        // their own text and check state and the picker is set from the restored day, so unsaved
        // edits are kept.
        if (eventID != 0 && savedInstanceState == null) {
            EditText text = dialog.findViewById(R.id.eventText);
            EventInfo event = myCalendar.getEvent(eventID);

            if (event != null) {
                text.setText(myCalendar.decodeTitle(event.title));
                // decodeTitle and decodeTitleType split the stored title into its text and its
                // type; type 2 marks an important entry and ticks the check box.
                if (myCalendar.decodeTitleType(event.title) == MyCalendar.ANNI_IMPORTANT) {
                    checkBox.setChecked(true);
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(event.dtstart);
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
            else    {
                // The event can no longer be found, so the ID falls back to 0 and Done will insert
                // a new event rather than update one that is missing.
                eventID = 0;
            }
        }
        else {
            datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }

        return dialog;
    }

    @Override
    public void onClick(View but) {
        // The buttons are tested with separate ifs, but a click matches at most one field, so only
        // one branch runs.
        if (but == cancel) {
            Log.d("AnniversaryDialog", "cancel");
            dismiss();
        }

        if (but == delete) {
            Log.d("AnniversaryDialog", "delete event");
            // A new, unsaved entry has nothing to delete, yet the dialog still closes and the week
            // view still refreshes.
            if (eventID != 0) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
                // commit writes synchronously, so the changed flag is stored before the event is
                // removed.
                sharedPreferences.edit().putBoolean("calendarChanged", true).commit();
                myCalendar.deleteEvent(eventID);

                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setClass(getContext(), AgendaProvider.class);
                // Only the single ID kept under agendaWidgetId is redrawn; when none is stored the
                // array holds 0.
                int ids[] = {sharedPreferences.getInt("agendaWidgetId",0)};
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                getContext().sendBroadcast(intent);
            }

            dismiss();
            fragment.refresh();
        }


        if (but == more) {
            Log.d("AnniversaryDialog", "more");

            ViewGroup anniversary = dialog.findViewById(R.id.anniversary);
            ViewGroup userNameday = dialog.findViewById(R.id.userNameday);

            // Swaps the visibility of the two groups and flips moreShow so the next click reverses
            // it.
            if (moreShow) {
                anniversary.setVisibility(View.GONE);
                userNameday.setVisibility(View.VISIBLE);
                moreShow=false;
            }
            else {
                anniversary.setVisibility(View.VISIBLE);
                userNameday.setVisibility(View.GONE);
                moreShow=true;
            }

        }



        /*
         * done - ulozit
         */
        if (but == done) {
            EditText editText = dialog.findViewById(R.id.eventText);
            DatePicker datePicker2 = dialog.findViewById(R.id.date);

            // Only year, month and day come from the picker; the time-of-day fields in day are
            // left as they were, so dtstart keeps that time.
            day.set(Calendar.YEAR, datePicker2.getYear());
            day.set(Calendar.MONTH, datePicker2.getMonth());
            day.set(Calendar.DAY_OF_MONTH, datePicker2.getDayOfMonth());

            // An ordinary or an important anniversary; encodeTitle packs the type into the stored
            // title.
            int type = MyCalendar.ANNIVERSARY;

            if (checkBox.isChecked()) {
                type = MyCalendar.ANNI_IMPORTANT;
            }

            long dtstart = day.getTimeInMillis();

            ColorPalette2 colorPalette = new ColorPalette2(fragment.getContext());
            SharedPreferences sharedPrefs = fragment.getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

            // Palette 1 is used when no paletteID is stored. Important entries get textHigh and
            // others textHighLight, the same mapping the anniversary widget uses.
            ColorPalette2.Colors colors = colorPalette.getColors(sharedPrefs.getInt("paletteID", 1));
            int color=colors.textHighLight;
            if (type==MyCalendar.ANNI_IMPORTANT)
                color=colors.textHigh;

            sharedPrefs.edit().putBoolean("calendarChanged", true).commit();

            // With eventID 0 a new event is inserted; otherwise that event is overwritten with the
            // same arguments.
            if (eventID == 0)
                myCalendar.insertCalendarEvent(dtstart, 1, myCalendar.encodeTitle(editText.getText().toString(), type), color, true, true);
            else
                myCalendar.updateCalendarEvent(eventID, dtstart, 1, myCalendar.encodeTitle(editText.getText().toString(), type), color, true, true);

            // Same redraw request as on delete, so the agenda widget picks up the saved entry.
            Intent intent = new Intent();
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setClass(getContext(), AgendaProvider.class);
            int ids[] = {sharedPrefs.getInt("agendaWidgetId",0)};
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            getContext().sendBroadcast(intent);

            // The dialog is dismissed first, and the week fragment then reloads with the new data.
            dismiss();
            fragment.refresh();
        }

    }
}
