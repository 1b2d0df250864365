package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import dkh.classes.MyApp;
import dkh.classes.SFTPAccount;
import dkh.repositories.SFTPAccountRepository;

/**
 * The SFTP jobs as the app starts them: each goes through SFTPIntentService to SFTPService.connect,
 * where ObnoRix's licence check refuses, and comes back through the app's own error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PendingResultShadow.class)
public class SftpSyncTest {

    private static final String REFUSAL = "Connection failed due to exception: The ObnoRix license key is not valid";

    private MyApp app;

    /** The state FTPForm leaves after an SFTP account was saved and chosen. */
    @Before
    public void chooseSftpAccount() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        SFTPAccount account = new SFTPAccount();
        account.setName("Office");
        account.setServer("127.0.0.1");
        account.setFolder("idex");
        account.setUser("anna");
        account.setPassword("pw");
        account.setPort(22);
        new SFTPAccountRepository().addAccount(account);
        app.getSharedPreferences("MyPrefsFile", 0).edit()
                .putString("Path", app.getFilelocation().getSFTPFolder() + "/Office")
                .putString("dkh.idex.SFTP_selected_account", "Office")
                .putString("Name", "Office").commit();
    }

    private SyncActivity syncScreen() throws Exception {
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean(FTPForm.CONNECT_SFTP, true).commit();
        MainActivity main = StartedApp.start(null);
        shadowOf(main).clickMenuItem(R.id.start_synchronize);
        return StartedApp.startNext(main, SyncActivity.class);
    }

    private static void run(Intent service) throws InterruptedException {
        Robolectric.buildIntentService(SFTPIntentService.class, service).create().handleIntent().destroy();
        StartedApp.settle();
    }

    /** Manual SFTP sync reports the refusal as a sync error (result 2 with its message). */
    @Test
    public void manualSyncShowsTheLicenceRefusalAsSyncError() throws Exception {
        SyncActivity sync = syncScreen();
        assertEquals(sync.getString(R.string.sync_inspections) + " (SFTP)", sync.getSupportActionBar().getTitle());
        sync.findViewById(R.id.sync_SyncButton).performClick();
        Intent service = shadowOf(sync).getNextStartedService();
        assertEquals(3, service.getIntExtra("connection_mode", 0));
        run(service);

        assertEquals(Arrays.asList("13:1", "13:2", "13:43", "13:1", "13:1"), PendingResultShadow.delivered(sync));
        List<String> screen = StartedApp.screen(sync);
        assertTrue(screen.toString(), screen.contains("text: Error when syncing: " + REFUSAL));
        assertFalse(screen.toString(), screen.contains("text: " + sync.getString(R.string.forbinder_til_server)));
    }

    /**
     * Photo upload by SFTP (mode 4) gets the refusal back on its own
     * request, 14, shows it, and its button starts a sync again.
     */
    @Test
    public void photoUploadGetsTheLicenceRefusalOnItsRequest() throws Exception {
        SyncActivity sync = syncScreen();
        sync.findViewById(R.id.sync_imageSyncButton).performClick();
        StartedApp.settle();
        StartedApp.answer(sync, sync.getString(R.string.sync_images), DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(sync).getNextStartedService();
        assertEquals(4, service.getIntExtra("connection_mode", 0));
        run(service);

        assertEquals(Arrays.asList("14:1", "14:2", "14:43", "14:1", "14:1"), PendingResultShadow.delivered(sync));
        List<String> screen = StartedApp.screen(sync);
        assertTrue(screen.toString(), screen.contains("text: Error when syncing: " + REFUSAL));
        assertTrue(screen.toString(), screen.contains("button: " + sync.getString(R.string.Synkroniser_billeder)));
    }

    /**
     * SFTP auto-sync at start (mode 7) reports errors only on dkh.idex.SYNC_BROADCAST; the
     * start screen stops its progress spinner and says the auto-sync failed.
     */
    @Test
    public void autoSyncAtStartShowsTheLicenceRefusalAsAutoSyncError() throws Exception {
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean(FTPForm.CONNECT_SFTP_AUTO_SYNC, true).commit();
        MainActivity main = StartedApp.start(null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(7, service.getIntExtra("connection_mode", 0));
        assertTrue(service.getBooleanExtra("auto_sync", false));
        run(service);

        assertEquals(Arrays.asList("13:1", "13:43", "13:1", "13:1"), PendingResultShadow.delivered(main));
        assertEquals(main.getString(R.string.error_in_auto_sync), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.main_autoSyncProgressSpinner).getVisibility());
    }

    /** After the refused auto-sync no auto-sync counts as running, so the next start shows no spinner. */
    @Test
    public void refusedAutoSyncClearsTheRunningFlag() throws Exception {
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean(FTPForm.CONNECT_SFTP_AUTO_SYNC, true).commit();
        StartedApp.start(null);
        run(shadowOf(app).getNextStartedService());

        assertFalse(app.getSharedPreferences("SyncPrefsFile", 0).getBoolean("IsAutoSyncing", true));
    }
}
