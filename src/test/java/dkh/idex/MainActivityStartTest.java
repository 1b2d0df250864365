/*
 * Starts MainActivity through StartedApp.start, with an inspection folder or with null for no
 * files, and checks the screen text, the intents it starts and the preferences Path, PhotoPath and
 * IS_DATA_MIGRATED. Follow-on activities (SyncActivity, FTPForm, MigrationActivity) are built from
 * the intents MainActivity started, and their results are handed back with
 * StartedApp.returnResult. Background work is awaited by polling loops of sleeps or settle calls.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dkh.classes.MyApp;
import dkh.control.SharedPreferencesManager;
import dkh.utilities.IFileLocation;
import dkh.views.activities.MigrationActivity;

/** The app's start paths, as the start command runs them, and what the start screen offers there. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * The app's folder layout, used to check paths such as the FTP and demo folders.
     */
    private final IFileLocation location = ((MyApp) RuntimeEnvironment.getApplication()).getFilelocation();
    /**
     * The preferences the app reads its Path from, checked after each start path.
     */
    private final SharedPreferences prefs = SharedPreferencesManager.getNormalSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void cameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void firstStartWithoutFilesOffersFtpSetupAndDemoContent() throws Exception {
        // null starts with no inspection files at all.
        List<String> screen = StartedApp.screen(StartedApp.start(null));
        assertTrue(screen.toString(), screen.contains("title: IDEX version 4"));
        assertTrue(screen.toString(), screen.contains("button: Opsæt FTP"));
        assertTrue(screen.toString(), screen.contains("button: Hent demoindhold"));
    }

    @Test
    public void startWithAnInspectionFileListsItsCustomer() throws Exception {
        List<String> screen = StartedApp.screen(StartedApp.start(new File("src/main/assets/demo")));
        assertTrue(screen.toString(), screen.contains("text: Demokunde"));
        assertTrue(screen.toString(), !screen.contains("button: Opsæt FTP"));
    }

    /** "fetch demo" points Path at the demo folder, whose sync screen installs the demo files. */
    @Test
    public void firstRunFetchDemoInstallsTheDemoInspection() throws Exception {
        MainActivity activity = StartedApp.start(null);
        ((Button) activity.findViewById(R.id.main_fetchDemo_button)).performClick();
        // Sync is started for a result, so its return can update the start screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SyncActivity.class.getName(), started.intent.getComponent().getClassName());
        // Path already points at the demo folder before the sync screen runs.
        assertEquals(location.getDemoFolder(), prefs.getString("Path", null));
        assertTrue(prefs.getBoolean(MainActivity.IS_DATA_MIGRATED, false)); // a new install has nothing to migrate

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, started.intent).setup().get();
        ((Button) sync.findViewById(R.id.sync_SyncButton)).performClick();
        // Polls for up to 50 × 100 ms = 5 s until the sync finishes its activity.
        for (int i = 0; i < 50 && !sync.isFinishing(); i++) {
            Thread.sleep(100);
        }
        // The returned result makes the start screen list the demo customer.
        StartedApp.returnResult(activity, sync);

        List<String> screen = StartedApp.screen(activity);
        assertTrue(screen.toString(), screen.contains("text: Demokunde"));
        assertTrue(screen.contains("text: " + activity.getString(R.string.du_benytter_demo_materiale)));
    }

    /** "set up FTP" opens the FTP section; an FTP account folder still empty offers a sync. */
    @Test
    public void firstRunFtpSetupLeadsToTheSyncButtonOfTheNewAccount() throws Exception {
        MainActivity activity = StartedApp.start(null);
        ((Button) activity.findViewById(R.id.main_openFTP_button)).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertTrue(settings.getBooleanExtra(MainActivity.SHOW_ALL_SETTINGS, false));
        assertTrue(settings.getBooleanExtra(MainActivity.SHOW_FTP_SECTION, false));

        FTPForm form = Robolectric.buildActivity(FTPForm.class, settings).setup().get();
        ((RadioButton) form.findViewById(R.id.ftp_connectFTP)).setChecked(true);
        ((EditText) form.findViewById(R.id.ftp_NameTextBox)).setText("Min konto");
        // Back saves the new account. Its name "Min konto" becomes the folder "Min_konto" under
        // the FTP folder, which becomes Path.
        form.onBackPressed();
        StartedApp.returnResult(activity, form);
        assertEquals(location.getFTPFolder() + "/Min_konto", prefs.getString("Path", null));

        Button sync = activity.findViewById(R.id.main_synchronize);
        // The account folder holds no files yet, so the sync button is shown.
        assertTrue(sync.isShown());
        sync.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SyncActivity.class.getName(), started.intent.getComponent().getClassName());
        // The sync is started with SYNC_CODE, so MainActivity knows which result it gets back.
        assertEquals(MainActivity.SYNC_CODE, started.requestCode);
    }

    /** Data under /sdcard/Idex from an old version is moved into the app's folder. */
    @Test
    public void oldDataIsMigratedAtStartAndMarkedDoneOnReturn() throws Exception {
        // The old version's folder layout under external storage.
        File old = new File(Environment.getExternalStorageDirectory(), "Idex/InspectionFiles/FTP");
        old.mkdirs();
        Files.copy(new File("src/main/assets/demo/Insp2#DEMO.dat").toPath(), new File(old, "Insp2#DEMO.dat").toPath());
        // A Path inside the old folder makes the start screen open the migration first.
        prefs.edit().putString("Path", old.getPath()).putString("PhotoPath", old.getPath()).commit();
        MainActivity activity = StartedApp.start(null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MigrationActivity.class.getName(), started.intent.getComponent().getClassName());

        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class, started.intent).setup().get();
        ((Button) migration.findViewById(R.id.migrate_button)).performClick();
        // Polls for up to 5 s until the migration reports RESULT_OK.
        for (int i = 0; i < 50 && shadowOf(migration).getResultCode() != Activity.RESULT_OK; i++) {
            Thread.sleep(100);
        }
        // Lets pending UI work run before Continue is pressed.
        StartedApp.settle();
        ((Button) migration.findViewById(R.id.continue_button)).performClick();
        assertTrue(migration.isFinishing());
        StartedApp.returnResult(activity, migration);

        assertTrue(new File(location.getFTPFolder(), "Insp2#DEMO.dat").exists());
        // The old Idex folder is renamed, not deleted.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Idex (Migrated - Can be deleted)").exists());
        assertEquals(location.getFTPFolder(), prefs.getString("Path", null));
        assertTrue(prefs.getBoolean(MainActivity.IS_DATA_MIGRATED, false));
        // PhotoPath is removed from the preferences.
        assertNull(prefs.getString("PhotoPath", null));
        assertTrue(StartedApp.screen(activity).contains("text: Demokunde"));
        // The menu still offers the migration afterwards and starts it with MIGRATION_CODE.
        shadowOf(activity).clickMenuItem(R.id.start_migrate);
        assertEquals(MainActivity.MIGRATION_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** A file that can't be copied leaves the old folder unmarked and the path unchanged. */
    @Test
    public void failedMigrationKeepsTheOldFolderAndPath() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "Idex/InspectionFiles/FTP");
        old.mkdirs();
        Files.copy(new File("src/main/assets/demo/Insp2#DEMO.dat").toPath(), new File(old, "Insp2#DEMO.dat").toPath());
        // A folder with one file in the old Idex root, which the copy has to recreate at the
        // target.
        new File(old.getParentFile().getParentFile(), "Notes").mkdir();
        Files.write(new File(old.getParentFile().getParentFile(), "Notes/a.txt").toPath(), new byte[] {1});
        // A plain file where the copy needs the folder "Notes".
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Notes").toPath(), new byte[0]);
        // Only Path points at the old folder in this test; no PhotoPath is stored.
        prefs.edit().putString("Path", old.getPath()).commit();
        MainActivity activity = StartedApp.start(null);

        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        Button migrate = migration.findViewById(R.id.migrate_button);
        migrate.performClick();
        // Up to 20 settle calls, stopping early once the button is enabled again after the failure
        // or the result is RESULT_OK.
        for (int i = 0; i < 20 && !migrate.isEnabled() && shadowOf(migration).getResultCode() != Activity.RESULT_OK; i++) {
            StartedApp.settle();
        }

        assertTrue(migrate.isEnabled());
        // The old Idex folder is still there under its old name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Idex").isDirectory());
        assertEquals(old.getPath(), prefs.getString("Path", null));
    }

    /** Back on the customer step asks to exit, and first to sync when a file is inspected. */
    @Test
    public void exitOffersToSyncInspectedFilesFirst() throws Exception {
        // Creates A.dat as a variant of the demo file with Inspected set to 1, so one file counts
        // as inspected.
        StartedApp.demoVariant("A.dat", "Inspected = 0\nInspectedData", "Inspected = 1\nInspectedData");
        MainActivity activity = StartedApp.start(null);
        activity.onBackPressed();
        // The exit question comes first; the sync question only appears because a file is
        // inspected.
        StartedApp.answer(activity, activity.getString(R.string.exit_q), DialogInterface.BUTTON_POSITIVE);
        StartedApp.answer(activity, activity.getString(R.string.synchronize), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult sync = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SyncActivity.class.getName(), sync.intent.getComponent().getClassName());
        assertTrue(sync.intent.getBooleanExtra("Sync", false));
        assertFalse(activity.isFinishing());
        // Even a cancelled sync closes the app afterwards.
        shadowOf(activity).receiveResult(sync.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutInspectedFilesClosesAtOnce() throws Exception {
        MainActivity activity = StartedApp.start(new File("src/main/assets/demo"));
        activity.onBackPressed();
        StartedApp.answer(activity, activity.getString(R.string.exit_q), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Without an inspected file no sync is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A start screen that was closed (as on turning the screen) no longer answers the auto-sync broadcasts. */
    @Test
    public void closedStartScreenIgnoresAutoSyncBroadcasts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs the full lifecycle through destroy before any broadcast is sent.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        // A sync-status broadcast that, on a live start screen, would show the auto-sync spinner.
        LocalBroadcastManager.getInstance(closed).sendBroadcast(new Intent("dkh.idex.SYNC_BROADCAST").putExtra("dkh.idex.SYNC_STATUS", 1));
        StartedApp.settle();
        // The spinner stays GONE, so the destroyed screen did not react.
        assertEquals(View.GONE, closed.findViewById(R.id.main_autoSyncProgressSpinner).getVisibility());
    }

    /** A customer file that can't be read ends its progress dialog and the wizard goes on to the overview. */
    @Test
    public void unreadableCustomerFileStillLeadsToTheOverview() throws Exception {
        new File(location.getFTPFolder()).mkdirs();
        Files.copy(new File("src/main/assets/demo/Insp2#DEMO.dat").toPath(), new File(location.getFTPFolder(), "Insp2#DEMO.dat").toPath());
        // The customer info is a directory where a file is expected, so reading it fails.
        new File(location.getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").mkdirs(); // a folder, not a file
        MainActivity activity = StartedApp.start(null);
        // Three taps on the first row step the wizard through to the overview.
        for (int step = 0; step < 3; step++) {
            StartedApp.tap(activity, R.id.inspectionsPanel, 0);
        }
        // A one-element array lets the lambda store the intent it finds.
        Intent[] form2 = new Intent[1];
        // Polls until MainActivity has started an activity and keeps that intent.
        StartedApp.until(() -> (form2[0] = StartedApp.started(activity)) != null);
        // The customer-load dialog is closed even though the read failed.
        assertFalse(MainActivity.customerLoadDialog.isShowing());
        assertEquals(Form2.class.getName(), form2[0].getComponent().getClassName());
    }
}
