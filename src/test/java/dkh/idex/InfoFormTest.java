/*
 * Drives InfoForm through StartedApp helpers. room opens one room of an inspection folder, module
 * buttons start forms fetched with next, and returnResult hands each form's result back to
 * InfoForm. Back or the accept-all menu item sets HAS_CHANGED. Running InspectionWriteService then
 * writes the inspection's .dat file, which datFile reads as text for the section checks. One test
 * loads that file into a new LevelData through FileParser to check the round trip.
 */
package dkh.idex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.nir.NIRInputOrder;
import dkh.control.FileParser;
import dkh.database.InspectionWriteService;
import dkh.database.LevelData;

/** The room hub (InfoForm): module results in, grading, saving and writing the inspection file. */
@RunWith(RobolectricTestRunner.class)
public class InfoFormTest {

    /**
     * Holds edited copies of inspection files for a single test and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** INSTA counts come back from INSTAForm; Back grades the room, saves it and writes the file. */
    @Test
    public void instaCountsAreGradedSavedAndWritten() throws Exception {
        // The last two numbers come back in the written file as the room's ID 30 and OwnerID 20.
        InfoForm info = StartedApp.room(new File("src/main/assets/demo"), 10, 15, 20, 30);
        info.findViewById(R.id.info_INSTAButton).performClick();
        INSTAForm insta = StartedApp.next(info, INSTAForm.class);
        // One tap on AIT counts one, which shows up as the first Inventory value 1 below.
        insta.findViewById(R.id.insta_AIT).performClick();
        insta.onBackPressed();
        // The form's result has to reach InfoForm before InfoForm's own Back, or the count would
        // not be in the room that gets saved.
        StartedApp.returnResult(info, insta);
        info.onBackPressed();

        assertEquals(InfoForm.HAS_CHANGED, shadowOf(info).getResultCode());
        // Nothing is written until the service runs, so the test runs it itself before reading the
        // file.
        StartedApp.runService(InspectionWriteService.class);
        String dat = StartedApp.datFile("Insp2#DEMO");
        // With only one unit counted the room stays at ControlStatus 1, unlike the rejected room
        // in the accept-all test, which gets 2.
        assertTrue(dat, dat.contains("ID = 30\nOwnerID = 20\nUserID = R-30\nName = Kontor 1\nDoorNumber = 0.01\n"
                + "Area = 12,5\nLevelType = 14\nInspectionID = 100\nIsExtraLevel = 0\nControlStatus = 1\n"));
        assertTrue(dat, dat.contains("[RoomData]\nID = 30\nInspected = 1\nInventory = 1,0,0,0,0,0,0,0\n"));
    }

    /** Only the modules the inspection's [Settings] switch on can be opened. */
    @Test
    public void moduleButtonsFollowTheInspectionSettings() throws Exception {
        // The demo inspection's settings switch on INSTA alone, so the other three module buttons
        // are disabled.
        InfoForm demo = StartedApp.room(new File("src/main/assets/demo"), 10, 15, 20, 30);
        assertTrue(demo.findViewById(R.id.info_INSTAButton).isEnabled());
        assertFalse(demo.findViewById(R.id.info_HygieneButton).isEnabled());
        assertFalse(demo.findViewById(R.id.info_AdditionalButton).isEnabled());
        assertFalse(demo.findViewById(R.id.info_NIRButton).isEnabled());
    }

    /**
     * Accept all marks every module of the room inspected, opened or not, and grades it: an INSTA
     * count (entered with the number picker) past the room's reject limits rejects it.
     */
    @Test
    public void acceptAllInspectsEveryModuleAndGradesTheRoom() throws Exception {
        // This folder's inspection switches every module on, so all four forms can be opened.
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_INSTAButton).performClick();
        INSTAForm insta = StartedApp.next(info, INSTAForm.class);
        // A long click opens the number picker instead of adding one, and pick then enters 30 as
        // the count.
        insta.findViewById(R.id.insta_AIT).performLongClick();
        StartedApp.pick(insta, 30);
        insta.onBackPressed();
        StartedApp.returnResult(info, insta);
        // Accept all runs without Hygiene, Additional or NIR ever being opened.
        shadowOf(info).clickMenuItem(R.id.info_acceptAll);

