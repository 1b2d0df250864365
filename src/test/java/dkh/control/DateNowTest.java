/*
 * Checks that DateNow.now gives day-month-year time text and that parseDate reads it back to the
 * same second.
 */
package dkh.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class DateNowTest {

    @Test
    public void dateTextRoundTrips() throws Exception {
        String now = DateNow.now();
        assertTrue(now.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(now, new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(DateNow.parseDate(now)));
    }
}
