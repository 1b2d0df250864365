/*
 * Writes a customer file in ISO-8859-1 with CRLF line ends to a temporary folder, loads it with
 * the reader, and checks where one section's Name ends up in the reader's BasisSet.
 */
package dkh.control;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dkh.classes.BasisSet;

/** What a customer file's sections leave in the CustomerFile the reader fills. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFileReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call creates the same file name, which TemporaryFolder.newFile refuses twice, so a test
     * can call it only once.
     */
    private BasisSet load(String text) throws Exception {
        File file = tmp.newFile("CustomerInfoTEST.CINFO");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        CustomerFileReader reader = new CustomerFileReader(file.getPath());
        reader.LoadFromFile();
        return reader.getCustomerFile().BasisSet;
    }

    @Test
    public void aFrequencyProfileIsKeptUnderItsSectionName() throws Exception {
        BasisSet set = load("[FreqProfileWall]\r\nID=3\r\nUserID=W1\r\nName=Weekly\r\n[End]\r\n");
        // The map key is the whole section name without brackets, and the entry is the first item
        // in that key's list.
        assertEquals("Weekly", set.FreqProfileMap.get("FreqProfileWall").get(0).Name);
    }

    @Test
    public void aDepartmentIsKeptUnderItsHeaderLetter() throws Exception {
        BasisSet set = load("[DepartmentB]\r\nID=5\r\nUserID=D1\r\nName=North\r\n[End]\r\n");
        // For departments the key is only what follows Department in the header, here B.
        assertEquals("North", set.DepartmentMap.get("B").get(0).Name);
    }
}
