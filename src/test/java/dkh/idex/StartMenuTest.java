/*
 * Exercises the start screen's start_menu items on MainActivity, started through StartedApp and
 * mostly seeded with the demo assets. Each test clicks an item on the shadow activity and reads
 * back the intent it started. It then builds the target activity from that intent and drives it.
 * StartedApp.returnResult hands the result back, as Android would, before the start screen is read
 * again. The tests share the app's files folder and normal shared preferences, and CAMERA is
 * granted before each one.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import dkh.classes.MyApp;
import dkh.control.SharedPreferencesManager;

/** The start screen's menu (start_menu) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    /**
     * Demo assets that StartedApp.start copies into the app's folders; tests that write their own
     * files with demoVariant pass null instead.
     */
    private static final File DEMO = new File("src/main/assets/demo");
    /**
     * The normal shared preferences, used here to switch UseAutoSync on.
     */
    private final SharedPreferences prefs = SharedPreferencesManager.getNormalSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void cameraAllowed() {
        // Granted before every test so the start screen comes up with the camera permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The change log shows once per version and on demand; About names the version and the privacy policy. */
    @Test
    public void changeLogAndAboutDialogs() throws Exception {
        // The first start shows the change log. Dismissing every shown dialog and starting again
        // checks that it stays away once seen, until the menu item brings it back.
        String changeLog = "text: " + RuntimeEnvironment.getApplication().getString(R.string.changelog_title);
        assertTrue(StartedApp.screen(StartedApp.start(DEMO)).contains(changeLog));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // This second start shares the first one's preferences, so the change log counts as
        // already seen.
        MainActivity activity = StartedApp.start(DEMO);
        assertFalse(StartedApp.screen(activity).contains(changeLog));
        shadowOf(activity).clickMenuItem(R.id.start_changeLog);
        assertTrue(StartedApp.screen(activity).contains(changeLog));

        shadowOf(activity).clickMenuItem(R.id.start_about);
        StartedApp.settle();
        // The About text is the about string with the version "4.0" filled in.
        assertTrue(StartedApp.screen(activity).contains("text: " + activity.getString(R.string.about, "4.0")));
        // The About dialog's negative button opens the privacy policy page as an ACTION_VIEW
        // intent.
        StartedApp.answer(activity, activity.getString(R.string.about_menu_title), DialogInterface.BUTTON_NEGATIVE);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://vendor.example/privacy-policy/", link.getDataString());
    }

    /** Help opens the help page. */
    @Test
    public void helpMenuOpensTheHelpPage() throws Exception {
        MainActivity activity = StartedApp.start(DEMO);
        shadowOf(activity).clickMenuItem(R.id.start_help);
        HelpWindow help = StartedApp.next(activity, HelpWindow.class);
        // The help page comes from the app's assets in its English version, read from the
        // WebView's shadow.
        assertEquals("file:///android_asset/en-help.html", shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /** Settings opens all settings; saving them (RESULT_OK) makes the start screen start over. */
    @Test
    public void settingsSavedFromTheMenuReinitializeTheStartScreen() throws Exception {
        MainActivity activity = StartedApp.start(DEMO);
        shadowOf(activity).clickMenuItem(R.id.start_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Settings asks for every setting through SHOW_ALL_SETTINGS; FTPForm is then built from
        // that same intent.
        assertTrue(settings.getBooleanExtra(MainActivity.SHOW_ALL_SETTINGS, false));

        FTPForm form = Robolectric.buildActivity(FTPForm.class, settings).setup().get();
        ((CheckBox) form.findViewById(R.id.ftp_useDemoCheckBox)).setChecked(true);
        // The back press sets FTPForm's result, which returnResult passes to MainActivity.
        // Switching to demo there shows the demo note instead of the seeded customer.
        form.onBackPressed();
        StartedApp.returnResult(activity, form);

        List<String> screen = StartedApp.screen(activity);
        assertTrue(screen.contains("text: " + activity.getString(R.string.du_benytter_demo_materiale)));
        assertFalse(screen.contains("text: Demokunde"));
    }

    /** Synchronize opens the sync screen; back from it the database is closed and the files read again. */
    @Test
    public void synchronizeMenuOpensSyncAndRereadsTheFolderAfterwards() throws Exception {
        MainActivity activity = StartedApp.start(DEMO);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // The manual sync item is visible while UseAutoSync is off.
        assertTrue(toolbar.getMenu().findItem(R.id.start_synchronize).isVisible());
        shadowOf(activity).clickMenuItem(R.id.start_synchronize);
        ShadowActivity.IntentForResult sync = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SyncActivity.class.getName(), sync.intent.getComponent().getClassName());
        // SyncActivity itself is never run. The test rewrites the folder as a sync would and
        // returns RESULT_CANCELED, which is still enough for the start screen to reread the files
        // and close level_dbm.
        assertEquals(MainActivity.SYNC_CODE, sync.requestCode);

        StartedApp.demoVariant("B.dat", "Demokunde", "Hentet kunde"); // what the sync fetched
        shadowOf(activity).receiveResult(sync.intent, android.app.Activity.RESULT_CANCELED, null);
        StartedApp.settle();
        assertTrue(StartedApp.screen(activity).contains("text: Hentet kunde"));
        assertFalse(((MyApp) activity.getApplication()).level_dbm.isOpen());

        prefs.edit().putBoolean("UseAutoSync", true).commit(); // automatic sync hides the manual one
        // The menu is rebuilt only after invalidateOptionsMenu and a settle, which is when the new
        // preference is read.
        activity.invalidateOptionsMenu();
        StartedApp.settle();
        assertFalse(toolbar.getMenu().findItem(R.id.start_synchronize).isVisible());
    }

    /** Inspection change ends the chosen inspection in its file; the start screen then counts it done. */
    @Test
    public void inspectionChangeMenuEndsTheChosenInspection() throws Exception {
        MainActivity activity = StartedApp.start(DEMO);
        shadowOf(activity).clickMenuItem(R.id.start_inspection_change);
        Intent started = shadowOf(activity).getNextStartedActivity();
        InspectionChangeForm form = Robolectric.buildActivity(InspectionChangeForm.class, started).setup().get();
        // Row 0 is the demo's only inspection; the end button and the confirmation then end it.
        shadowOf((ListView) form.findViewById(R.id.inspection_change_listView)).performItemClick(0);
        ((Button) form.findViewById(R.id.inspection_change_end_button)).performClick();
        StartedApp.answer(form, form.getString(R.string.finish_inspections), DialogInterface.BUTTON_POSITIVE);
        assertTrue(StartedApp.screen(form).contains("text: " + form.getString(R.string.status_afsluttet)));

        File file = new File(((MyApp) activity.getApplication()).getFilelocation().getFTPFolder(), "Insp2#DEMO.dat");
        // The file is read as ISO-8859-1, the charset StartedApp writes with. Ending the
        // inspection makes its [State] section open with Inspected = 1.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("[State]\nInspected = 1\n"));
        form.onBackPressed();
        StartedApp.returnResult(activity, form);
        // Back on the start screen the counter reads inspected 1 / 1 for the single demo
        // inspection.
        assertTrue(StartedApp.screen(activity).contains("text: " + activity.getString(R.string.inspected) + " 1 / 1"));
    }

    /** Recover copies a backup back into the folder and marks it restored. */
    @Test
    public void recoverMenuRestoresABackup() throws Exception {
        // The demo copy goes into Backup under the FTP folder. The two getParentFile calls climb
        // from Backup/Insp2#DEMO.dat to the FTP folder, where recovery must put the file.
        File recovered = new File(StartedApp.demoVariant("Backup/Insp2#DEMO.dat", "", "").getParentFile().getParentFile(), "Insp2#DEMO.dat");
        // Started with null so the backup is the only copy of the inspection.
        MainActivity activity = StartedApp.start(null);
        shadowOf(activity).clickMenuItem(R.id.start_recover);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        RecoverView recover = Robolectric.buildActivity(RecoverView.class, started.intent).setup().get();
        // The recover list names each backup's customer.
        assertTrue(StartedApp.screen(recover).contains("text: " + recover.getString(R.string.customer_colon) + "Demokunde"));
        shadowOf((ListView) recover.findViewById(R.id.recover_listview)).performItemClick(0);
        StartedApp.answer(recover, recover.getString(R.string.recover), DialogInterface.BUTTON_POSITIVE);

        assertTrue(recovered.exists());
        MyApp global = (MyApp) activity.getApplication();
        assertFalse(global.level_dbm.canDeleteDB("Insp2#DEMO")); // restored: the sync uploads it
        recover.onBackPressed();
        StartedApp.returnResult(activity, recover);
        // After returning, the start screen lists the restored inspection's customer.
        assertTrue(StartedApp.screen(activity).contains("text: Demokunde"));
    }
}
