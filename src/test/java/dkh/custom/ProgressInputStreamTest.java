/*
 * Reads a 2500-byte stream through ProgressInputStream in 1 KB chunks. It checks that the data
 * arrives intact and that the handler on the Robolectric main looper gets one message per read
 * carrying that read's byte count.
 */
package dkh.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApp is still on the left-out list
public class ProgressInputStreamTest {

    /** The sync screens add each message's "progress_update" to the file's progress bar. */
    @Test
    public void uploadReportsTheBytesOfEachReadToTheHandler() throws Exception {
        List<Long> updates = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message carries the size of one read, not a running total.
                updates.add(msg.getData().getLong("progress_update"));
            }
        };
        byte[] file = new byte[2500];
        Arrays.fill(file, (byte) 'x');

        ProgressInputStream in = new ProgressInputStream(
                new BufferedInputStream(new ByteArrayInputStream(file)), handler);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // 2500 bytes read 1024 at a time gives 1024, 1024 and 452, then -1 at the end, which sends
        // no message.
        while ((len = in.read(buf, 0, buf.length)) >= 0) {
            sent.write(buf, 0, len);
        }
        in.close();
        // Posted messages run only when the paused main looper is idled, so updates is checked
        // after this line.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(file, sent.toByteArray());
        assertEquals(Arrays.asList(1024L, 1024L, 452L), updates);
    }
}
