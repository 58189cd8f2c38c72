package cz.pelvara.marek.simplecalendar;

/**
 * One calendar event row. Events are ordered by start time, then by title.
 */
public class EventInfo implements Comparable<EventInfo> {
    long ID;
    long calendarID;
    String title;
    long dtstart;
    long dtend;
    int event_color;
    int allDay;

    public EventInfo(long ID, long calendarID, String title, long dtstart, long dtend, int allDay, int event_color) {
        this.ID = ID;
        this.calendarID = calendarID;
        this.title = title;
        this.dtstart = dtstart;
        this.dtend = dtend;
        this.event_color = event_color;
        this.allDay = allDay;
    }

    @Override
    public int compareTo(EventInfo another) {
        if(another == null){
            throw new IllegalArgumentException();
        }

        // Same ID and start are treated as equal regardless of title or color.
        if(ID == another.ID && dtstart == another.dtstart)
            return 0;

        if(dtstart < another.dtstart){
            return -1;
        }
        else if(dtstart > another.dtstart){
            return 1;
        }

        // A null title sorts after a non-null one; two null titles count as equal titles and are
        // ordered by color.
        if(another.title == null){
            return title == null ? Integer.compare(event_color, another.event_color) : -1;
        }

        if(title == null){
            return 1;
        }

        int result = title.compareTo(another.title);
        if(result == 0) {
            // Equal titles with different colors are ordered by color and never compare as 0, so
            // both can be kept in a sorted set.
            if(event_color != another.event_color) result = Integer.compare(event_color, another.event_color);
        }
        return result;
    }
}
