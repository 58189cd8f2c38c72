/*
 * Builds a home-screen agenda widget that lists the next seven days of calendar entries, grouped
 * by day. onUpdate reads settings from the "SimpleCalendar" shared preferences and asks MyCalendar
 * for events in the window. It turns each event into a RemoteViews row and, through
 * addViewToDayGroup, files the rows in a TreeMap under a Calendar key set to that day's midnight.
 * It then emits a header for each day in date order, followed by that day's rows, and pushes the
 * result to AppWidgetManager. Finally it schedules a broadcast back to itself at the next midnight
 * so the window moves forward, while onDeleted asks AlarmManager to cancel a matching alarm when
 * widgets are removed.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

public class AgendaProvider extends AppWidgetProvider 
{
	public static final String URI_SCHEME = "agenda_widget";
	private static final String LOG_TAG = "AgendaProvider";
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7, so slot 0 is a
	 * placeholder that is never read.
	 */
	public static final String[] day_names = {"", "neděle", "pondělí", "úterý", "středa", "čtvrtek", "pátek", "sobota"};

	@Override
	public void onEnabled(Context context) 
	{
		Log.d(LOG_TAG, "onEnabled()");
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(LOG_TAG, "onUpdate(): ");
		
		// Read once, before the loop, so every widget id in this call shares the same settings.
		SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);	
		final boolean timelessEvents = prefs.getBoolean("timeless_events", false);
		
		
		final int n = appWidgetIds.length;
		
		for (int i=0; i<n; i++) 
		{
			int appWidgetId = appWidgetIds[i];
			// An id that no home screen holds (0 while none is stored, or a removed widget's)
			// is neither stored nor given a midnight alarm.
			if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null)
				continue;
			
			Log.d(LOG_TAG, "onUpdate() - appWidgetId: " + appWidgetId);
			// Each id overwrites the stored value, so after a multi-id update only the last id
			// processed remains.
			prefs.edit().putInt("agendaWidgetId", appWidgetId).commit();
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.agenda_layout);
			// The layout is rebuilt from scratch on each update; clearing first stops rows from
			// the previous render from piling up.
			views.removeAllViews(R.id.widget_layout);
			
			// Vytváření nové aktivity
			Intent activityIntent = new Intent(context, SwipeActivity.class);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.widget, activityPendingIntent);
			
			// Background color
			ColorPalette2.Colors colors = new ColorPalette2(context).getColors(prefs.getInt("paletteID", 1));
			views.setInt(R.id.widget_layout, "setBackgroundColor", colors.dayEventsLight);
			

			MyCalendar calendar = new MyCalendar(context);
				
	  	  	// The window runs from today 00:00 through day six at 23:59, i.e. seven calendar days;
	  	  	// if today is Monday it ends Sunday 23:59.
	  	  	Calendar dayStartCal = Calendar.getInstance();
	  	  	zeroTime(dayStartCal);
	  	  	Calendar afterCal = (Calendar) dayStartCal.clone();
	  	  	afterCal.add(Calendar.DAY_OF_MONTH, 6);
	  	  	afterCal.set(Calendar.HOUR_OF_DAY, 23);
	  	  	afterCal.set(Calendar.MINUTE, 59);
				
	  	  	SortedSet<EventInfo> eventInfos = calendar.getRangeEventInfos(dayStartCal, afterCal);		
			Calendar todayCal = Calendar.getInstance();
			zeroTime(todayCal);
				
			boolean addAllDayEvents = prefs.getBoolean("agendaAllDay", true);
			boolean addAnniversaryEvents = prefs.getBoolean("agendaAnniversary", true);
				
			TreeMap<Calendar, ArrayList<RemoteViews>> agendaDays = new TreeMap<Calendar, ArrayList<RemoteViews>>();
			boolean noEvent = true;
				
			Iterator<EventInfo> it = eventInfos.iterator();
			while(it.hasNext())
			{
				EventInfo event = it.next();
				Log.d(LOG_TAG, "event.title: " + event.title);
					
				// Each event gets a fresh Calendar, because addViewToDayGroup zeroes its time in
				// place and the all-day branch advances it day by day.
				Calendar eventStartCal = Calendar.getInstance();		
				eventStartCal.setTimeInMillis(event.dtstart);
					
				if (event.allDay == 0) 
				{
					Log.d(LOG_TAG, "time event - event.title: " + event.title);
	
					// time event
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_event);

					// In timeless mode the time column is hidden with GONE rather than left blank,
					// so the title takes its width.
					if (!timelessEvents)
					{
						CharSequence timeString = DateFormat.format("kk:mm", new Date(event.dtstart));
						rv.setTextViewText(R.id.widget_time, timeString);
					}
					else
					    rv.setViewVisibility(R.id.widget_time, View.GONE);
	                rv.setTextViewText(R.id.widget_text, event.title);
		            // Both -1 and 0 count as "no event color", and in that case the layout's
		            // default text color stays.
		            if (event.event_color != ColorPalette2.NO_COLOR && event.event_color != ColorPalette2.NO_COLOR2)
                        rv.setTextColor(R.id.widget_text, event.event_color);
		            
		            rv.setInt(R.id.widget_time, "setBackgroundColor", colors.dayEventsLight);		                
		            rv.setInt(R.id.widget_text, "setBackgroundColor", colors.dayEventsLight);		                
	
	                addViewToDayGroup(agendaDays, eventStartCal, rv);
	                noEvent = false;
				}
				else
				{
					// The decoded title type chooses the branch: types 1 and 2 become
					// anniversary-style text rows, and all other types go to the all-day branch if
					// that is enabled.
					int type = calendar.decodeTitleType(event.title);
					if (type == MyCalendar.ANNIVERSARY || type == MyCalendar.ANNI_IMPORTANT)
					{
						if (!addAnniversaryEvents)
							continue;

						// Occurrences starting before today's midnight are dropped here, whereas
						// all-day spans below are clamped to the window instead.
						if (eventStartCal.before(todayCal))
							continue;
						
						RemoteViews rv;
						// When the occurrence's YEAR field is 0, the row shows only the decoded
						// title, with no age in parentheses.
						if (eventStartCal.get(Calendar.YEAR) == 0)
						{
							rv = new RemoteViews(context.getPackageName(), R.layout.widget_text);
							rv.setTextViewText(R.id.widget_text, calendar.decodeTitle(event.title));
				            rv.setInt(R.id.widget_text, "setBackgroundColor", colors.dayEventsLight);		                

							addViewToDayGroup(agendaDays, eventStartCal, rv);
						}
						else
						{
							EventInfo originalEvent = calendar.getEvent(event.ID);
						    if (originalEvent == null)
						    	continue;
							Calendar originalEventStartCal = Calendar.getInstance();
							originalEventStartCal.setTimeInMillis(originalEvent.dtstart);
	
							// The age is the year of this occurrence minus the year of the stored
							// event's start; an original year Y and an occurrence in Y+35 give
							// "(35)".
							int age = eventStartCal.get(Calendar.YEAR) - originalEventStartCal.get(Calendar.YEAR);
					
							rv = new RemoteViews(context.getPackageName(), R.layout.widget_text);
							rv.setTextViewText(R.id.widget_text, "*" + calendar.decodeTitle(event.title) + " (" + age + ")");	
				            rv.setInt(R.id.widget_text, "setBackgroundColor", colors.dayEventsLight);		                

							addViewToDayGroup(agendaDays, eventStartCal, rv);
						}

						// The row has only been stored in the list so far, so setting its text
						// color after filing still reaches the widget when the row is added later.
						if (type == MyCalendar.ANNI_IMPORTANT)
							 rv.setTextColor(R.id.widget_text, colors.textHigh);
						else
							 rv.setTextColor(R.id.widget_text, colors.textHighLight);
						
						noEvent = false;
					}
					else if (addAllDayEvents)
					{
						Log.d(LOG_TAG, "all day event: " + event.title + " - " + DateFormat.format("dd.MM.",  new Date(event.dtstart)) );
					
						// all-day event
						Calendar eventEndCal = Calendar.getInstance();
						eventEndCal.setTimeInMillis(event.dtend);
		
						// If start and end fall on the same day, the end is pushed one day later
						// so the loop below emits exactly one row.
						if (eventStartCal.get(Calendar.DAY_OF_YEAR) == eventEndCal.get(Calendar.DAY_OF_YEAR))
							eventEndCal.add(Calendar.DAY_OF_YEAR, 1);	// aby se rozdil inkrementoval
	
						// Clamp to the window. The start is not before today, and the end is at
						// most the day after the last shown day (day six 23:59 + 1 day, zeroed to
						// day seven 00:00), so a long span yields at most seven rows, days 0 to 6.
						if (eventStartCal.before(dayStartCal))
							eventStartCal = (Calendar) dayStartCal.clone();
						if (afterCal.before(eventEndCal))
						{
							eventEndCal = (Calendar) afterCal.clone();
							eventEndCal.add(Calendar.DAY_OF_YEAR, 1);
						}
						// Zeroing both ends makes the loop count whole days; a start of day 2
						// 00:00 and an end of day 4 00:00 produce rows for days 2 and 3 only.
						zeroTime(eventStartCal);
						zeroTime(eventEndCal);
						
						while (eventStartCal.before(eventEndCal))
						{		
							String title = calendar.decodeTitle(event.title);
		  	                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_allday);
			                rv.setTextViewText(R.id.widget_text, title);
				            rv.setInt(R.id.widget_allday, "setBackgroundColor", colors.dayEventsLight);		                
			                
			                // Type 0 takes the event's own color, falling back to eventColor1 when
			                // there is none; types 4 to 7 use fixed palette colors, and any other
			                // type keeps the layout defaults. Only eventColor5 is paired with dark
			                // text.
			                switch (type)
			                {
			                case MyCalendar.PLAIN:
			    	            if (event.event_color == ColorPalette2.NO_COLOR || event.event_color == ColorPalette2.NO_COLOR2)
			    		        {
					                rv.setInt(R.id.widget_text, "setBackgroundColor", colors.eventColor1);
					                rv.setTextColor(R.id.widget_text, colors.textLight);
			    		        }
			                	else
			        	        {
					                rv.setInt(R.id.widget_text, "setBackgroundColor", event.event_color);
						            if (event.event_color == colors.eventColor5)
						            	rv.setTextColor(R.id.widget_text, colors.textDark);
						            else
						            	rv.setTextColor(R.id.widget_text, colors.textLight);
			        	        	
			                	}
			                	break;
			                case MyCalendar.ALL_DAY_GREEN:
				                rv.setInt(R.id.widget_text, "setBackgroundColor", colors.eventColor2);
				                rv.setTextColor(R.id.widget_text, colors.textLight);
				                break;
			                case MyCalendar.ALL_DAY_BLUE:
				                rv.setInt(R.id.widget_text, "setBackgroundColor", colors.eventColor3);
				                rv.setTextColor(R.id.widget_text, colors.textLight);
			                	break;
			                case MyCalendar.ALL_DAY_RED:
				                rv.setInt(R.id.widget_text, "setBackgroundColor", colors.eventColor4);
				                rv.setTextColor(R.id.widget_text, colors.textLight);
			                	break;
			                case MyCalendar.ALL_DAY_YELLOW:
				                rv.setInt(R.id.widget_text, "setBackgroundColor", colors.eventColor5);
				                rv.setTextColor(R.id.widget_text, colors.textDark);
			                	break;
				            }
			                addViewToDayGroup(agendaDays, eventStartCal, rv);
			            
			                // addViewToDayGroup has already stored a clone as the key, so
			                // advancing this Calendar does not disturb the entry just filed.
			                eventStartCal.add(Calendar.DAY_OF_YEAR, 1);
							
							noEvent = false;
						}
					}
				}
			}		

			if (!noEvent)
	        {
				// TreeMap iterates its keys in ascending time, so the day headers come out in date
				// order.
				Set<Calendar> keys = agendaDays.keySet();
					
				Iterator<Calendar> it2 = keys.iterator();				
				boolean first = true;

				while(it2.hasNext())
				{
					Calendar cal = it2.next();
					// This is the day offset from today, adding the length of today's month when
					// the months differ. For example, if today is the 30th of a 30-day month and
					// the key is the 2nd, the offset is 2 - 30 + 30 = 2. The seven-day window
					// crosses at most one month boundary.
					int day_diff = cal.get(Calendar.DAY_OF_MONTH) - todayCal.get(Calendar.DAY_OF_MONTH);
					if (cal.get(Calendar.MONTH) != todayCal.get(Calendar.MONTH))
						day_diff += todayCal.getActualMaximum(Calendar.DAY_OF_MONTH);	// to DAY_OF_YEAR za rok nezafunguje (rozdilny pocet dnu v roce)
						
					// An offset of 0 keeps the today label, 1 gives the tomorrow label, and larger
					// offsets use the weekday name from day_names.
					String day_name = (day_diff == 1) ? "zítra" : "dnes";
					if (day_diff > 1)
						day_name = day_names[cal.get(Calendar.DAY_OF_WEEK)];
							
					RemoteViews rv;
					// Only the topmost header uses the separate first-date layout.
					if (first)
					{
						rv = new RemoteViews(context.getPackageName(), R.layout.widget_date_first);
						first = false;
					}
					else
						rv = new RemoteViews(context.getPackageName(), R.layout.widget_date);
		
					rv.setTextViewText(R.id.widget_date, day_name + " " + DateFormat.format("dd.MM.", cal));
		            rv.setInt(R.id.widget_date, "setBackgroundColor", colors.menu);		                
		            views.addView(R.id.widget_layout, rv);
						
					// A day's rows are emitted in three passes over the same list, each picking
					// rows by layout id, so insertion order matters only among rows of the same
					// kind.
					ArrayList<RemoteViews> list = agendaDays.get(cal);
					Iterator<RemoteViews> it3 = list.iterator();
						
					// Priority jsou: 
					//   1. all-day udalosti
					//   2. jmeniny
					//   3. udalosti
					while(it3.hasNext())
		            {
		                rv = it3.next();
		                if (rv.getLayoutId() == R.layout.widget_allday)
		                	views.addView(R.id.widget_layout, rv);
		            }
	
					it3 = list.iterator();
		            while(it3.hasNext())
	                {
		                rv = it3.next();
		                if (rv.getLayoutId() == R.layout.widget_text)
		                	views.addView(R.id.widget_layout, rv);
	                }
	
	                it3 = list.iterator();
	                while(it3.hasNext())
	                {
			            rv = it3.next();
			            if (rv.getLayoutId() == R.layout.widget_event)
			            	views.addView(R.id.widget_layout, rv);
	                }
	            }
	        }
			// Reached when nothing was added, including when every all-day or anniversary entry
			// was filtered out by the settings.
			if (noEvent)
			{
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_text);
				rv.setTextViewText(R.id.widget_text, "dnes " + DateFormat.format("dd.MM.", todayCal));
	            rv.setInt(R.id.widget_text, "setBackgroundColor", colors.menu);		                
				views.addView(R.id.widget_layout, rv);

				Log.d(LOG_TAG, "time event - no event");
		            rv = new RemoteViews(context.getPackageName(), R.layout.widget_text);
		                rv.setTextViewText(R.id.widget_text, "žádná událost");
		                rv.setTextColor(R.id.widget_text, Color.BLACK);
	                    rv.setInt(R.id.widget_text, "setBackgroundColor", colors.dayEventsLight);		                
		                views.addView(R.id.widget_layout, rv);
			}
				
			// Push widget update to surface
        	appWidgetManager.updateAppWidget(appWidgetId, views);
			
    	    // nastaveni nasledujiciho naplanovani
    	    Log.i(LOG_TAG, "onUpdate starting next alarm for id " + appWidgetId);
    	    // The broadcast targets this provider class explicitly and carries only the current
    	    // id, so when it fires it refreshes just that widget; the id as request code keeps one
    	    // alarm per widget.
    	    Intent intent = new Intent();
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            intent.setClass(context, AgendaProvider.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The next fire time is tomorrow at 00:00 local time; an RTC alarm does not wake the
            // device, so the refresh runs at the first wake after midnight.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, 1);
            zeroTime(now);
            Log.d(LOG_TAG, "alarm time: " + DateFormat.format("d.M. kk:mm", now));
    	    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	    alarmMgr.set(AlarmManager.RTC, now.getTimeInMillis(), pendingIntent);			
		}
    	
	}	

	/**
	 * Files rv under cal's day. cal is zeroed in place, a change the caller can see, so every
	 * entry of one day maps to the same TreeMap key, since Calendar ordering compares instants.
	 * The stored key is a clone because callers keep changing cal afterwards, and without the
	 * clone the key would shift inside the map.
	 */
	private void addViewToDayGroup(TreeMap<Calendar, ArrayList<RemoteViews>> agendaDays, Calendar cal, RemoteViews rv)
	{
		zeroTime(cal);
		ArrayList<RemoteViews> list = agendaDays.get(cal);
		
		if (list == null)
		{
			list = new ArrayList<RemoteViews>();
			agendaDays.put((Calendar) cal.clone(), list);
		}
		list.add(rv);
	}	
	
	/**
	 * Moves cal to 00:00:00.000 of its current day, leaving the date and time zone unchanged.
	 */
	private void zeroTime(Calendar cal)
	{
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);		
	}
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(LOG_TAG, "onDelete()");
        final int N = appWidgetIds.length;
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // create intent to pass to scheduler (needed for cancel)
            Intent intent = new Intent();
            // Builds an update broadcast under the widget's id as request code and asks
            // AlarmManager to cancel any alarm whose PendingIntent matches it.
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            intent.setClass(context, AgendaProvider.class);
            intent.putExtra("appWidgetId", appWidgetId);

            // Get the pending intent sent to the AlarmManager
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Get the AlarmManager system service
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            //cancel the alarm
            alarmManager.cancel(pendingIntent);

        }
        // The base class handling runs after the loop over all deleted ids has finished.
        super.onDeleted(context, appWidgetIds);
    }

}
