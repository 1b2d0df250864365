/*
 * Holds one room's properties as public mutable fields with no behaviour, so any code holding a
 * reference reads or changes them directly. Nothing here initialises them, so unset ints read as
 * zero, doubles as 0.0, and strings and the list as null.
 */
package dkh.classes;

import java.util.List;

public class RoomDataProperties {
    public int ID;
    public String Name;
    public String ShortName;
    public String DoorNo;
    /**
     * Ten parallel department slots, A through J, each an int that stays zero until assigned.
     */
    public int DepartmentA;
    public int DepartmentB;
    public int DepartmentC;
    public int DepartmentD;
    public int DepartmentE;
    public int DepartmentF;
    public int DepartmentG;
    public int DepartmentH;
    public int DepartmentI;
    public int DepartmentJ;
    public int Floortype;
    public int FloorCongestionLevel;
    /**
     * The Factor group and the FreqProfile group below use the same seven categories in the same
     * order (floor, wall, ceiling, inventory, window, outdoor, other tasks), so changing the
     * categories in one group needs the matching change in the other.
     */
    public int FactorFloor;
    public int FactorWall;
    public int FactorCeiling;
    public int FactorInventory;
    public int FactorWindow;
    public int FactorOutdoor;
    public int FactorOtherTasks;
    public int FreqProfileFloor;
    public int FreqProfileWall;
    public int FreqProfileCeiling;
    public int FreqProfileInventory;
    public int FreqProfileWindow;
    public int FreqProfileOutdoor;
    public int FreqProfileOtherTasks;
    public int HygieneRoomType;
    public int QualityProfile;
    public int Changed;
    public double Area;
    public int AreaType;
    public double Height;
    public double Perimeter;
    public double Parameter1;
    public double Parameter2;
    public double Parameter3;
    public double Parameter4;
    public double Parameter5;
    public double Parameter6;
    public double Parameter7;
    public double Parameter8;
    public double Parameter9;
    public String FreeText;
    public String Note;
    public String Comment;

    /**
     * Method slots come in pairs numbered 1 and 2, and in the groups below the P1, P2 and P3
     * suffixes repeat that pair layout three times.
     */
    public int SpringMeth1;
    public int SpringMeth2;
    public int Periodic1Meth1;
    public int Periodic1Meth2;
    public int Periodic2Meth1;
    public int Periodic2Meth2;

    public int TrimMeth1P1;
    public int TrimMeth2P1;
    public int ThoroughMeth1P1;
    public int ThoroughMeth2P1;
    public int TrimMeth1P2;
    public int TrimMeth2P2;
    public int ThoroughMeth1P2;
    public int ThoroughMeth2P2;
    public int TrimMeth1P3;
    public int TrimMeth2P3;
    public int ThoroughMeth1P3;
    public int ThoroughMeth2P3;

    /**
     * Program codes are strings while the PgmText fields below are ints, so values cannot move
     * between them without conversion.
     */
    public String PgmCodeP1;
    public String PgmCodeP2;
    public String PgmCodeP3;
    public String AltPgmCodeP1;
    public String AltPgmCodeP2;
    public String AltPgmCodeP3;
    public int ServiceProfile;

    public int PgmTextP1;
    public int PgmTextP2;
    public int PgmTextP3;

    public int NormalMeth1P1;
    public int NormalMeth2P1;
    public int NormalMeth1P2;
    public int NormalMeth2P2;
    public int NormalMeth1P3;
    public int NormalMeth2P3;

    /**
     * Stays null until a caller assigns a list.
     */
    public List<String> orderList;
}
