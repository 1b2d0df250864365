/*
 * Walks MainActivity's three-step wizard in inspectionsPanel (customer, then scheme, then
 * inspection) over files written from the demo. After loading, it checks what MyApp holds:
 * headerTables keyed by inspection ID, level_dbm, CustomerFile, and whether Form2 was started.
 * Rows are chosen by tapping, or in selectAllThroughTheWizard by the select-all checkbox and
 * chosenButton at each step. Other tests check how the start screen reports files it cannot load
 * or mismatched levels, and how the Backup folder is filled.
 */
package dkh.idex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import dkh.classes.MyApp;

/** The start screen's customer → scheme → inspection wizard and the loading of the choice. */
@RunWith(RobolectricTestRunner.class)
public class StartWizardTest {

    @Before
    public void cameraAllowed() {
        // Granted before every test so the start screen already holds the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void wizardLoadsTheChosenInspectionAndStartsForm2() throws Exception {
        // The demo assets hold exactly one customer, scheme and inspection, so row 0 is always the
        // one to tap.
        MainActivity activity = StartedApp.start(new File("src/main/assets/demo"));
        ListView list = activity.findViewById(R.id.inspectionsPanel);
        for (String row : new String[]{"Demokunde", "Demoskema", "Demoinspektion"}) {
            assertTrue(StartedApp.screen(activity).contains("text: " + row));
            shadowOf(list).performItemClick(0); // a step with one row moves on when it is tapped
            StartedApp.settle();
        }

        // MainActivity starts Form2 for result with request code 1.
        ShadowActivity.IntentForResult form2 = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Form2.class.getName(), form2.intent.getComponent().getClassName());
        assertEquals(1, form2.requestCode);
        MyApp global = (MyApp) activity.getApplication();
        // headerTables is keyed by inspection ID; the demo's inspection has ID 100.
        assertEquals("Demoinspektion", global.headerTables.get(100).Inspection.Name);
        // level_dbm stores the inspection under its unique ID, the file name without .dat.
        assertTrue(global.level_dbm.checkIfInspectionExistsInDb("Insp2#DEMO"));
        assertEquals("Demokunde", global.CustomerFile.Customer.Name);
        assertEquals("CustomerInfoDEMO.CINFO", global.CustomerFile.FileName);
    }

    /** Back goes one step back; select all takes every row, and all are loaded (a repeated inspection ID renumbered). */
    @Test
    public void selectAllLoadsEveryChosenInspection() throws Exception {
        // Both copies keep inspection ID 100 and differ only in name. Loading both therefore
        // renumbers one to 101, as the key set below shows.
        StartedApp.demoVariant("A.dat", "Demoinspektion", "Inspektion A");
        StartedApp.demoVariant("B.dat", "Demoinspektion", "Inspektion B");
        MainActivity activity = StartedApp.start(null);
        Button next = activity.findViewById(R.id.chosenButton);
        Button back = activity.findViewById(R.id.main_back_button);
        next.performClick();
        // Next then back returns to the customer step, where back is disabled because there is no
        // earlier step.
        back.performClick();
        assertTrue(StartedApp.screen(activity).contains("text: " + activity.getString(R.string.Vaelg_kunde)));
        assertFalse(back.isEnabled());
        selectAllThroughTheWizard(activity);

        assertEquals(Form2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(100, 101)), ((MyApp) activity.getApplication()).headerTables.keySet());
    }

    @Test
    public void inspectionsNamingDifferentCustomerFilesAreNotLoadedTogether() throws Exception {
        // B.dat names another customer file. Selecting both inspections is refused with the
        // too_many_customerfiles text, and Form2 is not started.
        StartedApp.demoVariant("A.dat", "Demoinspektion", "Inspektion A");
        StartedApp.demoVariant("B.dat", "CustomerInfoDEMO", "CustomerInfoANDEN");
        MainActivity activity = StartedApp.start(null);
        selectAllThroughTheWizard(activity);

        assertTrue(StartedApp.screen(activity).contains("text: " + activity.getString(R.string.too_many_customerfiles_text)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * One round of select all and next for each of the three steps; the settle at the end lets
     * loading finish.
     */
    private static void selectAllThroughTheWizard(MainActivity activity) throws InterruptedException {
        for (int step = 0; step < 3; step++) {
            ((CheckBox) activity.findViewById(R.id.main_selectAll_checkbox)).performClick();
            ((Button) activity.findViewById(R.id.chosenButton)).performClick();
        }
        StartedApp.settle();
    }

    @Test
    public void roomDataUnderALevelThatIsNoRoomShowsInvalidFileAndDropsTheInspection() throws Exception {
        // Only LevelType is changed, from 14 to 11, on the level holding [RoomData] with ID 30.
        // The message names the level, ID 30, "0.01" and type 11, and inspection A is not kept in
        // level_dbm.
        StartedApp.demoVariant("A.dat", "LevelType = 14\nInspectionID = 100\nIsExtraLevel = 0\nSampleRound = 0\n"
                + "ControlStatus = 0\n[RoomData]\nID = 30", "LevelType = 11\nInspectionID = 100\nIsExtraLevel = 0\n"
                + "SampleRound = 0\nControlStatus = 0\n[RoomData]\nID = 30");
        MainActivity activity = StartedApp.start(null);
        Button next = activity.findViewById(R.id.chosenButton);
        // chosenButton is pressed once per wizard step.
        for (int step = 0; step < 3; step++) {
            next.performClick();
        }
        StartedApp.settle();

        assertTrue(StartedApp.screen(activity).toString(), StartedApp.screen(activity).contains("text: "
                + activity.getString(R.string.this_level_was_selected_but_is_not_room, "Kontor 1", "30", "0.01", "11")));
        assertFalse(((MyApp) activity.getApplication()).level_dbm.checkIfInspectionExistsInDb("A"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableFilesAreReportedAndEmptyOnesDeletedOnClose() throws Exception {
        // A readable demo copy sits next to an empty Tom.dat. The start screen reports corrupt
        // files yet still lists the demo customer, and the dialog's neutral button removes only
        // the empty file.
        File demo = StartedApp.demoVariant("Insp2#DEMO.dat", "", "");
        File empty = new File(demo.getParentFile(), "Tom.dat");
        empty.createNewFile();
        MainActivity activity = StartedApp.start(null);

        List<String> screen = StartedApp.screen(activity);
        assertTrue(screen.toString(), screen.contains("text: " + activity.getString(R.string.corrupt_files)));
        assertTrue(screen.contains("text: Demokunde"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StartedApp.settle();
        assertFalse(empty.exists());
        assertTrue(demo.exists());
    }

    /** checkBackup: once Backup holds a file, every inspection file not yet there is copied in. */
    @Test
    public void backupTakesNewInspectionFilesOnceItHoldsOne() throws Exception {
        File first = StartedApp.demoVariant("A.dat", "", "");
        StartedApp.demoVariant("B.dat", "", "");
        File backup = new File(first.getParentFile(), "Backup");
        StartedApp.start(null);
        // The first start leaves an empty Backup folder (list returns an empty array, not null),
        // so nothing is copied while Backup is empty.
        assertArrayEquals(new String[0], backup.list());

        new File(backup, "A.dat").createNewFile();
        StartedApp.start(null);
        // On the second start the existing A.dat keeps its 0 length. B.dat, not yet in Backup, is
        // copied at the full size of the inspection file.
        assertEquals(0, new File(backup, "A.dat").length());
        assertEquals(first.length(), new File(backup, "B.dat").length());
    }
}
