/*
 * Decides whether a given moment falls in early working hours, normal working hours or on-duty
 * hours. Weekends, fixed-date public holidays, Good Friday and Easter Monday count as free days.
 * Duty status comes from the device calendar: a date is a duty date when an event titled "M"
 * starts on it. The context used for that query is a static field set by the constructor and
 * shared by every instance, so an instance must be built before isOnDuty runs.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WorkingHours {

	/**
	 * Static, so each new instance replaces the context used by all instances.
	 */
	private static Context context = null;

	
	public WorkingHours(Context c) {
		context = c;
	}
	
	
	public boolean isEarlyWorkingHours(Calendar cal) {
		if (!isFreeDay(cal)) {
			int h = cal.get(Calendar.HOUR_OF_DAY);
			// Hours 7 to 10 are inclusive, so 10:59 counts and 11:00 does not.
			if (h >= 7 && h <= 10) {
				return true;
			}
		}
		return false;
	}
	
	
	public boolean isWorkingHours(Calendar cal) {
		if (!isFreeDay(cal)) {
			int h = cal.get(Calendar.HOUR_OF_DAY);
			// Hours 7 to 15 are inclusive, so 15:59 still counts as working time.
			if (h >= 7 && h <= 15) {
				return true;
			}
		}
		return false;
	}

	
	public boolean isDutyWorkingHours(Calendar cal) {
		int h = cal.get(Calendar.HOUR_OF_DAY);
		
		// After midnight the duty of the previous day still continues
		if (h >= 0 && h < 7) {
			// The clone keeps the caller's calendar unchanged while stepping back one day.
			Calendar tmp_cal = (Calendar)cal.clone();
			tmp_cal.add(Calendar.DAY_OF_YEAR, -1);
			if (isOnDuty(tmp_cal)) {
				return true;
			}
		}
		
		// On a duty date, a weekend counts all day and a weekday only from 15:00. For example, a
		// duty event on Tuesday makes Tuesday 16:00 and Wednesday 03:00 duty hours.
		if (isOnDuty(cal) && (isWeekend(cal) || h >= 15 && h < 24)) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isFreeDay(Calendar cal) {
		return isWeekend(cal) || isPublicHoliday(cal);
	}
	
	
	public boolean isWeekend(Calendar cal) {
		int d = cal.get(Calendar.DAY_OF_WEEK);
		return d == Calendar.SATURDAY || d == Calendar.SUNDAY;
	}
	
	
	public boolean isPublicHoliday(Calendar cal) {
		String phstr = " 1.1. 8.5. 5.7. 6.7. 28.9. 28.10. 17.11. 1.5. 24.12. 25.12. 26.12.";
		
		// The leading space keeps a partial match out: 8 October builds " 8.10.", which "28.10."
		// does not contain.
		if (phstr.contains(" " + 
					cal.get(Calendar.DAY_OF_MONTH) + "." + 
					(cal.get(Calendar.MONTH)+1) + ".")) {
			return true;
		}

		if (isEaster(cal)) {
			return true;
		}
		
		return false;		
	}


	// Returns true if the date is Easter Monday or Good Friday (Easter Sunday computed by Gauss's algorithm)
	public boolean isEaster(Calendar cal) {
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int m = cal.get(Calendar.MONTH)+1;
		int y = cal.get(Calendar.YEAR);

		int y19 = y % 19;
		int y4 = y % 4;
		int y7 = y % 7;
		int dm = (19 * y19 + 24) % 30;
		int month = 4;
		int dw = (2 * y4 + 5 + 4 * y7 + 6 * dm) % 7;
		int day = dm + dw - 9;
		// Corrects the case where the formula would give 25 April.
		if (day == 25 && dm == 28 && dw == 6 && y19 > 10) {
			day = 18;
		} else if (day < 1 || day > 25) {
			if (day > 25) {
				day -= 7;
			} else {
				dm += 22;
				day = dm + dw;
				month = 3;
			}
		}
		
		// Easter Monday ?
		day = day + 1;
		// When Easter Sunday is 31 March, Monday becomes 1 April.
		if (day > 31) {
			month++;
			day = 1;
		}
		
		if (d == day && m == month) {
			return true;
		}
		
		// Friday ?
		day = day - 3;
		// Going back from an early April Monday wraps into March, which has 31 days. For example,
		// Monday 2 April gives -1, then 30 March.
		if (day < 1) {
			day += 31;
			month--;
		}
		
		if (d == day && m == month) {
			return true;
		}
		
		return false;		
	}
	

	public boolean isOnDuty(Calendar cal) {
	
		Log.d("WorkingHours", "isOnDuty()");
		
		String[] projection = {
			CalendarContract.Events.TITLE, 
		    CalendarContract.Events.DTSTART
		};
		
		// The window runs from 00:00:00.000 to 23:59 of the same date; the end's seconds keep the
		// caller's value.
		GregorianCalendar cal_start = (GregorianCalendar)cal.clone();
		cal_start.set(Calendar.HOUR_OF_DAY, 0);
		cal_start.set(Calendar.MINUTE, 0);
		cal_start.set(Calendar.SECOND, 0);
		cal_start.set(Calendar.MILLISECOND, 0);
		GregorianCalendar cal_end = (GregorianCalendar)cal.clone();
		cal_end.set(Calendar.HOUR_OF_DAY, 23);
		cal_end.set(Calendar.MINUTE, 59);
		String[] selectionArgs = {"M", Long.valueOf(cal_start.getTimeInMillis()).toString(), Long.valueOf(cal_end.getTimeInMillis()).toString()};

		// Without calendar read permission no duty is ever found.
		if (context.checkSelfPermission(android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			Cursor mCursor = context.getContentResolver().query(
			    CalendarContract.Events.CONTENT_URI, 
			    projection, 
			    "(title = ?) AND (dtstart >= ?) AND (dtstart <= ?)", 
			    selectionArgs, 
			    null
			);
			
			// Any matching event makes the date a duty date.
			boolean onDuty = mCursor.getCount() > 0;
			mCursor.close();
			return onDuty;
		} 

		return false;
	}
	
	
}
