/*
 * Grades a room's inspection counts into levels and rejects the room when any level falls below
 * the minimum stored in level.RoomRejectData. The constructor runs its steps in a fixed order. It
 * derives a scale from the room area, parses the inventory, wall, floor and ceiling strings into
 * per-scale averages and single spot values, and then maps those onto levels 1 to 5 through lookup
 * tables. CalculateReject only compares the stored levels with two-number minimum strings, so the
 * room data is read once, at construction.
 */
package dkh.control;

import android.util.Log;

import dkh.classes.Level;
import dkh.classes.RoomData;
import dkh.classes.RoomRejectData;

import java.util.Hashtable;

public class INSTAQualityControl {

    Level level;
    RoomData roomData;

    /**
     * Raw parsed values; the levels are computed from the running sums below, not from these
     * arrays.
     */
    int[] inventoryG1;
    int[] inventoryG2;
    int[] wallG1;
    int[] wallG2;
    int[] floorG1;
    int[] floorG2;
    int[] ceilingG1;
    int[] ceilingG2;

    /**
     * Each level ends between 1 and 5, where 5 means the tightest table row was met, or stays 0
     * when even row 0 is exceeded.
     */
    int inventoryG1Level;
    int inventoryG2Level;
    int wallG1Level;
    int wallG2Level;
    int floorG1Level;
    int floorG2level;
    int ceilingG1Level;
    int ceilingG2Level;

    // Spot quality levels (A, NA)
    static int[][] QualitySpotLevel = {
            {75, 75},
            {50, 50},
            {25, 25},
            {10, 10},
            {0, 0},
    };

    /**
     * Per size class, five rows of {A limit, NA limit} ordered from loosest (row 0) to tightest
     * (row 4); the spot table works the same way, with one row set for every size.
     */
    Hashtable<Integer, int[][]> QualityLevels = new Hashtable<>();
    {
        // LevelA, LevelNA
        QualityLevels.put(15, new int[][]{
                {10, 9999},
                {7, 8},
                {5, 6},
                {2, 3},
                {1, 1},
        });
        QualityLevels.put(35, new int[][]{
                {12, 9999},
                {8, 10},
                {6, 8},
                {3, 5},
                {1, 2},
        });
        QualityLevels.put(60, new int[][]{
                {18, 9999},
                {13, 15},
                {9, 12},
                {5, 6},
                {2, 4},
        });
        QualityLevels.put(100, new int[][]{
                {24, 9999},
                {18, 20},
                {12, 18},
                {7, 8},
                {4, 6},
        });
    }

    /**
     * The A and NA sums are divided by scale at the end of init; the G2 and ceiling G2 values are
     * single raw entries and are not divided.
     */
    double inventoryA = 0;
    double inventoryNA = 0;
    double wallA = 0;
    double wallNA = 0;
    double floorA = 0;
    double floorNA = 0;
    double ceilingNA = 0;
    double inventoryG2A;
    double wallG2A;
    double floorG2A;
    double inventoryG2NA;
    double wallG2NA;
    double floorG2NA;
    double ceilingG2NA;
    double scale;
    double size;

    public INSTAQualityControl(Level level, RoomData roomData){
        this.level = level;
        this.roomData = roomData;

        // Scale must exist before init, which divides by it, and init must fill the sums before
        // calculateLevels reads them.
        scale = calculateScale();
        size = level.Area/scale;
        init();
        calculateLevels();
    }

    public boolean CalculateReject(){
        boolean reject = false;
        RoomRejectData data = level.RoomRejectData;
        if (data != null){
            // The ceiling test runs first and always; the other three stop at the first one that
            // rejects.
            boolean ceilingReject = isRejected(level.RoomRejectData.Ceiling, ceilingG1Level, ceilingG2Level);
            if (isRejected(level.RoomRejectData.Inventory, inventoryG1Level, inventoryG2Level)
                    || isRejected(level.RoomRejectData.Wall, wallG1Level, wallG2Level)
                    || isRejected(level.RoomRejectData.Floor, floorG1Level, floorG2level)
                    || ceilingReject)
                return true;
        }
        return reject;
    }

    /**
     * Parses the field as a minimum level for group 1 and a minimum for group 2, and rejects when
     * either computed level is lower: with "4,5", levels 5 and 4 reject because 4 < 5. A missing
     * minimum becomes 0, which no level falls below.
     */
    private boolean isRejected(String field, int level1, int level2){
        boolean reject = false;

        String[] fields = field.split(",");

        int f1;
        int f2;

        try {
            f1 = Integer.parseInt(fields[0]);
        }
        catch (Exception e){
            f1 = 0;
        }
        try {
            f2 = Integer.parseInt(fields[1]);
        }
        catch (Exception e){
            f2 = 0;
        }

        if (level1 < f1 || level2 < f2)
            return true;

        return reject;
    }

