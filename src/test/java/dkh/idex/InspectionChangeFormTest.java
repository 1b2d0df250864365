/*
 * Opens InspectionChangeForm from the start screen's menu and drives its end, reopen and remove
 * actions through buttons, menu items and the confirmation dialogs answered with
 * StartedApp.answer. Each result is checked in three places: the form's database (dbm), the demo
 * inspection's file in the FTP folder, and its Backup copies. openForm can first load the demo
 * inspection by stepping through the start screen's list.
 */
package dkh.idex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dkh.classes.MyApp;

/** Ending, reopening and removing inspections in InspectionChangeForm. */
@RunWith(RobolectricTestRunner.class)
public class InspectionChangeFormTest {

    /**
     * The demo inspection's file in the app's FTP folder, which every test checks.
     */
    private final File file = new File(((MyApp) RuntimeEnvironment.getApplication()).getFilelocation().getFTPFolder(), "Insp2#DEMO.dat");

    @Before
    public void cameraAllowed() {
        // Grants the application the camera permission under Robolectric before each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the form from the start screen's menu, after the demo inspection was loaded or not. */
    private InspectionChangeForm openForm(boolean loaded) throws Exception {
        MainActivity activity = StartedApp.start(new File("src/main/assets/demo"));
        ListView list = activity.findViewById(R.id.inspectionsPanel);
        // When loaded is set, three item clicks, each followed by settle, step through the start
        // screen's list to load the demo inspection. When it is not set, the loop does not run.
        for (int step = 0; loaded && step < 3; step++) {
            shadowOf(list).performItemClick(0);
            StartedApp.settle();
        }
        shadowOf(activity).clickMenuItem(R.id.start_inspection_change);
        // The form is built from the intent that the menu item started.
        InspectionChangeForm form = Robolectric.buildActivity(InspectionChangeForm.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Selects the first row, which is the demo inspection, so that the actions apply to it.
        shadowOf((ListView) form.findViewById(R.id.inspection_change_listView)).performItemClick(0);
        return form;
    }

    private String content() throws Exception {
        // Read as ISO-8859-1, so each byte of the file becomes one char.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** A loaded inspection is ended in the database and written out whole; Reopen clears the mark again. */
    @Test
    public void aLoadedInspectionIsEndedInTheDatabaseAndWrittenFromIt() throws Exception {
        InspectionChangeForm form = openForm(true);
        ((Button) form.findViewById(R.id.inspection_change_end_button)).performClick();
        // The end button only asks for confirmation; ending happens once the positive answer is
        // given.
        StartedApp.answer(form, form.getString(R.string.finish_inspections), DialogInterface.BUTTON_POSITIVE);

        assertTrue(form.dbm.getInspected("Insp2#DEMO"));
        assertTrue(content().startsWith("[State]\nInspected = 1\n"));
        assertTrue(content().contains("InspDateTime = ")); // the rooms left uninspected are dated
        // Ending also leaves a copy of the file under Backup next to it.
        assertTrue(new File(file.getParentFile(), "Backup/Insp2#DEMO.dat").exists());

        // The row is selected again before Reopen, which resets the Inspected line to 0.
        shadowOf((ListView) form.findViewById(R.id.inspection_change_listView)).performItemClick(0);
        ((Button) form.findViewById(R.id.inspection_change_restart_button)).performClick();
        StartedApp.settle();
        assertFalse(form.dbm.getInspected("Insp2#DEMO"));
        assertTrue(content().startsWith("[State]\nInspected = 0\n"));
    }

    /** Removing takes two confirmations and then deletes the file, its backups and its database rows. */
    @Test
    public void removeDeletesTheFileItsBackupsAndItsRows() throws Exception {
        InspectionChangeForm form = openForm(true);
        // Creates a backup file for the removal to delete; its parent is the Backup folder checked
        // below.
        File backup = StartedApp.demoVariant("Backup/Insp2#DEMO.dat", "", "");
        shadowOf(form).clickMenuItem(R.id.inspection_change_remove_selected_menu_item);
        StartedApp.answer(form, form.getString(R.string.permanently_remove_inspections), DialogInterface.BUTTON_POSITIVE);
        // After the first confirmation nothing is deleted yet; the second question still has to be
        // answered.
        assertTrue(file.exists());
        StartedApp.answer(form, form.getString(R.string.are_you_really_sure), DialogInterface.BUTTON_POSITIVE);

        assertFalse(file.exists());
        // The Backup folder is left empty.
        assertArrayEquals(new String[0], backup.getParentFile().list());
        assertFalse(form.dbm.checkIfInspectionExistsInDb("Insp2#DEMO"));
        assertFalse(StartedApp.screen(form).contains("text: Demoinspektion"));
    }

    /** Without external storage nothing is listed, so removing (confirmed twice) removes nothing. */
    @Test
    public void removeWithoutExternalStorageRemovesNothing() throws Exception {
        MainActivity activity = StartedApp.start(new File("src/main/assets/demo"));
        // Storage is unmounted before the form opens, so its list is empty and no row can be
        // selected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(activity).clickMenuItem(R.id.start_inspection_change);
        InspectionChangeForm form = Robolectric.buildActivity(InspectionChangeForm.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(form).clickMenuItem(R.id.inspection_change_remove_selected_menu_item);
        StartedApp.answer(form, form.getString(R.string.permanently_remove_inspections), DialogInterface.BUTTON_POSITIVE);
        StartedApp.answer(form, form.getString(R.string.are_you_really_sure), DialogInterface.BUTTON_POSITIVE);

        // The demo file survives both confirmations.
        assertTrue(file.exists());
    }
}
