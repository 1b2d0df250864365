/*
 * Drives the inspection overview, Form2, through Robolectric. StartedApp.overview opens it on the
 * demo files or on altered copies in a temporary folder. floor taps the first row three times down
 * to the floor's room list, and inspect opens a row's room and accepts it. Tests check screen
 * lines, the shared MyApp state, result codes, and the inspection file Insp2#DEMO.dat that the
 * form writes into the FTP folder. Sample and rejection rules are set through text replacements in
 * the copied files, and the expected outcomes follow from the values written there.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import dkh.classes.MyApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The inspection overview (Form2) and its menu, reached through MainActivity's wizard. */
@RunWith(RobolectricTestRunner.class)
public class Form2Test {

    /**
     * A fresh folder per test for copied and altered input files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The running application, whose CustomerFile and currentLevel show what the form chose.
     */
    private final MyApp global = (MyApp) RuntimeEnvironment.getApplication();

    @Test
    public void browsesCustomerFloorRoomAndOpensTheRoom() throws Exception {
        Form2 form2 = StartedApp.overview(new File("src/main/assets/demo"), 0).get();
        // No room has been inspected yet, so none of the three counts as done.
        assertTrue(StartedApp.screen(form2).contains("text: ID: C-10 Udført: 0 / 3"));

        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Demokunde"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Hovedbygning"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Stueetage"));
        List<String> screen = StartedApp.screen(form2);
        assertTrue(screen.toString(), screen.containsAll(List.of("title: Stueetage", "text: Demokunde, Hovedbygning",
                "text: Kontor 1", "text: 0.01, 12.5 m2", "text: Mødelokale", "text: Toilet")));
        // In list mode the floor is loaded from the customer file, but no drawing opens.
        assertTrue(global.CustomerFile.ActiveFloors.contains(20));

        // Cleared so that started returns the activity from this tap and not an earlier one.
        shadowOf(form2).clearNextStartedActivities();
        // Row 1 is Mødelokale, the room with ID 31, in inspection 100.
        StartedApp.tap(form2, R.id.overview_LevelPanel, 1);
        assertEquals(InfoForm.class.getName(), StartedApp.started(form2).getComponent().getClassName());
        assertEquals(31, global.currentLevel.ID);
        assertEquals(100, global.currentLevel.InspectionID);

        // Back goes one level up, from the floor to the building.
        form2.onBackPressed();
        StartedApp.until(() -> StartedApp.shows(form2, "title: Hovedbygning"));
        assertTrue(StartedApp.shows(form2, "text: Stueetage"));
    }

