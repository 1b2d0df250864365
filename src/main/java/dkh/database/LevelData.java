/*
 * Keeps a SQLite copy of the inspection files of one folder, one database file per name given to
 * the constructor, and every query and update goes through the single SQLiteDatabase opened there.
 * Files are loaded through the add methods, most calls inside beginTransaction and endTransaction.
 * After loading, updatePartiallyInspected, updateControlStatusOnExtras and updateAllChildren
 * derive the flags and child counters that the overview and statistics queries read. The screens
 * then read levels whole or as cursors and write changes back through updateLevel and the NIR
 * setters. WriteInspectionFile merges the stored rows into the file's own sections, in file order
 * by placement, and records the written state in InspectionInfo.
 */
package dkh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import dkh.beans.IdexHelper;
import dkh.beans.StatisticsBean;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.RoomData;
import dkh.classes.RoomDataAddReqs;
import dkh.classes.RoomDataAdditionalRequirements;
import dkh.classes.RoomDataHygienic;
import dkh.classes.RoomRejectData;
import dkh.classes.RoomRejectDataHygienic;
import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRInputOrder;
import dkh.classes.nir.RoomDataNIR;
import dkh.control.DateNow;
import dkh.control.FileParser;
import dkh.control.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The working copy of the inspections of one folder (the database is named after the folder,
 * e.g. "InspectionFiles_FTP"). FileParser.LoadFromFileToDB stores each inspection file here once;
 * the screens read and change the levels and room data here, and WriteInspectionFile writes an
 * inspection back to its .dat file.
 *
 * Every row carries the InspectionUniqueID (the file name without ".dat"), so several inspections
 * of the same customer, whose levels share IDs, live side by side. A level's file keys are its
 * columns ("ID" is stored as _id); placement is the level's index in its file and ties the room
 * data sections to the level they followed.
 */
public class LevelData {

    private static final String TAG = "LevelData";
    /**
     * Passed to SQLiteOpenHelper; onCreate builds the whole schema at this version, and onUpgrade
     * does no work.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Table names that are concatenated into the SQL strings below; they are constants, so no
     * outside text reaches the SQL through them.
     */
    static final String INSPECTION_INFO = "InspectionInfo";
    static final String LEVELS = "Levels";
    static final String ROOM_DATA = "RoomData";
    static final String ROOM_REJECT_DATA = "RoomRejectData";
    static final String ROOM_DATA_HYGIENIC = "RoomDataHygienic";
    static final String ROOM_REJECT_DATA_HYGIENIC = "RoomRejectDataHygienic";
    static final String ROOM_DATA_ADD_REQS = "RoomDataAdditionalRequirements";
    static final String ROOM_DATA_ADD_REQ_VALUES = "RoomDataAddReqValues";
    static final String ROOM_DATA_NIR = "RoomDataNIR";
    static final String ROOM_DATA_NIR_INPUT = "RoomDataNIRInput";

    /**
     * The ten hygiene fields serve as column names in two tables: TEXT in RoomDataHygienic and
     * INTEGER in RoomRejectDataHygienic. They also serve as the file keys, and their order here is
     * the order they are written back.
     */
    private static final String[] HYGIENIC_KEYS = {"Hygienic_PatientLight", "Hygienic_Bedside",
            "Hygienic_SinkAndFaucet", "Hygienic_Screen", "Hygienic_OtherSanitary", "Hygienic_Grip",
            "Hygienic_Table", "Hygienic_Stands", "Hygienic_TechInst", "Hygienic_OtherTechInst"};

    // The keys of each file section in the order they are written back. The level's "ID" is
    // the _id column.
    static final String[] LEVEL_KEYS = {"ID", "OwnerID", "UserID", "Name", "DoorNumber", "Area",
            "LevelType", "InspectionID", "CustomerID", "IsExtraLevel", "HygienicRoomTypeID",
            "HygienicRoomTypeName", "HygienicLevel", "ControlStatus", "SampleRound"};
    /**
     * File keys equal column names, so writeSection finds each value by the key itself; only
     * [Level]'s ID needs mapping, to _id.
     */
    static final String[] ROOM_DATA_KEYS = {"ID", "Inspected", "Inventory", "Wall", "Floor",
            "Ceiling", "InspDateTime", "ExtraLevelID", "UseExtraLevel", "Comment", "Images",
            "Rejected"};
    static final String[] ROOM_REJECT_DATA_KEYS = {"ID", "Inventory", "Wall", "Floor", "Ceiling"};
    /**
     * Thirteen keys: ID, Inspected, Rejected, then the ten hygiene fields in HYGIENIC_KEYS order.
     */
    static final String[] ROOM_DATA_HYGIENIC_KEYS = concat(new String[]{"ID", "Inspected", "Rejected"},
            HYGIENIC_KEYS);
    /**
     * Twelve keys: ID, the ten hygiene fields, then Hygienic_HumanBio last, matching the column
     * order of its table.
     */
    static final String[] ROOM_REJECT_DATA_HYGIENIC_KEYS = concat(concat(new String[]{"ID"},
            HYGIENIC_KEYS), new String[]{"Hygienic_HumanBio"});
    static final String[] ROOM_DATA_ADD_REQS_KEYS = {"ID", "Inspected", "Rejected"};
    /**
     * NIRPrimary, NIRSecondary and NIRTertiary hold profile IDs; getNirValues strips quotes from
     * them before matching a profile.
     */
    static final String[] ROOM_DATA_NIR_KEYS = {"ID", "Inspected", "Rejected", "InspectedProfile",
            "NIRPrimary", "NIRPrimaryInfo", "NIRSecondary", "NIRSecondaryInfo", "NIRTertiary",
            "NIRTertiaryInfo"};