    private void calculateLevels() {
        // Calculate Size

        int listSize = 0;

        // Picks the smallest of the four size classes not below size: size 83.3 maps to 100 and
        // size 12 maps to 15.
        if (size <= 100) {
            listSize = 100;

            if (size <= 60) {
                listSize = 60;

                if (size <= 35) {
                    listSize = 35;

                    if (size <= 15) {
                        listSize = 15;
                    }
                }
            }
        }

        // Scale is the area divided by 100 and rounded up, so size never exceeds 100 and this
        // lookup always finds a table.
        int[][] levelList = QualityLevels.get(listSize);

        int i;
        // Rows are tried from tightest to loosest, so the first match is the best level:
        // inventoryA 2.0 and NA 0.33 in class 100 meet row 4 {4, 6} and give level 5.
        for (i = 4; i >= 0; i--) {
            if (inventoryA <= levelList[i][0] && inventoryNA <= levelList[i][1]) {
                inventoryG1Level = i + 1;
                break;
            }
        }

        for (i = 4; i >= 0; i--) {
            if (wallA <= levelList[i][0] && wallNA <= levelList[i][1]) {
                wallG1Level = i + 1;
                break;
            }
        }

        // Ceilings record no A values, so only the NA limit is checked.
        for (i = 4; i >= 0; i--) {
            if (ceilingNA <= levelList[i][1]) {
                ceilingG1Level = i + 1;
                break;
            }
        }

        for (i = 4; i >= 0; i--) {
            if (floorA <= levelList[i][0] && floorNA <= levelList[i][1]) {
                floorG1Level = i + 1;
                break;
            }
        }

        // Spot values use the fixed spot table: A 5 and NA 2 fail row 4 {0, 0} and pass row 3 {10,
        // 10}, which gives level 4.
        for (i = 4; i >= 0; i--) {
            if (inventoryG2A <= QualitySpotLevel[i][0] && inventoryG2NA <= QualitySpotLevel[i][1]) {
                inventoryG2Level = i + 1;
                break;
            }
        }

        for (i = 4; i >= 0; i--) {
            if (wallG2A <= QualitySpotLevel[i][0] && wallG2NA <= QualitySpotLevel[i][1]) {
                wallG2Level = i + 1;
                break;
            }
        }

        for (i = 4; i >= 0; i--) {
            if (floorG2A <= QualitySpotLevel[i][0] && floorG2NA <= QualitySpotLevel[i][1]) {
                floorG2level = i + 1;
                break;
            }
        }

        for (i = 4; i >= 0; i--) {
            if (ceilingG2NA <= QualitySpotLevel[i][1]) {
                ceilingG2Level = i + 1;
                break;
            }
        }
    }

    private int calculateScale() {
        // Divides the area by 100 and rounds up: area 250 gives 2, plus 1 for the remainder, so 3;
        // an area of 0 or less still yields 1.
        int scale = (int) level.Area / 100;

        if ((level.Area % 100) > 0)
            scale++;

        if (scale <= 0)
            scale = 1;

        return scale;
    }

    private void init() {
        inventoryG1 = new int[6];
        inventoryG2 = new int[2];
        wallG1 = new int[6];
        wallG2 = new int[2];
        floorG1 = new int[6];
        floorG2 = new int[2];
        ceilingG1 = new int[3];
        ceilingG2 = new int[1];

        String[] inventoryStr = roomData.Inventory.split(",");
        for (int i = 0; i < inventoryStr.length; i++) {
            int value;
            try {
                value = Integer.parseInt(inventoryStr[i]);
            } catch (Exception e) {
                value = 0;
            }

            // The first six entries alternate A (even index) and NA (odd index) and are summed:
            // "3,1,2,0,1,0" gives A 6 and NA 1.
            if (i < 6) {
                inventoryG1[i] = value;
                if (i % 2 == 0)
                    inventoryA = inventoryA + value;
                else
                    inventoryNA = inventoryNA + value;
            } else {
                // Entries 6 and 7 are the spot pair. The string must hold at most eight entries,
                // because index 8 would go past the two-slot G2 array.
                inventoryG2[i - 6] = value;
                if (i % 2 == 0)
                    inventoryG2A = value;
                else
                    inventoryG2NA = value;
            }
        }

        String[] wallStr = roomData.Wall.split(",");
        for (int i = 0; i < wallStr.length; i++) {
            int value;
            try {
                value = Integer.parseInt(wallStr[i]);
            } catch (Exception e) {
                value = 0;
            }

            if (i < 6) {
                wallG1[i] = value;
                if (i % 2 == 0)
                    wallA = wallA + value;
                else
                    wallNA = wallNA + value;
            } else {
                wallG2[i - 6] = value;
                if (i % 2 == 0)
                    wallG2A = value;
                else
                    wallG2NA = value;
            }
        }

        String[] floorStr = roomData.Floor.split(",");
        for (int i = 0; i < floorStr.length; i++) {
            int value;
            try {
                value = Integer.parseInt(floorStr[i]);
            } catch (Exception e) {
                value = 0;
            }

            if (i < 6) {
                floorG1[i] = value;
                if (i % 2 == 0)
                    floorA = floorA + value;
                else
                    floorNA = floorNA + value;
            } else {
                floorG2[i - 6] = value;
                if (i % 2 == 0)
                    floorG2A = value;
                else
                    floorG2NA = value;
            }
        }

        String[] ceilingStr = roomData.Ceiling.split(",");
        // The ceiling always reads four entries, with missing ones as 0: the first three are
        // summed as NA and the fourth is the spot NA value.
        for (int i = 0; i < 4; i++) {
            int value;
            try {
                value = Integer.parseInt(ceilingStr[i]);
            } catch (Exception e) {
                value = 0;
            }

            if (i != 3) {
                ceilingG1[i] = value;
                ceilingNA = ceilingNA + value;
            } else {
                ceilingG2[0] = value;
                ceilingG2NA = value;
            }
        }

        // With scale 3, A 6 and NA 1 become 2.0 and 0.33, the average per started 100 units of
        // area.
        inventoryA = inventoryA / scale;
        inventoryNA = inventoryNA / scale;
        wallA = wallA / scale;
        wallNA = wallNA / scale;
        floorA = floorA / scale;
        floorNA = floorNA / scale;
        ceilingNA = ceilingNA / scale;

        Log.d("INSTA", "inventoryA: " + inventoryA);
    }
}
