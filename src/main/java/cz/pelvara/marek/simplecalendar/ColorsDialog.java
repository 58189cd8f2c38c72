/*
 * Shows a dialog of radio buttons for choosing one of the five colour themes and saves the choice.
 * onCreateDialog inflates the layout and checks the button matching the stored paletteID. On save
 * it writes the new ID, asks the agenda widget to redraw, then either opens SwipeActivity for the
 * custom theme or recreates the current activity. The dialog and radio group live in fields so the
 * save listener can read and close them.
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class ColorsDialog extends DialogFragment {
	RadioGroup radioGroup;
	AlertDialog alertDialog;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d("ColorsDialog", "onCreateDialog");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.colors_dialog, null);
		radioGroup = layout.findViewById(R.id.colorsRadio);

		SharedPreferences prefs = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
		// IDs 1 to 5 follow the order of the ColorPalette2 themes; an unknown stored value falls
		// from default into case 1 and checks cyan.
		int palette = prefs.getInt("paletteID", 1);

		switch(palette){
			default:
			case 1:
				palette = R.id.radioCyan;
				break;
			case 2:
				palette = R.id.radioOrange;
				break;
			case 3:
				palette = R.id.radioPurple;
				break;
			case 4:
				palette = R.id.radioIndigo;
				break;
			case 5:
				palette = R.id.radioCustom;
				break;
		}
		radioGroup.check(palette);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.colors_title)
				.setView(layout)
			  .setPositiveButton(R.string.ulozit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int radioButtonID;
						int palette;
						// Inverse of the mapping above; with no button checked it stores 0.
						radioButtonID = radioGroup.getCheckedRadioButtonId();
						switch(radioButtonID){
							case R.id.radioCyan:
								palette = 1;
								break;
							case R.id.radioOrange:
								palette = 2;
								break;
							case R.id.radioPurple:
								palette = 3;
								break;
							case R.id.radioIndigo:
								palette = 4;
								break;
							case R.id.radioCustom:
								palette = 5;
								break;
							default:
								palette = 0;
								break;
						}
						Log.d("ColorsDialog", "paletteID="+palette);

						SharedPreferences prefs = getActivity().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
						// commit blocks until the ID is written, so it is stored before the update
						// broadcast goes out; the custom flag uses the asynchronous apply.
						prefs.edit().putInt("paletteID", palette).commit();
						if(palette == 5)
							prefs.edit().putBoolean("color_choose", true).apply();

						// Explicit APPWIDGET_UPDATE to AgendaProvider for the single widget ID
						// saved under agendaWidgetId, which is 0 when none was saved.
						Intent intent = new Intent();
						intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
						intent.setClass(getActivity(), AgendaProvider.class);
						intent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_IDS,
							new int[] {prefs.getInt("agendaWidgetId", 0)});
						getActivity().sendBroadcast(intent);

						// The custom theme opens SwipeActivity with CLEAR_TOP and NEW_TASK; any
						// other choice rebuilds the current activity so the new palette takes
						// effect.
						alertDialog.cancel();
						if(palette == 5){
							Intent intent2 = new Intent(getActivity(), SwipeActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intent2);
						}else{
							getActivity().recreate();
						}
					}
				})
			  .setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					// Cancel has nothing to undo, because AlertDialog dismisses itself after any
					// button click.
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alertDialog = builder.create();
		return alertDialog;
	}

}
