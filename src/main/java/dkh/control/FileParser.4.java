package dkh.control;
import android.util.Log;
import dkh.classes.Header;
import dkh.classes.Inspection;
import dkh.classes.Level;
import dkh.classes.RoomData;
import dkh.classes.RoomDataHygienic;
import dkh.classes.RoomDataProperties;
import dkh.classes.RoomRejectData;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileParser {

    /**
     * Maps a key string to its WORDS constant. The parsers switch on the constant's ordinal, so
     * inserting or reordering WORDS constants silently changes which field every key fills. A key
     * missing from this map makes get return null, and the resulting exception is swallowed, so
     * the line is ignored.
     */
    static final Map<String, WORDS> w = new HashMap<String, WORDS>();

    private boolean nextIsExtra;

    private int m_inspectionID;
    public boolean useOtherInspectionID;
    /**
     * Holds the IDs of all inspections loaded by this parser, so that each one ends up with a
     * distinct ID.
     */
    private ArrayList<Integer> usedInspectionIDs;

    List<Header> headerList = new LinkedList<Header>();
    HashMap<Integer, Header> headerHash = new HashMap<>();

    /**
     * Maps a level key, either its UID or its ID, to its index in allLevels.
     */
    HashMap<Integer, Integer> ownerIDOrder = new HashMap<>();

    HashMap<Integer, LinkedList<Integer>> NameValue = new HashMap<>();

    List<Level> allLevels = new LinkedList<Level>();


    private void LoadInspection (BufferedReader reader) throws IOException {


        Inspection ins = new Inspection();

        ins.orderList = new LinkedList<String>();

        // Each section ends at the first line that starts with '['; that '[' is consumed here, so
        // the caller sees the rest of the next section's header line. Every line before it must
        // contain '=', because values[1] is read outside the try and would throw out of the
        // method.
        for (char c = (char) reader.read(); c != '['; c = (char) reader.read()) {
            String line;
            String[] values;
            // The first character was already consumed by the loop test, so it is put back in
            // front of the line.
            line = c + reader.readLine();
            ++lineCount;
            // The limit of 2 keeps any '=' inside the value.
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            // This is matched on the raw line, so only this exact spacing sets UseComments. The
            // comment's value is not stored.
            if (line.startsWith("Comment =")) {
                ins.UseComments = true;
                continue;
            }

            try {
                // keys are matched by the ordinal of their WORDS entry
                switch (w.get(values[0]).ordinal()) {
                    // In every case, a failed parse throws before the key is added. As a result,
                    // orderList holds only the keys that parsed, in file order.
                    case 0:
                        ins.ID = Integer.parseInt(values[1]);

                        ins.orderList.add(values[0]);
                        break;

                    case 1:
                        ins.UserID = values[1];

                        ins.orderList.add(values[0]);
                        break;

                    case 2:
                        ins.Name = values[1];

                        ins.orderList.add(values[0]);
                        break;

                    case 3:
                        // Accepts "true" in any case, "1" or "0". Any other value leaves the field
                        // false.
                        if(!(ins.Inspected=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                ins.Inspected = true;
                            else if (values[1].equals("0"))
                                ins.Inspected = false;
                        }

                        ins.orderList.add(values[0]);
                        break;

                    case 4:
                        ins.StartDate = values[1];

                        ins.orderList.add(values[0]);
                        break;

                    case 5:
                        ins.OwnerID = Integer.parseInt(values[1]);

                        ins.orderList.add(values[0]);
                        break;

                    case 67:
                        if(!(ins.DisableInfluenceINSTA800=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                ins.DisableInfluenceINSTA800 = true;
                            else if (values[1].equals("0"))
                                ins.DisableInfluenceINSTA800 = false;
                        }

                        ins.orderList.add(values[0]);
                        break;

                    case 68:
                        if(!(ins.DisableInfluenceHygienic=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                ins.DisableInfluenceHygienic = true;
                            else if (values[1].equals("0"))
                                ins.DisableInfluenceHygienic = false;
                        }

                        ins.orderList.add(values[0]);
                        break;

                    case 60:
                        ins.AcceptanceNo1 = Integer.parseInt(values[1]);

                        ins.orderList.add(values[0]);
                        break;

                    case 62:
                        ins.RejectionNo1 = Integer.parseInt(values[1]);

                        ins.orderList.add(values[0]);
                        break;

                    case 61:
                        ins.AcceptanceNo2 = Integer.parseInt(values[1]);

                        ins.orderList.add(values[0]);
                        break;

                    case 63:
                        ins.RejectionNo2 = Integer.parseInt(values[1]);

                        ins.orderList.add(values[0]);
                        break;

                        case 69:
                            if(!(ins.DisableInfluenceAddReq=Boolean.parseBoolean(values[1]))) {
                                if (values[1].equals("1"))
                                    ins.DisableInfluenceAddReq = true;
                                else if (values[1].equals("0"))
                                    ins.DisableInfluenceAddReq = false;
                            }

                            ins.orderList.add(values[0]);
                            break;

                        case 77:
                            ins.DisableInfluenceNIR = getBooleanValueFromString(values[1]);

                            ins.orderList.add(values[0]);
                            break;

                }
            } catch (Exception e) {
            }

        }

        // The count starts at zero because LoadLevel increments it once for each counted level.
        ins.levelsToInspect=0;

        //Add Inspection to associated Header
        Header header = headerList.get(headerList.size()-1);
        header.Inspection = ins;

        // When this inspection's ID is already in use, it is moved to the next free ID above it;
        // for example, with 5 and 6 in use, ID 5 becomes 7. The file's ID is kept in originalID,
        // and Scheme and Plan are pointed at the new ID.
        if(usedInspectionIDs.contains(ins.ID)){

            m_inspectionID = ins.ID+1;
            while(usedInspectionIDs.contains(m_inspectionID)){
                m_inspectionID++;
            }

            ins.originalID = ins.ID;
            ins.ID = m_inspectionID;
            ins.useOtherID = true;
            useOtherInspectionID = true;

            if(header.Scheme!=null){
                header.Scheme.InspectionID = m_inspectionID;
            }
            if(header.Plan!=null){
                header.Plan.InspectionID = m_inspectionID;
            }
        } else useOtherInspectionID = false;

        usedInspectionIDs.add(ins.ID);
        // The header is registered under the final ID, which may be the reassigned one.
        headerHash.put(ins.ID, header);

    }

    /**
     * This counter counts down from -1, so each type-14 level gets a UID that is distinct from the
     * others and from any non-negative file ID. Type-14 levels are keyed by that UID, not by their
     * ID.
     */
    private int uniqueID = -1;
    private int lineCount;

    List<Integer> topIndex = new LinkedList<>();

    private void LoadLevel(BufferedReader reader, int placement) throws IOException {

        Level lvl = new Level();
        lvl.orderList = new LinkedList<>();

        for (char c = (char) reader.read(); c != '['; c = (char) reader.read()) {
            String line;
            String[] values;
            line = c + reader.readLine();
            ++lineCount;
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            try {
                switch (w.get(values[0]).ordinal()) {
                    case 0:
                        lvl.ID = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 1:
                        lvl.UserID = values[1];

                        lvl.orderList.add(values[0]);
                        break;

                    case 2:
                        lvl.Name = values[1];

                        lvl.orderList.add(values[0]);
                        break;

                    case 5:
                        lvl.OwnerID = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    // After a renumbered inspection, the level's InspectionID from the file is
                    // ignored and the new ID is used instead. This only works if the inspection
                    // section is parsed before its levels.
                    case 9:
                        if(useOtherInspectionID)
                            lvl.InspectionID = m_inspectionID;
                        else
                            lvl.InspectionID = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 6:
                        lvl.DoorNumber = values[1];

                        lvl.orderList.add(values[0]);
                        break;


                    case 7:
                        lvl.areaString = values[1];
                        lvl.orderList.add(values[0]);
                        // The raw text is kept, and a comma decimal separator is accepted, so
                        // "12,5" becomes 12.5. The key is recorded before parsing, so it stays in
                        // orderList even if parsing fails.
                        lvl.Area = Double.parseDouble(values[1].replace(',', '.'));
                        break;

                    case 8:
                        lvl.LevelType = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 10:
                        lvl.CustomerID = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 11:
                        if(!(lvl.IsExtraLevel=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                lvl.IsExtraLevel = true;
                            else if (values[1].equals("0"))
                                lvl.IsExtraLevel = false;
                        }

                        lvl.orderList.add(values[0]);
                        break;

                    case 12:
                        lvl.HygienicRoomTypeID = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 13:
                        lvl.HygienicRoomTypeName = values[1];

                        lvl.orderList.add(values[0]);
                        break;

                    case 14:
                        lvl.HygienicLevel = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 47:
                        lvl.ControlStatus = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;

                    case 49:
                        lvl.SampleRound = Integer.parseInt(values[1]);

                        lvl.orderList.add(values[0]);
                        break;
                }
            } catch (Exception e) {
            }
        }

        int extraID = lvl.ID;

        lvl.placement = placement;

        // Only non-extra type-14 levels count toward the latest header's totals. SampleRound 0
        // means first round, ControlStatus above 0 counts as inspected, and 2 counts as rejected
        // in either round.
        if(lvl.LevelType==14 && lvl.IsExtraLevel==false){
            Header header = headerList.get(headerList.size()-1);
            Inspection ins = header.Inspection;
            ins.levelsToInspect++;
            if(lvl.SampleRound==0){
                header.Settings.FirstRoundSize++;
                if(lvl.ControlStatus>0){
                    header.Settings.NumberOfInspected1++;
                }
            } else {
                if(lvl.ControlStatus>0){
                    header.Settings.NumberOfInspected2++;
                }
            }
            if(lvl.ControlStatus==2){
                header.Settings.NumberOfRejected++;
            }
        }

        // Remembers whether the last level was an extra level. The reject and hygienic sections
        // that follow use this to attach to the ExtraLevel instead of the main level.
        nextIsExtra = lvl.IsExtraLevel;

        if(lvl.LevelType==14){
            lvl.UID = uniqueID--;

            if(ownerIDOrder.containsKey(lvl.UID)!=true){

                // An extra level is never stored in allLevels, ownerIDOrder or NameValue. It hangs
                // off the level loaded just before it, so at least one non-extra level must
                // already exist.
                if(nextIsExtra) allLevels.get(allLevels.size()-1).ExtraLevel = lvl;
                else {
                    // The size before the add equals the index the level gets in allLevels.
                    ownerIDOrder.put(lvl.UID,allLevels.size());

                    allLevels.add(lvl);

                    // NameValue groups child keys by OwnerID, in file order. The keys are UIDs for
                    // type 14 and IDs otherwise.
                    if(NameValue.containsKey(lvl.OwnerID)!=true){
                        NameValue.put(lvl.OwnerID, new LinkedList<Integer>());
                    }
                    NameValue.get(lvl.OwnerID).add(lvl.UID);
                }
            }
        } else {

            // A non-type-14 level whose ID is already recorded is dropped entirely. Sections after
            // it still attach to the last level that was stored.
            if(ownerIDOrder.containsKey(lvl.ID)!=true){

                if(nextIsExtra) allLevels.get(allLevels.size()-1).ExtraLevel = lvl;
                else {
                    ownerIDOrder.put(lvl.ID,allLevels.size());

                    allLevels.add(lvl);

                    if(NameValue.containsKey(lvl.OwnerID)!=true){
                        NameValue.put(lvl.OwnerID, new LinkedList<Integer>());
                    }
                    NameValue.get(lvl.OwnerID).add(lvl.ID);

                    // OwnerID 0 marks a top-level entry. Only non-type-14 levels are ever listed
                    // in topIndex.
                    if(lvl.OwnerID==0)
                        topIndex.add(lvl.ID);
                }
            }
        }


    }


    private void LoadRoomData(BufferedReader reader) throws IOException {
        RoomData rd = new RoomData();
        rd.orderList = new LinkedList<>();

        for (char c = (char) reader.read(); c != '['; c = (char) reader.read()) {
            String line;
            String[] values;
            line = c + reader.readLine();
            ++lineCount;
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            try {
                switch (w.get(values[0]).ordinal()) {

                    case 3:
                        if(!(rd.Inspected=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                rd.Inspected = true;
                            else if (values[1].equals("0"))
                                rd.Inspected = false;
                        }

                        rd.orderList.add(values[0]);
                        break;

                    case 0:
                        rd.ID = Integer.parseInt(values[1]);

                        rd.orderList.add(values[0]);
                        break;

                    case 17:
                        rd.Inventory = values[1];

                        rd.orderList.add(values[0]);
                        break;

                    case 18:
                        rd.Wall = values[1];

                        rd.orderList.add(values[0]);
                        break;

                    case 19:
                        rd.Floor = values[1];

                        rd.orderList.add(values[0]);
                        break;

                    case 20:
                        rd.Ceiling = values[1];

                        rd.orderList.add(values[0]);
                        break;

                    case 15:
                        rd.InspDateTim = values[1];
                        try {
                            // If the date does not parse, the raw text in InspDateTim is still
                            // kept and the key is still recorded. Cases 15 and 16 fill the same
                            // fields, so the later line wins.
                            rd.InspDateTime = DateNow.parseDate(values[1]);
                            Log.d("FileParser", "Date: "+rd.InspDateTime.toLocaleString());
                        }catch (Exception e){e.printStackTrace();}

                        rd.orderList.add(values[0]);
                        break;

                    case 16:
                        rd.InspDateTim = values[1];
                        try {
                        rd.InspDateTime = DateNow.parseDate(values[1]);
                        }catch (Exception e){e.printStackTrace();}

                        rd.orderList.add(values[0]);
                        break;

                    case 21:
                        rd.ExtraLevelID = Integer.parseInt(values[1]);

                        rd.orderList.add(values[0]);
                        break;

                    case 22:
                        rd.Comment = values[1];

                        rd.orderList.add(values[0]);
                        break;

                    case 23:
                        if(!(rd.UseExtraLevel=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                rd.UseExtraLevel = true;
                            else if (values[1].equals("0"))
                                rd.UseExtraLevel = false;
                        }

                        rd.orderList.add(values[0]);
                        break;

                    case 65:
                        // Values of five characters or fewer give null instead of a list.
                        rd.PicturePaths = readPicturePaths(values[1]);

                        rd.orderList.add(values[0]);
                        break;

                    case 55:
                        // Unlike the other flags, only the exact value "1" counts as rejected;
                        // "true" gives false.
                        rd.Rejected = values[1].equals("1");

                        rd.orderList.add(values[0]);
                        break;
                }
            } catch (Exception e) {
            }
        }

        // Counts the inspected rooms toward the latest header's inspection.
        if(rd.Inspected){
            headerList.get(headerList.size()-1).Inspection.levelsInspected++;
        }
        // Room data always goes to the last stored non-extra level, even when an extra level was
        // read just before it.
        allLevels.get(allLevels.size()-1).RoomData = rd;
    }

    private void LoadRoomDataProperties(BufferedReader reader) throws IOException {
        RoomDataProperties rdp = new RoomDataProperties();
        rdp.orderList = new LinkedList<>();

        // Lines in this section are not added to lineCount.
        for(char c=(char)reader.read();c!='['; c=(char)reader.read()){
            String line;
            String[] values;
            line = c + reader.readLine();
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            try{
                // the key names a public field of RoomDataProperties
                Field field = rdp.getClass().getField(values[0]);
                // Only int, double and String fields are filled. A field of any other type is
                // skipped and its key is not recorded.
                String type = field.getType().getSimpleName();
                if(type.equals("int")){
                    field.set(rdp,Integer.parseInt(values[1]));
                    rdp.orderList.add(values[0]);

                    continue;
                } else if(type.equals("double")){
                    // The double branch records its key at the end of the try, after a successful
                    // parse.
                    field.set(rdp,Double.parseDouble(values[1]));
                } else if(type.equals("String")){
                    field.set(rdp,values[1]);
                    rdp.orderList.add(values[0]);
                    continue;
                } else
                    continue; //Unknown type

                rdp.orderList.add(values[0]);
            }catch (Exception e){}
        }

        // Like RoomData, properties always attach to the last stored non-extra level, whatever
        // nextIsExtra says.
        allLevels.get(allLevels.size()-1).RoomDataProperties = rdp;

    }

    private List<String> readPicturePaths(String paths) {
        if(paths.length()>5)
            return readCSV(paths);
        else
            return null;
    }

    private void LoadRoomRejectData(BufferedReader reader) throws IOException {

        RoomRejectData rrd = new RoomRejectData();
        rrd.orderList = new LinkedList<>();

        for(char c=(char)reader.read();c!='['; c=(char)reader.read()){
            String line;
            String[] values;
            line = c + reader.readLine();
            ++lineCount;
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            try{
                switch(w.get(values[0]).ordinal()){
                    case 0:
                        rrd.ID = Integer.parseInt(values[1]);

                        rrd.orderList.add(values[0]);
                        break;

                    case 17:
                        rrd.Inventory = values[1];

                        rrd.orderList.add(values[0]);
                        break;

                    case 18:
                        rrd.Wall = values[1];

                        rrd.orderList.add(values[0]);
                        break;

                    case 19:
                        rrd.Floor = values[1];

                        rrd.orderList.add(values[0]);
                        break;

                    case 20:
                        rrd.Ceiling = values[1];

                        rrd.orderList.add(values[0]);
                        break;
                }

            }catch(Exception e){
            }
        }

        // After an extra level, reject data belongs to that extra level rather than to its main
        // level.
        if(nextIsExtra){
            allLevels.get(allLevels.size()-1).ExtraLevel.RoomRejectData = rrd;
        } else {
            allLevels.get(allLevels.size()-1).RoomRejectData = rrd;
        }
    }

    private void LoadRoomDataHygienic(BufferedReader reader) throws IOException {
        RoomDataHygienic rdh = new RoomDataHygienic();
        rdh.orderList = new LinkedList<>();

        for (char c = (char)reader.read();c!='['; c=(char)reader.read()){
            String line;
            String[] values;
            line = c + reader.readLine();
            ++lineCount;
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            try{
                switch(w.get(values[0]).ordinal()){
                    case 0:
                        rdh.ID = Integer.parseInt(values[1]);

                        rdh.orderList.add(values[0]);
                        break;

                    case 3:
                        if(!(rdh.Inspected=Boolean.parseBoolean(values[1]))) {
                            if (values[1].equals("1"))
                                rdh.Inspected = true;
                            else if (values[1].equals("0"))
                                rdh.Inspected = false;
                        }

                        rdh.orderList.add(values[0]);
                        break;

                    case 55:
                        rdh.Rejected = values[1].equals("1");

                        rdh.orderList.add(values[0]);
                        break;

                    case 24:
                        // A value starting with '-' becomes five zeros. An empty value throws on
                        // charAt, so the field stays unset and the key is not recorded.
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_PatientLight = "0,0,0,0,0";
                        else
                            rdh.Hygienic_PatientLight = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 25:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_Bedside = "0,0,0,0,0";
                        else
                            rdh.Hygienic_Bedside = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 26:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_SinkAndFaucet = "0,0,0,0,0";
                        else
                            rdh.Hygienic_SinkAndFaucet = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 27:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_Screen = "0,0,0,0,0";
                        else
                            rdh.Hygienic_Screen = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 28:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_OtherSanitary = "0,0,0,0,0";
                        else
                            rdh.Hygienic_OtherSanitary = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 29:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_Grip = "0,0,0,0,0";
                        else
                            rdh.Hygienic_Grip = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 30:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_Table = "0,0,0,0,0";
                        else
                            rdh.Hygienic_Table = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 31:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_Stands = "0,0,0,0,0";
                        else
                            rdh.Hygienic_Stands = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 32:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_TechInst = "0,0,0,0,0";
                        else
                            rdh.Hygienic_TechInst = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                    case 33:
                        if(values[1].charAt(0)=='-')
                            rdh.Hygienic_OtherTechInst = "0,0,0,0,0";
                        else
                            rdh.Hygienic_OtherTechInst = values[1];

                        rdh.orderList.add(values[0]);
                        break;

                }
            }catch(Exception e){
            }
        }

        // Same routing as the reject data: after an extra level, the hygienic data goes to the
        // ExtraLevel.
        if(nextIsExtra){
            allLevels.get(allLevels.size()-1).ExtraLevel.RoomDataHygienic = rdh;
        } else {
            allLevels.get(allLevels.size()-1).RoomDataHygienic = rdh;
        }
    }

}
