/*
 * Edits the nameday shown for one day: the dialog shows the day's name in a text field and an
 * "important" checkbox, and its buttons cancel, delete, save or switch to the anniversary dialog.
 * setDayEvent must supply the day and the week fragment before the dialog is shown. Saved state
 * carries both across recreation. Delete and save both write through Anniversary, broadcast an
 * update to the anniversary widget, dismiss, and then refresh the week fragment.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

public class NamedayDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Day being edited. onCreateView reads it at once to build the date label and look up the
     * nameday, so it must be set before the view is created.
     */
    Calendar day;
    /**
     * Week view that is refreshed after a save or delete and handed on to the anniversary dialog.
     * Across recreation it is kept as a fragment-manager reference, not by value.
     */
    WeekFragment fragment;
    Anniversary anniversary;
    ViewGroup dialog;
    ImageButton cancel;
    ImageButton delete;
    ImageButton more;
    ImageButton done;
    Button addAnniversary;
    CheckBox checkBox;

    /**
     * Call before show(). On a first start nothing else sets day, and onCreateView formats it
     * without a null check.
     */
    public void setDayEvent(WeekFragment fragment, Calendar day) {
        this.fragment = fragment;
        this.day = day;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the day event
        outState.putLong("day", day.getTimeInMillis());
        // putFragment stores a reference the fragment manager resolves later. The week fragment
        // must therefore be attached to this same fragment manager when state is saved.
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the dialog is recreated (such as from screen rotate), restore
        // the state saved by onSaveInstanceState().
        if (savedInstanceState != null) {
            // Only the instant in milliseconds was saved, so a new Calendar in the default time
            // zone is rebuilt from it.
            day = Calendar.getInstance();
            day.setTimeInMillis(savedInstanceState.getLong("day"));
            fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState, "parent_fragment");
        }
        anniversary = new Anniversary(getActivity());

        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns. Requesting a window feature after content is added throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog = (ViewGroup)inflater.inflate(R.layout.nameday_dialog, container, false);

        cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        delete = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(this);

        done = dialog.findViewById(R.id.done);
        done.setOnClickListener(this);

        addAnniversary = dialog.findViewById(R.id.add_anniversary);
        addAnniversary.setOnClickListener(this);

        TextView date = dialog.findViewById(R.id.date);
        date.setText("Svátek "+DateFormat.format("dd.MM.:", day));
        // The important flag is looked up by this name text, while onClick writes it keyed by the
        // day.
        String nameday = anniversary.getNameday(day);
        checkBox = dialog.findViewById(R.id.important);
        checkBox.setChecked(anniversary.isImportantNameday(nameday));
        ((EditText)dialog.findViewById(R.id.nameText)).setText(nameday);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses, so changes in the text field and checkbox are dropped.
        if (v == cancel) {
            Log.d("NamedayDialog", "cancel");
            dismiss();
        }
        if (v == delete) {
            Log.d("NamedayDialog", "delete event");
            // Deleting clears the important flag and stores an empty user name, then asks the
            // anniversary widget to redraw.
            anniversary.setImportantNameday(day, false);
            anniversary.setUserNameday(day, "");

            Intent intent = new Intent();
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setClass(getContext(), AnniversaryProvider.class);
            // Targets the single widget id saved under anniversaryWidgetId. If none was saved, the
            // array holds 0.
            int[] ids = {getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("anniversaryWidgetId", 0)};
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            getContext().sendBroadcast(intent);
            dismiss();
            // refresh runs after dismiss so the week view picks up the changed nameday.
            fragment.refresh();
        }
        if (v == done) {
            String name = ((EditText) dialog.findViewById(R.id.nameText)).getText().toString();
            // An empty field counts as a delete: the else branch clears both values exactly as the
            // delete button does.
            if (!name.equals("")) {
                // The name is stored as a user value only when it differs from what getNameday
                // returns now, so an untouched name is not written again. The important flag is
                // written every time.
                if (!name.equals(anniversary.getNameday(day)))
                    anniversary.setUserNameday(day, name);
                anniversary.setImportantNameday(day, checkBox.isChecked());
            } else {
                anniversary.setImportantNameday(day, false);
                anniversary.setUserNameday(day, "");
            }

            Intent intent = new Intent();
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setClass(getContext(), AnniversaryProvider.class);
            int[] ids = {getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("anniversaryWidgetId", 0)};
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            getContext().sendBroadcast(intent);
            dismiss();
            fragment.refresh();
        }
        if (v == addAnniversary) {
            Log.d("NamedayDialog", "add anniversary");
            AnniversaryDialog anniversaryDialog = new AnniversaryDialog();
            // Passes the same week view and day on to the anniversary dialog, with 0L as the third
            // argument. It is shown before this dialog is dismissed, while getFragmentManager() is
            // still reachable.
            anniversaryDialog.setDayEvent(fragment, day, 0L);
            anniversaryDialog.show(getFragmentManager(), "");
            dismiss();
        }
    }
}
