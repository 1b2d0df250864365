/*
 * Builds an SFTPService on the Robolectric application with callbacks that record only connection
 * results and errors. It connects to a loopback address and checks that the one attempt fails with
 * a single licence error reported through both callbacks.
 */
package dkh.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SFTPServiceTest {

    /** SFTP sync and "test connection" connect as SFTPIntentService does; the licence refuses. */
    @Test
    public void connectEndsInTheLicenceRefusalReportedAsAFailedConnection() {
        List<Boolean> connections = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        SFTPService service = new SFTPService(RuntimeEnvironment.getApplication(), new SFTPService.SFTPMessageCallback() {
            @Override public void onMessage(String message) { }
            // Every connection result is recorded, so a second report would show up in the list.
            @Override public void onConnection(boolean connected) { connections.add(connected); }
        }, new SFTPService.SFTPSynchronizationCallback() {
            @Override public void onReadyToSync(int totalFiles) { }
            @Override public void onFileStart(String fileName, long filesize) { }
            @Override public void onFileProgress(long progress, long length) { }
            @Override public void onFileSynchronized(int syncedFiles) { }
            @Override public void onSynchronizationDone() { }
            @Override public void onError(String message) { errors.add(message); }
        }, null);

        // connect reports failure by returning false rather than throwing.
        assertFalse(service.connect("127.0.0.1", "inspector", "secret", "/inspections", 22, "127.0.0.1:inspector"));
        // Disconnecting after a failed connect must not add more callback calls.
        service.disconnect();

        // Exactly one connection report, false, and one error carrying the exception's message
        // after the fixed prefix.
        assertEquals(Collections.singletonList(false), connections);
        assertEquals(Collections.singletonList("Connection failed due to exception: The ObnoRix license key is not valid"), errors);
    }
}
