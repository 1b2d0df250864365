package dkh.control;

import android.content.ContentValues;
import android.util.Log;
import dkh.classes.Header;
import dkh.classes.Inspection;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.RoomDataAddReqs;
import dkh.classes.nir.NIRHeader;
import dkh.custom.NonRoomLevelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileParser {
    static final Map<String, CASE> m = new HashMap<>();
    static final Map<String, WORDS> w = new HashMap<>();
    private MyApp global;

    List<Header> headerList = new LinkedList<Header>();
    HashMap<Integer, Header> headerHash = new HashMap<>();
    private ArrayList<Integer> usedInspectionIDs; //IDs of inspections that already have been loaded
    private int m_inspectionID;
    private int originalLevelID; //used for extra room levels to refer to their original room level
    private int originalSampleRound;
    private String InspectionUniqueID;
    private int placement;
    private int lineCount;
    private int nirInputPlace;
    public boolean useOtherInspectionID;

    Hashtable<Integer, Integer> totalChildrenTable;
    Hashtable<Integer, Integer> inspectedChildrenTable;

    private int customerFileCount;

    /**
     * Takes in list of strings and loads the data in the file into the database
     * @param FilesToOpen List of files to parse
     * @param g The MyApp class holding the database manager
     * @return Returns true if the loading is cancelled by LoadFileInfo
     * @throws IOException
     */
    public boolean LoadFromFileToDB(List<String> FilesToOpen, MyApp g) throws IOException, NonRoomLevelException {
        global = g;
        boolean cancelLoad = false;

        fillMap();
        fillWords();
        customerFileCount = 0;
        usedInspectionIDs = new ArrayList<>();
        totalChildrenTable = new Hashtable<>();
        inspectedChildrenTable = new Hashtable<>();
        long startTime = new Date().getTime();
        g.level_dbm.beginTransaction();
        Log.d("TimeTest", "Starting at " + startTime);
        boolean inspStartFound = false; //result of the last LoadInspectionDB, kept across files
        for(String fileString : FilesToOpen){
            lineCount = 0;
            nirInputPlace = 0;
            String s;
            String firstChar;
            int levelCount = 0; //Keeps track of levels
            File f = new File(fileString);
            if(f.exists()) {
                InspectionUniqueID = f.getName();
                // Strips the extension, so "1234.dat" gives the ID "1234". A name without ".dat"
                // is used whole.
                if(InspectionUniqueID.endsWith(".dat")){ //.dat should be removed from the ID
                    InspectionUniqueID = InspectionUniqueID.substring(0, InspectionUniqueID.length() - 4);
                }
                Log.d("Unique", "UniqueID: "+InspectionUniqueID);
                // ISO-8859-1 maps every byte to one character, so decoding never fails on any byte
                // value.
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(f), Charset.forName("ISO-8859-1"));
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                bufferedReader.read(); //skips the first character of the file
                readLoop:
                while (bufferedReader.ready()) {
                    s = bufferedReader.readLine();
                    lineCount++;
                    firstChar = s.substring(0, 1);
                    // Each section loader reads one character ahead to look for the next '[', so
                    // it consumes the '[' of the following header. The rest of that header line
                    // arrives here without it, and prepending '[' gives the form the map keys use.
                    if (!firstChar.equals("[")) { //adds [ to the word so the switch might recognize it
                        s = "[" + s;
                    }
                    try {
                        if (s.trim().equals("[End]")) {
                            break;//reached the end of the file
                        }
                        // An unmapped header gives null, which the switch rejects with an
                        // exception. The catch below logs it, and reading continues with the next
                        // line. The lookup uses s untrimmed, so a header must match its map key
                        // exactly.
                        switch (m.get(s)) {
                            case STATE:
                                LoadState(bufferedReader, fileString);
                                break;
                            case FILE_INFO:
                                // On cancel, the transaction is ended and the remaining files are
                                // not read.
                                if (LoadFileInfo(bufferedReader)) { //Canceled file loading
                                    g.level_dbm.endTransaction();
                                    return true;
                                }
                                break;
                            case SETTINGS:
                                LoadSettings(bufferedReader);
                                break;
                            case SCHEME:
                                LoadScheme(bufferedReader);
                                break;
                            case PLAN:
                                LoadPlan(bufferedReader);
                                break;
                            case INSPECTION:
                                inspStartFound = LoadInspectionDB(bufferedReader);
                                break;
                            case LEVEL:
                                // inspStartFound is the return value of the latest
                                // LoadInspectionDB and is not reset per file. A file with no
                                // inspection section therefore follows the previous file's result.
                                if (inspStartFound) {
                                    // Stops reading this file at its first level. The lines
                                    // already read still count toward this file's LineCount.
                                    break readLoop; //stops reading this file at its first level
                                }
                                LoadLevelDB(bufferedReader, levelCount);
                                levelCount++;
                                break;
                            case ADRESS:
                                LoadAdress(bufferedReader);
                                break;
                            case ROOM_DATA:
                                LoadRoomDataDB(bufferedReader);
                                break;
                            case ROOM_REJECT_DATA:
                                LoadRoomRejectDataDB(bufferedReader);
                                break;
                            case ROOM_DATA_HYGIENIC:
                                LoadRoomDataHygienicDB(bufferedReader);
                                break;
                            case ROOM_REJECT_DATA_HYGIENIC:
                                LoadRoomRejectDataHygienicDB(bufferedReader);
                                break;
                            case ADDITIONAL_REQUIREMENTS:
                                LoadAdditionalRequirements(bufferedReader);
                                break;
                            case ROOM_DATA_ADDITIONAL_REQUIREMENTS:
                                LoadRoomDataAdditionalRequirementsDB(bufferedReader);
                                break;
                            case PROPERTY_LIST:
                                LoadPropertyList(bufferedReader);
                                break;
                            case FIELD_LAYOUT:
                                LoadFieldLayout(bufferedReader);
                                break;
                            case PROPERTIES:
                                LoadProperties(bufferedReader);
                                break;
                            case AREA_TYPE_NAMES:
                                LoadAreaTypeNames(bufferedReader);
                                break;
                            case NIR_IMPURITIES: {
                                // NIR sections attach to the newest header, so one must already be
                                // in headerList. Only NIR_IMPURITIES creates the NIRHeader, so
                                // risk points and profiles are passed the existing one, which may
                                // be null.
                                NIRHeader tempHeader = headerList.get(headerList.size() - 1).NIRHeader;
                                if (tempHeader == null) {
                                    tempHeader = new NIRHeader();
                                    headerList.get(headerList.size() - 1).NIRHeader = tempHeader;
                                }
                                LoadNIRImpurities(bufferedReader, tempHeader);
                                break;
                            }
                            case NIR_RISK_POINTS:
                                LoadNIRRiskPoints(bufferedReader, headerList.get(headerList.size() - 1).NIRHeader);
                                break;
                            case NIR_PROFILES:
                                LoadNIRProfiles(bufferedReader, headerList.get(headerList.size() - 1).NIRHeader);
                                break;
                            case ROOM_DATA_NIR:
                                LoadRoomDataNIR(bufferedReader);
                                break;
                            case ROOM_DATA_NIR_INPUT:
                                LoadRoomDataNIRInput(bufferedReader);
                                break;
                            default:
                                break;
                        }
                    }catch (NonRoomLevelException e) {
                        g.level_dbm.endTransaction();
                        throw e;
                    } catch (Exception e) {//TODO: What kind of exceptions can be caught here
                        Log.e("Parser", e.toString());
                    }
                }
            }
            // Records how many lines were consumed from this file, including lines read inside the
            // section loaders.
            headerList.get(headerList.size()-1).LineCount = lineCount;
        }
        // These updates run before endTransaction, so they share the transaction with the inserted
        // rows.
        global.level_dbm.updatePartiallyInspected(getHeaderTables());
        global.level_dbm.updateControlStatusOnExtras(getHeaderTables());
        global.level_dbm.updateAllChildren(getHeaderTables());
        global.level_dbm.getSampleInspectionData(getHeaderTables());
        global.level_dbm.endTransaction();
        long endTime = new Date().getTime();
        Log.d("TimeTest", "Stopping at " + endTime);
        Log.d("TimeTest", "Total: "+(endTime - startTime));
        g.headerTables = getHeaderTables();
        // cancelLoad is never set in this method, so this path always returns false. Only the
        // cancel branch above returns true.
        return cancelLoad;
    }

    private boolean LoadInspectionDB(BufferedReader bufferedReader) throws IOException {
        Inspection inspection = new Inspection();
        inspection.orderList = new LinkedList<>();
        ContentValues inspInfo = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        // Read one character ahead: a '[' ends the section and is swallowed, and any other
        // character is put back in front of the rest of the line below. The same pattern is used
        // by every loader in this class.
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            // Every line needs an '='. The limit of 2 keeps any further '=' in the value, so "Name
            // = a=b" gives var "Name" and txt "a=b".
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            // Matched on the raw line, so only "Comment =" with exactly one space before '='
            // enables comments.
            if(s.startsWith("Comment =")){
                inspection.UseComments = true;
            }
            try {
                switch (w.get(var)) {
                    case ID:
                        inspection.ID = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        // Only ID and UserID go into inspInfo. The other fields stay on the
                        // Inspection object.
                        inspInfo.put("ID", inspection.ID);
                        break;
                    case UserID:
                        inspection.UserID = txt;
                        inspection.orderList.add(var);
                        inspInfo.put("UserID", inspection.UserID);
                        break;
                    case Name:
                        inspection.Name = txt;
                        inspection.orderList.add(var);
                        break;
                    case Inspected:
                        inspection.Inspected = Boolean.parseBoolean(txt);
                        if(inspection.Inspected == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.Inspected = true;
                            else if(txt.equals("0"))
                                inspection.Inspected = false;
                        }
                        inspection.orderList.add(var);
                        break;
                    case OwnerID:
                        inspection.OwnerID = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case StartDate:
                        inspection.StartDate = txt;
                        inspection.orderList.add(var);
                        break;
                    case AcceptanceNo1:
                        inspection.AcceptanceNo1 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case AcceptanceNo2:
                        inspection.AcceptanceNo2 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case RejectionNo1:
                        inspection.RejectionNo1 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case RejectionNo2:
                        inspection.RejectionNo2 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case DisableInfluenceINSTA800:
                        inspection.DisableInfluenceINSTA800 = Boolean.parseBoolean(txt);
                        if(inspection.DisableInfluenceINSTA800 == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.DisableInfluenceINSTA800 = true;
                            else if(txt.equals("0"))
                                inspection.DisableInfluenceINSTA800 = false;
                        }
                        inspection.orderList.add(var);
                        break;
                    case DisableInfluenceHygienic:
                        inspection.DisableInfluenceHygienic = Boolean.parseBoolean(txt);
                        if(inspection.DisableInfluenceHygienic == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.DisableInfluenceHygienic = true;
                            else if(txt.equals("0"))
                                inspection.DisableInfluenceHygienic = false;
                        }
                        inspection.orderList.add(var);
                        break;
                    case DisableInfluenceAddReq:
                        inspection.DisableInfluenceAddReq = Boolean.parseBoolean(txt);
                        if(inspection.DisableInfluenceAddReq == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.DisableInfluenceAddReq = true;
                            else if(txt.equals("0"))
                                inspection.DisableInfluenceAddReq = false;
                        }
                        inspection.orderList.add(var);
                        break;
                }
            } catch (Exception e){
                //Unknown keys and unparsable values are ignored
            }
            c = (char) bufferedReader.read();
        }
        // Reset here and counted up by LoadLevelDB for each non-extra room level of this
        // inspection.
        inspection.levelsToInspect = 0;
        Header header = headerList.get(headerList.size() - 1);
        header.Inspection = inspection;
        // A repeated ID is replaced by the next unused ID above it, and originalID keeps the
        // file's value. Example: IDs 5 and 6 are already loaded and the file says 5, so the new ID
        // is 7.
        if (usedInspectionIDs.contains(inspection.ID)) { //is this inspectionID already used?
            //choose another and set it for scheme and plan
            m_inspectionID = inspection.ID + 1;
            while (usedInspectionIDs.contains(m_inspectionID))
                m_inspectionID++;
            inspection.originalID = inspection.ID;
            inspection.ID = m_inspectionID;
            inspection.useOtherID = true;
            useOtherInspectionID = true;
            // Only a Scheme or Plan already on this header is updated. Sections read after this
            // one keep whatever ID they set.
            if (header.Scheme != null)
                header.Scheme.InspectionID = m_inspectionID;
            if (header.Plan != null)
                header.Plan.InspectionID = m_inspectionID;
        } else {
            useOtherInspectionID = false;
        }
        usedInspectionIDs.add(inspection.ID);
        // Keyed by the final ID, so a renumbered inspection is found under its new ID.
        headerHash.put(inspection.ID, header);
        inspection.InspectionUniqueID = InspectionUniqueID;
        inspInfo.put("InspectionUniqueID", InspectionUniqueID);
        boolean newInspection = false;
        // When addInspectionInfo returns -1, the inspection counts as new. The round then comes
        // from the database, and the method returns true, so the caller skips this file's levels.
        if(global.level_dbm.addInspectionInfo(inspInfo) == -1)
            newInspection = true;
        if(newInspection){
            //Query database for current round
            header.Settings.CurrentRound = global.level_dbm.getCurrentRound(inspection.ID, inspection.UserID);
        } else { //Set currentRound in database
            // Otherwise the file's round is written to the database, but only if it is positive. A
            // round of 0 leaves the stored value unchanged.
            if(header.Settings.CurrentRound > 0)
                global.level_dbm.setCurrentRound(inspection.ID, inspection.UserID, header.Settings.CurrentRound);
        }
        return newInspection;
    }

    private void LoadLevelDB(BufferedReader bufferedReader, int i) throws IOException {
        ContentValues level = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            // The file's ID is stored as the _id column.
            if(var.equals("ID")){
                var = "_id";
            }
            // Booleans become "0"/"1" so that getAsInteger can read flags such as IsExtraLevel as
            // numbers.
            if(txt.equalsIgnoreCase("false")) {
                txt = "0";
            } else if(txt.equalsIgnoreCase("true")) {
                txt = "1";
            }
            level.put(var, txt);
            c = (char) bufferedReader.read();
        }
        // placement is the level's index within its file and is kept in a field. Room data
        // sections that follow use it to attach to the most recently read level.
        level.put("placement", "" + i);
        placement = i;
        level.put("totalChildren", "0");
        level.put("inspectedChildren", "0");
        if(InspectionUniqueID != null){
            level.put("InspectionUniqueID", InspectionUniqueID);
        }
        Integer levelType = level.getAsInteger("LevelType");
        Boolean isExtra = level.getAsInteger("IsExtraLevel") == 1;
        Integer sampleRound = level.getAsInteger("SampleRound");
        Integer controlStatus = level.getAsInteger("ControlStatus");
        if(levelType != null && levelType == 14 && isExtra != null && !isExtra){//Non Extra Room level
            Header header = headerList.get(headerList.size() - 1);
            header.Inspection.levelsToInspect++;
            // A room level in sample round 0 adds to the first round size. Any other or missing
            // round counts toward NumberOfInspected2 instead. A ControlStatus of 2 counts as
            // rejected in either round.
            if(sampleRound != null && sampleRound == 0) {
                header.Settings.FirstRoundSize++;
                if (controlStatus != null && controlStatus > 0)
                    header.Settings.NumberOfInspected1++;
            } else {
                if (controlStatus != null && controlStatus > 0)
                    header.Settings.NumberOfInspected2++;
            }
            if(controlStatus != null && controlStatus == 2) {
                header.Settings.NumberOfRejected++;
            }
        }

        if(isExtra == null)
            isExtra = false;
        // Extra room levels link to the most recent non-extra room level, so they must follow it
        // in the file. A missing SampleRound is taken as 0.
        if(levelType != null && levelType == 14 && !isExtra){ //non-extra room level
            originalLevelID = level.getAsInteger("_id");
            originalSampleRound = level.getAsInteger("SampleRound") != null ? level.getAsInteger("SampleRound") : 0;
        }
        if(levelType != null && levelType == 14 && isExtra){ //extra room level
            //Take sample round from original room level
            level.put("originalLevelID", originalLevelID);
            // A SampleRound given by the extra level itself takes precedence over the inherited
            // one.
            if(!level.containsKey("SampleRound"))
                level.put("SampleRound", originalSampleRound);
        }
        global.level_dbm.addLevel(level);
    }

    private void LoadRoomDataDB(BufferedReader bufferedReader) throws IOException, NonRoomLevelException {
        ContentValues roomData = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            if(var.equals("ID")){
                // The ID is looked up among levels already stored for this file, so the level
                // section must come before its room data.
                Level level = global.level_dbm.getLevelFromID(Integer.parseInt(txt), InspectionUniqueID, false);
                if(level.LevelType != 14){
                    throw new NonRoomLevelException(level, InspectionUniqueID);

                }
            }
            if(txt.equalsIgnoreCase("false")) {
                txt = "0";
            } else if(txt.equalsIgnoreCase("true")) {
                txt = "1";
            }
            if(var.equals("InspDateTime")){
                // Converted to epoch milliseconds in the device's default time zone. A value that
                // does not parse is stored as the original text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    long inspTime = dateFormat.parse(txt).getTime();
                    txt = "" + inspTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if(var.equals("InspDateTim")){ //also accept the misspelled key "InspDateTim"
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    long inspTime = dateFormat.parse(txt).getTime();
                    txt = "" + inspTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both spellings end up in the same InspDateTime column.
                var = "InspDateTime";
            }
            // Empty values are left out so that the column keeps its default.
            if(!txt.equals("")){
                roomData.put(var, txt);
            }
            c = (char) bufferedReader.read();
        }
        roomData.put("placement", "" + placement);
        if(roomData.getAsBoolean("Inspected")) {
            Header header = headerList.get(headerList.size() - 1);
            // levelsInspected counts room data sections flagged Inspected.
            header.Inspection.levelsInspected++;
        }
        if(InspectionUniqueID != null){
            roomData.put("InspectionUniqueID", InspectionUniqueID);
        }
        global.level_dbm.addRoomData(roomData);
    }

    private void LoadRoomRejectDataDB(BufferedReader bufferedReader) throws IOException {
        ContentValues roomRejectData = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            if(!txt.equals("")){
                roomRejectData.put(var, txt);
            }
            c = (char) bufferedReader.read();
        }
        roomRejectData.put("placement", "" + placement);
        if(InspectionUniqueID != null){
            roomRejectData.put("InspectionUniqueID", InspectionUniqueID);
        }
        global.level_dbm.addRoomRejectData(roomRejectData);
    }

    private void LoadRoomDataNIRInput(BufferedReader bufferedReader) throws IOException {
        char c;
        String s;
        String[] splt;
        String var, txt;
        int id = -1;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            // ID must come before the other keys in the section. Rows read earlier get id -1.
            if(var.equals("ID"))
                id = Integer.parseInt(txt);
            else
                global.level_dbm.addRoomDataNIRInputRow(var, txt, id, nirInputPlace++, InspectionUniqueID);
            c = (char) bufferedReader.read();
        }
    }

    private void LoadRoomDataNIR(BufferedReader bufferedReader) throws IOException {
        ContentValues roomDataNIR = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            // All whitespace is removed from keys, so "A B" is stored as "AB".
            var = splt[0].trim().replaceAll("\\s+","");
            txt = splt[1].trim();
            if(!txt.equals("")){
                roomDataNIR.put(var, txt);
            }
            c = (char) bufferedReader.read();
        }
        roomDataNIR.put("placement", "" + placement);
        if(InspectionUniqueID != null){
            roomDataNIR.put("InspectionUniqueID", InspectionUniqueID);
        }
        global.level_dbm.addRoomDataNIR(roomDataNIR);
    }

    private void LoadRoomDataHygienicDB(BufferedReader bufferedReader) throws IOException {
        ContentValues hygienic = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            if(txt.equalsIgnoreCase("false")) {
                txt = "0";
            } else if(txt.equalsIgnoreCase("true")) {
                txt = "1";
            }
            if(!txt.equals("")){
                hygienic.put(var, txt);
            }
            c = (char) bufferedReader.read();
        }
        hygienic.put("placement", "" + placement);
        if(InspectionUniqueID != null){
            hygienic.put("InspectionUniqueID", InspectionUniqueID);
        }
        global.level_dbm.addRoomDataHygienic(hygienic);
    }

    private void LoadRoomRejectDataHygienicDB(BufferedReader bufferedReader) throws IOException {
        ContentValues hygienicReject = new ContentValues();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            if(!txt.equals("")){
                hygienicReject.put(var, txt);
            }
            c = (char) bufferedReader.read();
        }
        if(InspectionUniqueID != null){
            hygienicReject.put("InspectionUniqueID", InspectionUniqueID);
        }
        hygienicReject.put("placement", "" + placement);
        global.level_dbm.addRoomRejectDataHygienic(hygienicReject);
    }

    private void LoadRoomDataAdditionalRequirementsDB(BufferedReader bufferedReader) throws IOException {
        ContentValues roomDataAdditionalRequirements = new ContentValues();
        ArrayList<RoomDataAddReqs> roomDataAddReqses = new ArrayList<>();
        char c;
        String s;
        String[] splt;
        String var, txt;
        c = (char) bufferedReader.read();
        while (c != '['){
            s = c + bufferedReader.readLine();
            lineCount++;
            splt = s.split("=", 2);
            var = splt[0].trim();
            txt = splt[1].trim();
            // Requirement entries are collected in file order and passed as a list. All other keys
            // become columns.
            if(var.contains("Additional Requirement")){
                roomDataAddReqses.add(splitRoomDataAddReq(txt));
            } else {
                if (txt.equalsIgnoreCase("false")) {
                    txt = "0";
                } else if (txt.equalsIgnoreCase("true")) {
                    txt = "1";
                }
                if (!txt.equals("")) {
                    roomDataAdditionalRequirements.put(var, txt);
                }
            }
            c = (char) bufferedReader.read();
        }
        roomDataAdditionalRequirements.put("placement", "" + placement);
        if(InspectionUniqueID != null){
            roomDataAdditionalRequirements.put("InspectionUniqueID", InspectionUniqueID);
        }
        global.level_dbm.addRoomDataAdditionalRequirements(roomDataAdditionalRequirements, roomDataAddReqses);
    }

}
