/*
 * Holds the settings of one plan type: floor method codes for each method and period, frequency
 * profiles and factors for each surface, service and quality profile names, program info for each
 * period, and a list of changed fields.
 */
package dkh.classes;

import java.lang.reflect.Field;
import java.util.List;

public class Plantype {
    public int ID;
    public int PlanType;
    /**
     * The floor method strings follow a grid: method 1 or 2 crossed with the Trim, Normal and
     * Thorough levels over periods 1 to 3, plus the spring entries and two periodic entries.
     */
    public String FloorMetSpringMet1;
    public String FloorMetSpringMet2;
    public String FloorMetTrimMet1Period1;
    public String FloorMetTrimMet1Period2;
    public String FloorMetTrimMet1Period3;
    public String FloorMetTrimMet2Period1;
    public String FloorMetTrimMet2Period2;
    public String FloorMetTrimMet2Period3;
    public String FloorMetNormalMet1Period1;
    public String FloorMetNormalMet1Period2;
    public String FloorMetNormalMet1Period3;
    public String FloorMetNormalMet2Period1;
    public String FloorMetNormalMet2Period2;
    public String FloorMetNormalMet2Period3;
    public String FloorMetThoroughMet1Period1;
    public String FloorMetThoroughMet1Period2;
    public String FloorMetThoroughMet1Period3;
    public String FloorMetThoroughMet2Period1;
    public String FloorMetThoroughMet2Period2;
    public String FloorMetThoroughMet2Period3;
    public String FloorMetPeriodic1Met1;
    public String FloorMetPeriodic1Met2;
    public String FloorMetPeriodic2Met1;
    public String FloorMetPeriodic2Met2;
    public String FreqProfileFloor;
    public String FreqProfileInventory;
    public String FreqProfileWall;
    public String FreqProfileCeiling;
    public String FreqProfileWindow;
    public String FreqProfileOutdoor;
    public String FreqProfileSupplementaryTime;
    /**
     * Double factors, one per surface, each 0.0 until assigned.
     */
    public double FactorWall;
    public double FactorFloor;
    public double FactorWindow;
    public double FactorCeiling;
    public double FactorInventory;
    public double FactorOutdoor;
    public double FactorSupplementaryTime;
    public boolean InActive;
    public String ServiceProfile;
    public String QualityProfile;
    /**
     * Program information: three program codes as text, then for each of periods 1 to 3 one block
     * of program, alternative program, days and two Tho entries.
     */
    public String ProgramInfoProgramCode1AsText;
    public String ProgramInfoProgramCode2AsText;
    public String ProgramInfoProgramCode3AsText;
    public String ProgramInfoPgmP1;
    public String ProgramInfoAltPgmP1;
    public String ProgramInfoP1Days;
    public String ProgramInfoP1ThoFlo;
    public String ProgramInfoP1ThoInv;
    public String ProgramInfoPgmP2;
    public String ProgramInfoAltPgmP2;
    public String ProgramInfoP2Days;
    public String ProgramInfoP2ThoFlo;
    public String ProgramInfoP2ThoInv;
    public String ProgramInfoPgmP3;
    public String ProgramInfoAltPgmP3;
    public String ProgramInfoP3Days;
    public String ProgramInfoP3ThoFlo;
    public String ProgramInfoP3ThoInv;
    /**
     * Holds java.lang.reflect.Field objects; null until a list is assigned.
     */
    public List<Field> ChangedFields;
}
