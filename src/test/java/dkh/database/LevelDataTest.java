/*
 * Robolectric tests that write small inspection files, load them into LevelData through
 * FileParser, and check the level tree, child counts, sample rounds, NIR values, cleanup and
 * write-back. Each test builds a file with inspectionFile and loads it with load, which returns
 * the Header stored under inspection ID 100 in MyApp.headerTables. Results are then read through
 * children or LevelData's getters. The database and the parsed headers both live on the shared
 * MyApp instance, so openDatabase must install the LevelData before any load, and closeDatabase
 * closes it after each test.
 */
package dkh.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.nir.NIRInputOrder;
import dkh.control.FileParser;
import dkh.custom.NonRoomLevelException;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

    /**
     * FileParser stores the levels under an inspection unique ID equal to the file name without
     * .dat, as the first test asserts on the room's InspectionUniqueID. This value therefore
     * serves both as the file name and as the ID passed to LevelData.
     */
    private static final String UID = "Insp1#TEST";

    /**
     * Holds the generated .dat files. WriteInspectionFile leaves a copy in a Backup folder beside
     * the file here, as the first test checks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * FileParser fills headerTables on this object, and every LevelData call goes through its
     * level_dbm.
     */
    private MyApp global;

    @Before
    public void openDatabase() {
        global = (MyApp) RuntimeEnvironment.getApplication();
        // Every LevelData call in the tests reads global.level_dbm, so it is set here before each
        // test body runs.
        global.level_dbm = new LevelData(global, "InspectionFiles_FTP");
    }

    @After
    public void closeDatabase() {
        global.level_dbm.closeDatabase();
    }

    /** The minimal inspection file; rooms are "ID;SampleRound" pairs. */
    private File inspectionFile(String name, String... rooms) throws IOException {
        // The fixed part declares inspection 100 and two levels tied to it: level 10 with OwnerID
        // 0, and level 20 owned by 10.
        StringBuilder sb = new StringBuilder("[State]\nInspected = 0\nInspectedData = 01-01-2024 08:00:00\n"
                + "[FileInfo]\nFileFormatVersion = 1\nFileDateTime = 01-01-2024 08:00:00\n"
                + "FileDateCode = 20240101080000\nCustomerInfoFilename = CustomerInfoTEST.CINFO\n"
                + "[Settings]\nInspectionINSTA800 = 1\nShowResults = 1\nSampleSizeType = 2\nCurrentSampleRound = 0\n"
                + "[Scheme]\nID = 1\nUserID = S-1\nName = Test scheme\nOwnerID = 0\nInspectionID = 100\n"
                + "[Inspection]\nID = 100\nOwnerID = 1\nUserID = I-100\nName = Test inspection\n"
                + "StartDate = 01-01-2024 08:00:00\n"
                + "[Level]\nID = 10\nOwnerID = 0\nUserID = C-10\nName = Test customer\nLevelType = 5\n"
                + "InspectionID = 100\nIsExtraLevel = 0\n"
                + "[Level]\nID = 20\nOwnerID = 10\nUserID = F-20\nName = Ground floor\nLevelType = 11\n"
                + "InspectionID = 100\nIsExtraLevel = 0\n");
        // Each room string becomes a level owned by 20 plus a RoomData section with the same ID.
        // For example, "31;1" gives ID 31, UserID R-31, DoorNumber 0.31 and SampleRound 1.
        for (String room : rooms) {
            // A room string without ';' makes r[1] throw ArrayIndexOutOfBoundsException.
            String[] r = room.split(";");
            sb.append("[Level]\nID = ").append(r[0]).append("\nOwnerID = 20\nUserID = R-").append(r[0])
                    .append("\nName = Room ").append(r[0]).append("\nDoorNumber = 0.").append(r[0])
                    .append("\nArea = 12,5\nLevelType = 14\nInspectionID = 100\nIsExtraLevel = 0\nSampleRound = ")
                    .append(r[1]).append("\nControlStatus = 0\n[RoomData]\nID = ").append(r[0])
                    .append("\nInspected = 0\nInventory = 0,0,0,0,0,0,0,0\n");
        }
        File file = new File(tmp.getRoot(), name + ".dat");
        // The file is closed with [End] and encoded as ISO-8859-1. Area uses a decimal comma, and
        // a file with no rooms holds only levels 10 and 20.
        Files.write(file.toPath(), sb.append("[End]\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private Header load(File file) throws Exception {
        // The tests require LoadFromFileToDB to return false. Key 100 comes from the [Inspection]
        // ID line.
        assertFalse(new FileParser().LoadFromFileToDB(Collections.singletonList(file.getPath()), global));
        return global.headerTables.get(100);
    }

    private int[] children(int ownerID, String column) {
        // Gets the child rows of ownerID with an empty filter string. ownerID 0 gives the top
        // level.
        Cursor c = global.level_dbm.getChildrenByOwnerID(ownerID, "", false, global.headerTables);
        int[] values = new int[c.getCount()];
        // Values are kept in cursor order, and getColumnIndexOrThrow fails if the column is
        // absent.
        for (int i = 0; c.moveToNext(); i++)
            values[i] = c.getInt(c.getColumnIndexOrThrow(column));
        c.close();
        return values;
    }

    @Test
    public void loadedInspectionIsListedChangedAndWrittenBackToAFileThatLoadsAgain() throws Exception {
        File file = inspectionFile(UID, "30;0");
        Header header = load(file);
        LevelData db = global.level_dbm;

        // overview: customer -> floor -> room, with the room counted on the levels above it
        assertEquals("[10]", Arrays.toString(children(0, "_id")));
        // The top level's totalChildren of 1 counts room 30, which sits two levels below it.
        assertEquals("[1]", Arrays.toString(children(0, "totalChildren")));
        Cursor room = db.getChildrenByOwnerID(20, "Name", false, global.headerTables);
        assertTrue(room.moveToFirst());
        // Area comes back as the stored text with its comma. Level.Area later holds the parsed
        // 12.5.
        assertEquals("12,5", room.getString(room.getColumnIndexOrThrow("Area")));
        assertEquals(UID, room.getString(room.getColumnIndexOrThrow("InspectionUniqueID")));
        room.close();

        // InfoForm: accept the room with a photo, count it, end the inspection (Form2)
        Level level = db.getLevelFromID(30, UID, true);
        // The room is accepted and inspected with two photos; updateLevel stores these fields.
        level.ControlStatus = 1;
        level.RoomData.Inspected = true;
        level.RoomData.PicturePaths.addAll(Arrays.asList("a.jpg", "b.jpg"));
        db.updateLevel(level, UID);
        // The inspectedChildren count of 1 on level 10 is checked after both updateLevel and
        // updateTotalChildrenCount.
        db.updateTotalChildrenCount(30, 0, 1, UID);
        assertEquals("[1]", Arrays.toString(children(0, "inspectedChildren")));
        // Marks inspection 100 as inspected; GetInspected later reads this from the written file.
        db.setInfoInspectedAndDate(100, "I-100", 1, UID);
        assertTrue(db.WriteInspectionFile(header, "user"));

        assertTrue(FileParser.GetInspected(file));
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), FileParser.GetPhotos(file));
        assertTrue(FileParser.checkFileIntegrity(file.getPath()));
        // WriteInspectionFile wrote back to the loaded path and also left a copy in Backup.
        assertTrue(new File(tmp.getRoot(), "Backup/" + file.getName()).exists());

        // the written file loads again with the room's result
        db.DeleteInspectionFromDB(UID);
        load(file);
        level = db.getLevelFromID(30, UID, true);
        assertEquals(1, level.ControlStatus);
        assertTrue(level.RoomData.Inspected);
        // The file's "12,5" parses to 12.5.
        assertEquals(12.5, level.Area, 0);
    }

    @Test
    public void aStoredInspectionKeepsItsLevelsAndCountsWhenLoadedAgain() throws Exception {
        File file = inspectionFile(UID, "30;0", "31;0");
        load(file);
        Level level = global.level_dbm.getLevelFromID(31, UID, true);
        // Only room 31 changes; room 30 keeps ControlStatus 0.
        level.ControlStatus = 2;
        global.level_dbm.updateLevel(level, UID);

        Header header = load(file); // the file still says 0: the stored levels count
        // FirstRoundSize counts both round-0 rooms. The inspected and rejected counts of 1 can
        // only come from room 31, the one room with a nonzero status.
        assertEquals(2, header.Settings.FirstRoundSize);
        assertEquals(1, header.Settings.NumberOfInspected1);
        assertEquals(1, header.Settings.NumberOfRejected);
        // Loading twice leaves each room listed once under level 20.
        assertEquals("[30, 31]", Arrays.toString(children(20, "_id")));
    }

    @Test
    public void roomsOfTheSecondSampleShowOnlyInTheSecondRound() throws Exception {
        // Room 31 is in sample round 1 while CurrentSampleRound is 0, so only room 30 is listed
        // and counted.
        Header header = load(inspectionFile(UID, "30;0", "31;1"));
        assertEquals("[30]", Arrays.toString(children(20, "_id")));
        assertEquals("[1]", Arrays.toString(children(10, "totalChildren")));

        // The round is changed in memory and in storage, and the counts are rebuilt. The asserts
        // below read the stored round and the rebuilt counts.
        header.Settings.CurrentRound = 1;
        global.level_dbm.setCurrentRound(100, "I-100", 1);
        global.level_dbm.updateAllChildrenCount(global.headerTables);
        assertEquals("[31]", Arrays.toString(children(20, "_id")));
        // Now room 31 alone is listed, and the total stays 1.
        assertEquals("[1]", Arrays.toString(children(10, "totalChildren")));
        assertEquals(1, global.level_dbm.getCurrentRound(100, "I-100"));
        // getLevelsInspected counts only the current round's room.
        assertEquals(1, global.level_dbm.getLevelsInspected(UID).total);
    }

    @Test
    public void endedInspectionsAreCleanedUnlessRestored() throws Exception {
        load(inspectionFile(UID, "30;0"));
        // Both files use inspection ID 100, the key load reads, so the table is cleared before the
        // second file is loaded.
        global.headerTables.clear();
        load(inspectionFile("Insp2#TEST", "30;0"));
        LevelData db = global.level_dbm;
        db.setInfoInspectedAndDate(100, "I-100", 1, UID);
        db.setInfoInspectedAndDate(100, "I-100", 1, "Insp2#TEST");
        // Restore status 1 makes canDeleteDB false for the second inspection. The first, also
        // ended, stays deletable.
        db.updateRestoreStatus("Insp2#TEST", 1);
        assertFalse(db.canDeleteDB("Insp2#TEST"));
        assertTrue(db.canDeleteDB(UID));

        // cleanScheduled removes the deletable inspection and keeps the restored one.
        db.cleanScheduled();
        assertFalse(db.checkIfInspectionExistsInDb(UID));
        assertTrue(db.checkIfInspectionExistsInDb("Insp2#TEST"));
    }

    @Test
    public void nirValuesAreKeptPerProfileAndWrittenToTheFile() throws Exception {
        File file = inspectionFile(UID, "30;0");
        Header header = load(file);
        LevelData db = global.level_dbm;
        // The first two ints select row 1 and position 2 of a five-value row, so 7 lands in the
        // third slot: [0, 0, 7, 0, 0].
        db.updateNIRValue(1, 2, 7, NIRInputOrder.Primary, 30, UID);
        db.updateRoomDataNIR_inspectedProfile(30, UID, NIRInputOrder.Primary);
        assertEquals("[0, 0, 7, 0, 0]", Arrays.toString(db.getNirValues(30, UID, NIRInputOrder.Primary).get(1)));
        // Values are kept per profile, so Secondary has no rows.
        assertTrue(db.getNirValues(30, UID, NIRInputOrder.Secondary).isEmpty());

        assertTrue(db.WriteInspectionFile(header, "user"));
        db.DeleteInspectionFromDB(UID);
        load(file);
        // Both the inspected profile and the value survive writing and reloading.
        assertEquals(NIRInputOrder.Primary, db.getRoomDataNIR(30, UID).getInspectedProfileEnum());
        assertEquals(7, db.getNirValues(30, UID, NIRInputOrder.Primary).get(1)[2]);
    }

    @Test
    public void aFurtherNirRowOfOneProfileLeavesTheOtherProfilesCounts() throws Exception {
        load(inspectionFile(UID, "30;0"));
        LevelData db = global.level_dbm;
        db.updateNIRValue(0, 0, 1, NIRInputOrder.Primary, 30, UID);
        db.updateNIRValue(0, 0, 2, NIRInputOrder.Secondary, 30, UID);
        // Adding a Primary row 1 leaves the Secondary row 0 at [2, 0, 0, 0, 0].
        db.updateNIRValue(1, 0, 3, NIRInputOrder.Primary, 30, UID);
        assertEquals("[2, 0, 0, 0, 0]", Arrays.toString(db.getNirValues(30, UID, NIRInputOrder.Secondary).get(0)));
        assertEquals("[3, 0, 0, 0, 0]", Arrays.toString(db.getNirValues(30, UID, NIRInputOrder.Primary).get(1)));
    }

    @Test
    public void roomDataAfterANonRoomLevelRejectsTheFile() throws Exception {
        File file = inspectionFile(UID);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // Adds a RoomData section for level 20, which is not a room, just before [End].
        Files.write(file.toPath(), text.replace("[End]", "[RoomData]\nID = 20\nInspected = 0\n[End]")
                .getBytes(StandardCharsets.ISO_8859_1));
        try {
            load(file);
            // fail() runs only if load returns without throwing NonRoomLevelException.
            fail();
        } catch (NonRoomLevelException e) {
            // The exception carries the offending level (LevelType 11) and the inspection unique
            // ID.
            assertEquals(11, e.getNonRoomLevel().LevelType);
            assertEquals(UID, e.getInspectionUniqueID());
        }
        // Level 20 is stored even though the load threw, so levels parsed before the bad section
        // remain.
        assertNotNull(global.level_dbm.getLevelFromID(20, UID, false));
    }
}