        assertEquals(InfoForm.HAS_CHANGED, shadowOf(info).getResultCode());
        StartedApp.runService(InspectionWriteService.class);
        String dat = StartedApp.datFile("Insp3#ROOM");
        // The count of 30 is past the reject limits, so the room is graded 2 and the file shows
        // Rejected = 1.
        assertTrue(dat, dat.contains("ControlStatus = 2\n"));
        assertTrue(dat, dat.contains("[RoomData]\nID = 30\nInspected = 1\nInventory = 30,0,0,0,0,0,0,0\n"));
        assertTrue(dat, dat.contains("Rejected = 1\n[RoomRejectData]"));
        // The modules that were never opened are still written as inspected, because accept all
        // marks them.
        assertTrue(dat, dat.contains("[RoomData Hygienic]\nID = 30\nInspected = 1\n"));
        assertTrue(dat, dat.contains("[RoomData Additional Requirements]\nID = 30\nInspected = 1\n"));
        assertTrue(dat, dat.contains("[RoomData NIR]\nID = 30\nInspected = 1\n"));
    }

    /**
     * A module form's shortcut (here Hygiene, 1414) hands its data back and opens the next form.
     * (Surface soil, F, counts in fives.)
     */
    @Test
    public void shortcutResultOpensTheNextForm() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_INSTAButton).performClick();
        INSTAForm insta = StartedApp.next(info, INSTAForm.class);
        // Two taps on the counter that counts in fives give 2 × 5 = 10, which lands at index 6 of
        // the inventory below.
        insta.findViewById(R.id.insta_FIT).performClick();
        insta.findViewById(R.id.insta_FIT).performClick();
        insta.findViewById(R.id.insta_shortcut_bar).findViewById(R.id.selector_hygiene_button).performClick();
        // The shortcut finishes INSTAForm with its own result code instead of the ordinary Back
        // result.
        assertEquals(1414, shadowOf(insta).getResultCode());
        StartedApp.returnResult(info, insta);

        // InfoForm stores the shortcut's data before it opens the next form.
        assertArrayEquals(new String[]{"0", "0", "0", "0", "0", "0", "10", "0"}, info.inventory);
        // The activity InfoForm starts next is expected to be HygieneForm.
        StartedApp.next(info, HygieneForm.class);
    }

    /** The file written after a room is saved loads again with the room's answers. */
    @Test
    public void writtenFileLoadsBack() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        MyApp app = StartedApp.app();
        // Additional-requirement and NIR answers are set directly in the app's state and database,
        // without opening their forms.
        app.currentLevel.RoomDataAdditionalRequirements.List.get(0).Status = 1;
        app.currentLevel.RoomDataAdditionalRequirements.List.get(0).Value = 21.5;
        // The 4 written here comes back after reloading in the second slot of entry 1 of the
        // Primary NIR values.
        app.level_dbm.updateNIRValue(1, 1, 4, NIRInputOrder.Primary, 30, "Insp3#ROOM");
        info.findViewById(R.id.info_HygieneButton).performClick();
        HygieneForm hygiene = StartedApp.next(info, HygieneForm.class);
        // One tap on H5HB and two on H5AT give the grip string "1,0,0,2,0": 1 in the first place
        // and 2 in the fourth.
        hygiene.findViewById(R.id.hygiene_H5HB).performClick();
        hygiene.findViewById(R.id.hygiene_H5AT).performClick();
        hygiene.findViewById(R.id.hygiene_H5AT).performClick();
        hygiene.onBackPressed();
        StartedApp.returnResult(info, hygiene);
        shadowOf(info).clickMenuItem(R.id.info_acceptAll);
        StartedApp.runService(InspectionWriteService.class);

        // Replaces the app's level database with a new instance under another name, so the checks
        // below read what FileParser loads from the written files.
        app.level_dbm = new LevelData(app, "Reloaded");
        new FileParser().LoadFromFileToDB(app.filePaths, app);
        Level room = app.level_dbm.getLevelFromID(30, "Insp3#ROOM", true);
        assertEquals(2, room.ControlStatus);
        assertEquals("1,0,0,2,0", room.RoomDataHygienic.Hygienic_Grip);
        assertEquals(1, room.RoomDataAdditionalRequirements.List.get(0).Status);
        assertEquals(21.5, room.RoomDataAdditionalRequirements.List.get(0).Value, 0);
        assertArrayEquals(new int[]{0, 4, 0, 0, 0},
                app.level_dbm.getNirValues(30, "Insp3#ROOM", NIRInputOrder.Primary).get(1));
    }

    /** A room without hygiene reject data opens its hygiene form, and its INSTA count is saved on Back. */
    @Test
    public void roomWithoutHygieneRejectDataIsSaved() throws Exception {
        // ISO-8859-1 maps each byte to one char, so the unchanged parts are written back byte for
        // byte.
        String dat = new String(Files.readAllBytes(new File(StartedApp.ALL_MODULES, "Insp3#ROOM.dat").toPath()), StandardCharsets.ISO_8859_1);
        // Cuts out everything from the hygiene reject section up to the additional-requirements
        // section, which leaves the room without hygiene reject data.
        dat = dat.substring(0, dat.indexOf("[RoomRejectData Hygienic]")) + dat.substring(dat.indexOf("[RoomData Additional Requirements]"));
        Files.write(folder.newFile("Insp3#ROOM.dat").toPath(), dat.getBytes(StandardCharsets.ISO_8859_1));
        // The room is opened from the temporary folder, which holds only the edited file.
        InfoForm info = StartedApp.room(folder.getRoot(), 10, 15, 20, 30);
        info.findViewById(R.id.info_HygieneButton).performClick();
        HygieneForm hygiene = StartedApp.next(info, HygieneForm.class);
        hygiene.onBackPressed();
        StartedApp.returnResult(info, hygiene);
        info.findViewById(R.id.info_INSTAButton).performClick();
        INSTAForm insta = StartedApp.next(info, INSTAForm.class);
        insta.findViewById(R.id.insta_AIT).performClick();
        insta.onBackPressed();
        StartedApp.returnResult(info, insta);
        info.onBackPressed();

        StartedApp.runService(InspectionWriteService.class);
        // The INSTA count taken after the hygiene form still reaches the file.
        assertTrue(StartedApp.datFile("Insp3#ROOM").contains("[RoomData]\nID = 30\nInspected = 1\nInventory = 1,0,0,0,0,0,0,0\n"));
    }
}
