/*
 * Dialog for picking a reminder time, in minutes, for one of three reminder kinds that must be set
 * with setReminderType before the dialog is shown. Event reminders use the short layout and the
 * "reminderMinutes" key. All-day and anniversary reminders share the long layout but keep separate
 * keys. The stored value is mapped to a radio button when the dialog is built, and on save the
 * checked button is mapped back to minutes, committed to the "SimpleCalendar" preferences, and the
 * host activity is recreated; -1 means no reminder.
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
import android.widget.RadioGroup;

public class TimeDialog extends DialogFragment {

    /**
     * Kinds accepted by setReminderType; REMINDER_EVENT selects the short layout and the other two
     * select the long one.
     */
    public final static int REMINDER_EVENT = 0;
    public final static int REMINDER_ALLDAY = 1;
    public final static int REMINDER_ANNIVERSARY = 2;

    /**
     * Kept as a field so that the save listener can read the checked button after onCreateDialog
     * has returned.
     */
    RadioGroup radioGroup;

    /**
     * Starts as REMINDER_EVENT through the instance initializer below, so a dialog shown without
     * setReminderType works on event reminders.
     */
    int reminderType;
    /**
     * Kept so that the positive button's listener can close the dialog it belongs to.
     */
    AlertDialog alertDialog;

    {reminderType = REMINDER_EVENT;}

    /**
     * Must be called before show(): onCreateDialog picks the layout and preference key from this
     * value, and the save listener picks the key from it again.
     */
    public void setReminderType(int typeOfReminder){
        reminderType = typeOfReminder;
    }

    /**
     * The type is set only by a method call, which does not happen when the system rebuilds the
     * fragment, so it is saved here and restored in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("reminderType", reminderType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("TimeDialog", "onCreateDialog");
        // A dialog recreated by the system keeps the type it was opened with.
        if (savedInstanceState != null) reminderType = savedInstanceState.getInt("reminderType", REMINDER_EVENT);

        SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

        ViewGroup view;

        if (reminderType == REMINDER_EVENT){
            view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.time_dialog, null);

            radioGroup = view.findViewById(R.id.timeRadio);

            // 15 minutes is used when nothing is stored, and a stored value that matches no button
            // also checks the 15 minute button.
            int minutes = preferences.getInt("reminderMinutes", 15);

            // je potrebné overiť, aké id má tlačidlo s daným počtom minút
            switch (minutes){
                case -1:{
                    radioGroup.check(R.id.timeNever);
                    break;
                }
                case 0:{
                    radioGroup.check(R.id.time0);
                    break;
                }
                case 5:{
                    radioGroup.check(R.id.time5M);
                    break;
                }
                case 15:{
                    radioGroup.check(R.id.time15M);
                    break;
                }
                case 30:{
                    radioGroup.check(R.id.time30M);
                    break;
                }
                case 60:{
                    radioGroup.check(R.id.time1H);
                    break;
                }
                case 180:{
                    radioGroup.check(R.id.time3H);
                    break;
                }
                case 360:{
                    radioGroup.check(R.id.time6H);
                    break;
                }
                case 720:{
                    radioGroup.check(R.id.time12H);
                    break;
                }
                case 1440:{
                    radioGroup.check(R.id.time24H);
                    break;
                }
                default:{
                    radioGroup.check(R.id.time15M);
                    break;
                }
            }

        } else{ // alldays/anniversaries
            view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.long_time_dialog, null);
            radioGroup = view.findViewById(R.id.longTimeRadio);

            String tag = reminderType == REMINDER_ALLDAY ? "reminderTimeAllday" : "reminderTimeAnniversary";
            // Both long kinds default to -1, which checks timeNever.
            int minutes = preferences.getInt(tag, -1);


            // je potrebné overiť, aké id má tlačidlo s daným počtom minút
            switch (minutes){
                // In the long layout a stored 0 checks time12H, 180 checks time9H and 300 checks
                // time7H; the save switch uses the same pairs in reverse, so a value is saved back
                // unchanged.
                case -1:{
                    radioGroup.check(R.id.timeNever);
                    break;
                }
                case 0:{
                    radioGroup.check(R.id.time12H);
                    break;
                }
                case 180:{
                    radioGroup.check(R.id.time9H);
                    break;
                }
                case 300:{
                    radioGroup.check(R.id.time7H);
                    break;
                }
                case 1440:{
                    radioGroup.check(R.id.time1D);
                    break;
                }
                case 2880:{
                    radioGroup.check(R.id.time2D);
                    break;
                }
                case 4320:{
                    radioGroup.check(R.id.time3D);
                    break;
                }
                case 10080:{
                    radioGroup.check(R.id.time1W);
                    break;
                }
                default:{
                    radioGroup.check(R.id.timeNever);
                    break;
                }
            }
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Čas upozornění")
                .setView(view)
                .setPositiveButton(R.string.ulozit,
                        new DialogInterface.OnClickListener() {
                            // Maps the checked button back to minutes, stores the value under the
                            // key for the current type, closes the dialog and recreates the host
                            // activity.
                            public void onClick(DialogInterface dialog, int id) {
                                int value = 180;
                                if (reminderType == REMINDER_EVENT) {
                                    // getCheckedRadioButtonId returns -1 when nothing is checked;
                                    // that case, like timeNever, has no explicit case here and
                                    // falls to the default, which stores -1.
                                    switch(radioGroup.getCheckedRadioButtonId()){
                                        case R.id.time0:{
                                            value = 0;
                                            break;
                                        }
                                        case R.id.time5M:{
                                            value = 5;
                                            break;
                                        }
                                        case R.id.time15M:{
                                            value = 15;
                                            break;
                                        }
                                        case R.id.time30M:{
                                            value = 30;
                                            break;
                                        }
                                        case R.id.time1H:{
                                            value = 60;
                                            break;
                                        }
                                        case R.id.time3H:{
                                            value = 180;
                                            break;
                                        }
                                        case R.id.time6H:{
                                            value = 360;
                                            break;
                                        }
                                        // Example: time12H stores 720 in this layout but 0 in the
                                        // long layout below, because the two layouts give the same
                                        // id different values.
                                        case R.id.time12H:{
                                            value = 720;
                                            break;
                                        }
                                        case R.id.time24H:{
                                            value = 1440;
                                            break;
                                        }
                                        default:{
                                            value = -1;
                                            break;
                                        }
                                    }
                                } else {
                                    // v dlhom dialógu znamená time12H upozornenie v deň udalosti
                                    switch(radioGroup.getCheckedRadioButtonId()){
                                        case R.id.time12H:{
                                            value = 0;
                                            break;
                                        }
                                        case R.id.time1D:{
                                            value = 1440;
                                            break;
                                        }
                                        case R.id.time2D:{
                                            // Whole days are stored as multiples of 1440 minutes;
                                            // for example, time2D gives 2880.
                                            value = 1440*2;
                                            break;
                                        }
                                        case R.id.time3D:{
                                            value = 1440*3;
                                            break;
                                        }
                                        case R.id.time7H:{
                                            value = 60*5;
                                            break;
                                        }
                                        case R.id.time9H:{
                                            value = 60*3;
                                            break;
                                        }
                                        case R.id.time1W:{
                                            value = 1440*7;
                                            break;
                                        }
                                        default:{
                                            value = -1;
                                            break;
                                        }
                                    }
                                }

                                Log.d("TimeDialog", "time="+value);

                                SharedPreferences preferences = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

                                switch (reminderType){
                                    case REMINDER_EVENT: {
                                        // commit writes synchronously, so the new value is stored
                                        // before recreate() below rebuilds the activity.
                                        preferences.edit().putInt("reminderMinutes", value).commit();
                                        break;
                                    }
                                    case REMINDER_ALLDAY:{
                                        preferences.edit().putInt("reminderTimeAllday", value).commit();
                                        break;
                                    }
                                    case REMINDER_ANNIVERSARY: {
                                        preferences.edit().putInt("reminderTimeAnniversary", value).commit();
                                        break;
                                    }
                                }

                                // recreate() rebuilds the host activity after the dialog is
                                // closed, so its onCreate runs again with the new value in
                                // preferences.
                                alertDialog.cancel();
                                getActivity().recreate();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Empty listener: an AlertDialog button closes the dialog by itself,
                            // and nothing is saved.
                            public void onClick(DialogInterface dialog, int id) {}
                        });


        // The dialog is stored in alertDialog before it is returned, so the positive listener,
        // which runs later, can cancel it.
        alertDialog = builder.create();
        return alertDialog;
    }
}