    /**
     * The schema. Inspected and InspectedData of InspectionInfo stay NULL until the app sets
     * them; the file's [State] values count until then. InspectedData is epoch milliseconds, as
     * FileParser.GetInspectionInfoForDb gives it; RestoreStatus 1 marks a file restored from
     * Backup that the sync must upload instead of deleting.
     */
    static final String[] SCHEMA = {
            "CREATE TABLE " + INSPECTION_INFO + " (InspectionUniqueID TEXT NOT NULL UNIQUE, ID INTEGER, "
                    + "UserID TEXT, Inspected INTEGER, InspectedData INTEGER, "
                    + "CurrentSampleRound INTEGER NOT NULL DEFAULT 0, Comment TEXT, "
                    + "RestoreStatus INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE " + LEVELS + " (_id INTEGER NOT NULL, OwnerID INTEGER, UserID TEXT, Name TEXT, "
                    + "DoorNumber TEXT, Area TEXT, LevelType INTEGER, InspectionID INTEGER, "
                    + "CustomerID INTEGER, IsExtraLevel INTEGER, HygienicRoomTypeID INTEGER, "
                    + "HygienicRoomTypeName TEXT, HygienicLevel INTEGER, ControlStatus INTEGER, "
                    + "SampleRound INTEGER, InspectionUniqueID TEXT NOT NULL, placement INTEGER, "
                    + "originalLevelID INTEGER, totalChildren INTEGER NOT NULL DEFAULT 0, "
                    + "inspectedChildren INTEGER NOT NULL DEFAULT 0, AwaitingResult INTEGER NOT NULL DEFAULT 0, "
                    + "partiallyInspected INTEGER NOT NULL DEFAULT 0)",
            "CREATE INDEX LevelsOwner ON " + LEVELS + " (InspectionUniqueID, OwnerID)",
            "CREATE INDEX LevelsId ON " + LEVELS + " (InspectionUniqueID, _id)",
            "CREATE TABLE " + ROOM_DATA + " (ID INTEGER, Inspected INTEGER, Inventory TEXT, Wall TEXT, "
                    + "Floor TEXT, Ceiling TEXT, InspDateTime INTEGER, ExtraLevelID INTEGER, "
                    + "UseExtraLevel INTEGER, Comment TEXT, Images TEXT, Rejected INTEGER, "
                    + "InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            "CREATE INDEX RoomDataId ON " + ROOM_DATA + " (InspectionUniqueID, ID)",
            "CREATE TABLE " + ROOM_REJECT_DATA + " (ID INTEGER, Inventory TEXT, Wall TEXT, Floor TEXT, "
                    + "Ceiling TEXT, InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            "CREATE TABLE " + ROOM_DATA_HYGIENIC + " (ID INTEGER, Inspected INTEGER, Rejected INTEGER, "
                    + columns(HYGIENIC_KEYS, "TEXT") + ", InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            "CREATE TABLE " + ROOM_REJECT_DATA_HYGIENIC + " (ID INTEGER, " + columns(HYGIENIC_KEYS, "INTEGER")
                    + ", Hygienic_HumanBio INTEGER, InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            "CREATE TABLE " + ROOM_DATA_ADD_REQS + " (ID INTEGER, Inspected INTEGER, Rejected INTEGER, "
                    + "InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            // One row per "Additional Requirement <n>" line; position is n - 1 and matches the
            // inspection's [Additional Requirements] list.
            "CREATE TABLE " + ROOM_DATA_ADD_REQ_VALUES + " (ID INTEGER, position INTEGER, "
                    + "LocalInterest INTEGER, Status INTEGER, Value REAL, SampleTaken INTEGER, LotID TEXT, "
                    + "InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            "CREATE TABLE " + ROOM_DATA_NIR + " (ID INTEGER, Inspected INTEGER, Rejected INTEGER, "
                    + "InspectedProfile INTEGER, NIRPrimary TEXT, NIRPrimaryInfo TEXT, NIRSecondary TEXT, "
                    + "NIRSecondaryInfo TEXT, NIRTertiary TEXT, NIRTertiaryInfo TEXT, "
                    + "InspectionUniqueID TEXT NOT NULL, placement INTEGER)",
            // One row per line of [RoomData NIR Input]: Key is the profile (NIRInputOrder name),
            // Value the row's five counts "a;b;c;d;e", place the line's order in the file.
            "CREATE TABLE " + ROOM_DATA_NIR_INPUT + " (ID INTEGER, place INTEGER, Key TEXT, Value TEXT, "
                    + "InspectionUniqueID TEXT NOT NULL)"
    };

    /**
     * Every table holding rows of an inspection, apart from InspectionInfo, which
     * DeleteInspectionFromDB clears first. A table left out of this list keeps its rows after the
     * inspection is deleted.
     */
    private static final String[] ROOM_TABLES = {LEVELS, ROOM_DATA, ROOM_REJECT_DATA, ROOM_DATA_HYGIENIC,
            ROOM_REJECT_DATA_HYGIENIC, ROOM_DATA_ADD_REQS, ROOM_DATA_ADD_REQ_VALUES, ROOM_DATA_NIR,
            ROOM_DATA_NIR_INPUT};

    /**
     * Kept for getContext and for the application lookup in getNirValues.
     */
    private final Context context;
    private final OpenHelper helper;
    /**
     * Set once in the constructor; every method uses it without checking, so none may be called
     * after closeDatabase.
     */
    private SQLiteDatabase db;

    /**
     * Creates the schema the first time a database of this name is opened; an existing database is
     * left as it is.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SCHEMA lists each table before its indexes, so the CREATE INDEX statements find
            // their tables.
            for (String sql : SCHEMA)
                db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * dbName picks the database file, so each folder's inspections live apart.
     */
    public LevelData(Context context, String dbName) {
        this.context = context;
        helper = new OpenHelper(context, dbName);
        // Opens the database at once, which runs onCreate for a new name and does disk work in the
        // constructor.
        db = helper.getWritableDatabase();
    }

    public Context getContext() {
        return context;
    }

    /**
     * False after closeDatabase, or if the database could not stay open.
     */
    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void closeDatabase() {
        // Closes the database as well; db still points at it, so later calls on this object fail.
        helper.close();
    }

    /**
     * Must be paired with endTransaction, which always commits.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Commits what was stored since beginTransaction.
     */
    public void endTransaction() {
        // Marks success with no condition, so whatever ran since beginTransaction is committed;
        // only an exception inside the framework's own calls keeps it from being committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // ---------------------------------------------------------------- loading (FileParser)

    /**
     * Returns -1 when the inspection is already stored; FileParser then keeps the stored levels
     * and takes the round from here instead of loading the file's levels again.
     */
    public long addInspectionInfo(ContentValues values) {
        // The UNIQUE constraint on InspectionUniqueID makes a second insert of the same inspection
        // a no-op that returns -1 instead of a row ID.
        return db.insertWithOnConflict(INSPECTION_INFO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void addLevel(ContentValues values) {
        // The keys of values must be LEVELS column names, with _id and InspectionUniqueID set
        // (both NOT NULL). SQLiteDatabase.insert reports a failed constraint by returning -1
        // rather than throwing, and the result is dropped here.
        db.insert(LEVELS, null, values);
    }

    public void addRoomData(ContentValues values) {
        db.insert(ROOM_DATA, null, values);
    }

    public void addRoomRejectData(ContentValues values) {
        db.insert(ROOM_REJECT_DATA, null, values);
    }

    public void addRoomDataHygienic(ContentValues values) {
        db.insert(ROOM_DATA_HYGIENIC, null, values);
    }

    public void addRoomRejectDataHygienic(ContentValues values) {
        db.insert(ROOM_REJECT_DATA_HYGIENIC, null, values);
    }

    public void addRoomDataNIR(ContentValues values) {
        db.insert(ROOM_DATA_NIR, null, values);
    }

    /**
     * One line of [RoomData NIR Input]; place orders the lines across the whole inspection, and
     * writeLevel writes them back by place.
     */
    public void addRoomDataNIRInputRow(String key, String value, int id, int place, String inspectionUniqueID) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("place", place);
        values.put("Key", key);
        values.put("Value", value);
        values.put("InspectionUniqueID", inspectionUniqueID);
        db.insert(ROOM_DATA_NIR_INPUT, null, values);
    }

    public void addRoomDataAdditionalRequirements(ContentValues values, ArrayList<RoomDataAddReqs> addReqs) {
        // values must hold ID, because it is unboxed to int for the value rows; placement and
        // InspectionUniqueID are copied into every value row.
        db.insert(ROOM_DATA_ADD_REQS, null, values);
        insertAddReqValues(values.getAsInteger("ID"), values.getAsInteger("placement"),
                values.getAsString("InspectionUniqueID"), addReqs);
    }

    /**
     * Replaces nothing by itself: updateLevel deletes a level's value rows before calling this
     * again.
     */
    private void insertAddReqValues(int id, Integer placement, String inspectionUniqueID, List<RoomDataAddReqs> addReqs) {
        for (int i = 0; i < addReqs.size(); i++) {
            RoomDataAddReqs req = addReqs.get(i);
            ContentValues row = new ContentValues();
            row.put("ID", id);
            // Position is the list index, 0-based, so list item 0 is written back as "Additional
            // Requirement 1" and getAddReqValues reads the rows back in this order.
            row.put("position", i);
            row.put("LocalInterest", req.LocalInterest);
            row.put("Status", req.Status);
            row.put("Value", req.Value);
            row.put("SampleTaken", req.SampleTaken);
            row.put("LotID", req.LotID);
            row.put("InspectionUniqueID", inspectionUniqueID);
            row.put("placement", placement);
            db.insert(ROOM_DATA_ADD_REQ_VALUES, null, row);
        }
    }

    // ---------------------------------------------------------------- inspections

    public boolean checkIfInspectionExistsInDb(String inspectionUniqueID) {
        // Only asks whether a row exists; the selected constant 1 is never read.
        Cursor c = db.rawQuery("SELECT 1 FROM " + INSPECTION_INFO + " WHERE InspectionUniqueID = ?",
                new String[]{inspectionUniqueID});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Finds the row by ID and UserID, not by unique ID; when no row matches, the round is 0.
     */
    public int getCurrentRound(int inspectionID, String userID) {
        Cursor c = db.rawQuery("SELECT CurrentSampleRound FROM " + INSPECTION_INFO + " WHERE ID = ? AND UserID = ?",
                new String[]{String.valueOf(inspectionID), userID});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Changes every InspectionInfo row with this ID and user; a missing row is not created.
     */
    public void setCurrentRound(int inspectionID, String userID, int round) {
        ContentValues values = new ContentValues();
        values.put("CurrentSampleRound", round);
        db.update(INSPECTION_INFO, values, "ID = ? AND UserID = ?",
                new String[]{String.valueOf(inspectionID), userID});
    }

    /**
     * Marks the inspection ended (1) or open (0) as of now. The row is found by its unique ID;
     * the ID may have been renumbered while loading, the unique ID never is.
     */
    public void setInfoInspectedAndDate(int inspectionID, String userID, int inspected, String inspectionUniqueID) {
        // Inspected is written as given (1 or 0); the time is taken now, in epoch milliseconds.
        ContentValues values = new ContentValues();
        values.put("Inspected", inspected);
        values.put("InspectedData", new Date().getTime());
        // inspectionID and userID are not part of the match.
        db.update(INSPECTION_INFO, values, "InspectionUniqueID = ?", new String[]{inspectionUniqueID});
    }

    /**
     * Gives the rooms that were not inspected the time the inspection was ended, so every room of
     * an ended inspection carries a time. dateText is the same moment as file text.
     */
    public void setDateOnNotInspected(String inspectionUniqueID, String dateText, long time) {
        // dateText is only logged; the stored value is time in epoch milliseconds.
        Log.d(TAG, "Not inspected rooms of " + inspectionUniqueID + " dated " + dateText);
        ContentValues values = new ContentValues();
        values.put("InspDateTime", time);
        // COALESCE also dates rooms whose Inspected is NULL, not only those stored as 0. Rooms
        // already inspected keep their own time.
        db.update(ROOM_DATA, values, "InspectionUniqueID = ? AND COALESCE(Inspected, 0) = 0",
                new String[]{inspectionUniqueID});
    }

    /**
     * An inspection quit because too many rooms were rejected ends with its remaining rooms
     * uninspected; they are dated like the rooms of any other ended inspection.
     */
    public void updateOnQuitWhenRejected(String inspectionUniqueID) {
        // The DateNow text only reaches the log; both values stand for this moment.
        setDateOnNotInspected(inspectionUniqueID, DateNow.now(), new Date().getTime());
    }

    public boolean getInspected(String inspectionUniqueID) {
        Cursor c = db.rawQuery("SELECT Inspected FROM " + INSPECTION_INFO + " WHERE InspectionUniqueID = ?",
                new String[]{inspectionUniqueID});
        try {
            // A NULL Inspected, or a missing row, reads as not ended.
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    /**
     * When the inspection was last changed here (ended, or written with a newer InspectedData);
     * null when that is not known.
     */
    public Date getInspectedTime(String inspectionUniqueID) {
        Cursor c = db.rawQuery("SELECT InspectedData FROM " + INSPECTION_INFO + " WHERE InspectionUniqueID = ?",
                new String[]{inspectionUniqueID});
        try {
            // NULL InspectedData gives null, the same as a missing row.
            if (c.moveToFirst() && !c.isNull(0))
                return new Date(c.getLong(0));
            return null;
        } finally {
            c.close();
        }
    }

    public String getInspectionComment(String inspectionUniqueID) {
        Cursor c = db.rawQuery("SELECT Comment FROM " + INSPECTION_INFO + " WHERE InspectionUniqueID = ?",
                new String[]{inspectionUniqueID});
        try {
            // Null both for a missing row and for a NULL Comment.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void updateInspectionComment(String comment, String inspectionUniqueID) {
        ContentValues values = new ContentValues();
        values.put("Comment", comment);
        db.update(INSPECTION_INFO, values, "InspectionUniqueID = ?", new String[]{inspectionUniqueID});
    }

    /**
     * Status 1 is the value canDeleteDB and cleanScheduled treat as restored.
     */
    public void updateRestoreStatus(String inspectionUniqueID, int status) {
        ContentValues values = new ContentValues();
        values.put("RestoreStatus", status);
        db.update(INSPECTION_INFO, values, "InspectionUniqueID = ?", new String[]{inspectionUniqueID});
    }

    /**
     * False for an inspection restored from Backup: the sync uploads such a file when the server
     * lacks it, where any other local file the server lacks is deleted.
     */
    public boolean canDeleteDB(String inspectionUniqueID) {
        Cursor c = db.rawQuery("SELECT RestoreStatus FROM " + INSPECTION_INFO + " WHERE InspectionUniqueID = ?",
                new String[]{inspectionUniqueID});
        try {
            // A missing row or any status other than 1 allows deletion.
            return !(c.moveToFirst() && c.getInt(0) == 1);
        } finally {
            c.close();
        }
    }

    public void DeleteInspectionFromDB(String inspectionUniqueID) {
        String[] args = {inspectionUniqueID};
        // Its own transaction, so InspectionInfo and every table in ROOM_TABLES lose the
        // inspection's rows together or not at all. Called inside an open transaction, it joins
        // that one.
        db.beginTransaction();
        try {
            db.delete(INSPECTION_INFO, "InspectionUniqueID = ?", args);
            for (String table : ROOM_TABLES)
                db.delete(table, "InspectionUniqueID = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops the stored copy of the inspection held in file (named "<uniqueID>.dat").
     */
    public void removeInspection(File file) {
        String name = file.getName();
        // Removes the last four characters, the ".dat", so "X.dat" gives unique ID "X"; a name of
        // fewer than four characters throws.
        DeleteInspectionFromDB(name.substring(0, name.length() - 4));
    }

    /**
     * Called when a downloaded file has replaced file: its stored copy is dropped so the new file
     * is loaded on next use.
     */
    public void cleanDB(File file) {
        // A file that no longer exists leaves the database as it is.
        if (file.exists())
            removeInspection(file);
    }

    /**
     * Drops the inspections that were ended here. Their files hold everything (they were written
     * when ended), and the sync removes such files without touching the database. Restored ones
     * stay, or the sync would delete them instead of uploading them.
     */
    public void cleanScheduled() {
        // Inspected = 1 leaves out rows where Inspected is NULL, that is, inspections never ended
        // here.
        Cursor c = db.rawQuery("SELECT InspectionUniqueID FROM " + INSPECTION_INFO
                + " WHERE Inspected = 1 AND RestoreStatus <> 1", null);
        // The IDs are collected and the cursor closed first, so the deletes do not run while the
        // query is still being read.
        List<String> ended = new ArrayList<>();
        try {
            while (c.moveToNext())
                ended.add(c.getString(0));
        } finally {
            c.close();
        }
        for (String inspectionUniqueID : ended)
            DeleteInspectionFromDB(inspectionUniqueID);
    }

    // ---------------------------------------------------------------- levels

    /**
     * The level with this ID in the inspection, or null. With full set, its room data sections
     * are filled in, and a room that uses an extra level gets that level as ExtraLevel.
     */
    public Level getLevelFromID(int id, String inspectionUniqueID, boolean full) {
        String[] args = {inspectionUniqueID, String.valueOf(id)};
        // If the ID occurs more than once in the inspection, ORDER BY placement plus moveToFirst
        // takes the one earliest in the file.
        Cursor c = db.rawQuery("SELECT * FROM " + LEVELS + " WHERE InspectionUniqueID = ? AND _id = ? ORDER BY placement",
                args);
        Level level;
        try {
            if (!c.moveToFirst())
                return null;
            level = new Level();
            level.ID = c.getInt(c.getColumnIndexOrThrow("_id"));
            level.OwnerID = getInt(c, "OwnerID");
            level.UserID = getString(c, "UserID");
            level.Name = getString(c, "Name");
            level.DoorNumber = getString(c, "DoorNumber");
            level.areaString = getString(c, "Area");
            // The file may write a decimal comma: "12,5" is read as 12.5. A missing Area is 0,
            // while an empty or non-numeric text throws NumberFormatException.
            level.Area = level.areaString == null ? 0 : Double.parseDouble(level.areaString.replace(',', '.'));
            level.LevelType = getInt(c, "LevelType");
            level.InspectionID = getInt(c, "InspectionID");
            level.CustomerID = getInt(c, "CustomerID");
            level.IsExtraLevel = getInt(c, "IsExtraLevel") == 1;
            level.HygienicRoomTypeID = getInt(c, "HygienicRoomTypeID");
            level.HygienicRoomTypeName = getString(c, "HygienicRoomTypeName");
            level.HygienicLevel = getInt(c, "HygienicLevel");
            level.ControlStatus = getInt(c, "ControlStatus");
            level.SampleRound = getInt(c, "SampleRound");
            level.placement = getInt(c, "placement");
            level.AwaitingResult = getInt(c, "AwaitingResult") == 1;
            level.partiallyInspected = getInt(c, "partiallyInspected") == 1;
            // isInspected follows ControlStatus alone, not the room data's Inspected flag.
            level.isInspected = level.ControlStatus > 0;
        } finally {
            c.close();
        }
        if (!full)
            return level;

        // Room data sections are found here by level ID, while writeLevel finds them by placement;
        // both lead to the same rows when the IDs in a file are distinct.
        String where = "InspectionUniqueID = ? AND ID = ?";
        c = db.query(ROOM_DATA, null, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                RoomData rd = new RoomData();
                rd.ID = id;
                rd.Inspected = getInt(c, "Inspected") == 1;
                rd.Rejected = getInt(c, "Rejected") == 1;
                rd.Inventory = getString(c, "Inventory");
                rd.Wall = getString(c, "Wall");
                rd.Floor = getString(c, "Floor");
                rd.Ceiling = getString(c, "Ceiling");
                rd.Comment = getString(c, "Comment");
                rd.ExtraLevelID = getInt(c, "ExtraLevelID");
                rd.UseExtraLevel = getInt(c, "UseExtraLevel") == 1;
                // InspDateTime has INTEGER affinity, so epoch values come back as digit strings,
                // while date text stored at load stays text.
                String time = getString(c, "InspDateTime");
                // Digits become a Date plus its file text; anything else is kept only as text in
                // InspDateTim, with InspDateTime left unset.
                if (time != null && isNumber(time)) {
                    rd.InspDateTime = new Date(Long.parseLong(time));
                    rd.InspDateTim = fileDate(rd.InspDateTime.getTime());
                } else {
                    rd.InspDateTim = time;
                }
                // Always a list, empty when Images is NULL or empty, so callers can add pictures
                // without a null check.
                rd.PicturePaths = new ArrayList<>();
                String images = getString(c, "Images");
                // Images holds the paths as one CSV string, in the format FileParser.writeCSV
                // gives back in updateLevel.
                if (images != null && images.length() > 0)
                    rd.PicturePaths.addAll(FileParser.readCSV(images));
                level.RoomData = rd;
            }
        } finally {
            c.close();
        }
        c = db.query(ROOM_REJECT_DATA, null, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                RoomRejectData rr = new RoomRejectData();
                rr.ID = id;
                rr.Inventory = getString(c, "Inventory");
                rr.Wall = getString(c, "Wall");
                rr.Floor = getString(c, "Floor");
                rr.Ceiling = getString(c, "Ceiling");
                level.RoomRejectData = rr;
            }
        } finally {
            c.close();
        }
        c = db.query(ROOM_DATA_HYGIENIC, null, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                RoomDataHygienic h = new RoomDataHygienic();
                h.ID = id;
                h.Inspected = getInt(c, "Inspected") == 1;
                h.Rejected = getInt(c, "Rejected") == 1;
                h.Hygienic_PatientLight = getString(c, "Hygienic_PatientLight");
                h.Hygienic_Bedside = getString(c, "Hygienic_Bedside");
                h.Hygienic_SinkAndFaucet = getString(c, "Hygienic_SinkAndFaucet");
                h.Hygienic_Screen = getString(c, "Hygienic_Screen");
                h.Hygienic_OtherSanitary = getString(c, "Hygienic_OtherSanitary");
                h.Hygienic_Grip = getString(c, "Hygienic_Grip");
                h.Hygienic_Table = getString(c, "Hygienic_Table");
                h.Hygienic_Stands = getString(c, "Hygienic_Stands");
                h.Hygienic_TechInst = getString(c, "Hygienic_TechInst");
                h.Hygienic_OtherTechInst = getString(c, "Hygienic_OtherTechInst");
                level.RoomDataHygienic = h;
            }
        } finally {
            c.close();
        }
        c = db.query(ROOM_REJECT_DATA_HYGIENIC, null, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                RoomRejectDataHygienic h = new RoomRejectDataHygienic();
                h.ID = id;
                h.Hygienic_PatientLight = getInt(c, "Hygienic_PatientLight");
                h.Hygienic_Bedside = getInt(c, "Hygienic_Bedside");
                h.Hygienic_SinkAndFaucet = getInt(c, "Hygienic_SinkAndFaucet");
                h.Hygienic_Screen = getInt(c, "Hygienic_Screen");
                h.Hygienic_OtherSanitary = getInt(c, "Hygienic_OtherSanitary");
                h.Hygienic_Grip = getInt(c, "Hygienic_Grip");
                h.Hygienic_Table = getInt(c, "Hygienic_Table");
                h.Hygienic_Stands = getInt(c, "Hygienic_Stands");
                h.Hygienic_TechInst = getInt(c, "Hygienic_TechInst");
                h.Hygienic_OtherTechInst = getInt(c, "Hygienic_OtherTechInst");
                h.Hygienic_HumanBio = getInt(c, "Hygienic_HumanBio");
                level.RoomRejectDataHygienic = h;
            }
        } finally {
            c.close();
        }
        c = db.query(ROOM_DATA_ADD_REQS, null, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                RoomDataAdditionalRequirements ar = new RoomDataAdditionalRequirements();
                ar.ID = id;
                ar.Inspected = getInt(c, "Inspected") == 1;
                ar.Rejected = getInt(c, "Rejected") == 1;
                // The values are read in position order, so List index i matches "Additional
                // Requirement i+1" of the file.
                ar.List = getAddReqValues(id, inspectionUniqueID);
                level.RoomDataAdditionalRequirements = ar;
            }
        } finally {
            c.close();
        }
        // Only a room pointing at a different level with a positive ID gets its extra level,
        // loaded whole by the same method.
        if (level.RoomData != null && level.RoomData.ExtraLevelID > 0 && level.RoomData.ExtraLevelID != id)
            level.ExtraLevel = getLevelFromID(level.RoomData.ExtraLevelID, inspectionUniqueID, true);
        return level;
    }

    private List<RoomDataAddReqs> getAddReqValues(int id, String inspectionUniqueID) {
        // A LinkedList is built, and updateLevel later reads it back through the same List
        // interface.
        List<RoomDataAddReqs> list = new LinkedList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + ROOM_DATA_ADD_REQ_VALUES
                        + " WHERE InspectionUniqueID = ? AND ID = ? ORDER BY position",
                new String[]{inspectionUniqueID, String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                RoomDataAddReqs req = new RoomDataAddReqs();
                req.LocalInterest = getInt(c, "LocalInterest");
                req.Status = getInt(c, "Status");
                // Value is REAL; getDouble reads a NULL as 0.0 on Android's SQLite cursor.
                req.Value = c.getDouble(c.getColumnIndexOrThrow("Value"));
                req.SampleTaken = getInt(c, "SampleTaken");
                req.LotID = getString(c, "LotID");
                list.add(req);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public String getNameOfLevel(int id) {
        // Not limited to one inspection: LIMIT 1 gives the name from whichever stored row with
        // this ID SQLite returns first.
        Cursor c = db.rawQuery("SELECT Name FROM " + LEVELS + " WHERE _id = ? LIMIT 1",
                new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores what InfoForm changed on a room: its status, the room data of each module and, for a
     * room with an extra level, the same status on the extra level.
     */
    public void updateLevel(Level level, String inspectionUniqueID) {
        String[] args = {inspectionUniqueID, String.valueOf(level.ID)};
        // One transaction covers the level, its module rows and the extra level, so InfoForm's
        // change is stored whole or not at all.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("ControlStatus", level.ControlStatus);
            values.put("AwaitingResult", level.AwaitingResult ? 1 : 0);
            values.put("partiallyInspected", level.partiallyInspected ? 1 : 0);
            // Only status fields of the level are written; its file keys such as Name or Area stay
            // as loaded.
            db.update(LEVELS, values, "InspectionUniqueID = ? AND _id = ?", args);

            RoomData rd = level.RoomData;
            if (rd != null) {
                values = new ContentValues();
                values.put("Inspected", rd.Inspected ? 1 : 0);
                values.put("Rejected", rd.Rejected ? 1 : 0);
                values.put("Inventory", rd.Inventory);
                values.put("Wall", rd.Wall);
                values.put("Floor", rd.Floor);
                values.put("Ceiling", rd.Ceiling);
                values.put("Comment", rd.Comment);
                values.put("ExtraLevelID", rd.ExtraLevelID);
                values.put("UseExtraLevel", rd.UseExtraLevel ? 1 : 0);
                // InspDateTime and Images are only written when set, so a null does not erase the
                // stored time text or picture list.
                if (rd.InspDateTime != null)
                    values.put("InspDateTime", rd.InspDateTime.getTime());
                if (rd.PicturePaths != null)
                    values.put("Images", FileParser.writeCSV(rd.PicturePaths));
                db.update(ROOM_DATA, values, "InspectionUniqueID = ? AND ID = ?", args);
                // The extra level receives the room's ControlStatus, just as
                // updateControlStatusOnExtras does after loading.
                if (rd.ExtraLevelID > 0) {
                    values = new ContentValues();
                    values.put("ControlStatus", level.ControlStatus);
                    db.update(LEVELS, values, "InspectionUniqueID = ? AND _id = ?",
                            new String[]{inspectionUniqueID, String.valueOf(rd.ExtraLevelID)});
                }
            }
            // RoomRejectData and the NIR data are not written here; NIR changes go through the
            // updateRoomDataNIR methods.
            RoomDataHygienic h = level.RoomDataHygienic;
            if (h != null) {
                values = new ContentValues();
                values.put("Inspected", h.Inspected ? 1 : 0);
                values.put("Rejected", h.Rejected ? 1 : 0);
                values.put("Hygienic_PatientLight", h.Hygienic_PatientLight);
                values.put("Hygienic_Bedside", h.Hygienic_Bedside);
                values.put("Hygienic_SinkAndFaucet", h.Hygienic_SinkAndFaucet);
                values.put("Hygienic_Screen", h.Hygienic_Screen);
                values.put("Hygienic_OtherSanitary", h.Hygienic_OtherSanitary);
                values.put("Hygienic_Grip", h.Hygienic_Grip);
                values.put("Hygienic_Table", h.Hygienic_Table);
                values.put("Hygienic_Stands", h.Hygienic_Stands);
                values.put("Hygienic_TechInst", h.Hygienic_TechInst);
                values.put("Hygienic_OtherTechInst", h.Hygienic_OtherTechInst);
                db.update(ROOM_DATA_HYGIENIC, values, "InspectionUniqueID = ? AND ID = ?", args);
            }
            RoomDataAdditionalRequirements ar = level.RoomDataAdditionalRequirements;
            if (ar != null) {
                values = new ContentValues();
                values.put("Inspected", ar.Inspected ? 1 : 0);
                values.put("Rejected", ar.Rejected ? 1 : 0);
                db.update(ROOM_DATA_ADD_REQS, values, "InspectionUniqueID = ? AND ID = ?", args);
                // A non-null List replaces all value rows: they are deleted and inserted again
                // with positions 0..n-1 and the level's placement. A null List leaves the stored
                // rows untouched.
                if (ar.List != null) {
                    db.delete(ROOM_DATA_ADD_REQ_VALUES, "InspectionUniqueID = ? AND ID = ?", args);
                    insertAddReqValues(level.ID, level.placement, inspectionUniqueID, ar.List);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds to the child counts of every level above the level (the levels of its own inspection
     * only): InfoForm adds one inspected child when a room first gets a status.
     */
    public void updateTotalChildrenCount(int id, int addTotal, int addInspected, String inspectionUniqueID) {
        // Maps each level ID to its OwnerID, with a missing owner read as 0, which ends the walk.
        HashMap<Integer, Integer> owners = new HashMap<>();
        for (LevelRow row : levelRows(inspectionUniqueID))
            owners.put(row.id, row.ownerID);
        Integer owner = owners.get(id);
        // The walk is capped at one step per level, so OwnerIDs that form a loop cannot make it
        // run forever.
        int steps = owners.size();
        // Example: room 30 owned by 20, owned by 10, owned by 0. With addTotal 0 and addInspected
        // 1, levels 20 and 10 each gain one inspected child and the walk stops at 0. The room
        // itself is not updated.
        while (owner != null && owner != 0 && steps-- > 0) {
            db.execSQL("UPDATE " + LEVELS + " SET totalChildren = totalChildren + ?, inspectedChildren = inspectedChildren + ?"
                            + " WHERE InspectionUniqueID = ? AND _id = ?",
                    new Object[]{addTotal, addInspected, inspectionUniqueID, owner});
            owner = owners.get(owner);
        }
    }

    // ---------------------------------------------------------------- after loading

    /**
     * A room without a status but with any module inspected is partly inspected.
     */
    public void updatePartiallyInspected(HashMap<Integer, Header> headers) {
        // Sets the flag to 0 or 1 on every level of type 14 in each loaded inspection, so a room
        // that has since got a status loses the flag.
        for (String uid : uniqueIDs(headers)) {
            db.execSQL("UPDATE " + LEVELS + " SET partiallyInspected = CASE WHEN COALESCE(ControlStatus, 0) = 0 AND ("
                    + inspectedIn(ROOM_DATA) + " OR " + inspectedIn(ROOM_DATA_HYGIENIC) + " OR "
                    + inspectedIn(ROOM_DATA_ADD_REQS) + " OR " + inspectedIn(ROOM_DATA_NIR)
                    + ") THEN 1 ELSE 0 END WHERE InspectionUniqueID = ? AND LevelType = 14", new Object[]{uid});
        }
    }

    private static String inspectedIn(String table) {
        // A correlated subquery: LEVELS refers to the row being updated, and r is the module row
        // of the same inspection and level ID. Only Inspected = 1 counts, and the reject tables
        // are not consulted.
        return "EXISTS (SELECT 1 FROM " + table + " r WHERE r.InspectionUniqueID = " + LEVELS
                + ".InspectionUniqueID AND r.ID = " + LEVELS + "._id AND r.Inspected = 1)";
    }

    /**
     * An extra level shares the status of the room it stands in for.
     */
    public void updateControlStatusOnExtras(HashMap<Integer, Header> headers) {
        // Changes the stored status of every extra level that has an originalLevelID.
        for (String uid : uniqueIDs(headers)) {
            // The subquery takes the status of the level named by originalLevelID in the same
            // inspection; if that level is not stored, it yields NULL and the extra level's status
            // becomes NULL.
            db.execSQL("UPDATE " + LEVELS + " SET ControlStatus = (SELECT o.ControlStatus FROM " + LEVELS
                    + " o WHERE o.InspectionUniqueID = " + LEVELS + ".InspectionUniqueID AND o._id = "
                    + LEVELS + ".originalLevelID) WHERE InspectionUniqueID = ? AND IsExtraLevel = 1"
                    + " AND originalLevelID IS NOT NULL", new Object[]{uid});
        }
    }

    /**
     * Counts, for every level above the rooms, the rooms of the inspection's current sample round
     * below it (totalChildren) and those of them that have a status (inspectedChildren). Extra
     * levels stand in for rooms and are not counted.
     */
    public void updateAllChildren(HashMap<Integer, Header> headers) {
        // One transaction for all headers, so the counters of every inspection are rewritten
        // together.
        db.beginTransaction();
        try {
            for (Header header : headers.values()) {
                String uid = header.Inspection.InspectionUniqueID;
                List<LevelRow> rows = levelRows(uid);
                HashMap<Integer, Integer> owners = new HashMap<>();
                HashMap<Integer, int[]> counts = new HashMap<>();
                for (LevelRow row : rows) {
                    owners.put(row.id, row.ownerID);
                    // Only levels of a type other than 14 get counters, so rooms keep their stored
                    // counts and are not updated below.
                    if (row.levelType != 14)
                        counts.put(row.id, new int[2]);
                }
                for (LevelRow row : rows) {
                    // Only rooms of the header's current round, extra levels left out, add to
                    // their ancestors' counts.
                    if (!row.isActiveRoom(header.Settings.CurrentRound))
                        continue;
                    Integer owner = owners.get(row.id);
                    // The walk is capped at one step per level of the inspection, so a loop in
                    // OwnerIDs ends.
                    int steps = rows.size();
                    // Example: floor 5 under building 2; two current-round rooms on floor 5, one
                    // with status 1. Floor 5 and building 2 each end with totalChildren 2 and
                    // inspectedChildren 1.
                    while (owner != null && owner != 0 && steps-- > 0) {
                        int[] count = counts.get(owner);
                        if (count != null) {
                            count[0]++;
                            if (row.controlStatus > 0)
                                count[1]++;
                        }
                        owner = owners.get(owner);
                    }
                }
                // Every counted level is written, including those left at 0, which clears counts
                // from an earlier round.
                for (java.util.Map.Entry<Integer, int[]> entry : counts.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("totalChildren", entry.getValue()[0]);
                    values.put("inspectedChildren", entry.getValue()[1]);
                    db.update(LEVELS, values, "InspectionUniqueID = ? AND _id = ?",
                            new String[]{uid, String.valueOf(entry.getKey())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Recounts the children after the sample round changed.
     */
    public void updateAllChildrenCount(HashMap<Integer, Header> headers) {
        // Recounting from scratch gives the same result whatever the round was before.
        updateAllChildren(headers);
    }

    /**
     * Sets each header's sample counters from the stored levels, as FileParser.LoadLevelDB counts
     * them while loading: the file's levels are not read again for an inspection that is already
     * stored.
     */
    public void getSampleInspectionData(HashMap<Integer, Header> headers) {
        for (Header header : headers.values()) {
            // The counters are reset first, so calling this again after a change recounts rather
            // than adds.
            header.Inspection.levelsToInspect = 0;
            header.Settings.FirstRoundSize = 0;
            header.Settings.NumberOfInspected1 = 0;
            header.Settings.NumberOfInspected2 = 0;
            header.Settings.NumberOfRejected = 0;
            for (LevelRow row : levelRows(header.Inspection.InspectionUniqueID)) {
                // Only levels of type 14 that are not extra levels count as rooms to inspect.
                if (row.levelType != 14 || row.isExtra)
                    continue;
                header.Inspection.levelsToInspect++;
                // No round and round 0 both belong to the first round. Rooms of every later round
                // count together in NumberOfInspected2, but never in FirstRoundSize.
                if (row.sampleRound == null || row.sampleRound == 0) {
                    header.Settings.FirstRoundSize++;
                    if (row.controlStatus > 0)
                        header.Settings.NumberOfInspected1++;
                } else if (row.controlStatus > 0) {
                    header.Settings.NumberOfInspected2++;
                }
                // Rejected rooms (status 2) are counted in every round, not only the current one.
                if (row.controlStatus == 2)
                    header.Settings.NumberOfRejected++;
            }
            // levelsInspected counts RoomData rows flagged Inspected, which can differ from the
            // rooms that have a ControlStatus.
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + ROOM_DATA + " WHERE InspectionUniqueID = ? AND Inspected = 1",
                    new String[]{header.Inspection.InspectionUniqueID});
            try {
                // COUNT(*) always returns one row, so reading it without checking moveToFirst is
                // sound.
                c.moveToFirst();
                header.Inspection.levelsInspected = c.getInt(0);
            } finally {
                c.close();
            }
        }
    }

    /**
     * Sets which drawn rooms can be inspected in the current sample rounds, on every floor that is
     * loaded from the customer file.
     */
    public void updateActiveDrawingLevels(MyApp global) {
        if (global.CustomerFile == null)
            return;
        // FileParser.updateInspectionUniqueIDs does the work for each active floor; nothing is
        // read from this database here.
        for (int floorID : global.CustomerFile.ActiveFloors)
            FileParser.updateInspectionUniqueIDs(floorID, global);
    }

    // ---------------------------------------------------------------- queries of the screens

    /**
     * The children of a level for the overview (Form2): the levels of the loaded inspections with
     * this owner. A level several inspections hold shows once with their counts added up; a room
     * shows once per inspection, and only when it is in its inspection's current sample round.
     * sortColumn is "Name", "UserID", "DoorNumber" or "" (file order).
     */
    public Cursor getChildrenByOwnerID(int ownerID, String sortColumn, boolean dontShowInspected,
                                       HashMap<Integer, Header> headers) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ownerID));
        String order;
        // Only these three names are ever placed into the SQL text; any other value, including "",
        // sorts by file order.
        switch (sortColumn) {
            case "Name":
            case "UserID":
            case "DoorNumber":
                order = sortColumn + " COLLATE NOCASE, MIN(l.placement)";
                break;
            default:
                order = "MIN(l.placement)";
                break;
        }
        // Room data is joined by placement, the level it followed in the file, so a level without
        // a [RoomData] section still shows up, with ExtraLevelID and UseExtraLevel read as 0.
        String sql = "SELECT l._id AS _id, l.LevelType AS LevelType, l.Name AS Name,"
                + " l.InspectionUniqueID AS InspectionUniqueID, COALESCE(l.UserID, '') AS UserID,"
                + " COALESCE(l.DoorNumber, '') AS DoorNumber, COALESCE(l.Area, '0') AS Area,"
                + " COALESCE(l.ControlStatus, 0) AS ControlStatus, l.AwaitingResult AS AwaitingResult,"
                + " COALESCE(l.SampleRound, 0) AS SampleRound, COALESCE(r.ExtraLevelID, 0) AS ExtraLevelID,"
                + " COALESCE(r.UseExtraLevel, 0) AS UseExtraLevel, r.Images AS Images,"
                + " l.InspectionID AS InspectionID, SUM(l.totalChildren) AS totalChildren,"
                + " SUM(l.inspectedChildren) AS inspectedChildren, l.partiallyInspected AS partiallyInspected"
                + " FROM " + LEVELS + " l LEFT JOIN " + ROOM_DATA + " r"
                + " ON r.InspectionUniqueID = l.InspectionUniqueID AND r.placement = l.placement"
                + " WHERE l.OwnerID = ? AND COALESCE(l.IsExtraLevel, 0) = 0 AND " + roundCondition(headers, args)
                + (dontShowInspected ? " AND NOT (l.LevelType = 14 AND COALESCE(l.ControlStatus, 0) > 0)" : "")
                + " GROUP BY CASE WHEN l.LevelType = 14 THEN l.InspectionUniqueID ELSE '' END, l._id"
                + " ORDER BY " + order;
        // The caller owns the returned cursor and must close it. The args order (ownerID, then
        // pairs from roundCondition) follows the placeholder order in the SQL.
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    /**
     * "(the level is one of these inspections and, if a room, in its current round)".
     */
    private static String roundCondition(HashMap<Integer, Header> headers, List<String> args) {
        // Starting with "(0" makes the clause false when headers is empty, so no level is
        // returned, rather than producing broken SQL.
        StringBuilder sb = new StringBuilder("(0");
        for (Header header : headers.values()) {
            // rawQuery binds every argument as text. COALESCE(...) has no column affinity, so
            // without the CAST the text round would never equal the integer round.
            sb.append(" OR (l.InspectionUniqueID = ? AND (l.LevelType <> 14 OR COALESCE(l.SampleRound, 0) = CAST(? AS INTEGER)))");
            args.add(header.Inspection.InspectionUniqueID);
            // Two arguments per header, in the order of the two placeholders in its clause.
            args.add(String.valueOf(header.Settings.CurrentRound));
        }
        return sb.append(")").toString();
    }

    /**
     * The rooms of the loaded inspections (extra levels left out) with what the drawing needs:
     * _id, InspectionID, SampleRound, InspectionUniqueID, ControlStatus, AwaitingResult and the
     * room data's ExtraLevelID and UseExtraLevel.
     */
    public Cursor getActiveRoomsExtra(HashMap<Integer, Header> headers) {
        return activeRoomsExtra(headers, null);
    }

    /**
     * As getActiveRoomsExtra, for the rooms of one floor.
     */
    public Cursor getActiveRoomsExtraByOwnerID(HashMap<Integer, Header> headers, int ownerID) {
        return activeRoomsExtra(headers, ownerID);
    }

    private Cursor activeRoomsExtra(HashMap<Integer, Header> headers, Integer ownerID) {
        List<String> uids = uniqueIDs(headers);
        // The arguments start with the unique IDs, in the same order as the IN placeholders; the
        // owner ID, when given, comes last, matching the added condition.
        List<String> args = new ArrayList<>(uids);
        String sql = "SELECT l._id AS _id, l.InspectionID AS InspectionID, COALESCE(l.SampleRound, 0) AS SampleRound,"
                + " l.InspectionUniqueID AS InspectionUniqueID, COALESCE(l.ControlStatus, 0) AS ControlStatus,"
                + " l.AwaitingResult AS AwaitingResult, COALESCE(r.ExtraLevelID, 0) AS ExtraLevelID,"
                + " COALESCE(r.UseExtraLevel, 0) AS UseExtraLevel"
                + " FROM " + LEVELS + " l LEFT JOIN " + ROOM_DATA + " r"
                + " ON r.InspectionUniqueID = l.InspectionUniqueID AND r.placement = l.placement"
                + " WHERE l.LevelType = 14 AND COALESCE(l.IsExtraLevel, 0) = 0"
                + " AND l.InspectionUniqueID IN (" + placeholders(uids.size()) + ")";
        if (ownerID != null) {
            sql += " AND l.OwnerID = ?";
            args.add(String.valueOf(ownerID));
        }
        // Rooms from several inspections interleave by placement; the caller must close the
        // cursor.
        return db.rawQuery(sql + " ORDER BY l.placement", args.toArray(new String[0]));
    }

    /**
     * The names the inspections give the children of a level, by level ID (the drawing shows them
     * with the customer file's names).
     */
    public SparseArray<String> getNamesFromInspection(int ownerID, HashMap<Integer, Header> headers) {
        List<String> uids = uniqueIDs(headers);
        List<String> args = new ArrayList<>(uids);
        args.add(String.valueOf(ownerID));
        SparseArray<String> names = new SparseArray<>();
        Cursor c = db.rawQuery("SELECT _id, Name FROM " + LEVELS + " WHERE InspectionUniqueID IN ("
                + placeholders(uids.size()) + ") AND OwnerID = ?", args.toArray(new String[0]));
        try {
            while (c.moveToNext())
                names.put(c.getInt(0), c.getString(1));
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * Progress of one inspection for the start screen: rooms of its current round (total), those
     * with a status (inspected), and whether it is ended.
     */
    public IdexHelper getLevelsInspected(String inspectionUniqueID) {
        IdexHelper helper = new IdexHelper();
        // An inspection with no InspectionInfo row counts as round 0 and not done.
        int round = 0;
        Cursor c = db.rawQuery("SELECT Inspected, CurrentSampleRound FROM " + INSPECTION_INFO + " WHERE InspectionUniqueID = ?",
                new String[]{inspectionUniqueID});
        try {
            if (c.moveToFirst()) {
                helper.isDone = c.getInt(0) == 1;
                round = c.getInt(1);
            }
        } finally {
            c.close();
        }
        boolean partly = false;
        for (LevelRow row : levelRows(inspectionUniqueID)) {
            if (!row.isActiveRoom(round))
                continue;
            helper.total++;
            if (row.controlStatus > 0)
                helper.inspected++;
            partly |= row.partiallyInspected;
        }
        // someInspected is also true when no room has a status but some room has a module
        // inspected.
        helper.someInspected = helper.inspected > 0 || partly;
        // An inspection with no rooms in the round is never allInspected.
        helper.allInspected = helper.total > 0 && helper.inspected == helper.total;
        return helper;
    }

    /**
     * Room counts below a level (0: all levels) of the loaded inspections, current rounds only.
     * A room with a status counts as accepted (1) or rejected (2) when its inspection shows
     * results, else as inspected; only rooms inspected within [start, end] (epoch ms) count.
     */
    public StatisticsBean getAllStatistics(int ownerID, HashMap<Integer, Header> headers, long start, long end) {
        StatisticsBean bean = new StatisticsBean();
        for (Header header : headers.values()) {
            boolean showResults = header.Settings.ShowResults;
            // The flags are ORed over the headers, so one inspection showing results is enough for
            // AcceptRejectShow, and one hiding them for BlueBoxShow.
            bean.AcceptRejectShow |= showResults;
            bean.BlueBoxShow |= !showResults;
            List<LevelRow> rows = levelRows(header.Inspection.InspectionUniqueID);
            HashMap<Integer, Integer> owners = new HashMap<>();
            for (LevelRow row : rows)
                owners.put(row.id, row.ownerID);
            for (LevelRow row : rows) {
                if (!row.isActiveRoom(header.Settings.CurrentRound) || !isBelow(row.id, ownerID, owners))
                    continue;
                // Total counts every current-round room below ownerID, whatever its time; the
                // window only limits the status counts.
                bean.Total++;
                // A room whose time is not stored as digits is counted whatever the window.
                // Example with window [100, 200]: a room with status 1 and time 300 adds to Total
                // only, while with time 150 it adds to Accepted when results show.
                if (row.controlStatus <= 0 || (row.inspTime != null && (row.inspTime < start || row.inspTime > end)))
                    continue;
                if (!showResults)
                    bean.Inspected++;
                else if (row.controlStatus == 1)
                    bean.Accepted++;
                else if (row.controlStatus == 2)
                    bean.Rejected++;
                else
                    bean.Inspected++;
            }
        }
        return bean;
    }

    /**
     * Room counts of one inspection in a sample round, for the server record: Inspected counts
     * every room with a status, Accepted and Rejected those with status 1 and 2.
     */
    public StatisticsBean getStatisticsForInspection(String inspectionUniqueID, int round) {
        StatisticsBean bean = new StatisticsBean();
        bean.AcceptRejectShow = true;
        for (LevelRow row : levelRows(inspectionUniqueID)) {
            if (!row.isActiveRoom(round))
                continue;
            bean.Total++;
            // Unlike getAllStatistics, Inspected here also includes the accepted and rejected
            // rooms, and no time window applies.
            if (row.controlStatus > 0)
                bean.Inspected++;
            if (row.controlStatus == 1)
                bean.Accepted++;
            else if (row.controlStatus == 2)
                bean.Rejected++;
        }
        return bean;
    }

    private static boolean isBelow(int id, int ownerID, HashMap<Integer, Integer> owners) {
        // Owner 0 means the whole tree, so every room counts.
        if (ownerID == 0)
            return true;
        // The walk starts at the level's owner, so a level is never counted as below itself.
        Integer owner = owners.get(id);
        int steps = owners.size();
        // Capped at one step per level, so a loop in OwnerIDs ends with false.
        while (owner != null && owner != 0 && steps-- > 0) {
            if (owner == ownerID)
                return true;
            owner = owners.get(owner);
        }
        return false;
    }

    // ---------------------------------------------------------------- NIR

    /**
     * The NIR room data of the level; an empty one when the file has none for it.
     */
    public RoomDataNIR getRoomDataNIR(int levelId, String inspectionUniqueID) {
        // Starts empty with the level ID set; a missing row leaves it that way rather than
        // returning null.
        RoomDataNIR nir = new RoomDataNIR();
        nir.setId(levelId);
        Cursor c = db.query(ROOM_DATA_NIR, null, "InspectionUniqueID = ? AND ID = ?",
                new String[]{inspectionUniqueID, String.valueOf(levelId)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                nir.setInspected(getInt(c, "Inspected") == 1);
                nir.setRejected(getInt(c, "Rejected") == 1);
                nir.setInspectedProfile(getInt(c, "InspectedProfile"));
                nir.setNirPrimary(getString(c, "NIRPrimary"));
                nir.setNirPrimaryInfo(getString(c, "NIRPrimaryInfo"));
                nir.setNirSecondary(getString(c, "NIRSecondary"));
                nir.setNirSecondaryInfo(getString(c, "NIRSecondaryInfo"));
                nir.setNirTertiary(getString(c, "NIRTertiary"));
                nir.setNirTertiaryInfo(getString(c, "NIRTertiaryInfo"));
            }
        } finally {
            c.close();
        }
        return nir;
    }

    public void updateRoomDataNIR_inspected(int levelId, String inspectionUniqueID, boolean inspected) {
        updateRoomDataNIR(levelId, inspectionUniqueID, "Inspected", inspected ? 1 : 0);
    }

    public void updateRoomDataNIR_rejected(int levelId, String inspectionUniqueID, boolean rejected) {
        updateRoomDataNIR(levelId, inspectionUniqueID, "Rejected", rejected ? 1 : 0);
    }

    public void updateRoomDataNIR_inspectedProfile(int levelId, String inspectionUniqueID, NIRInputOrder order) {
        // Stores the ordinal, so reordering NIRInputOrder's constants would change the meaning of
        // stored values.
        updateRoomDataNIR(levelId, inspectionUniqueID, "InspectedProfile", order.ordinal());
    }

    /**
     * A level without NIR room data gets a row, so what is entered is kept and written.
     */
    private void updateRoomDataNIR(int levelId, String inspectionUniqueID, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        String[] args = {inspectionUniqueID, String.valueOf(levelId)};
        // update returns the number of changed rows; 0 means the level has no NIR row yet, and one
        // is inserted with just this column set.
        if (db.update(ROOM_DATA_NIR, values, "InspectionUniqueID = ? AND ID = ?", args) == 0) {
            values.put("ID", levelId);
            values.put("InspectionUniqueID", inspectionUniqueID);
            // writeLevel finds the NIR section by placement, which is why the level's placement is
            // copied in. If the level is not stored, placement stays NULL.
            values.put("placement", placementOf(levelId, inspectionUniqueID));
            db.insert(ROOM_DATA_NIR, null, values);
        }
    }

    private Integer placementOf(int levelId, String inspectionUniqueID) {
        Cursor c = db.rawQuery("SELECT placement FROM " + LEVELS + " WHERE InspectionUniqueID = ? AND _id = ?",
                new String[]{inspectionUniqueID, String.valueOf(levelId)});
        try {
            // Null when the level is not stored.
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The counts entered for a profile: one array of five per risk point row, in row order; rows
     * the file does not hold yet are zero, up to the profile's row count.
     */
    public List<int[]> getNirValues(int levelId, String inspectionUniqueID, NIRInputOrder order) {
        List<int[]> rows = new ArrayList<>();
        // Each stored line of this profile becomes five numbers, in place order.
        for (String value : nirInputValues(levelId, inspectionUniqueID, order, null))
            rows.add(parseNirRow(value));
        RoomDataNIR nir = getRoomDataNIR(levelId, inspectionUniqueID);
        // The row's profile ID for this order, with quotes removed so it compares equal to the
        // profile's ID.
        String id = String.valueOf(order == NIRInputOrder.Primary ? nir.getNirPrimary()
                : order == NIRInputOrder.Secondary ? nir.getNirSecondary() : nir.getNirTertiary()).replace("\"", "");
        // Only headers of this inspection that carry NIR data are searched for the profile.
        for (Header header : ((MyApp) context.getApplicationContext()).headerTables.values())
            if (header.NIRHeader != null && inspectionUniqueID.equals(header.Inspection.InspectionUniqueID))
                for (NIRHygieneProfile profile : header.NIRHeader.NIRProfiles)
                    while (profile.getId().equals(id) && rows.size() < profile.getNirRows().size())
                        rows.add(new int[5]);
        return rows;
    }

    public void updateNIRValue(int row, int column, int value, NIRInputOrder order, int levelId, String inspectionUniqueID) {
        List<Integer> places = new ArrayList<>();
        // places receives the place of each stored line, in the same order as values.
        List<String> values = nirInputValues(levelId, inspectionUniqueID, order, places);
        int place = 0;
        // New rows go right after this profile's last line. With no line yet, they go after the
        // highest place in the whole inspection.
        if (!places.isEmpty())
            place = places.get(places.size() - 1) + 1;
        else {
            Cursor c = db.rawQuery("SELECT MAX(place) FROM " + ROOM_DATA_NIR_INPUT + " WHERE InspectionUniqueID = ?",
                    new String[]{inspectionUniqueID});
            try {
                if (c.moveToFirst() && !c.isNull(0))
                    place = c.getInt(0) + 1;
            } finally {
                c.close();
            }
        }
        // Creates missing rows up to the one asked for. Example: lines at places 4 and 5, row 3
        // wanted: place starts at 6; later lines at 6 and above move up one and a zero row is
        // inserted at 6, then again at 7. Row 3 is then the line at place 7.
        while (values.size() <= row) {
            // Moving later lines up keeps the new row between this profile's lines and what
            // followed them, since writeLevel writes the lines in place order.
            db.execSQL("UPDATE " + ROOM_DATA_NIR_INPUT + " SET place = place + 1 WHERE InspectionUniqueID = ? AND place >= ?",
                    new Object[]{inspectionUniqueID, place});
            addRoomDataNIRInputRow(order.getName(), "0;0;0;0;0", levelId, place, inspectionUniqueID);
            values.add("0;0;0;0;0");
            places.add(place++);
        }
        // column must be 0 to 4; the other four cells keep their stored values.
        int[] cells = parseNirRow(values.get(row));
        cells[column] = value;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length; i++)
            sb.append(i > 0 ? ";" : "").append(cells[i]);
        ContentValues update = new ContentValues();
        update.put("Value", sb.toString());
        // The line is matched by its place, so a row index maps to the place found in the same
        // order as the values.
        db.update(ROOM_DATA_NIR_INPUT, update, "InspectionUniqueID = ? AND ID = ? AND Key = ? AND place = ?",
                new String[]{inspectionUniqueID, String.valueOf(levelId), order.getName(), String.valueOf(places.get(row))});
    }

    private List<String> nirInputValues(int levelId, String inspectionUniqueID, NIRInputOrder order, List<Integer> places) {
        List<String> values = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT Value, place FROM " + ROOM_DATA_NIR_INPUT
                        + " WHERE InspectionUniqueID = ? AND ID = ? AND Key = ? ORDER BY place",
                new String[]{inspectionUniqueID, String.valueOf(levelId), order.getName()});
        try {
            while (c.moveToNext()) {
                values.add(c.getString(0));
                if (places != null)
                    places.add(c.getInt(1));
            }
        } finally {
            c.close();
        }
        return values;
    }

    /**
     * Missing trailing cells stay 0: "3;0;1" gives 3, 0, 1, 0, 0. Cells past the fifth are
     * ignored, and each part must hold an integer.
     */
    private static int[] parseNirRow(String value) {
        int[] cells = new int[5];
        String[] parts = value.split(";");
        for (int i = 0; i < cells.length && i < parts.length; i++)
            cells[i] = Integer.parseInt(parts[i].trim());
        return cells;
    }

    // ---------------------------------------------------------------- writing the file

    /**
     * Writes the inspection back to its .dat file (header.inspectionFile). The file's sections
     * stay in place; [State] gets the inspected flag and time, [Settings] the sample round,
     * [Inspection] the inspected flag and comment, and each [Level] with its room data sections is
     * written from the stored level of the same placement. Sections the database does not hold
     * (e.g. [RoomDataProperties], definitions) are kept as they are. The file is written to a copy
     * first; the copy replaces the file and goes to Backup only when complete.
     *
     * Returns false, leaving the file as it is, when the inspection is not stored here or the
     * file cannot be read or written.
     */
    public boolean WriteInspectionFile(Header header, String userName) {
        String uid = header.Inspection.InspectionUniqueID;
        File file = new File(header.inspectionFile);
        Log.d(TAG, "Writing " + uid + " for " + userName);
        // A missing file or an inspection not stored here leaves everything untouched.
        if (!file.exists() || !checkIfInspectionExistsInDb(uid))
            return false;

        Integer dbInspected = null;
        Long dbInspectedData = null;
        String comment = null;
        Cursor c = db.rawQuery("SELECT Inspected, InspectedData, Comment FROM " + INSPECTION_INFO
                + " WHERE InspectionUniqueID = ?", new String[]{uid});
        try {
            // The row exists, since the check above found it.
            c.moveToFirst();
            if (!c.isNull(0))
                dbInspected = c.getInt(0);
            if (!c.isNull(1))
                dbInspectedData = c.getLong(1);
            comment = c.getString(2);
        } finally {
            c.close();
        }
        // A stored Inspected flag wins; when it is NULL, the file's [State] value counts.
        boolean inspected = dbInspected != null ? dbInspected == 1 : header.State != null && header.State.Inspected;
        Long inspectedTime = dbInspectedData;
        // The later of the stored time and the file's time is written. Example: stored 1000, file
        // text parsing to 2000 gives 2000. A file text that does not parse leaves the stored time.
        if (header.State != null && header.State.InspectedData != null) {
            try {
                long headerTime = DateNow.parseDate(header.State.InspectedData).getTime();
                if (inspectedTime == null || headerTime > inspectedTime)
                    inspectedTime = headerTime;
            } catch (Exception e) {
                Log.d(TAG, "InspectedData not a date: " + header.State.InspectedData);
            }
        }
        // The time as file text; without any time, the file's own text is kept, and without that,
        // the value is left empty.
        String inspectedData = inspectedTime != null ? fileDate(inspectedTime)
                : header.State != null && header.State.InspectedData != null ? header.State.InspectedData : "";

        // The copy sits next to the file, with "copy" added to its name: "X.dat" becomes
        // "X.datcopy".
        File copy = new File(file.getAbsolutePath() + "copy");
        try {
            List<String> lines = new ArrayList<>();
            // Read and written as ISO-8859-1, where each byte is one character, so text the
            // database does not change goes back byte for byte.
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    Charset.forName("ISO-8859-1")));
            try {
                String line;
                while ((line = in.readLine()) != null)
                    lines.add(line);
            } finally {
                in.close();
            }

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(copy),
                    Charset.forName("ISO-8859-1")));
            try {
                int placement = 0;
                int i = 0;
                // Each pass takes one line as a section header and gathers its body up to the next
                // line starting with "[". A first line that is not bracketed is treated as a
                // header too and copied back by the default case.
                while (i < lines.size()) {
                    String section = lines.get(i).trim();
                    List<String> body = new ArrayList<>();
                    for (i++; i < lines.size() && !lines.get(i).trim().startsWith("["); i++) {
                        // Blank lines are dropped, and kept lines are trimmed, so the written file
                        // loses its blank lines and indentation.
                        if (lines.get(i).trim().length() > 0)
                            body.add(lines.get(i).trim());
                    }
                    switch (section) {
                        case "[End]":
                            // Nothing after [End] is read; the closing [End] is always written
                            // after the stored levels.
                            i = lines.size();
                            break;
                        case "[State]":
                            writeLine(out, section);
                            // The two state values are written first, and any old copies of them
                            // in the body are skipped, so each appears once.
                            writeLine(out, "Inspected = " + (inspected ? 1 : 0));
                            writeLine(out, "InspectedData = " + inspectedData);
                            for (String l : body) {
                                String key = key(l);
                                if (!key.equals("Inspected") && !key.equals("InspectedData"))
                                    writeLine(out, l);
                            }
                            break;
                        case "[Settings]":
                            writeLine(out, section);
                            boolean round = false;
                            for (String l : body) {
                                if (key(l).equals("CurrentSampleRound") && header.Settings != null) {
                                    l = "CurrentSampleRound = " + header.Settings.CurrentRound;
                                    round = true;
                                }
                                writeLine(out, l);
                            }
                            // A [Settings] section without a round gets one added at its end.
                            if (!round && header.Settings != null)
                                writeLine(out, "CurrentSampleRound = " + header.Settings.CurrentRound);
                            break;
                        case "[Inspection]":
                            writeLine(out, section);
                            for (String l : body) {
                                if (key(l).equals("Inspected"))
                                    l = "Inspected = " + (inspected ? 1 : 0);
                                else if (l.startsWith("Comment =") && comment != null)
                                    l = "Comment = " + comment;
                                writeLine(out, l);
                            }
                            break;
                        case "[Level]":
                            // The n-th [Level] of the file is written from the stored level with
                            // placement n, counting from 0, as placement was given at load.
                            writeLevel(out, uid, placement++);
                            break;
                        case "[RoomData]":
                        case "[RoomRejectData]":
                        case "[RoomData Hygienic]":
                        case "[RoomRejectData Hygienic]":
                        case "[RoomData Additional Requirements]":
                        case "[RoomData NIR]":
                        case "[RoomData NIR Input]":
                            // written with their level
                            break;
                        default:
                            writeLine(out, section);
                            for (String l : body)
                                writeLine(out, l);
                            break;
                    }
                }
                // Levels stored beyond the file's own (none, unless the file changed)
                Cursor extra = db.rawQuery("SELECT placement FROM " + LEVELS + " WHERE InspectionUniqueID = ? AND placement >= ?"
                        + " ORDER BY placement", new String[]{uid, String.valueOf(placement)});
                // placement now equals the number of [Level] sections in the file, so only stored
                // levels past them are written here, in order, before [End].
                try {
                    while (extra.moveToNext())
                        writeLevel(out, uid, extra.getInt(0));
                } finally {
                    extra.close();
                }
                writeLine(out, "[End]");
            } finally {
                out.close();
            }

            // The file is replaced only after Utilities.checkFileEnd accepts the copy.
            if (!Utilities.checkFileEnd(copy))
                return false;
            try {
                // The Backup copy goes to a Backup folder next to the file; a failure there is
                // only printed, and the write goes on.
                Utilities.copyFile(copy, new File(file.getParent() + "/Backup/" + file.getName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            file.delete();
            // If the rename fails, the original is already deleted and the database is not
            // updated.
            if (!copy.renameTo(file))
                return false;
        } catch (IOException e) {
            Log.e(TAG, "Writing " + uid + " failed", e);
            // An I/O error removes the unfinished copy and leaves the original untouched.
            copy.delete();
            return false;
        }

        // Recorded only after the file was replaced, so the stored flag and time match what the
        // file now holds.
        ContentValues values = new ContentValues();
        values.put("Inspected", inspected ? 1 : 0);
        if (inspectedTime != null)
            values.put("InspectedData", inspectedTime);
        db.update(INSPECTION_INFO, values, "InspectionUniqueID = ?", new String[]{uid});
        return true;
    }

    /**
     * The level of this placement followed by its room data sections.
     */
    private void writeLevel(BufferedWriter out, String uid, int placement) throws IOException {
        // The level and every room data section are found by placement; only the NIR input lines
        // are found by level ID.
        String[] args = {uid, String.valueOf(placement)};
        String where = "InspectionUniqueID = ? AND placement = ?";
        Cursor c = db.query(LEVELS, null, where, args, null, null, null);
        int id;
        try {
            // No stored level at this placement writes nothing, so that [Level] and its sections
            // drop out of the file.
            if (!c.moveToFirst())
                return;
            id = c.getInt(c.getColumnIndexOrThrow("_id"));
            writeSection(out, "[Level]", c, LEVEL_KEYS);
        } finally {
            c.close();
        }
        writeSection(out, "[RoomData]", ROOM_DATA, where, args, ROOM_DATA_KEYS);
        writeSection(out, "[RoomRejectData]", ROOM_REJECT_DATA, where, args, ROOM_REJECT_DATA_KEYS);
        writeSection(out, "[RoomData Hygienic]", ROOM_DATA_HYGIENIC, where, args, ROOM_DATA_HYGIENIC_KEYS);
        writeSection(out, "[RoomRejectData Hygienic]", ROOM_REJECT_DATA_HYGIENIC, where, args,
                ROOM_REJECT_DATA_HYGIENIC_KEYS);
        c = db.query(ROOM_DATA_ADD_REQS, null, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                writeSection(out, "[RoomData Additional Requirements]", c, ROOM_DATA_ADD_REQS_KEYS);
                // Lines are numbered from 1 in position order, so position 0 becomes "Additional
                // Requirement 1".
                int n = 1;
                for (RoomDataAddReqs req : getAddReqValues(c.getInt(c.getColumnIndexOrThrow("ID")), uid)) {
                    // Five CSV fields. Value is a double, so a whole number is written as "3.0",
                    // and a null LotID as an empty field.
                    writeLine(out, "Additional Requirement " + n++ + " = " + FileParser.writeCSV(Arrays.asList(
                            String.valueOf(req.LocalInterest), String.valueOf(req.Status), String.valueOf(req.Value),
                            String.valueOf(req.SampleTaken), req.LotID == null ? "" : req.LotID)));
                }
            }
        } finally {
            c.close();
        }
        writeSection(out, "[RoomData NIR]", ROOM_DATA_NIR, where, args, ROOM_DATA_NIR_KEYS);
        c = db.rawQuery("SELECT Key, Value FROM " + ROOM_DATA_NIR_INPUT + " WHERE InspectionUniqueID = ? AND ID = ?"
                + " ORDER BY place", new String[]{uid, String.valueOf(id)});
        try {
            // The section is written only when the level has input lines: a header, the level's
            // ID, then each "Key = Value" line in place order.
            if (c.moveToFirst()) {
                writeLine(out, "[RoomData NIR Input]");
                writeLine(out, "ID = " + id);
                do {
                    writeLine(out, c.getString(0) + " = " + c.getString(1));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    private void writeSection(BufferedWriter out, String section, String table, String where, String[] args,
                              String[] keys) throws IOException {
        Cursor c = db.query(table, null, where, args, null, null, null);
        try {
            if (c.moveToFirst())
                writeSection(out, section, c, keys);
        } finally {
            c.close();
        }
    }

    /**
     * "Key = value" for each key the row holds a value for; InspDateTime goes back to date text.
     */
    private static void writeSection(BufferedWriter out, String section, Cursor c, String[] keys) throws IOException {
        writeLine(out, section);
        for (String key : keys) {
            // [Level]'s ID is read from _id; in every other section ID is a column of its own.
            int index = c.getColumnIndex(key.equals("ID") && section.equals("[Level]") ? "_id" : key);
            // A key the row has no value for (NULL) is left out, so a key the file lacked is not
            // added empty.
            if (index < 0 || c.isNull(index))
                continue;
            String value = c.getString(index);
            // An epoch value goes back to DateNow.FORMAT text; date text stored at load is written
            // unchanged.
            if (key.equals("InspDateTime") && isNumber(value))
                value = fileDate(Long.parseLong(value));
            writeLine(out, key + " = " + value);
        }
    }

    private static void writeLine(BufferedWriter out, String line) throws IOException {
        // Each line ends with FileParser.newline, whatever the platform's separator is.
        out.write(line + FileParser.newline);
    }

    private static String key(String line) {
        // The text before the first "=", trimmed: "Comment = a=b" gives "Comment". A line without
        // "=" returns itself trimmed.
        return line.split("=", 2)[0].trim();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * What the counts need of a level.
     */
    private static class LevelRow {
        int id;
        int ownerID;
        int levelType;
        boolean isExtra;
        /**
         * Kept nullable: a level without a round and one with round 0 both match round 0 in
         * isActiveRoom.
         */
        Integer sampleRound;
        int controlStatus;
        boolean partiallyInspected;
        /**
         * Null unless the room data's InspDateTime is stored as digits (epoch milliseconds).
         */
        Long inspTime;

        /**
         * A room (not an extra level) of the given sample round; no round counts as round 0.
         */
        boolean isActiveRoom(int round) {
            // Type 14 is the type that updatePartiallyInspected and every count here treat as a
            // room.
            return levelType == 14 && !isExtra && (sampleRound == null ? 0 : sampleRound) == round;
        }
    }

    private List<LevelRow> levelRows(String inspectionUniqueID) {
        List<LevelRow> rows = new ArrayList<>();
        // COALESCE turns missing owner, type, extra flag and status into 0, so the walks end at
        // owner 0 and a NULL status counts as none.
        Cursor c = db.rawQuery("SELECT l._id, COALESCE(l.OwnerID, 0), COALESCE(l.LevelType, 0),"
                        + " COALESCE(l.IsExtraLevel, 0), l.SampleRound, COALESCE(l.ControlStatus, 0),"
                        + " l.partiallyInspected, r.InspDateTime FROM " + LEVELS + " l LEFT JOIN " + ROOM_DATA + " r"
                        + " ON r.InspectionUniqueID = l.InspectionUniqueID AND r.placement = l.placement"
                        + " WHERE l.InspectionUniqueID = ? ORDER BY l.placement",
                new String[]{inspectionUniqueID});
        try {
            while (c.moveToNext()) {
                LevelRow row = new LevelRow();
                row.id = c.getInt(0);
                row.ownerID = c.getInt(1);
                row.levelType = c.getInt(2);
                row.isExtra = c.getInt(3) == 1;
                row.sampleRound = c.isNull(4) ? null : c.getInt(4);
                row.controlStatus = c.getInt(5);
                row.partiallyInspected = c.getInt(6) == 1;
                // Date text fails isNumber and is left as null, so a room dated as text is never
                // excluded by the statistics time window.
                row.inspTime = !c.isNull(7) && isNumber(c.getString(7)) ? c.getLong(7) : null;
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    private static List<String> uniqueIDs(HashMap<Integer, Header> headers) {
        List<String> uids = new ArrayList<>();
        for (Header header : headers.values())
            uids.add(header.Inspection.InspectionUniqueID);
        return uids;
    }

    /**
     * placeholders(3) gives "?, ?, ?"; 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(i > 0 ? ", ?" : "?");
        return sb.toString();
    }

    private static String fileDate(long time) {
        // Uses the device's default time zone and locale, the same moment in DateNow.FORMAT text.
        return new SimpleDateFormat(DateNow.FORMAT).format(new Date(time));
    }

    private static boolean isNumber(String value) {
        // Whole digits with an optional minus, as epoch milliseconds are stored. A formatted date,
        // which holds separators, does not match.
        return value.matches("-?\\d+");
    }

    private static int getInt(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column.
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * columns(HYGIENIC_KEYS, "TEXT") gives "Hygienic_PatientLight TEXT, Hygienic_Bedside TEXT,
     * ...", with one entry per key and no trailing comma.
     */
    private static String columns(String[] names, String type) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++)
            sb.append(i > 0 ? ", " : "").append(names[i]).append(' ').append(type);
        return sb.toString();
    }

    private static String[] concat(String[] a, String[] b) {
        // Copies a, then appends b after it. Neither input is changed.
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