    @Test
    public void withoutItsCustomerFileTheFloorIsListedEvenInDrawingMode() throws Exception {
        File input = folder.newFolder();
        // Only the inspection file is copied, so there is no customer file: the floor is listed,
        // no drawing starts, and the drawing menu item hides.
        Files.copy(new File("src/main/assets/demo/Insp2#DEMO.dat").toPath(), new File(input, "Insp2#DEMO.dat").toPath());
        Form2 form2 = floor(StartedApp.overview(input, 1));
        assertNull(global.CustomerFile);
        assertTrue(StartedApp.shows(form2, "text: Toilet"));
        assertNull(StartedApp.started(form2));
        RoboMenu menu = new RoboMenu(form2);
        form2.onCreateOptionsMenu(menu);
        form2.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.statistic_drawing).isVisible());
    }

    @Test
    public void theLastRoomOfTheSampleEndsTheInspectionAndWritesItsFile() throws Exception {
        Form2 form2 = floor(StartedApp.overview(new File("src/main/assets/demo"), 0));
        // Accepting all three rooms brings up the done question; confirming it ends the inspection
        // with ALL_DONE.
        for (int room = 0; room < 3; room++) {
            inspect(form2, room);
        }
        StartedApp.answer(form2, form2.getString(R.string.done), DialogInterface.BUTTON_POSITIVE);
        StartedApp.until(form2::isFinishing);

        assertEquals(Form2.ALL_DONE, shadowOf(form2).getResultCode());
        String file = writtenFile();
        assertTrue(file, file.startsWith("[State]\nInspected = 1\n"));
        // Each of the three rooms is written as accepted.
        assertEquals(3, file.split("ControlStatus = 1\n").length - 1);
    }

    @Test
    public void twoSamplesStartTheSecondSampleOnFewRejectionsThenAccept() throws Exception {
        // Rooms 30 and 31 are the first sample, room 32 the second; room 30's INSTA counts reject it.
        File input = StartedApp.demo(folder.newFolder(),
                "SampleSizeType = 1", "SampleSizeType = 2\nSampleAcceptanceValue0 = 0\nSampleRejectionValue0 = 2\nSampleRejectionValue1 = 2",
                "IsExtraLevel = 0\nSampleRound = 0\nControlStatus = 0\n[RoomData]\nID = 32", "IsExtraLevel = 0\nSampleRound = 1\nControlStatus = 0\n[RoomData]\nID = 32",
                "ID = 30\nInspected = 0\nInventory = 0,", "ID = 30\nInspected = 0\nInventory = 2,",
                "[Level]\nID = 31", "[RoomRejectData]\nID = 30\nInventory = 5,0\nWall = 0,0\nFloor = 0,0\nCeiling = 0,0\n[Level]\nID = 31");
        // Room 32, Toilet, is moved to sample round 1, so it isn't listed while round 0 runs.
        Form2 form2 = floor(StartedApp.overview(input, 0));
        assertFalse(StartedApp.screen(form2).contains("text: Toilet"));
        inspect(form2, 0);
        // The reject data given for room 30 makes its accepted inspection end up as rejected.
        assertEquals(2, global.currentLevel.ControlStatus);
        inspect(form2, 1);

        // One rejection: above the acceptance value 0, below the rejection value 2.
        StartedApp.answer(form2, form2.getString(R.string.Continue), DialogInterface.BUTTON_POSITIVE);
        List<String> screen = StartedApp.screen(form2);
        // The second round lists only its own room, so row 0 is now Toilet.
        assertTrue(screen.toString(), screen.contains("text: Toilet") && !screen.contains("text: Kontor 1"));

        inspect(form2, 0);
        // The second round has no rejections, so the inspection is approved and the file records
        // round 1.
        StartedApp.answer(form2, form2.getString(R.string.godkendt), DialogInterface.BUTTON_POSITIVE);
        StartedApp.until(form2::isFinishing);
        String file = writtenFile();
        assertTrue(file, file.startsWith("[State]\nInspected = 1\n") && file.contains("CurrentSampleRound = 1\n"));
    }

    @Test
    public void quitWhenRejectedEndsTheInspectionAtTheRejectionLimit() throws Exception {
        // Rejection value 1 with QuitWhenRejected set, so room 30's single rejection is enough to
        // end the inspection.
        File input = StartedApp.demo(folder.newFolder(),
                "QuitWhenRejected = 0", "QuitWhenRejected = 1\nSampleRejectionValue0 = 1",
                "ID = 30\nInspected = 0\nInventory = 0,", "ID = 30\nInspected = 0\nInventory = 2,",
                "[Level]\nID = 31", "[RoomRejectData]\nID = 30\nInventory = 5,0\nWall = 0,0\nFloor = 0,0\nCeiling = 0,0\n[Level]\nID = 31");
        Form2 form2 = floor(StartedApp.overview(input, 0));
        inspect(form2, 0);
        StartedApp.answer(form2, form2.getString(R.string.afvist), DialogInterface.BUTTON_POSITIVE);
        StartedApp.until(form2::isFinishing);

        assertEquals(Form2.ALL_DONE, shadowOf(form2).getResultCode());
        String file = writtenFile();
        assertTrue(file, file.startsWith("[State]\nInspected = 1\n") && file.contains("ControlStatus = 2\n"));
        // The rooms left uninspected are dated too.
        assertEquals(3, file.split("InspDateTime = ").length - 1);
    }

    @Test
    public void leavingAFinishedButUnendedInspectionOffersToEndIt() throws Exception {
        Form2 form2 = floor(StartedApp.overview(new File("src/main/assets/demo"), 0));
        for (int room = 0; room < 3; room++) {
            inspect(form2, room);
        }
        // Declining the done question leaves the inspection finished but not ended.
        StartedApp.answer(form2, form2.getString(R.string.done), DialogInterface.BUTTON_NEGATIVE);
        String title = form2.getString(R.string.unfinished_inspections);
        for (int level = 0; level < 4; level++) {
            // Four Back presses climb out of the floor and the levels above it, which brings up
            // the list of unfinished inspections.
            form2.onBackPressed();
            StartedApp.until(() -> !StartedApp.shows(form2, "text: Toilet"));
        }
        androidx.fragment.app.DialogFragment offer = (androidx.fragment.app.DialogFragment) form2.getSupportFragmentManager().findFragmentByTag(title);
        ((ListView) offer.getDialog().findViewById(R.id.configurableContent_listView)).setItemChecked(0, true);
        StartedApp.answer(form2, title, DialogInterface.BUTTON_POSITIVE);
        StartedApp.until(form2::isFinishing);

        // Ended this way, the form finishes with RESULT_OK rather than ALL_DONE.
        assertEquals(Activity.RESULT_OK, shadowOf(form2).getResultCode());
        assertTrue(writtenFile().startsWith("[State]\nInspected = 1\n"));
    }

    @Test
    public void sortingFromTheSettingsAndHidingInspectedRooms() throws Exception {
        // Room 30, Kontor 1, gets a different UserID, which changes its place in the sorted list
        // below.
        ActivityController<Form2> controller = StartedApp.overview(StartedApp.demo(folder.newFolder(), "UserID = R-30", "UserID = R-39"), 0);
        Form2 form2 = floor(controller);
        assertEquals(List.of("Kontor 1", "Mødelokale", "Toilet"), rows(form2));

        shadowOf(form2).clickMenuItem(R.id.start_settings);
        assertEquals(FTPForm.class.getName(), StartedApp.started(form2).getComponent().getClassName());
        form2.getSharedPreferences("MyPrefsFile", 0).edit().putInt("Sorting", 1).commit();
        // Stopping and restarting the form makes it read the new Sorting value.
        controller.pause().stop().restart().start().resume();
        StartedApp.until(() -> rows(form2).get(0).equals("Mødelokale"));
        assertEquals(List.of("Mødelokale", "Toilet", "Kontor 1"), rows(form2));

        inspect(form2, 0);
        // Once Mødelokale is inspected, this item hides inspected rooms; its title then offers to
        // show all again.
        shadowOf(form2).clickMenuItem(R.id.statistics_showAll);
        StartedApp.until(() -> rows(form2).size() == 2);
        assertEquals(List.of("Toilet", "Kontor 1"), rows(form2));
        RoboMenu menu = new RoboMenu(form2);
        form2.onCreateOptionsMenu(menu);
        form2.onPrepareOptionsMenu(menu);
        assertEquals(form2.getString(R.string.show_all), menu.findItem(R.id.statistics_showAll).getTitle().toString());
        assertTrue(menu.findItem(R.id.statistic_drawing).isVisible());
    }

    @Test
    public void aScannedBarcodeFindsTheRoomInTheCustomerFile() throws Exception {
        Form2 form2 = StartedApp.overview(new File("src/main/assets/demo"), 0).get();
        // Registers an app for the scan intent, so the form finds a scanner and starts the scan
        // for a result.
        Intent scanner = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scannerApp = new ResolveInfo();
        scannerApp.activityInfo = new ActivityInfo();
        scannerApp.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(form2.getPackageManager()).addResolveInfoForIntent(scanner, scannerApp);

        shadowOf(form2).clearNextStartedActivities();
        shadowOf(form2).clickMenuItem(R.id.statistics_scan);
        Intent scan = shadowOf(form2).getNextStartedActivityForResult().intent;
        // The tag ROOM-31 is found in the customer file: the form goes to its floor and opens room
        // 31 in InfoForm.
        shadowOf(form2).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ROOM-31"));
        StartedApp.until(() -> StartedApp.shows(form2, "title: Stueetage"));
        assertEquals(InfoForm.class.getName(), StartedApp.started(form2).getComponent().getClassName());
        assertEquals(31, global.currentLevel.ID);

        shadowOf(form2).clickMenuItem(R.id.statistics_scan);
        scan = shadowOf(form2).getNextStartedActivityForResult().intent;
        // An unknown tag shows the missing-barcode dialog and starts no activity.
        shadowOf(form2).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NO-SUCH-TAG"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(form2.getSupportFragmentManager().findFragmentByTag(form2.getString(R.string.missing_barcode)) != null);
        assertNull(StartedApp.started(form2));
    }

    /** Enters the customer and its floor. */
    private static Form2 floor(ActivityController<Form2> controller) throws InterruptedException {
        // Works on a form already opened through a controller, so tests that need it can still
        // drive its lifecycle.
        Form2 form2 = controller.get();
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Demokunde"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Hovedbygning"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Stueetage"));
        return form2;
    }

    /** Opens the room of row pos and accepts it in InfoForm. */
    private static void inspect(Form2 form2, int pos) throws InterruptedException {
        // Cleared so acceptRoom gets the activity this tap starts.
        shadowOf(form2).clearNextStartedActivities();
        StartedApp.tap(form2, R.id.overview_LevelPanel, pos);
        StartedApp.acceptRoom(form2, StartedApp.started(form2));
    }

    private static List<String> rows(Form2 form2) {
        List<String> rows = new java.util.ArrayList<>();
        ListView list = form2.findViewById(R.id.overview_LevelPanel);
        // ListView children are only the rows laid out on screen, which holds all rows of these
        // short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.row_upper_text)).getText().toString());
        }
        return rows;
    }

    private String writtenFile() throws Exception {
        // The inspection file the form writes into the FTP folder, read as ISO-8859-1 text.
        File dat = new File(global.getFilelocation().getFTPFolder(), "Insp2#DEMO.dat");
        return new String(Files.readAllBytes(dat.toPath()), StandardCharsets.ISO_8859_1);
    }
}
