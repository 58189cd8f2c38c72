/*
 * Tests Anniversary against the app from AppUnderTest. Own names and the important mark are
 * written to files and read back after newProcess clears the static copies, so a new Anniversary
 * has to load them from disk. A file that cannot be read is left as it is. The holiday and
 * day-info lines are checked for given dates. Each test builds its own Anniversary, so the files
 * and static fields are the only link from one instance to the next.
 */
package cz.pelvara.marek.simplecalendar;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Namedays, own names, important names and the day lines of holidays (the rules of jobs 2, 8). */
public class AnniversaryTest extends AppUnderTest {

    @Test
    public void ownNamesComeFirstAndImportantOnesAreKeptAcrossStarts() throws Exception {
        // The own name is set on 24 December 2026 and then expected on 24 December 2030, so own
        // names are keyed by day and month, not by year.
        Calendar eve = date(2026, Calendar.DECEMBER, 24);
        Anniversary anniversary = new Anniversary(app);
        assertEquals("Adam/Eva", anniversary.getNameday(eve));
        assertEquals("Nový rok", anniversary.getNameday(date(2027, Calendar.JANUARY, 1)));
        // 2028 is a leap year, so 29 February exists and its nameday can be asked for.
        assertEquals("Horymír", anniversary.getNameday(date(2028, Calendar.FEBRUARY, 29)));
        anniversary.setUserNameday(eve, "Babička");
        anniversary.setImportantNameday(eve, true);

        // Without this, the next Anniversary could reuse the names that setUserNameday left in the
        // static fields instead of reading them from the files.
        newProcess(); // which reads them from the files
        anniversary = new Anniversary(app);
        assertEquals("Babička", anniversary.getNameday(eve));
        // getCalendarNameday skips the own name and gives the calendar's name for that day.
        assertEquals("Adam/Eva", anniversary.getCalendarNameday(eve));
        assertTrue(anniversary.isImportantNameday(eve));
        assertEquals("Babička", anniversary.getNameday(date(2030, Calendar.DECEMBER, 24)));
        // 19 December keeps its calendar name, so the own name affects only its own day.
        assertEquals("Ester", anniversary.getNameday(date(2026, Calendar.DECEMBER, 19)));

        anniversary.setImportantNameday(eve, false);
        // An empty own name clears the entry rather than storing an empty one, so the calendar's
        // name shows again.
        anniversary.setUserNameday(eve, "");
        assertEquals("Adam/Eva", anniversary.getNameday(eve));
        // isImportantNameday also takes a name; once unmarked, the name is no longer important.
        assertFalse(anniversary.isImportantNameday("Babička"));
    }

    @Test
    public void anOwnNamesFileThatCannotBeReadIsNotOverwritten() throws Exception {
        // Plain text is written where Anniversary keeps its own names, so the file does not hold a
        // stored map.
        Path file = new File(app.getFilesDir(), "UserNamedays.map").toPath();
        Files.write(file, "poškozený".getBytes(StandardCharsets.UTF_8));
        Anniversary anniversary = new Anniversary(app);
        Calendar eve = date(2026, Calendar.DECEMBER, 24);
        // Reading the file fails, yet the calendar's name is still given.
        assertEquals("Adam/Eva", anniversary.getNameday(eve));
        anniversary.setUserNameday(eve, "Babička");
        // The write attempt must not replace a file that could not be read, so its bytes are
        // unchanged.
        assertEquals("poškozený", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    @Test
    public void holidaysAndDayLines() {
        Anniversary anniversary = new Anniversary(app);
        assertEquals("Den vzniku samostatného československého státu",
                anniversary.viewPublicHolidays(date(2026, Calendar.OCTOBER, 28)));
        // 10 May 2026 is the second Sunday of May and 21 June 2026 the third Sunday of June. The
        // Sundays a week earlier get empty lines, so these entries follow weekday rules, not fixed
        // dates.
        assertEquals("Den matek", anniversary.viewPublicHolidays(date(2026, Calendar.MAY, 10)));
        assertEquals("", anniversary.viewPublicHolidays(date(2026, Calendar.MAY, 3)));
        assertEquals("Den otců", anniversary.viewPublicHolidays(date(2026, Calendar.JUNE, 21)));
        assertEquals("", anniversary.viewPublicHolidays(date(2026, Calendar.JUNE, 14)));
        // 8 May 2022 is both a fixed-date holiday and the second Sunday of May, so both lines are
        // given, joined by a newline.
        assertEquals("Den vítězství\nDen matek", anniversary.viewPublicHolidays(date(2022, Calendar.MAY, 8)));
        // 29 March and 25 October are the last Sundays of March and October 2026 and carry the
        // clock-change lines; 22 March, a week earlier, has none.
        assertEquals("posun na letní čas 2 > 3 hod", anniversary.viewDayInfo(date(2026, Calendar.MARCH, 29)));
        assertEquals("", anniversary.viewDayInfo(date(2026, Calendar.MARCH, 22)));
        assertEquals("posun na zimní čas 3 > 2 hod", anniversary.viewDayInfo(date(2026, Calendar.OCTOBER, 25)));
    }
}
