/*
 * Shows a custom dialog for creating, editing or deleting one calendar event on a given day. The
 * dialog has a title field, a time picker, twelve color buttons and a reminder choice. The caller
 * passes the parent week view, the day and an event ID through setDayEvent before first display,
 * and ID 0 means a new event. onCreateView fills the views from preferences, the stored event or
 * saved state, and onClick writes the result through MyCalendar and then calls refresh on the
 * parent. The fields day, reminderMinutes, selectedButton and moreShow carry the user's choices
 * between these methods and across recreation.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class EditEventDialog extends DialogFragment implements View.OnClickListener {

    /**
     * True while the extra panel is shown in place of the time picker. The more button toggles it,
     * and it is saved across recreation.
     */
    boolean   moreShow = false;
    /**
     * Root of the inflated layout, and every view lookup after onCreateView goes through it. It
     * must exist before onSaveInstanceState, showReminderTime or onClick run.
     */
    ViewGroup dialog;

    WeekFragment fragment;
    /**
     * Held by reference, so saving writes the chosen hour and minute into the very Calendar the
     * caller passed in.
     */
    Calendar     day;
    /**
     * 0 marks a new event that is inserted on save; a nonzero ID is updated or deleted.
     */
    long         eventID;

    /**
     * Minutes before the start at which the reminder fires. -1 means no reminder, and on save it
     * may become DUMMY_REMINDER for a Google calendar.
     */
    int        reminderMinutes;
    TextView   reminderTime;
    MyCalendar myCalendar;

    /**
     * Must be called before the dialog is first shown. After recreation these three values come
     * from the saved Bundle instead.
     */
    public void setDayEvent(WeekFragment fragment, Calendar day, long eventID) {
        this.fragment = fragment;
        this.day = day;
        this.eventID = eventID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker's time is copied into day first, so the saved millis hold the time the user
        // set and not only the date. This needs the view from onCreateView.
        TimePicker timePicker = dialog.findViewById(R.id.time);
        day.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        day.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        outState.putLong("day", day.getTimeInMillis());
        outState.putInt("reminderMinutes", reminderMinutes);
        // The checked button is turned back into a color value, with -1 for the first button, and
        // selectButton maps that back on restore.
        outState.putInt("selectedColor", selectedColor());
        outState.putLong("eventID", eventID);
        outState.putBoolean("moreShow", moreShow);
        // The parent is stored through the fragment manager rather than as a value, so it can be
        // found again after recreation.
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences preferences = getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

        boolean timelessEvents = preferences.getBoolean("timeless_events", false);
        boolean bigEventFont = preferences.getBoolean("big_event_font", false);

        // This runs before the saved state is read, so a restored moreShow value replaces this
        // default.
        if (timelessEvents) moreShow = true;

        if (savedInstanceState != null) {
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            // 15 is used only when the key is missing; a saved -1 is kept as it is.
            reminderMinutes = savedInstanceState.getInt("reminderMinutes", 15);
            selectedColor = savedInstanceState.getInt("selectedColor", -1);
            eventID = savedInstanceState.getLong("eventID");
            moreShow = savedInstanceState.getBoolean("moreShow");
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState, "parent_fragment");
        }

        myCalendar = new MyCalendar(getActivity());

        // Title removal has to be requested before the window content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated against container without attaching it, because the returned view is placed by
        // the DialogFragment.
        dialog = (ViewGroup) inflater.inflate(R.layout.edit_event_dialog, container, false);

        TimePicker timePicker = dialog.findViewById(R.id.time);
        timePicker.setIs24HourView(true);

        cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        delete = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(this);

        more = dialog.findViewById(R.id.more);
        more.setOnClickListener(this);

        done = dialog.findViewById(R.id.done);
        done.setOnClickListener(this);

        imageButton1 = dialog.findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(this);
        imageButton2 = dialog.findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(this);
        imageButton3 = dialog.findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(this);
        imageButton4 = dialog.findViewById(R.id.imageButton4);
        imageButton4.setOnClickListener(this);
        imageButton5 = dialog.findViewById(R.id.imageButton5);
        imageButton5.setOnClickListener(this);
        imageButton6 = dialog.findViewById(R.id.imageButton6);
        imageButton6.setOnClickListener(this);
        imageButton7 = dialog.findViewById(R.id.imageButton7);
        imageButton7.setOnClickListener(this);
        imageButton8 = dialog.findViewById(R.id.imageButton8);
        imageButton8.setOnClickListener(this);
        imageButton9 = dialog.findViewById(R.id.imageButton9);
        imageButton9.setOnClickListener(this);
        imageButton10 = dialog.findViewById(R.id.imageButton10);
        imageButton10.setOnClickListener(this);
        imageButton11 = dialog.findViewById(R.id.imageButton11);
        imageButton11.setOnClickListener(this);
        imageButton12 = dialog.findViewById(R.id.imageButton12);
        imageButton12.setOnClickListener(this);

        ColorPalette2           colorPalette = new ColorPalette2(getContext());
        // Palette 1 is used when no paletteID is stored. selectButton and selectedColor read the
        // same preference, so buttons and colors stay aligned.
        ColorPalette2.Colors    colors = colorPalette.getColors(preferences.getInt("paletteID", 1));

        imageButton1.setBackgroundColor(colors.eventColor1);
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

        // The first button is checked by default; selectButton below changes this only when a
        // color matches.
        selectedButton = imageButton1;

        if (moreShow) {
            // The hidden picker keeps its value, and save still reads it.
            timePicker.setVisibility(View.GONE);
            dialog.findViewById(R.id.more_dialog).setVisibility(View.VISIBLE);
        }

        EditText editText = dialog.findViewById(R.id.eventText);
        // The big font preference enlarges only the title field, to 20 scaled pixels.
        if(bigEventFont) editText.setTextSize(20);

        if (savedInstanceState == null) {
            if (eventID != 0) {
                EventInfo event = myCalendar.getEvent(eventID);
                if (event != null) {
                    editText.setText(event.title);
                    Calendar eventTime = Calendar.getInstance();
                    eventTime.setTimeInMillis(event.dtstart);
                    timePicker.setCurrentHour(eventTime.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(eventTime.get(Calendar.MINUTE));
                    selectButton(event.event_color);
                    // The stored reminder for this event is queried as a long and narrowed to int
                    // minutes.
                    reminderMinutes = (int) myCalendar.queryEventReminder(eventID);
                } else {
                    // The event was deleted elsewhere, so a save will insert a new event with the
                    // default reminder of a new one.
                    eventID = 0;
                    reminderMinutes = timelessEvents ? -1 : preferences.getInt("reminderMinutes", 15);
                }
            } else {
                // New events start at 12:00 on the given day.
                timePicker.setCurrentHour(12);
                timePicker.setCurrentMinute(0);
                // With timeless events the reminder starts as -1, meaning never.
                if (!timelessEvents) reminderMinutes = preferences.getInt("reminderMinutes", 15);
                else reminderMinutes = -1;
            }
        } else {
            // On recreation the time comes from the saved day millis and not from the stored
            // event, so unsaved changes to the time survive.
            timePicker.setCurrentHour(day.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(day.get(Calendar.MINUTE));
            // The selectedColor field was restored from the Bundle above; -1 checks the first
            // button.
            selectButton(selectedColor);
        }

        // Only one button shows the check mark, and the click handler moves it.
        selectedButton.setImageResource(R.mipmap.ic_done_black_24dp);

        reminderTime = dialog.findViewById(R.id.timeView);
        reminderTime.setOnClickListener(this);

        showReminderTime();

        return dialog;
    }

    /**
     * Picks the button whose palette color equals the given color, using the same palette as
     * onCreateView. Every test runs, so if two palette colors are equal the later button wins. A
     * color that matches none leaves the previous selection. For example, eventColor4 checks
     * button 4, and -1 checks button 1.
     */
    private void selectButton(int selectedColor) {
        ColorPalette2 colorPalette = new ColorPalette2(getContext());
        ColorPalette2.Colors colors = colorPalette.getColors(
                getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("paletteID", 1));

        if (selectedColor == -1) selectedButton = imageButton1;
        if (selectedColor == colors.eventColor1) selectedButton = imageButton1;
        if (selectedColor == colors.eventColor2) selectedButton = imageButton2;
        if (selectedColor == colors.eventColor3) selectedButton = imageButton3;
        if (selectedColor == colors.eventColor4) selectedButton = imageButton4;
        if (selectedColor == colors.eventColor5) selectedButton = imageButton5;
        if (selectedColor == colors.eventColor6) selectedButton = imageButton6;
        if (selectedColor == colors.eventColor7) selectedButton = imageButton7;
        if (selectedColor == colors.eventColor8) selectedButton = imageButton8;
        if (selectedColor == colors.eventColor9) selectedButton = imageButton9;
        if (selectedColor == colors.eventColor10) selectedButton = imageButton10;
        if (selectedColor == colors.eventColor11) selectedButton = imageButton11;
        if (selectedColor == colors.eventColor12) selectedButton = imageButton12;

    }

    /**
     * Sets the reminder label from reminderMinutes. Only the listed minute values have their own
     * label, and -1 or any other value shows the default one. The view is looked up again, so this
     * works only after onCreateView has inflated the dialog.
     */
    public void showReminderTime() {
        reminderTime = dialog.findViewById(R.id.timeView);
        String time = "Nikdy";
        switch (reminderMinutes) {
            case 0:
                time = "0 minut";
                break;
            case 5:
                time = "5 minut";
                break;
            case 15:
                time = "15 minut";
                break;
            case 30:
                time = "30 minut";
                break;
            case 60:
                time = "1 hodina";
                break;
            case 180:
                time = "3 hodiny";
                break;
            case 360:
                time = "6 hodin";
                break;
            case 720:
                time = "12 hodin";
                break;
            case 1440:
                time = "24 hodin";
        }
        reminderTime.setText(time);
    }

    /**
     * Maps the checked button back to a color and also stores it in the selectedColor field. The
     * first button yields -1 rather than eventColor1, so an event saved with it carries -1, and
     * selectButton(-1) checks that button again.
     */
    private int selectedColor() {
        ColorPalette2 colorPalette = new ColorPalette2(getContext());
        ColorPalette2.Colors colors = colorPalette.getColors(
                getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("paletteID", 1));

        selectedColor = -1;
        if (selectedButton == imageButton1) selectedColor = -1;
        if (selectedButton == imageButton2) selectedColor = colors.eventColor2;
        if (selectedButton == imageButton3) selectedColor = colors.eventColor3;
        if (selectedButton == imageButton4) selectedColor = colors.eventColor4;
        if (selectedButton == imageButton5) selectedColor = colors.eventColor5;
        if (selectedButton == imageButton6) selectedColor = colors.eventColor6;
        if (selectedButton == imageButton7) selectedColor = colors.eventColor7;
        if (selectedButton == imageButton8) selectedColor = colors.eventColor8;
        if (selectedButton == imageButton9) selectedColor = colors.eventColor9;
        if (selectedButton == imageButton10) selectedColor = colors.eventColor10;
        if (selectedButton == imageButton11) selectedColor = colors.eventColor11;
        if (selectedButton == imageButton12) selectedColor = colors.eventColor12;

        return selectedColor;
    }

    ImageButton cancel, delete, more, done;
    ImageButton imageButton1, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6;
    ImageButton imageButton7, imageButton8, imageButton9, imageButton10, imageButton11, imageButton12;
    ImageButton selectedButton;
    /**
     * Last chosen or restored color; -1 stands for the first button.
     */
    int selectedColor;

    @Override
    public void onClick(View but) {
        if (but == cancel) {
            Log.d("EditEventDialog", "cancel");
            dismiss();
        }
        if (but == delete) {
            Log.d("EditEventDialog", "delete event");
            if (eventID != 0) {
                Log.d("EditEventDialog", "eventID: " + eventID);

                // The calendarChanged flag is committed synchronously before deleteEvent runs.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("calendarChanged", true).commit();

                myCalendar.deleteEvent(eventID);

                // A stored reminderLastID equal to the deleted event is reset to 0 so it no longer
                // points at that event.
                if(sharedPreferences.getLong("reminderLastID", 0) == eventID)
                    sharedPreferences.edit().putLong("reminderLastID", 0).commit();
            }
            // For a new event (ID 0) there is nothing to delete, so the dialog only closes and the
            // parent refreshes.
            dismiss();
            fragment.refresh();
        }
        if (but == more) {
            Log.d("EditEventDialog", "more");

            TimePicker timePicker = dialog.findViewById(R.id.time);
            View moreView = dialog.findViewById(R.id.more_dialog);

            // Swaps which of the two views is visible; the picker keeps its time either way.
            if (moreShow) {
                timePicker.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
                moreShow = false;
            } else {
                timePicker.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
                moreShow = true;
            }
        }

        if (but == done) {
            Log.d("EditEventDialog", "save event");
            EditText editText = dialog.findViewById(R.id.eventText);
            TimePicker timePicker = dialog.findViewById(R.id.time);
            // Only hour and minute are set, so day keeps its date and its seconds and
            // milliseconds.
            day.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            day.set(Calendar.MINUTE, timePicker.getCurrentMinute());

            SharedPreferences preferences = getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
            // The defaults are calendar 1 and a filter of 0. A filter of 0 matches no calendar, so
            // -1 is then saved as it is.
            int calendarID = preferences.getInt("calendarID", 1);
            int GoogleIDFilter = preferences.getInt("GoogleIDFilter", 0);

            selectedColor = selectedColor();


            long startMillis = day.getTimeInMillis();

            // Bit (calendarID-1) of GoogleIDFilter marks the calendar. For example, calendarID 3
            // tests bit 2, i.e. mask 4. In that case "never" is sent as DUMMY_REMINDER instead of -1.
            if (reminderMinutes == -1 && (GoogleIDFilter >> (calendarID-1) & 1) == 1)
                reminderMinutes = MyCalendar.DUMMY_REMINDER;

            // Every save marks the calendar as changed. ID 0 inserts a new event; any other ID
            // updates that event with the same title, time, color and reminder.
            preferences.edit().putBoolean("calendarChanged", true).commit();
            if (eventID == 0) {
                myCalendar.insertCalendarEvent(startMillis, editText.getText().toString(), selectedColor, reminderMinutes);
            } else {
                myCalendar.updateCalendarEvent(eventID, startMillis, editText.getText().toString(), selectedColor, reminderMinutes);
            }
            // After an update the stored reminderLastID is reset if it held this event. For a new
            // event the test is true only when it already holds 0 or is missing.
            if(preferences.getLong("reminderLastID", 0) == eventID)
                preferences.edit().putLong("reminderLastID", 0).commit();
            dismiss();
            fragment.refresh();
        }
        if (but == imageButton1 || but == imageButton2 || but == imageButton3 || but == imageButton4
                || but == imageButton5 || but == imageButton6 || but == imageButton7 || but == imageButton8
                || but == imageButton9 || but == imageButton10 || but == imageButton11 || but == imageButton12) {
            Log.d("EditEventDialog", "imageButton clicked");
            // The check is cleared from the previous button before it moves, so one button stays
            // checked.
            selectedButton.setImageResource(R.mipmap.empty);

            selectedButton = (ImageButton) but;
            selectedButton.setImageResource(R.mipmap.ic_done_black_24dp);
        }
        if (but == reminderTime) {
            // Opens a popup anchored on the label. Each menu item sets reminderMinutes to its
            // number of minutes, with never as -1, and then the label is redrawn. An item not in
            // the switch leaves the value unchanged but still redraws.
            PopupMenu popup = new PopupMenu(getContext(), but);
            popup.getMenuInflater().inflate(R.menu.reminder_times, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.timeNever:
                            reminderMinutes = -1;
                            break;
                        case R.id.time0:
                            reminderMinutes = 0;
                            break;
                        case R.id.time5M:
                            reminderMinutes = 5;
                            break;
                        case R.id.time15M:
                            reminderMinutes = 15;
                            break;
                        case R.id.time30M:
                            reminderMinutes = 30;
                            break;
                        case R.id.time1H:
                            reminderMinutes = 60;
                            break;
                        case R.id.time3H:
                            reminderMinutes = 180;
                            break;
                        case R.id.time6H:
                            reminderMinutes = 360;
                            break;
                        case R.id.time12H:
                            reminderMinutes = 720;
                            break;
                        case R.id.time24H:
                            reminderMinutes = 1440;
                            break;
                    }
                    showReminderTime();
                    return true;
                }
            });

            popup.show();

        }
    }
}
