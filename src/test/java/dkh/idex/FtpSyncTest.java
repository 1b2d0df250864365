package dkh.idex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.enterprisedt.net.ftp.FileTransferClient;

import dkh.classes.MyApp;
import dkh.control.FileSynchronizer;
import dkh.database.LevelData;
import dkh.utilities.IFileLocation;

/**
 * FTP sync, demo install, FTP photo upload and FTP auto-sync, as the app starts them, against an FTP
 * server on loopback that holds the demo inspection and customer file.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpSyncTest {

    private static final File DEMO = new File("src/main/assets/demo");

    private LoopbackFtp ftp;
    private IFileLocation location;
    private File inspections;
    private SharedPreferences prefs;

    /** The state FTPForm leaves after the account "Inspector" on the loopback server was chosen. */
    @Before
    public void chooseFtpAccount() throws Exception {
        ftp = new LoopbackFtp();
        for (String name : new String[] {"Insp2#DEMO.dat", "CustomerInfoDEMO.CINFO"}) {
            Files.copy(new File(DEMO, name).toPath(), new File(ftp.folder, name).toPath());
        }
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        location = app.getFilelocation();
        inspections = new File(location.getFTPFolder(), "Inspector");
        inspections.mkdirs();
        prefs = app.getSharedPreferences("MyPrefsFile", 0);
        prefs.edit().putString("Name", "Inspector").putString("Server", ftp.host).putString("User", "inspector")
                .putString("Password", "secret").putString("Folder", "idex")
                .putString("Path", inspections.getPath()).commit();
    }

    @After
    public void stopServer() {
        ftp.close();
    }

    private SyncActivity syncNow(MainActivity main) throws Exception {
        main.findViewById(R.id.main_synchronize).performClick();
        SyncActivity sync = StartedApp.startNext(main, SyncActivity.class);
        sync.findViewById(R.id.sync_SyncButton).performClick();
        for (int i = 0; i < 30 && !syncEnded(sync); i++) {
            StartedApp.settle();
        }
        return sync;
    }

    private boolean syncEnded(SyncActivity sync) {
        List<String> screen = StartedApp.screen(sync);
        return screen.contains("text: " + sync.getString(R.string.synkronisering_afsluttet))
                || screen.contains("text: " + sync.getString(R.string.mislykket_login));
    }

    /**
     * Manual FTP sync fetches the server's inspections, customer files and standard texts;
     * back on the start screen the inspection's customer is offered.
     */
    @Test
    public void manualSyncFetchesTheServersFilesForTheStartScreen() throws Exception {
        Files.write(new File(ftp.folder, "dkh-standardtext.txt").toPath(), "Støv på gulv\n".getBytes(StandardCharsets.ISO_8859_1));
        MainActivity main = StartedApp.start(null);
        SyncActivity sync = syncNow(main);

        assertArrayEquals(Files.readAllBytes(new File(DEMO, "Insp2#DEMO.dat").toPath()),
                Files.readAllBytes(new File(inspections, "Insp2#DEMO.dat").toPath()));
        assertTrue(new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").isFile());
        assertEquals("Støv på gulv\n", new String(Files.readAllBytes(new File(location.getSystemFilesFolder(),
                "dkh-standardtekst.txt").toPath()), StandardCharsets.ISO_8859_1));
        assertTrue(syncPrefs().contains("LastSync_Inspector"));

        sync.onBackPressed();
        StartedApp.returnResult(main, sync);
        assertTrue(StartedApp.screen(main).contains("text: Demokunde"));
    }

    /**
     * A finished inspection goes up as "<name>._dat" and leaves both sides; a local change file of a
     * customer file that a synced inspection names replaces the server's.
     */
    @Test
    public void finishedInspectionIsSentAsDoneFileAndChangeFileUploaded() throws Exception {
        String inspection = new String(Files.readAllBytes(new File(DEMO, "Insp2#DEMO.dat").toPath()), StandardCharsets.ISO_8859_1);
        Files.write(new File(inspections, "Insp2#DEMO.dat").toPath(),
                inspection.replace("Inspected = 0", "Inspected = 1").getBytes(StandardCharsets.ISO_8859_1));
        Files.write(new File(ftp.folder, "CustomerInfoDEMO.CINFOX").toPath(), new byte[0]);
        new File(location.getCustomerFilesFolder()).mkdirs();
        Files.copy(new File(DEMO, "CustomerInfoDEMO.CINFOX").toPath(),
                new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFOX").toPath());

        syncNow(StartedApp.start(null));

        String[] onServer = ftp.folder.list();
        Arrays.sort(onServer);
        assertEquals(Arrays.asList("CustomerInfoDEMO.CINFO", "CustomerInfoDEMO.CINFOX", "Insp2#DEMO._dat"), Arrays.asList(onServer));
        assertEquals(inspection.replace("Inspected = 0", "Inspected = 1"),
                new String(Files.readAllBytes(new File(ftp.folder, "Insp2#DEMO._dat").toPath()), StandardCharsets.ISO_8859_1));
        assertArrayEquals(Files.readAllBytes(new File(DEMO, "CustomerInfoDEMO.CINFOX").toPath()),
                Files.readAllBytes(new File(ftp.folder, "CustomerInfoDEMO.CINFOX").toPath()));
        assertFalse(new File(inspections, "Insp2#DEMO.dat").exists());
    }

    /** A refused login ends in the "login failed" dialog and fetches nothing. */
    @Test
    public void refusedLoginShowsLoginFailed() throws Exception {
        prefs.edit().putString("Password", "wrong").commit();
        SyncActivity sync = syncNow(StartedApp.start(null));

        List<String> screen = StartedApp.screen(sync);
        assertTrue(screen.toString(), screen.contains("text: " + sync.getString(R.string.not_logged_in)
                + " " + sync.getString(R.string.code) + " 530"));
        assertFalse(new File(inspections, "Insp2#DEMO.dat").exists());
    }

    /** The first start's "demo content" button installs the demo files the app ships with. */
    @Test
    public void demoContentIsInstalledFromTheFirstStartScreen() throws Exception {
        prefs.edit().clear().commit();
        MainActivity main = StartedApp.start(null);
        main.findViewById(R.id.main_fetchDemo_button).performClick();
        SyncActivity sync = StartedApp.startNext(main, SyncActivity.class);
        TextView button = sync.findViewById(R.id.sync_SyncButton);
        assertEquals(sync.getString(R.string.download_demo_indhold), button.getText().toString());
        button.performClick();
        for (int i = 0; i < 10 && !sync.isFinishing(); i++) {
            StartedApp.settle();
        }

        assertTrue(sync.isFinishing());
        for (String name : new String[] {"Insp2#DEMO.dat", "CustomerInfoDEMO.CINFO", "CustomerInfoDEMO.CINFOX"}) {
            File installed = new File(name.endsWith(".dat") ? location.getDemoFolder() : location.getCustomerFilesFolder(), name);
            assertArrayEquals(name, Files.readAllBytes(new File(DEMO, name).toPath()), Files.readAllBytes(installed.toPath()));
        }
        StartedApp.returnResult(main, sync);
        assertTrue(StartedApp.screen(main).contains("text: Demokunde"));
    }

    /** Photos taken for the inspector go up to Photo/<folder> by ImageUploadService. */
    @Test
    public void photosAreUploadedAndLoggedAsUploaded() throws Exception {
        File photos = new File(location.getPhotosFolder(), "DEMO2");
        photos.mkdirs();
        byte[] photo = new byte[3000];
        Files.write(new File(photos, "a.jpg").toPath(), photo);
        MainActivity main = StartedApp.start(null);
        main.findViewById(R.id.main_synchronize).performClick();
        SyncActivity sync = StartedApp.startNext(main, SyncActivity.class);
        sync.findViewById(R.id.sync_imageSyncButton).performClick();
        StartedApp.settle();
        StartedApp.answer(sync, sync.getString(R.string.sync_images), DialogInterface.BUTTON_POSITIVE);

        ServiceController<ImageUploadService> upload = Robolectric.buildService(ImageUploadService.class,
                shadowOf(sync).getNextStartedService()).create().startCommand(0, 1);
        File log = new File(photos, "PhotoStatus.log");
        for (int i = 0; i < 10 && !"a.jpg:1:Inspector\n".equals(read(log)); i++) {
            StartedApp.settle();
        }
        StartedApp.settle();

        assertEquals("a.jpg:1:Inspector\n", read(log));
        assertArrayEquals(photo, Files.readAllBytes(new File(ftp.folder, "Photo/DEMO2/a.jpg").toPath()));
        TextView count = sync.findViewById(R.id.sync_uploadCountText);
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("1 / 1"));
        assertTrue(shadowOf(upload.get()).isStoppedBySelf());
        upload.destroy();
        assertFalse(prefs.getBoolean("UploadActive", true));
    }

    /** With photo deletion on, an upload cut off by a lost connection goes on when the connection is back. */
    @Test
    public void photoUploadGoesOnWhenTheConnectionIsBack() throws Exception {
        photoUploadCutOffAndResumed(true);
    }

    /** The same with photo deletion off. */
    @Test
    public void photoUploadWithoutDeletionGoesOnWhenTheConnectionIsBack() throws Exception {
        photoUploadCutOffAndResumed(false);
    }

    /** The first upload loses the connection; when the connection is back, the photo arrives. */
    private void photoUploadCutOffAndResumed(boolean deleteImages) throws Exception {
        ftp.close();
        ftp = new LoopbackFtp(new DefaultFtplet() {
            private boolean dropped;

            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
                if (dropped) {
                    return FtpletResult.DEFAULT;
                }
                dropped = true; // the first upload loses the connection
                return FtpletResult.DISCONNECT;
            }
        });
        prefs.edit().putString("Server", ftp.host).putBoolean("DeleteImages", deleteImages).commit();
        File photos = new File(location.getPhotosFolder(), "DEMO2");
        photos.mkdirs();
        Files.write(new File(photos, "a.jpg").toPath(), new byte[3000]);
        ImageUploadService upload = Robolectric.buildService(ImageUploadService.class).create().startCommand(0, 1).get();
        StartedApp.until(() -> upload.WaitForConnection);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        File uploaded = new File(ftp.folder, "Photo/DEMO2/a.jpg");
        StartedApp.until(() -> uploaded.length() == 3000);
        assertEquals(3000, uploaded.length());
    }

    /**
     * With FTP auto-sync on, the start screen starts AutoSyncService, which fetches the
     * server's files; its broadcasts let the start screen list the new customer.
     */
    @Test
    public void autoSyncAtStartFetchesFilesAndListsThem() throws Exception {
        prefs.edit().putBoolean(FTPForm.USE_AUTO_SYNC, true).commit();
        MainActivity main = StartedApp.start(null);
        assertFalse(StartedApp.screen(main).contains("text: Demokunde"));

        Robolectric.buildIntentService(AutoSyncService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().handleIntent().destroy();
        StartedApp.settle();

        assertTrue(new File(inspections, "Insp2#DEMO.dat").isFile());
        assertTrue(StartedApp.screen(main).contains("text: Demokunde"));
        assertEquals(View.GONE, main.findViewById(R.id.main_autoSyncProgressSpinner).getVisibility());
        assertFalse(syncPrefs().getBoolean("IsAutoSyncing", true));
    }

    /** A finished inspection whose name holds "dat" before ".dat" goes up under its whole name. */
    @Test
    public void finishedInspectionKeepsItsWholeNameAsDoneFile() throws Exception {
        String inspection = new String(Files.readAllBytes(new File(DEMO, "Insp2#DEMO.dat").toPath()), StandardCharsets.ISO_8859_1);
        new File(ftp.folder, "Insp2#DEMO.dat").renameTo(new File(ftp.folder, "Update2#DEMO.dat"));
        Files.write(new File(inspections, "Update2#DEMO.dat").toPath(),
                inspection.replace("Inspected = 0", "Inspected = 1").getBytes(StandardCharsets.ISO_8859_1));

        syncNow(StartedApp.start(null));

        String[] onServer = ftp.folder.list();
        Arrays.sort(onServer);
        assertEquals(Arrays.asList("CustomerInfoDEMO.CINFO", "Update2#DEMO._dat"), Arrays.asList(onServer));
    }

    /** A refused FTP auto-sync no longer counts as running afterwards. */
    @Test
    public void refusedAutoSyncClearsTheRunningFlag() throws Exception {
        prefs.edit().putBoolean(FTPForm.USE_AUTO_SYNC, true).putString("Password", "wrong").commit();
        StartedApp.start(null);

        Robolectric.buildIntentService(AutoSyncService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().handleIntent().destroy();

        assertFalse(syncPrefs().getBoolean("IsAutoSyncing", true));
    }

    /**
     * A newer customer file whose download stalls after its first part (the client gives up after
     * 300 ms) leaves the local customer file as it was and is not counted as done.
     */
    @Test
    public void customerDownloadBrokenMidwayKeepsTheLocalFile() throws Exception {
        Files.write(new File(ftp.folder, "Big.CINFO").toPath(), new byte[5000]);
        ftp.limitDownloads(2000);
        File local = new File(location.getCustomerFilesFolder(), "Big.CINFO");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "old".getBytes(StandardCharsets.ISO_8859_1));
        AdvancedSyncFragment fragment = advancedSync();
        fragment.ftp.setTimeout(300);
        fragment.ftp.connect();
        fragment.ftp.changeDirectory("idex");
        Object helper = syncHelper(fragment);
        Field filename = helper.getClass().getDeclaredField("filename");
        filename.setAccessible(true);
        filename.set(helper, "Big.CINFO");
        Method download = AdvancedSyncFragment.class.getDeclaredMethod("serverFileIsNewerFoolProof", File.class, boolean.class, helper.getClass());
        download.setAccessible(true);

        download.invoke(fragment, local, true, helper);

        assertEquals("old", read(local));
        Field completed = helper.getClass().getDeclaredField("completed");
        completed.setAccessible(true);
        assertFalse(completed.getBoolean(helper));
    }

    /** A newer customer file that has vanished from the server leaves the local file and is not counted as done. */
    @Test
    public void vanishedCustomerFileOnTheAdvancedSyncKeepsTheLocalFile() throws Exception {
        File local = new File(inspections, "Gone.CINFO");
        Files.write(local.toPath(), "old".getBytes(StandardCharsets.ISO_8859_1));
        AdvancedSyncFragment fragment = advancedSync();
        fragment.ftp.connect();
        Object helper = syncHelper(fragment);
        helper.getClass().getDeclaredField("filename").set(helper, "Gone.CINFO");
        Method download = AdvancedSyncFragment.class.getDeclaredMethod("serverFileIsNewerFoolProof", File.class, boolean.class, helper.getClass());
        download.setAccessible(true);

        download.invoke(fragment, local, true, helper);

        assertEquals("old", read(local));
        assertFalse(helper.getClass().getDeclaredField("completed").getBoolean(helper));
    }

    /**
     * When the server refuses to send a customer or inspection file (550), the advanced sync skips
     * the file and leaves it not done, so it is tried again.
     */
    @Test
    public void refusedHeaderDownloadOnTheAdvancedSyncLeavesTheFileToBeRetried() throws Exception {
        ftp.close();
        ftp = new LoopbackFtp(LoopbackFtp.refusingDownloads(1, 2));
        AdvancedSyncFragment fragment = advancedSync();
        fragment.ftp.connect();
        Object customer = syncHelper(fragment);
        Object inspection = syncHelper(fragment);
        Class<?> helper = customer.getClass();
        helper.getDeclaredField("filename").set(customer, "CustomerInfoDEMO.CINFO");
        helper.getDeclaredField("filename").set(inspection, "Insp2#DEMO.dat");
        helper.getDeclaredField("filesize").setLong(inspection, 100);
        Method foolProofCustomer = AdvancedSyncFragment.class.getDeclaredMethod("foolProofCustomer", helper, File.class);
        Method foolProofInspection = AdvancedSyncFragment.class.getDeclaredMethod("foolProofInspection", helper, File.class, List.class);
        foolProofCustomer.setAccessible(true);
        foolProofInspection.setAccessible(true);

        foolProofCustomer.invoke(fragment, customer, new File(inspections, "CustomerInfoDEMO.CINFO"));
        foolProofInspection.invoke(fragment, inspection, new File(inspections, "Insp2#DEMO.dat"), new ArrayList<String>());

        assertFalse(helper.getDeclaredField("completed").getBoolean(customer));
        assertFalse(helper.getDeclaredField("completed").getBoolean(inspection));
    }

    /**
     * The server refuses the first read of the inspection's header and then its download; the sync
     * screen tries the file again each time, fetches it on the third try and ends.
     */
    @Test
    public void refusedInspectionDownloadsOnTheSyncScreenAreTriedAgain() throws Exception {
        ftp.close();
        ftp = new LoopbackFtp(LoopbackFtp.refusingDownloads(1, 3));
        Files.copy(new File(DEMO, "Insp2#DEMO.dat").toPath(), new File(ftp.folder, "Insp2#DEMO.dat").toPath());
        prefs.edit().putString("Server", ftp.host).commit();
        SyncActivity sync = syncNow(StartedApp.start(null));

        assertTrue(StartedApp.screen(sync).contains("text: " + sync.getString(R.string.synkronisering_afsluttet)));
        assertArrayEquals(Files.readAllBytes(new File(DEMO, "Insp2#DEMO.dat").toPath()),
                Files.readAllBytes(new File(inspections, "Insp2#DEMO.dat").toPath()));
    }

    /** The server refuses the first read of the customer file's header; the sync tries it again and fetches it. */
    @Test
    public void refusedCustomerFileReadIsTriedAgain() throws Exception {
        refuseTheCustomerFilesFirstRead();
        LevelData db = new LevelData(RuntimeEnvironment.getApplication(), "FtpSyncTest");
        new FileSynchronizer(null).performSync(ftp.host, "inspector", "secret", "idex", "Inspector", inspections.getPath(), db);
        db.closeDatabase();

        assertArrayEquals(Files.readAllBytes(new File(DEMO, "CustomerInfoDEMO.CINFO").toPath()),
                Files.readAllBytes(new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").toPath()));
    }

    /** The same through the sync screen. */
    @Test
    public void refusedCustomerFileReadOnTheSyncScreenIsTriedAgain() throws Exception {
        refuseTheCustomerFilesFirstRead();
        syncNow(StartedApp.start(null));

        assertArrayEquals(Files.readAllBytes(new File(DEMO, "CustomerInfoDEMO.CINFO").toPath()),
                Files.readAllBytes(new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").toPath()));
    }

    /** Restarts the server with the demo files so that it refuses the first read of a customer file (550). */
    private void refuseTheCustomerFilesFirstRead() throws Exception {
        ftp.close();
        ftp = new LoopbackFtp(new DefaultFtplet() {
            private boolean refused;

            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (refused || !request.getArgument().endsWith(".CINFO")) {
                    return FtpletResult.DEFAULT;
                }
                refused = true;
                session.write(new DefaultFtpReply(550, "Refused"));
                return FtpletResult.SKIP;
            }
        });
        for (String name : new String[] {"Insp2#DEMO.dat", "CustomerInfoDEMO.CINFO"}) {
            Files.copy(new File(DEMO, name).toPath(), new File(ftp.folder, name).toPath());
        }
        prefs.edit().putString("Server", ftp.host).commit();
        new File(location.getCustomerFilesFolder()).mkdirs();
    }

    /** A customer file download that breaks off leaves the local customer file as it was. */
    @Test
    public void brokenCustomerFileDownloadKeepsTheLocalFile() throws Exception {
        byte[] older = abortCustomerDownloads();
        LevelData db = new LevelData(RuntimeEnvironment.getApplication(), "FtpSyncTest");
        new FileSynchronizer(null).performSync(ftp.host, "inspector", "secret", "idex", "Inspector", inspections.getPath(), db);
        db.closeDatabase();

        assertArrayEquals(older, Files.readAllBytes(new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").toPath()));
    }

    /** The same through the sync screen. */
    @Test
    public void brokenCustomerFileDownloadOnTheSyncScreenKeepsTheLocalFile() throws Exception {
        byte[] older = abortCustomerDownloads();
        syncNow(StartedApp.start(null));

        assertArrayEquals(older, Files.readAllBytes(new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").toPath()));
    }

    /**
     * Restarts the server so that it breaks off each customer file download with 426, after the
     * demo customer file is put there and an older one locally; returns the older one.
     */
    private byte[] abortCustomerDownloads() throws Exception {
        byte[] customer = Files.readAllBytes(new File(DEMO, "CustomerInfoDEMO.CINFO").toPath());
        ftp.close();
        ftp = new LoopbackFtp(new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (!request.getArgument().endsWith(".CINFO")) {
                    return FtpletResult.DEFAULT;
                }
                // Sends more than the 1 KB the sync reads first, then reports the transfer aborted.
                session.write(new DefaultFtpReply(150, "Sending"));
                try {
                    session.getDataConnection().openConnection().transferToClient(session, new ByteArrayInputStream(customer, 0, 1100));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                session.getDataConnection().closeDataConnection();
                session.write(new DefaultFtpReply(426, "Transfer aborted"));
                return FtpletResult.SKIP;
            }
        });
        prefs.edit().putString("Server", ftp.host).commit();
        Files.copy(new File(DEMO, "Insp2#DEMO.dat").toPath(), new File(ftp.folder, "Insp2#DEMO.dat").toPath());
        Files.write(new File(ftp.folder, "CustomerInfoDEMO.CINFO").toPath(), customer);
        byte[] older = new String(customer, StandardCharsets.ISO_8859_1).replace("FileDateCode = 2024", "FileDateCode = 2023")
                .getBytes(StandardCharsets.ISO_8859_1);
        File local = new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), older);
        return older;
    }

    /** An advanced sync screen whose FTP client is set up for the loopback server, not yet connected. */
    private AdvancedSyncFragment advancedSync() {
        AdvancedSyncFragment fragment = new AdvancedSyncFragment();
        fragment.ftp = new FileTransferClient();
        fragment.ftp.setRemoteHost(ftp.host);
        fragment.ftp.setUserName("inspector");
        fragment.ftp.setPassword("secret");
        return fragment;
    }

    /** A new entry of the advanced sync's file list. */
    private static Object syncHelper(AdvancedSyncFragment fragment) throws Exception {
        Constructor<?> newHelper = Class.forName("dkh.idex.AdvancedSyncFragment$SyncHelper").getDeclaredConstructor(AdvancedSyncFragment.class);
        newHelper.setAccessible(true);
        return newHelper.newInstance(fragment);
    }

    private static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    private SharedPreferences syncPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SyncPrefsFile", 0);
    }
}
