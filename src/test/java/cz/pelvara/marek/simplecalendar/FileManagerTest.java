/*
 * Tests FileManager in the app's files directory. It stores and reads back objects and texts,
 * copies them to the cache directory, renames them, and replaces them through storeDictionary.
 * Reading a missing file must throw IOException, and the SMS log must keep the newest entries
 * first, cut to 5000 characters.
 */
package cz.pelvara.marek.simplecalendar;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** File storage (job 24). */
public class FileManagerTest extends AppUnderTest {

    @Test
    public void objectsAndTextsAreStoredCopiedAndReplaced() throws Exception {
        FileManager files = new FileManager(app);
        HashMap<Integer, String> names = new HashMap<>();
        names.put(1124, "Babička");
        files.storeObject("UserNamedays.map", names);
        assertEquals(names, files.retrieveObject("UserNamedays.map"));
        files.storeText("poznamka.txt", "Koupit mléko");
        assertEquals("Koupit mléko", files.retrieveText("poznamka.txt"));

        String other = app.getCacheDir().getAbsolutePath();
        // fileCopy takes the source directory and name, then the target directory and name.
        files.fileCopy(files.fileDir, "poznamka.txt", other, "kopie.txt");
        assertEquals("Koupit mléko", files.retrieveText(other, "kopie.txt"));
        files.renameTo("poznamka.txt", "stara.txt");
        assertFalse(files.exists("poznamka.txt"));
        assertTrue(files.exists("stara.txt"));

        names.put(224, "Josef");
        // The whole map replaces the old file, and no temp.fil may remain afterwards.
        files.storeDictionary("UserNamedays.map", names);
        assertEquals(names, files.retrieveObject("UserNamedays.map"));
        assertFalse("the temporary file is gone", files.exists("temp.fil"));

        // Both the "assets" path and an absolute directory are tried, and each must throw
        // IOException for a missing file.
        for (String path : new String[]{"assets", other}) {
            try {
                files.retrieveText(path, "chybi.txt");
                fail("a missing file in " + path);
            } catch (IOException expected) {
                // nothing to read
            }
        }
    }

    @Test
    public void logKeepsTheNewestEntriesFirstWithinFiveThousandCharacters() throws Exception {
        FileManager files = new FileManager(app);
        files.smsLog("první");
        files.smsLog("druhá");
        // Each entry is prefixed and ends with ": " plus the message, and the newest entry is on
        // the first line.
        String[] lines = files.retrieveText("supersms.log").split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].endsWith(": druhá"));
        assertTrue(lines[1], lines[1].endsWith(": první"));
        // 30 entries of 300 characters each are 9000 characters before prefixes, so the log must
        // be cut to exactly 5000 by dropping the oldest entries.
        char[] long_ = new char[300];
        Arrays.fill(long_, 'x');
        for (int i = 0; i < 30; i++) files.smsLog(new String(long_));
        String log = files.retrieveText("supersms.log");
        assertEquals(5000, log.length());
        assertFalse("the oldest entries are dropped", log.contains("první"));
        assertTrue(new File(files.fileDir, "supersms.log").exists());
    }
}
