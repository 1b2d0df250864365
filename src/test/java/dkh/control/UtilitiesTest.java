/*
 * Checks Utilities.checkFileEnd on a file whose [End] line has blank lines after it and on one cut
 * off inside a section header. It also checks that copyFile keeps the complete content.
 */
package dkh.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void onlyAFileEndingWithEndIsComplete() throws Exception {
        File file = tmp.newFile("a.dat");
        // A trailing CRLF and an empty line after [End] still count as a complete file.
        Files.write(file.toPath(), "[State]\nInspected = 0\n[End]\r\n\n".getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(Utilities.checkFileEnd(file));
        File copy = new File(tmp.getRoot(), "Backup/a.dat");
        Utilities.copyFile(file, copy); // makes the Backup folder
        // Overwriting the original cuts it off inside a section header, while the copy must keep
        // the earlier, complete content.
        Files.write(file.toPath(), "[State]\nInspected = 0\n[Le".getBytes(StandardCharsets.ISO_8859_1));
        assertFalse(Utilities.checkFileEnd(file));
        assertTrue(Utilities.checkFileEnd(copy));
    }
}
