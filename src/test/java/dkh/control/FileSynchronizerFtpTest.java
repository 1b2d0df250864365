/*
 * Each test starts a LoopbackFtp server on a fresh folder, plus a local inspection folder and
 * LevelData database under the app's external files directory, then runs
 * FileSynchronizer.performSync. The checks cover which remote files come down and that a wrong
 * password or missing folder throws FTPException. They also cover that a finished inspection goes
 * up under a ._dat name and leaves both sides, that connections end, and that refused downloads
 * are retried. Tests that need a different server close the one from setup first.
 */
package dkh.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.enterprisedt.net.ftp.FTPException;

import dkh.database.LevelData;
import dkh.idex.LoopbackFtp;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's FTP sync (FileSynchronizer, through the edtFTPj stand-in) against an FTP server on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSynchronizerFtpTest {

    private LoopbackFtp server;
    private String host;
    /**
     * The server's folder on disk. Tests write files there to put them on the server and list it
     * to see what the sync changed.
     */
    private File remote;
    private File local;
    private LevelData db;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackFtp();
        host = server.host;
        remote = server.folder;

        Context context = RuntimeEnvironment.getApplication();
        // The same relative folder in every test, under the application's external files
        // directory.
        local = new File(context.getExternalFilesDir(null), "InspectionFiles/FTP");
        local.mkdirs();
        // A database named after the folder, passed to the sync as its last argument.
        db = new LevelData(context, "InspectionFiles_FTP");
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones too, closing the database before the server.
        db.closeDatabase();
        server.close();
    }

    @Test
    public void syncFetchesTheServersInspectionsIntoTheInspectionFolder() throws Exception {
        byte[] inspection = inspectionFile().getBytes(StandardCharsets.ISO_8859_1);
        // A real inspection, an empty .dat, a non-.dat file and a folder named like a .dat: only
        // the first must come down.
        Files.write(new File(remote, "Insp1#TEST.dat").toPath(), inspection);
        new File(remote, "Empty.dat").createNewFile();
        Files.write(new File(remote, "notes.txt").toPath(), "not synced".getBytes(StandardCharsets.ISO_8859_1));
        new File(remote, "Photos.dat").mkdir();
        AtomicBoolean prepared = new AtomicBoolean();

        // The constructor's callback must be called during the sync. The other tests pass null.
        new FileSynchronizer(() -> prepared.set(true))
                .performSync(host, "inspector", "secret", "idex", "Inspector", local.getPath(), db);

        assertTrue(prepared.get());
        assertArrayEquals(inspection, Files.readAllBytes(new File(local, "Insp1#TEST.dat").toPath()));
        assertFalse(new File(local, "Empty.dat").exists());
        assertFalse(new File(local, "notes.txt").exists());
        assertFalse(new File(local, "Photos.dat").exists());
        // Downloading leaves the server untouched: all four entries are still there, sorted for a
        // stable comparison.
        String[] onServer = remote.list();
        Arrays.sort(onServer);
        assertEquals(Arrays.asList("Empty.dat", "Insp1#TEST.dat", "Photos.dat", "notes.txt"), Arrays.asList(onServer));
    }

    @Test
    public void syncWithAWrongPasswordFailsAndLeavesTheFolderAlone() throws Exception {
        Files.write(new File(remote, "Insp1#TEST.dat").toPath(), inspectionFile().getBytes(StandardCharsets.ISO_8859_1));
        try {
            new FileSynchronizer(null)
                    .performSync(host, "inspector", "wrong", "idex", "Inspector", local.getPath(), db);
            fail("logged in with a wrong password");
        } catch (FTPException expected) {
            // The failed login must not create any local file.
            assertEquals(0, local.list().length);
        }
    }

    /** A finished inspection goes up as "<its name>._dat" and leaves both sides. */
    @Test
    public void finishedInspectionIsSentUnderItsOwnName() throws Exception {
        // Inspected = 1 marks the inspection as finished. The same bytes sit both on the server
        // and locally.
        byte[] inspection = inspectionFile().replace("Inspected = 0", "Inspected = 1").getBytes(StandardCharsets.ISO_8859_1);
        Files.write(new File(remote, "Update#TEST.dat").toPath(), inspection);
        Files.write(new File(local, "Update#TEST.dat").toPath(), inspection);

        new FileSynchronizer(null).performSync(host, "inspector", "secret", "idex", "Inspector", local.getPath(), db);

        // The .dat on the server is gone, and only the uploaded ._dat is left, holding the local
        // file's bytes.
        assertEquals(Arrays.asList("Update#TEST._dat"), Arrays.asList(remote.list()));
        assertArrayEquals(inspection, Files.readAllBytes(new File(remote, "Update#TEST._dat").toPath()));
        assertFalse(new File(local, "Update#TEST.dat").exists());
    }

    /** The sync logs out when there is nothing to sync and when the folder is missing. */
    @Test
    public void syncClosesItsConnectionWhenItEnds() throws Exception {
        // Two syncs, two disconnects: one after a sync with nothing to do, and one after the
        // failed change of folder.
        CountDownLatch closed = new CountDownLatch(2);
        // The setup's server is closed first so the new one with the disconnect hook can take its
        // place.
        server.close();
        server = new LoopbackFtp(new DefaultFtplet() {
            @Override
            public FtpletResult onDisconnect(FtpSession session) {
                closed.countDown();
                return FtpletResult.DEFAULT;
            }
        });

        // Nothing is put on this server, so this sync has nothing to do.
        new FileSynchronizer(null).performSync(server.host, "inspector", "secret", "idex", "Inspector", local.getPath(), db);
        try {
            // The folder name missing replaces idex, so changing into the folder fails.
            new FileSynchronizer(null).performSync(server.host, "inspector", "secret", "missing", "Inspector", local.getPath(), db);
            fail("changed into a missing folder");
        } catch (FTPException expected) {
        }

        // Disconnects are reported on the server's side, so the test waits up to 5 seconds for
        // both.
        assertTrue(closed.await(5, TimeUnit.SECONDS));
    }

    /**
     * The server refuses the first read of the inspection's header and then its download; the
     * sync tries the file again each time and fetches it on the third try.
     */
    @Test
    public void refusedInspectionDownloadsAreTriedAgain() throws Exception {
        server.close();
        server = new LoopbackFtp(LoopbackFtp.refusingDownloads(1, 3));
        byte[] inspection = inspectionFile().getBytes(StandardCharsets.ISO_8859_1);
        // The file goes into the new server's folder, not the one from setup.
        Files.write(new File(server.folder, "Insp1#TEST.dat").toPath(), inspection);

        new FileSynchronizer(null).performSync(server.host, "inspector", "secret", "idex", "Inspector", local.getPath(), db);

        assertArrayEquals(inspection, Files.readAllBytes(new File(local, "Insp1#TEST.dat").toPath()));
    }

    /** A minimal inspection file, longer than the 1 KB the sync reads first. */
    private static String inspectionFile() {
        // The State, FileInfo and Inspection sections first, then the levels that push the size
        // past 1 KB.
        StringBuilder file = new StringBuilder("[State]\nInspected = 0\nInspectedData = 01-01-2024 08:00:00\n"
                + "[FileInfo]\nFileDateTime = 01-01-2024 08:00:00\nCustomerInfoFilename = CustomerInfoTEST.CINFO\n"
                + "[Inspection]\nID = 100\nOwnerID = 1\nUserID = I-100\nName = Test inspection\n");
        // Thirty levels, IDs 30 to 59, each 95 bytes long, add 2850 bytes.
        for (int id = 30; id < 60; id++) {
            file.append("[Level]\nID = ").append(id).append("\nOwnerID = 20\nName = Room ").append(id)
                    .append("\nLevelType = 14\nInspectionID = 100\nIsExtraLevel = 0\n");
        }
        // The file ends with [End], the line UtilitiesTest shows checkFileEnd looking for.
        return file.append("[End]\n").toString();
    }
}
