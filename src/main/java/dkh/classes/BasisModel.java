/*
 * Flat data holder extending Models with a basis model's settings: frequency-profile, program,
 * floor-method and parameter texts, numeric parameters, percentages, geometry and calculation
 * flags. It has no constructor or methods, so every String starts null, every double 0.0, every
 * int 0 and every boolean false until a caller assigns it; nothing here checks ranges or keeps
 * fields consistent with each other.
 */
package dkh.classes;

public class BasisModel extends Models {

	/**
	 * Seven frequency-profile settings, one per kind named in each field, are kept as plain
	 * strings rather than as references to profile objects, so any lookup of the profile they name
	 * happens outside this class.
	 */
	public String FreqProfileFloor;
	public String FreqProfileWall;
	public String FreqProfileWindow;
	public String FreqProfileInventory;
	public String FreqProfileCeiling;
	public String FreqProfileOutdoor;
	public String FreqProfileSupplementaryTime;
	/**
	 * Program info for periods 1 to 3, the period number sitting in each field name: days text,
	 * program, alternative program, two Tho fields and a code-as-text field per period, all
	 * strings.
	 */
	public String ProgramInfoP1Days;
	public String ProgramInfoP2Days;
	public String ProgramInfoP3Days;
	public String ProgramInfoPgmP1;
	public String ProgramInfoPgmP2;
	public String ProgramInfoPgmP3;
	public String ProgramInfoAltPgmP1;
	public String ProgramInfoAltPgmP2;
	public String ProgramInfoAltPgmP3;
	public String ProgramInfoP1ThoFlo;
	public String ProgramInfoP1ThoInv;
	public String ProgramInfoP2ThoFlo;
	public String ProgramInfoP2ThoInv;
	public String ProgramInfoP3ThoFlo;
	public String ProgramInfoP3ThoInv;
	public String ProgramInfoProgramCode1AsText;
	public String ProgramInfoProgramCode2AsText;
	public String ProgramInfoProgramCode3AsText;
	/**
	 * Floor-method strings per mode: Normal, Thorough and Trim each have methods 1 and 2 across
	 * periods 1 to 3, giving 18 fields; Periodic1, Periodic2 and Spring have methods 1 and 2 with
	 * no period, giving six more.
	 */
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
	public String FloorMetTrimMet1Period1;
	public String FloorMetTrimMet1Period2;
	public String FloorMetTrimMet1Period3;
	public String FloorMetTrimMet2Period1;
	public String FloorMetTrimMet2Period2;
	public String FloorMetTrimMet2Period3;
	public String FloorMetPeriodic1Met1;
	public String FloorMetPeriodic1Met2;
	public String FloorMetPeriodic2Met1;
	public String FloorMetPeriodic2Met2;
	public String FloorMetSpringMet1;
	public String FloorMetSpringMet2;
	/**
	 * WP parameter texts run from 1 to 50 while the matching double values below run only from 1
	 * to 9, so texts 10 to 50 have no value field here; code pairing text N with value N has to
	 * stop at 9.
	 */
	public String WPParameter1Text;
	public String WPParameter2Text;
	public String WPParameter3Text;
	public String WPParameter4Text;
	public String WPParameter5Text;
	public String WPParameter6Text;
	public String WPParameter7Text;
	public String WPParameter8Text;
	public String WPParameter9Text;
	public String WPParameter10Text;
	public String WPParameter11Text;
	public String WPParameter12Text;
	public String WPParameter13Text;
	public String WPParameter14Text;
	public String WPParameter15Text;
	public String WPParameter16Text;
	public String WPParameter17Text;
	public String WPParameter18Text;
	public String WPParameter19Text;
	public String WPParameter20Text;
	public String WPParameter21Text;
	public String WPParameter22Text;
	public String WPParameter23Text;
	public String WPParameter24Text;
	public String WPParameter25Text;
	public String WPParameter26Text;
	public String WPParameter27Text;
	public String WPParameter28Text;
	public String WPParameter29Text;
	public String WPParameter30Text;
	public String WPParameter31Text;
	public String WPParameter32Text;
	public String WPParameter33Text;
	public String WPParameter34Text;
	public String WPParameter35Text;
	public String WPParameter36Text;
	public String WPParameter37Text;
	public String WPParameter38Text;
	public String WPParameter39Text;
	public String WPParameter40Text;
	public String WPParameter41Text;
	public String WPParameter42Text;
	public String WPParameter43Text;
	public String WPParameter44Text;
	public String WPParameter45Text;
	public String WPParameter46Text;
	public String WPParameter47Text;
	public String WPParameter48Text;
	public String WPParameter49Text;
	public String WPParameter50Text;
	/**
	 * WP parameter values 1 to 9; they default to 0.0, so an unset value cannot be told apart from
	 * an explicit zero.
	 */
	public double WPParameter1Value;
	public double WPParameter2Value;
	public double WPParameter3Value;
	public double WPParameter4Value;
	public double WPParameter5Value;
	public double WPParameter6Value;
	public double WPParameter7Value;
	public double WPParameter8Value;
	public double WPParameter9Value;
	/**
	 * One flag per period 1 to 3, each false unless set.
	 */
	public boolean InclDailyFreqInPeriod1;
	public boolean InclDailyFreqInPeriod2;
	public boolean InclDailyFreqInPeriod3;
	/**
	 * Second parameter group with the same shape as the WP group: 50 texts, but values only for 1
	 * to 9.
	 */
	public String Parameter1Text;
	public String Parameter2Text;
	public String Parameter3Text;
	public String Parameter4Text;
	public String Parameter5Text;
	public String Parameter6Text;
	public String Parameter7Text;
	public String Parameter8Text;
	public String Parameter9Text;
	public String Parameter10Text;
	public String Parameter11Text;
	public String Parameter12Text;
	public String Parameter13Text;
	public String Parameter14Text;
	public String Parameter15Text;
	public String Parameter16Text;
	public String Parameter17Text;
	public String Parameter18Text;
	public String Parameter19Text;
	public String Parameter20Text;
	public String Parameter21Text;
	public String Parameter22Text;
	public String Parameter23Text;
	public String Parameter24Text;
	public String Parameter25Text;
	public String Parameter26Text;
	public String Parameter27Text;
	public String Parameter28Text;
	public String Parameter29Text;
	public String Parameter30Text;
	public String Parameter31Text;
	public String Parameter32Text;
	public String Parameter33Text;
	public String Parameter34Text;
	public String Parameter35Text;
	public String Parameter36Text;
	public String Parameter37Text;
	public String Parameter38Text;
	public String Parameter39Text;
	public String Parameter40Text;
	public String Parameter41Text;
	public String Parameter42Text;
	public String Parameter43Text;
	public String Parameter44Text;
	public String Parameter45Text;
	public String Parameter46Text;
	public String Parameter47Text;
	public String Parameter48Text;
	public String Parameter49Text;
	public String Parameter50Text;
	public double Parameter1Value;
	public double Parameter2Value;
	public double Parameter3Value;
	public double Parameter4Value;
	public double Parameter5Value;
	public double Parameter6Value;
	public double Parameter7Value;
	public double Parameter8Value;
	public double Parameter9Value;
	/**
	 * Quality and service profiles and the floor type are named by strings; the two percentages
	 * are plain doubles, and nothing here limits them to any range.
	 */
	public String QualityProfile;
	public String ServiceProfile;
	public double WindowPercentage;
	public double WallPercentage;
	public String FloorType;
	public String ShortName;
	public String RoomGrpUserID;
	public int FurnishLevel;
	public double Area;
	public String HygienicRoomType;
	/**
	 * Four independent calculation flags; nothing here makes them exclusive, so any combination
	 * can be set.
	 */
	public boolean CalcObjectsAreaBased;
	public boolean CalcAreaBasedTime;
	public boolean CalcSimpleBasedTime;
	public boolean CalcObjectBasedTime;
	/**
	 * Perimeter and Height sit beside Area as plain doubles; none is computed from the others
	 * here, so each has to be set on its own.
	 */
	public double Perimeter;
	public double Height;
	/**
	 * LevelType is a plain int with no constants defined here; several other beans in this package
	 * carry a LevelType int as well.
	 */
	public int LevelType;
}
