/*
 * Extends Models with fields that are all strings, so frequency and quality profiles are text here
 * even where RoomDataProperties keeps fields of the same name as ints; moving values between the
 * two needs parsing or formatting.
 */
package dkh.classes;

public class ServiceProfile extends Models {
    public String FreqProfileFloor;
    public String FreqProfileWall;
    public String FreqProfileCeiling;
    public String FreqProfileInventory;
    public String FreqProfileWindow;
    public String FreqProfileOutdoor;
    public String FreqProfileSupplementaryTime;
    public String QualityProfile;

    /**
     * Program info comes in P1, P2 and P3 triples, with one field per program for each attribute.
     */
    public String ProgramInfoAltPgmP1;
    public String ProgramInfoAltPgmP2;
    public String ProgramInfoAltPgmP3;
    public String ProgramInfoPgmP1;
    public String ProgramInfoPgmP2;
    public String ProgramInfoPgmP3;
    public String ProgramInfoProgramCode1AsText;
    public String ProgramInfoProgramCode2AsText;
    public String ProgramInfoProgramCode3AsText;
    public String ProgramInfoP1Days;
    public String ProgramInfoP2Days;
    public String ProgramInfoP3Days;
    public String ProgramInfoP1ThoFlo;
    public String ProgramInfoP2ThoFlo;
    public String ProgramInfoP3ThoFlo;
    public String ProgramInfoP1ThoInv;
    public String ProgramInfoP2ThoInv;
    public String ProgramInfoP3ThoInv;
}
