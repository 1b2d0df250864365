/*
 * Decides whether a room fails a hygiene check from ten comma-separated result strings, one per
 * surface area. The constructor parses each string into a five-value list and also copies its
 * first value into a shared bio list, and CheckHygieneReject then reads those lists. A positive
 * bio value anywhere rejects the room at once. Otherwise each area's limit in
 * level.RoomRejectDataHygienic picks one of three counting rules in checkHygiene, and the first
 * area that breaks its rule rejects the room. Parsing is lenient: any missing or non-integer entry
 * counts as 0.
 */
package dkh.control;

import dkh.classes.Level;
import dkh.classes.RoomDataHygienic;

import java.util.ArrayList;
import java.util.List;

public class HygieneQualityControl {

    Level level;
    RoomDataHygienic roomDataHygienic;

    /**
     * One value per area, index 0 of that area's string, in the order initLists reads the areas;
     * any positive entry rejects the room.
     */
    List<Integer> humanBioList;
    /**
     * Each area list holds exactly five values, indexes 0 to 4 of its string; entries past the
     * string's end or not parsable as int become 0.
     */
    List<Integer> patientLightList;
    List<Integer> bedsideList;
    List<Integer> sinkAndFaucetList;
    List<Integer> screenList;
    List<Integer> otherSanitaryList;
    List<Integer> gripList;
    List<Integer> tableList;
    List<Integer> standsList;
    List<Integer> techInstList;
    List<Integer> otherTechInstList;

    public HygieneQualityControl(Level level, RoomDataHygienic roomDataHygienic) {
        this.level = level;
        this.roomDataHygienic = roomDataHygienic;
        // The strings are parsed to ints once here, so later changes to roomDataHygienic are not
        // seen by CheckHygieneReject.
        initLists();
    }

    /**
     * Returns true when the room is rejected, checking in a fixed order and stopping at the first
     * failing test.
     */
    public boolean CheckHygieneReject() {
        boolean reject = false;

        // The bio test runs before the null check on the limits, so it applies even when no
        // per-area limits exist.
        for (int result : humanBioList) {
            if (result > 0) {
                return true;
            }
        }

        if (level.RoomRejectDataHygienic == null)
            return reject;

        // A limit of 0 or less skips the area; 1, 2 or 3 select a rule in checkHygiene, and any
        // higher value passes.
        if (level.RoomRejectDataHygienic.Hygienic_PatientLight > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_PatientLight, patientLightList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_Bedside > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Bedside, bedsideList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_SinkAndFaucet > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_SinkAndFaucet, sinkAndFaucetList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_Screen > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Screen, screenList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_OtherSanitary > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_OtherSanitary, otherSanitaryList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_Grip > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Grip, gripList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_Table > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Table, tableList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_Stands > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Stands, standsList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_TechInst > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_TechInst, techInstList))
            return true;

        if (level.RoomRejectDataHygienic.Hygienic_OtherTechInst > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_OtherTechInst, otherTechInstList))
            return true;

        return reject;
    }

    /**
     * Applies one rule to a five-value list and returns false when the list breaks it.
     * CheckHygieneReject returns before this on any positive bio value, so element 0 is never
     * positive here.
     */
    private boolean checkHygiene(int field, List<Integer> list) {

        int count = list.size();

        switch (field){
            case 1:
                int topCount = 0, bottomCount = 0;
                for (int i = 0; i < count; i++) {
                    int result = list.get(i);
                    // Rule 1 splits the list into indexes 0 to 2 and 3 to 4 and allows a sum of at
                    // most 2 in each: [0,1,1,2,1] gives sums 2 and 3, so it fails.
                    if (i < 3)
                        topCount = topCount + result;
                    else
                        bottomCount = bottomCount + result;
                }
                if (topCount > 2 || bottomCount > 2)
                    return false;
                break;
            case 2:
                int topCount2 = 0, bottomCount2 = 0;
                for (int i = 0; i < count; i++) {
                    int result = list.get(i);
                    // Rule 2 counts only even indexes, with 0 and 2 going into the top sum and 4
                    // into the bottom sum, each capped at 2; any positive value at index 1 or 3
                    // fails at once. [0,0,2,0,3] gives top 2 and bottom 3 and fails.
                    if (i % 2 == 0) {
                        if (i < 3)
                            topCount2 = topCount2 + result;
                        else
                            bottomCount2 = bottomCount2 + result;
                    } else {
                        if (result > 0)
                            return false;
                    }
                }
                if (topCount2 > 2 || bottomCount2 > 2)
                    return false;
                break;
            case 3:
                // Rule 3 allows no positive value anywhere in the list.
                for (int i = 0; i < count; i++) {
                    int result = list.get(i);
                    if (result > 0)
                        return false;
                }
                break;
        }

        // A field outside 1 to 3 matches no case and passes.
        return true;
    }

    private void initLists() {
        humanBioList = new ArrayList<>();
        patientLightList = new ArrayList<>();
        bedsideList = new ArrayList<>();
        sinkAndFaucetList = new ArrayList<>();
        screenList = new ArrayList<>();
        otherSanitaryList = new ArrayList<>();
        gripList = new ArrayList<>();
        tableList = new ArrayList<>();
        standsList = new ArrayList<>();
        techInstList = new ArrayList<>();
        otherTechInstList = new ArrayList<>();

        // PatientLight
        String[] results = roomDataHygienic.Hygienic_PatientLight.split(",");
        // The string itself must be non-null, since split is called outside any try; Java's split
        // also drops trailing empty entries, so "1,2,," yields only two items.
        int bio;
        try {
            // Entry 0 is parsed twice, once here as the bio value and again as element 0 of the
            // area list, so the two always agree.
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        // Exactly five values are taken. Extra entries are ignored, and reading past a short array
        // throws inside the try and gives 0, so "0,1,x" becomes [0,1,0,0,0].
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            patientLightList.add(result);
        }

        // Bedside
        results = roomDataHygienic.Hygienic_Bedside.split(",");
        // The remaining nine blocks repeat the same parse; their order fixes each area's position
        // in humanBioList.
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            bedsideList.add(result);
        }

        // Sink And Faucet
        results = roomDataHygienic.Hygienic_SinkAndFaucet.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            sinkAndFaucetList.add(result);
        }

        // Screen
        results = roomDataHygienic.Hygienic_Screen.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            screenList.add(result);
        }

        // Other Sanitary
        results = roomDataHygienic.Hygienic_OtherSanitary.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            otherSanitaryList.add(result);
        }

        // Grip
        results = roomDataHygienic.Hygienic_Grip.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            gripList.add(result);
        }

        // Table
        results = roomDataHygienic.Hygienic_Table.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            tableList.add(result);
        }

        // Stands
        results = roomDataHygienic.Hygienic_Stands.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            standsList.add(result);
        }

        // TechInst
        results = roomDataHygienic.Hygienic_TechInst.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            techInstList.add(result);
        }

        // Other TechInst
        results = roomDataHygienic.Hygienic_OtherTechInst.split(",");
        try {
            bio = Integer.parseInt(results[0]);
        } catch (Exception e) {
            bio = 0;
        }
        // After this block humanBioList holds ten values, one per area.
        humanBioList.add(bio);
        for (int i = 0; i < 5; i++) {
            int result;
            try {
                result = Integer.parseInt(results[i]);
            } catch (Exception e) {
                result = 0;
            }
            otherTechInstList.add(result);
        }
    }
}
