/*
 * Holds a Calendar together with an int length, with no logic of its own.
 */
package cz.pelvara.marek.simplecalendar;

import java.util.Calendar;

public class EventRange{
    Calendar calendar;
    int length;

    EventRange(Calendar calendar, int length) {
        this.calendar = calendar;
        this.length = length;
    }
}
