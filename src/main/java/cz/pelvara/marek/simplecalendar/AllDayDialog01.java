/*
 * Edits an event for a single day in a dialog. setDayEvent must be called before the dialog is
 * shown, to pass the parent WeekFragment, the day and the event id. onCreateView loads an existing
 * event's title through MyCalendar, checks the matching radio button and fills the text field.
 * onClick then deletes, inserts or updates the event, broadcasts an update to the agenda widget
 * and asks the parent fragment to refresh. The day, id and parent are saved into the instance
 * state so they survive re-creation.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import java.util.Calendar;

public class AllDayDialog01 extends DialogFragment implements View.OnClickListener {
	Calendar 		day;
	long eventID;	
	ImageButton cancel;
	ImageButton delete;
	ImageButton done;  
	ViewGroup dialog;
	MyCalendar myCalendar;
	RadioGroup radioGroup;
	WeekFragment fragment;

	public AllDayDialog01() {
		super();
	}

	/**
	 * An eventID of 0 makes done insert a new event; any other value makes it update that event.
	 */
	public void setDayEvent(WeekFragment fragment, Calendar day, long eventID) {
		this.fragment = fragment;
		this.day = day;
		this.eventID = eventID;
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the millis are stored, so after re-creation the day is rebuilt with
        // Calendar.getInstance in the default time zone; putFragment stores a reference that the
        // FragmentManager can resolve again.
        outState.putLong("day", day.getTimeInMillis());
        outState.putLong("eventID", eventID);
        getFragmentManager().putFragment(outState, "parent_fragment", fragment);
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AllDayDialog", "onCreateDialog");  
        
		// After re-creation the fields set by setDayEvent are empty, so they are read back from
		// the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			day = Calendar.getInstance();
			day.setTimeInMillis(savedInstanceState.getLong("day"));
			eventID = savedInstanceState.getLong("eventID");
			fragment = (WeekFragment) getFragmentManager().getFragment(savedInstanceState, "parent_fragment");
		}

		myCalendar = new MyCalendar(getActivity());

		// Window features must be requested before any content is added to the window, so this
		// comes before the layout is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog = (ViewGroup) inflater.inflate(R.layout.all_day_dialog, container, false);
  	
    	// Appropriate "radioGroup"
    	radioGroup = dialog.findViewById(R.id.colorsRadio);

    	cancel = dialog.findViewById(R.id.cancel);
    	cancel.setOnClickListener(this);

    	delete = dialog.findViewById(R.id.delete);
    	delete.setOnClickListener(this);

    	done = dialog.findViewById(R.id.done);
    	done.setOnClickListener(this);

    	// An id whose event can no longer be found is reset to 0, so done inserts a new event
    	// instead of updating a missing one.
    	if (eventID != 0) {		
			EventInfo eventInfo = myCalendar.getEvent(eventID);
			if (eventInfo == null) {
				eventID = 0;
			} else {
				EditText eventText = dialog.findViewById(R.id.eventText);
				// Types 3 to 7 map to the same radio buttons that onClick maps back to numbers;
				// any other type leaves the layout's default button checked.
				switch(myCalendar.decodeTitleType(eventInfo.title)) {
				case 3:
					radioGroup.check(R.id.radioGray);
					break;			
				case 4:
					radioGroup.check(R.id.radioPurple);
					break;
				case 5:
					radioGroup.check(R.id.radioOrange);
					break;
				case 6:
					radioGroup.check(R.id.radioCyan);
					break;
				case 7:
					radioGroup.check(R.id.radioYellow);
					break;
				}
				eventText.setText(myCalendar.decodeTitle(eventInfo.title));
			}
    	} 
		return dialog;
	}


	@Override
	public void onClick(View v) {
		if (v == cancel) {
			Log.d("EditEventDialog", "cancel");
			this.dismiss();
			fragment.refresh();
		}	
		if (v == delete) {
			Log.d("EditEventDialog", "delete event");
			if (eventID != 0) {
				myCalendar.deleteEvent(eventID);
			}
			Intent intent = new Intent();  
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
			intent.setClass(getContext(), AgendaProvider.class);  
			// The widget id is read from the SimpleCalendar preferences and is 0 when none is
			// stored.
			int[] ids = new int[] { getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("agendaWidgetId", 0)};
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);				
			getContext().sendBroadcast(intent); 			
			this.dismiss();
			fragment.refresh();
		}
		if (v == done) {
			EditText eventText = dialog.findViewById(R.id.eventText);
	    	// 4 is the fallback value, which covers radioPurple, because purple has no case below,
	    	// and also covers no button being checked.
	    	int colorNumber = 4;
	    	switch(radioGroup.getCheckedRadioButtonId()) {
	    	case R.id.radioGray:
	    		colorNumber = 3;
	    		break;
	    	case R.id.radioOrange:
	    		colorNumber = 5;
	    		break;
	    	case R.id.radioCyan:
	    		colorNumber = 6;
	    		break;
	    	case R.id.radioYellow:
	    		colorNumber = 7;
	    		break;
	    	}
			// Both calls store the colour number inside the title through encodeTitle, and
			// decodeTitleType and decodeTitle read it back when the dialog opens again.
			if (eventID == 0) {
				myCalendar.insertCalendarEvent( day.getTimeInMillis(), 1, 
									myCalendar.encodeTitle(eventText.getText().toString(), colorNumber), 
									0, true, false);
			} else {
				myCalendar.updateCalendarEvent(eventID, day.getTimeInMillis(), 1, 
						myCalendar.encodeTitle(eventText.getText().toString(), colorNumber), 
						0, true, false);
			}
			// Refresh widget
			Intent intent = new Intent();  
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
			intent.setClass(getContext(), AgendaProvider.class);  
			int[] ids = new int[] { getContext().getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("agendaWidgetId", 0)};
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);				
			getContext().sendBroadcast(intent);
			this.dismiss();
			this.fragment.refresh();
		}
	}

}
