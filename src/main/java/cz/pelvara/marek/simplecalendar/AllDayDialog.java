/*
 * Lets the user create, edit or delete an all-day event that spans one or more days, with a text,
 * one of twelve palette colors and a length in days. setDayEvent gives it the parent week
 * fragment, the day and an event id (0 for a new event) before it is shown. onCreateView builds
 * the view and either loads an existing event from MyCalendar or restores saved state, and onClick
 * handles the cancel, delete, done, color and length views. The chosen color is held only as
 * selectedButton and becomes an int through selectedColor() when state is saved or the event is
 * written, while countDays is shared by loading, the popup menu and saving. After a save or delete
 * the host activity's pager adapter is notified so the pages redraw.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class AllDayDialog extends DialogFragment implements View.OnClickListener {

    MyCalendar myCalendar;
    WeekFragment fragment;
    ViewGroup dialog;
    RadioGroup radioGroup;
    /**
     * Id of the event being edited; 0 means a new event, and onCreateView also resets it to 0 when
     * the id no longer resolves to a stored event.
     */
    long eventID;
    /**
     * Day the dialog was opened for; a new event is inserted at its time in milliseconds. It must
     * be set through setDayEvent or restored from state before onSaveInstanceState runs, which
     * reads it unguarded.
     */
    Calendar day;
    ImageButton delete, cancel, done;
    ImageButton imageButton1, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6,
            imageButton7, imageButton8, imageButton9, imageButton10, imageButton11, imageButton12;
    /**
     * Palette button that currently shows the check mark; it starts as imageButton1 and is the
     * only record of the chosen color until selectedColor() converts it to an int.
     */
    ImageButton selectedButton;
    /**
     * Color int of the current choice, or -1 for the first button; written by selectedColor() and
     * read back from the saved bundle.
     */
    int selectedColor;
    /**
     * Length of the event in days; only the values the count_days menu offers get a label in
     * showCountDays.
     */
    int countDays = 1;
    TextView countDayView;

    public AllDayDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Must be called before the dialog is shown, because when there is no saved state onCreateView
     * and onSaveInstanceState take day, eventID and the parent fragment from these fields.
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
        // Calls selectedColor() so the saved value comes from the button that is checked now, not
        // from a stale field.
        outState.putInt("selectedColor", selectedColor());
        outState.putInt("countDays", countDays);
        // Stores a reference to the parent week fragment so onCreateView can look it up again
        // after recreation; that fragment must belong to this same FragmentManager.
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("AllDayDialog", "onCreateDialog");
        SharedPreferences prefs = getContext().getSharedPreferences("SimpleCalendar",
                Context.MODE_PRIVATE);
        boolean isBigEventFont = prefs.getBoolean("big_event_font", false);

        // After recreation the fields come from the bundle written by onSaveInstanceState, and the
        // event is then not reloaded from the calendar further down.
        if (savedInstanceState != null) {
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            eventID = savedInstanceState.getLong("eventID");
            selectedColor = savedInstanceState.getInt("selectedColor", -1);
            countDays = savedInstanceState.getInt("countDays", 1);
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState,
                    "parent_fragment");
        }

        myCalendar = new MyCalendar(getActivity());
        // The no-title feature has to be requested on the dialog window before its content view is
        // set, which DialogFragment does only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog = (ViewGroup) inflater.inflate(R.layout.all_day_dialog, container, false);
        radioGroup = dialog.findViewById(R.id.colorsRadio);

        cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        delete = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(this);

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

        // Colors come from the palette stored under paletteID (default 1); selectButton and
        // selectedColor() look the palette up the same way, so all three agree on which int
        // belongs to which button.
        ColorPalette2 palette = new ColorPalette2(getContext());
        int paletteID = prefs.getInt("paletteID", 1);
        ColorPalette2.Colors colors = palette.getColors(paletteID);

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
        // Default choice for a new event, and the fallback when a stored color matches no palette
        // entry.
        selectedButton = imageButton1;

        EditText editText = dialog.findViewById(R.id.eventText);
        if (isBigEventFont) editText.setTextSize(20);

        if (savedInstanceState == null) {
            // Existing event: preselect its color, fill in its decoded text and derive its length
            // from its stored start and end.
            if (eventID != 0) {
                EventInfo eventInfo = myCalendar.getEvent(eventID);
                if (eventInfo != null) {
                    // type 0 is a regular event with its own color, 4-7 are the older fixed-color types
                    switch (myCalendar.decodeTitleType(eventInfo.title)) {
                        case MyCalendar.PLAIN:
                            // A plain event carries its own color; if that color matches none of
                            // the twelve, selectButton leaves imageButton1 selected.
                            selectButton(eventInfo.event_color);
                            break;
                        case MyCalendar.ALL_DAY_GREEN:
                            selectedButton = imageButton2;
                            break;
                        case MyCalendar.ALL_DAY_BLUE:
                            selectedButton = imageButton3;
                            break;
                        case MyCalendar.ALL_DAY_RED:
                            selectedButton = imageButton4;
                            break;
                        case MyCalendar.ALL_DAY_YELLOW:
                            selectedButton = imageButton5;
                            break;
                    }
                    editText.setText(myCalendar.decodeTitle(eventInfo.title));

                    Calendar dayStart = Calendar.getInstance();
                    dayStart.setTimeInMillis(eventInfo.dtstart);
                    Calendar dayEnd = Calendar.getInstance();
                    dayEnd.setTimeInMillis(eventInfo.dtend);
                    Log.d("AllDayDialog", "end day: " + dayEnd.get(Calendar.DAY_OF_YEAR) + " start day: " + dayStart.get(Calendar.DAY_OF_YEAR));
                    String startDate = DateFormat.format("start: dd.MM. kk:mm", new Date(eventInfo.dtstart)).toString();
                    Log.d("AllDayDialog", startDate);
                    String endDate = DateFormat.format("end: dd.MM. kk:mm", new Date(eventInfo.dtend)).toString();
                    Log.d("AllDayDialog", endDate);
                    // Length is the difference in day of year. Example: a start on day 360 of a
                    // 365-day year and an end on day 3 give 3 − 360 = −357, plus 365 gives 8.
                    // Start and end on the same day give 0, which is raised to 1.
                    countDays = dayEnd.get(Calendar.DAY_OF_YEAR) - dayStart.get(Calendar.DAY_OF_YEAR);
                    // event crosses the end of the year
                    if (countDays < 0)
                        countDays = countDays + dayStart.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if (countDays == 0) countDays = 1;
                }
                else eventID = 0;
            }
        }
        else {
            // Restores the check mark from the saved color; -1 maps back to imageButton1.
            selectButton(selectedColor);
        }
        // Marks the chosen button; onClick swaps this image when another color is picked.
        selectedButton.setImageResource(R.mipmap.ic_done_black_24dp);

        countDayView = dialog.findViewById(R.id.timeView);
        countDayView.setOnClickListener(this);
        showCountDays();

        return dialog;
    }

    /**
     * Maps a color int back to its button by testing all twelve palette entries in order, so if
     * two entries share a value the later button wins. A color that matches nothing leaves
     * selectedButton unchanged, and -1 selects imageButton1.
     */
    private void selectButton(int color) {
        SharedPreferences prefs = getContext().getSharedPreferences("SimpleCalendar",
                Context.MODE_PRIVATE);
        ColorPalette2 palette = new ColorPalette2(getContext());
        int paletteID = prefs.getInt("paletteID", 1);
        ColorPalette2.Colors colors = palette.getColors(paletteID);

        if (color == -1) selectedButton = imageButton1;

        if (color == colors.eventColor1) selectedButton = imageButton1;
        if (color == colors.eventColor2) selectedButton = imageButton2;
        if (color == colors.eventColor3) selectedButton = imageButton3;
        if (color == colors.eventColor4) selectedButton = imageButton4;
        if (color == colors.eventColor5) selectedButton = imageButton5;
        if (color == colors.eventColor6) selectedButton = imageButton6;
        if (color == colors.eventColor7) selectedButton = imageButton7;
        if (color == colors.eventColor8) selectedButton = imageButton8;
        if (color == colors.eventColor9) selectedButton = imageButton9;
        if (color == colors.eventColor10) selectedButton = imageButton10;
        if (color == colors.eventColor11) selectedButton = imageButton11;
        if (color == colors.eventColor12) selectedButton = imageButton12;
    }

    /**
     * Writes the day-count label into timeView, looking the view up again from dialog, so it works
     * whenever onCreateView has run. Only the ten counts the popup menu offers have a label; any
     * other value, such as 8, sets empty text.
     */
    public void showCountDays() {
        countDayView = dialog.findViewById(R.id.timeView);
        String days = "";
        switch (countDays) {
            case 1: days = "1 den"; break;
            case 2: days = "2 dny"; break;
            case 3: days = "3 dny"; break;
            case 4: days = "4 dny"; break;
            case 5: days = "5 dn\u016f"; break;
            case 6: days = "6 dn\u016f"; break;
            case 7: days = "t\u00fdden"; break;
            case 9: days = "9 dn\u016f"; break;
            case 14: days = "2 t\u00fddny"; break;
            case 16: days = "16 dn\u016f"; break;
        }
        countDayView.setText(days);
    }

    /**
     * Converts selectedButton back to a color int and also stores it in the selectedColor field.
     * The first button yields -1 instead of eventColor1. Example: with imageButton3 checked the
     * result is the palette's eventColor3, and with imageButton1 it is -1.
     */
    private int selectedColor() {
        SharedPreferences prefs = getContext().getSharedPreferences("SimpleCalendar",
                Context.MODE_PRIVATE);
        ColorPalette2 palette = new ColorPalette2(getContext());
        int paletteID = prefs.getInt("paletteID", 1);
        ColorPalette2.Colors colors = palette.getColors(paletteID);

        // -1 stands for the default color of the first button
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

    @Override
    public void onClick(View but) {
        // The checks are separate ifs, but each view is a distinct object, so at most one branch
        // runs per click.
        if (but == cancel) {
            Log.d("EditEventDialog", "cancel");
            dismiss();
        }

        if (but == delete) {
            Log.d("EditEventDialog", "delete event");
            if (eventID != 0) {
                SharedPreferences prefs = getContext().getSharedPreferences("SimpleCalendar",
                        Context.MODE_PRIVATE);
                // The flag is committed synchronously before the deletion. For a new event (id 0)
                // nothing is deleted, but the dialog still closes and the pages are still
                // refreshed.
                prefs.edit().putBoolean("calendarChanged", true).commit();
                myCalendar.deleteEvent(eventID);
            }
            dismiss();
            // The host activity must be a SwipeActivity; notifying its pager adapter makes the
            // week pages rebuild and show the change.
            SwipeActivity activity = (SwipeActivity) getActivity();
            activity.viewPager.getAdapter().notifyDataSetChanged();
        }

        if (but == done) {
            EditText editText = dialog.findViewById(R.id.eventText);

            SharedPreferences prefs = getContext().getSharedPreferences("SimpleCalendar",
                    Context.MODE_PRIVATE);
            // Derives the color once from the checked button, for both the insert and the update.
            selectedColor = selectedColor();

            prefs.edit().putBoolean("calendarChanged", true).commit();

            // A new event starts at the dialog's day; an update keeps the stored start day (the
            // stored start less the 7 hours that the insert added) and only changes the length,
            // text and color.
            if (eventID == 0) {
                myCalendar.insertCalendarEvent(day.getTimeInMillis(), countDays,
                        editText.getText().toString(), selectedColor, true, false);
            }
            else {
                // The event is fetched again to get its stored start; 25,200,000 ms is 7 ×
                // 3,600,000 ms, or seven hours. If the event can no longer be found, nothing is
                // written and a long toast is shown.
                EventInfo eventInfo = myCalendar.getEvent(eventID);
                if (eventInfo != null)
                    myCalendar.updateCalendarEvent(eventID, eventInfo.dtstart - 25200000L, countDays,
                            editText.getText().toString(), selectedColor, true, false);
                else
                    Toast.makeText(getContext(), "Jejda, n\u011bco se nepovedlo.", Toast.LENGTH_LONG).show();
            }
            dismiss();
            SwipeActivity activity = (SwipeActivity) getActivity();
            activity.viewPager.getAdapter().notifyDataSetChanged();
        }

        if (but == imageButton1 || but == imageButton2 || but == imageButton3 || but == imageButton4 ||
                but == imageButton5 || but == imageButton6 || but == imageButton7 || but == imageButton8 ||
                but == imageButton9 || but == imageButton10 || but == imageButton11 || but == imageButton12 ) {
            Log.d("AllDayDialog", "imageButton clicked");
            // Clears the old check mark before moving it, so only one button shows it at a time.
            selectedButton.setImageResource(R.mipmap.empty);
            selectedButton = (ImageButton) but;
            selectedButton.setImageResource(R.mipmap.ic_done_black_24dp);
        }

        if (but == countDayView) {
            // Opens the count_days menu anchored on the label; each item sets countDays and
            // refreshes the label, and an unlisted item id leaves the count unchanged.
            PopupMenu popup = new PopupMenu(getContext(), but);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.count_days, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.day1:
                            countDays = 1;
                            break;
                        case R.id.day2:
                            countDays = 2;
                            break;
                        case R.id.day3:
                            countDays = 3;
                            break;
                        case R.id.day4:
                            countDays = 4;
                            break;
                        case R.id.day5:
                            countDays = 5;
                            break;
                        case R.id.day6:
                            countDays = 6;
                            break;
                        case R.id.day7:
                            countDays = 7;
                            break;
                        case R.id.day9:
                            countDays = 9;
                            break;
                        case R.id.day14:
                            countDays = 14;
                            break;
                        case R.id.day16:
                            countDays = 16;
                            break;
                    }
                    showCountDays();
                    return true;
                }
            });

            popup.show();
        }
    }
}
