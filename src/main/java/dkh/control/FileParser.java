/*
 * Reads bracket-sectioned inspection and customer text files, decoded as ISO-8859-1, and either
 * builds in-memory Header and Level objects or writes database rows through global.level_dbm. It
 * can also rewrite a file's Inspected flag. Static helpers scan a single file for one value, such
 * as a date, the Inspected flag, photos or recovery data. The bulk loaders share one pattern: a
 * dispatch loop reads a header line, looks it up in m and calls a section loader, which reads "key
 * = value" lines and stops after consuming the '[' of the next header, so the loop puts that
 * bracket back before its next lookup. [State] must open each file, because LoadState appends the
 * Header that the later section loaders write into; level and room-data sections also rely on
 * shared fields such as allLevels, placement, nextIsExtra and m_inspectionID left by the section
 * before them. LoadLevelsFromParent, LoadLevelProp and LoadChanges fill global.CustomerFile from
 * the customer file and its change file.
 */
package dkh.control;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import dkh.beans.RecoverBean;
import dkh.classes.AddReqs;
import dkh.classes.AdditionalRequirements;
import dkh.classes.AreaTypeNames;
import dkh.classes.BasisSet;
import dkh.classes.Coordinates;
import dkh.classes.FieldLayout;
import dkh.classes.FieldTab;
import dkh.classes.FileInfo;
import dkh.classes.Header;
import dkh.classes.INPUT_TYPE;
import dkh.classes.InitReturn2;
import dkh.classes.Inspection;
import dkh.classes.Inspektion;
import dkh.classes.Kunde;
import dkh.classes.Level;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.Plan;
import dkh.classes.Plantype;
import dkh.classes.Properties;
import dkh.classes.Property;
import dkh.classes.PropertyList;
import dkh.classes.PropertyLists;
import dkh.classes.RoomData;
import dkh.classes.RoomDataAddReqs;
import dkh.classes.RoomDataAdditionalRequirements;
import dkh.classes.RoomDataHygienic;
import dkh.classes.RoomDataProperties;
import dkh.classes.RoomRejectData;
import dkh.classes.RoomRejectDataHygienic;
import dkh.classes.Scheme;
import dkh.classes.Settings;
import dkh.classes.Skema;
import dkh.classes.State;
import dkh.classes.nir.NIRHeader;
import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRRiskPoint;
import dkh.custom.NonRoomLevelException;
import dkh.drawing.DRAW_POINT_TYPE;
import dkh.drawing.ExtPointF;
import dkh.drawing.POINT_TYPE;
import dkh.idex.CommentForm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Dette er en klasse til manipulation af DatenBase filer.
 */
public class FileParser {

	private static final String INTEGRITY_TAG = "IntegrityTag";
	public static final String NO_VALUE = "<NO-VALUE>";

	/**
	 * Name of the file being loaded, minus a trailing ".dat", so "site7.dat" becomes "site7".
	 * LoadFromFileToDB sets it per file, every row the DB loaders write carries it, and
	 * LoadInspectionDB copies it onto the Inspection.
	 */
	private String InspectionUniqueID;
	/**
	 * Becomes true once LoadProperties has read a [Properties] section; nothing in this class sets
	 * it back to false.
	 */
	public boolean UseCustomerFile=false;
	/**
	 * The Load methods always fill in the last header in this list. LoadState appends one Header
	 * for each state section. Every other loader writes into the last Header, so LoadState must run
	 * first: with an empty list, headerList.size()-1 is -1 and get throws IndexOutOfBoundsException.
	 */
	List<Header> headerList = new LinkedList<Header>(); //liste til at indlæse subheaders i
	/**
	 * One Header per inspection, keyed by the inspection ID after any clash renumbering in
	 * LoadInspection or LoadInspectionDB; getHeaderTables hands out this same map object.
	 */
	HashMap<Integer, Header> headerHash = new HashMap<Integer, Header>();
	/**
	 * Maps a level key to its index in allLevels so that LoadLevel adds a given key only once;
	 * room levels use their negative UID as key, all other levels their file ID.
	 */
	HashMap<Integer, Integer> ownerIDOrder = new HashMap<Integer, Integer>();
	/**
	 * Owner ID to the keys of its child levels in load order; a room level contributes its UID,
	 * any other level its file ID.
	 */
	HashMap<Integer, LinkedList<Integer>> NameValue = new HashMap<Integer, LinkedList<Integer>>();
	/**
	 * Non-extra levels in load order. An extra level is hung on the last entry's ExtraLevel
	 * instead, and the in-memory room-data loaders attach to the last entry, so those sections
	 * must directly follow their own level.
	 */
	List<Level> allLevels = new LinkedList<Level>();
	/**
	 * IDs of non-room levels whose OwnerID is 0, the roots of the level tree.
	 */
	List<Integer> topIndex = new LinkedList<Integer>();
	List<Level> levelsByInspection = new ArrayList<Level>();
	List<Level> ownersByInspection = new ArrayList<Level>();
	List<Integer> ownersByInspectionCount = new ArrayList<Integer>();
	/**
	 * Both child tables are recreated at the start of LoadHeaderTablesDB and of LoadFromFileToDB.
	 */
	Hashtable<Integer, Integer> totalChildrenTable;
	Hashtable<Integer, Integer> inspectedChildrenTable;

	/**
	 * Section header text, brackets included, mapped to CASE. fillMap refills it on each load, and
	 * a section is recognised only when its header matches an entry exactly.
	 */
	static final Map<String, CASE> m = new HashMap<String, CASE>();
	/**
	 * Key text mapped to WORDS and filled by fillWords. Several loaders switch on the ordinal of
	 * the constant looked up here, so the declaration order of WORDS is part of the parsing rules.
	 */
	static final Map<String, WORDS> w = new HashMap<String, WORDS>();
	/**
	 * Customer-file key mapped to FIELDS. LoadLevelProp uses it for both level lines and plantype
	 * lines.
	 */
	private static final Map<String, FIELDS> fieldMap;
	static
	{
		// Lookup from field name to FIELDS
		HashMap<String,FIELDS> aMap = new HashMap<String, FIELDS>();
		aMap.put("ShortName", FIELDS.ShortName);
		aMap.put("BasisModelUserID", FIELDS.BasisModelUserID);
		aMap.put("FloorType", FIELDS.FloorType);
		aMap.put("UserNumber", FIELDS.UserNumber);
		aMap.put("UniqueID", FIELDS.UniqueID);
		aMap.put("ISOCode1", FIELDS.ISOCode1);
		aMap.put("ISOCode2", FIELDS.ISOCode2);
		aMap.put("ISOCode3", FIELDS.ISOCode3);
		aMap.put("ISOCode4", FIELDS.ISOCode4);
		aMap.put("ISOCode5", FIELDS.ISOCode5);
		aMap.put("ISOCode6", FIELDS.ISOCode6);
		aMap.put("HygienicRoomType", FIELDS.HygienicRoomType);
		aMap.put("DepartmentA", FIELDS.DepartmentA);
		aMap.put("DepartmentB", FIELDS.DepartmentB);
		aMap.put("DepartmentC", FIELDS.DepartmentC);
		aMap.put("DepartmentD", FIELDS.DepartmentD);
		aMap.put("DepartmentE", FIELDS.DepartmentE);
		aMap.put("DepartmentF", FIELDS.DepartmentF);
		aMap.put("DepartmentG", FIELDS.DepartmentG);
		aMap.put("DepartmentH", FIELDS.DepartmentH);
		aMap.put("DepartmentI", FIELDS.DepartmentI);
		aMap.put("DepartmentJ", FIELDS.DepartmentJ);
		aMap.put("LevelType", FIELDS.LevelType);
		aMap.put("FurnishLevel", FIELDS.FurnishLevel);
		aMap.put("Area", FIELDS.Area);
		aMap.put("Perimeter", FIELDS.Perimeter);
		aMap.put("Height", FIELDS.Height);
		aMap.put("WallPercentage", FIELDS.WallPercentage);
		aMap.put("WindowPercentage", FIELDS.WindowPercentage);
		aMap.put("Parameter1Value", FIELDS.Parameter1Value);
		aMap.put("Parameter2Value", FIELDS.Parameter2Value);
		aMap.put("Parameter3Value", FIELDS.Parameter3Value);
		aMap.put("Parameter4Value", FIELDS.Parameter4Value);
		aMap.put("Parameter5Value", FIELDS.Parameter5Value);
		aMap.put("Parameter6Value", FIELDS.Parameter6Value);
		aMap.put("Parameter7Value", FIELDS.Parameter7Value);
		aMap.put("Parameter8Value", FIELDS.Parameter8Value);
		aMap.put("Parameter9Value", FIELDS.Parameter9Value);
		aMap.put("WPParameter1Value", FIELDS.WPParameter1Value);
		aMap.put("WPParameter2Value", FIELDS.WPParameter2Value);
		aMap.put("WPParameter3Value", FIELDS.WPParameter3Value);
		aMap.put("WPParameter4Value", FIELDS.WPParameter4Value);
		aMap.put("WPParameter5Value", FIELDS.WPParameter5Value);
		aMap.put("WPParameter6Value", FIELDS.WPParameter6Value);
		aMap.put("WPParameter7Value", FIELDS.WPParameter7Value);
		aMap.put("WPParameter8Value", FIELDS.WPParameter8Value);
		aMap.put("WPParameter9Value", FIELDS.WPParameter9Value);
		aMap.put("InActive", FIELDS.InActive);
		aMap.put("CalcAreaBasedTime", FIELDS.CalcAreaBasedTime);
		aMap.put("CalcObjectBasedTime", FIELDS.CalcObjectBasedTime);
		aMap.put("CalcSimpleBasedTime", FIELDS.CalcSimpleBasedTime);
		aMap.put("InclDailyFreqInPeriod1", FIELDS.InclDailyFreqInPeriod1);
		aMap.put("InclDailyFreqInPeriod2", FIELDS.InclDailyFreqInPeriod2);
		aMap.put("InclDailyFreqInPeriod3", FIELDS.InclDailyFreqInPeriod3);
		aMap.put("PlanType", FIELDS.PlanType);
		aMap.put("ID", FIELDS.ID);
		aMap.put("OwnerID", FIELDS.OwnerID);
		aMap.put("UserID", FIELDS.UserID);
		aMap.put("Name", FIELDS.Name);
		aMap.put("Comment", FIELDS.Comment);
		aMap.put("FactorCeiling", FIELDS.FactorCeiling);
		aMap.put("FactorFloor", FIELDS.FactorFloor);
		aMap.put("FactorInventory", FIELDS.FactorInventory);
		aMap.put("FactorOutdoor", FIELDS.FactorOutdoor);
		aMap.put("FactorSupplementaryTime", FIELDS.FactorSupplementaryTime);
		aMap.put("FactorWall", FIELDS.FactorWall);
		aMap.put("FactorWindow", FIELDS.FactorWindow);
		aMap.put("FloorMetNormalMet1Period1", FIELDS.FloorMetNormalMet1Period1);
		aMap.put("FloorMetNormalMet2Period1", FIELDS.FloorMetNormalMet2Period1);
		aMap.put("FloorMetThoroughMet1Period1", FIELDS.FloorMetThoroughMet1Period1);
		aMap.put("FloorMetThoroughMet2Period1", FIELDS.FloorMetThoroughMet2Period1);
		aMap.put("FloorMetTrimMet1Period1", FIELDS.FloorMetTrimMet1Period1);
		aMap.put("FloorMetTrimMet2Period1", FIELDS.FloorMetTrimMet2Period1);
		aMap.put("FloorMetNormalMet1Period2", FIELDS.FloorMetNormalMet1Period2);
		aMap.put("FloorMetNormalMet2Period2", FIELDS.FloorMetNormalMet2Period2);
		aMap.put("FloorMetThoroughMet1Period2", FIELDS.FloorMetThoroughMet1Period2);
		aMap.put("FloorMetThoroughMet2Period2", FIELDS.FloorMetThoroughMet2Period2);
		aMap.put("FloorMetTrimMet1Period2", FIELDS.FloorMetTrimMet1Period2);
		aMap.put("FloorMetTrimMet2Period2", FIELDS.FloorMetTrimMet2Period2);
		aMap.put("FloorMetNormalMet1Period3", FIELDS.FloorMetNormalMet1Period3);
		aMap.put("FloorMetNormalMet2Period3", FIELDS.FloorMetNormalMet2Period3);
		aMap.put("FloorMetThoroughMet1Period3", FIELDS.FloorMetThoroughMet1Period3);
		aMap.put("FloorMetThoroughMet2Period3", FIELDS.FloorMetThoroughMet2Period3);
		aMap.put("FloorMetTrimMet1Period3", FIELDS.FloorMetTrimMet1Period3);
		aMap.put("FloorMetTrimMet2Period3", FIELDS.FloorMetTrimMet2Period3);
		aMap.put("FloorMetPeriodic1Met1", FIELDS.FloorMetPeriodic1Met1);
		aMap.put("FloorMetPeriodic1Met2", FIELDS.FloorMetPeriodic1Met2);
		aMap.put("FloorMetPeriodic2Met1", FIELDS.FloorMetPeriodic2Met1);
		aMap.put("FloorMetPeriodic2Met2", FIELDS.FloorMetPeriodic2Met2);
		aMap.put("FloorMetSpringMet1", FIELDS.FloorMetSpringMet1);
		aMap.put("FloorMetSpringMet2", FIELDS.FloorMetSpringMet2);
		aMap.put("ServiceProfile", FIELDS.ServiceProfile);
		aMap.put("QualityProfile", FIELDS.QualityProfile);
		aMap.put("FreqProfileFloor", FIELDS.FreqProfileFloor);
		aMap.put("FreqProfileInventory", FIELDS.FreqProfileInventory);
		aMap.put("FreqProfileWall", FIELDS.FreqProfileWall);
		aMap.put("FreqProfileCeiling", FIELDS.FreqProfileCeiling);
		aMap.put("FreqProfileWindow", FIELDS.FreqProfileWindow);
		aMap.put("FreqProfileSupplementaryTime", FIELDS.FreqProfileSupplementaryTime);
		aMap.put("FreqProfileOutdoor", FIELDS.FreqProfileOutdoor);
		aMap.put("ProgramInfoPgmP1", FIELDS.ProgramInfoPgmP1);
		aMap.put("ProgramInfoAltPgmP1", FIELDS.ProgramInfoAltPgmP1);
		aMap.put("ProgramInfoPgmP2", FIELDS.ProgramInfoPgmP2);
		aMap.put("ProgramInfoAltPgmP2", FIELDS.ProgramInfoAltPgmP2);
		aMap.put("ProgramInfoPgmP3", FIELDS.ProgramInfoPgmP3);
		aMap.put("ProgramInfoAltPgmP3", FIELDS.ProgramInfoAltPgmP3);
		aMap.put("ProgramInfoProgramCode1AsText", FIELDS.ProgramInfoProgramCode1AsText);
		aMap.put("ProgramInfoProgramCode2AsText", FIELDS.ProgramInfoProgramCode2AsText);
		aMap.put("ProgramInfoProgramCode3AsText", FIELDS.ProgramInfoProgramCode3AsText);
		aMap.put("ProgramInfoP1Days", FIELDS.ProgramInfoP1Days);
		aMap.put("ProgramInfoP1ThoFlo", FIELDS.ProgramInfoP1ThoFlo);
		aMap.put("ProgramInfoP1ThoInv", FIELDS.ProgramInfoP1ThoInv);
		aMap.put("ProgramInfoP2Days", FIELDS.ProgramInfoP2Days);
		aMap.put("ProgramInfoP2ThoFlo", FIELDS.ProgramInfoP2ThoFlo);
		aMap.put("ProgramInfoP2ThoInv", FIELDS.ProgramInfoP2ThoInv);
		aMap.put("ProgramInfoP3Days", FIELDS.ProgramInfoP3Days);
		aMap.put("ProgramInfoP3ThoFlo", FIELDS.ProgramInfoP3ThoFlo);
		aMap.put("ProgramInfoP3ThoInv", FIELDS.ProgramInfoP3ThoInv);
		// The filled map is wrapped read-only, so the lookups in LoadLevelProp see a fixed table.
		fieldMap = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Line separator of the running platform; ChangeInspection appends it after every line except
	 * [End].
	 */
	public static String newline = System.getProperty("line.separator");

	private ArrayList<Integer> usedInspectionIDs; //IDs of inspections that already have been loaded
	/**
	 * Replacement inspection ID chosen when an inspection's ID was already used in the current
	 * load. While useOtherInspectionID is set, LoadLevel also stamps this ID on each level it
	 * reads.
	 */
	private int m_inspectionID; 
	/**
	 * Counts lines read from the current file, both section headers in the dispatch loops and key
	 * lines in most loaders. LoadFromFileToDB resets it per file and stores the total in
	 * Header.LineCount.
	 */
	private int lineCount;
	/**
	 * Number of files whose CustomerInfoFilename has been accepted in the current LoadFromFileToDB
	 * run; LoadFileInfo uses it to tell the first file from later ones.
	 */
	private int customerFileCount;
	/**
	 * Index of the level most recently stored by LoadLevelDB. The room-data DB loaders write it
	 * into their rows as "placement", which links each room-data section to the level just before
	 * it.
	 */
	private int placement;
	/**
	 * Next negative key for a room level in LoadLevel. It counts down -1, -2, -3 and so on, so
	 * these keys never meet the positive file IDs in ownerIDOrder.
	 */
	private int uniqueID = -1;
	/**
	 * Running position of NIR input rows within the current file; LoadFromFileToDB resets it to 0
	 * for each file.
	 */
	private int nirInputPlace;
	private int originalLevelID; //used for extra room levels to refer to their original room level

	/**
	 * Sample round of the last non-extra room level, or 0 if it had none. LoadLevelDB copies it
	 * into a following extra level that lacks SampleRound.
	 */
	private int originalSampleRound;
	/**
	 * IsExtraLevel of the level LoadLevel read last. The in-memory reject and hygienic loaders use
	 * it to decide whether to write into the last level's ExtraLevel or into the level itself.
	 */
	private boolean nextIsExtra;
	/**
	 * True while the inspection read last had its ID renumbered; LoadLevel then replaces each
	 * level's InspectionID with m_inspectionID.
	 */
	public boolean useOtherInspectionID; 

	/**
	 * Set on each LoadFromFileToDB and LoadLevelsFromParent call and used by the loaders, such as
	 * LoadLevelProp.
	 */
	private MyApp global;

	// Bounding box, starting inverted so the first point sets it
	public float mLeft = 2.1474836E09F;
	public float mBottom = 2.1474836E09F;
	public float mRight = -2.1474836E09F;
	public float mTop = -2.1474836E09F;

	// Point type codes from the file mapped to drawing point types
	private final HashMap<Integer, DRAW_POINT_TYPE> dTypeMap = new HashMap<Integer, DRAW_POINT_TYPE>() {
		private static final long serialVersionUID = 2649972839187214050L;

		{
			// Codes 1 and 2 map to the PLUS start and normal types, 3 and 4 to MINUS, 10 and 11 to
			// LINE, and 13 to ARC. readCoordinates looks codes up here and leaves dType null for
			// any other code.
			put(1, DRAW_POINT_TYPE.PLUS_START);
			put(2, DRAW_POINT_TYPE.PLUS_NORMAL);
			put(3, DRAW_POINT_TYPE.MINUS_START);
			put(4, DRAW_POINT_TYPE.MINUS_NORMAL);
			put(10, DRAW_POINT_TYPE.LINE_START);
			put(11, DRAW_POINT_TYPE.LINE_NORMAL);
			put(13, DRAW_POINT_TYPE.ARC);
		}
	};

	/**
	 * Returns the later of InspectedData from [State] and FileDateTime from [FileInfo], as raw
	 * text, comparing them after parsing with the dd-MM-yyyy HH:mm:ss pattern. Returns null for a
	 * missing file or one of at most one byte. Any exception while reading returns whichever value
	 * had been found by then, or null.
	 */
	public static String GetDate(File file) throws IOException
	{
		if(!file.exists())
			return(null);
		if(file.length() > 1)
		{
			String inspDate=null,line,filetime=null;
			BufferedReader in = null;
			try {
				in = new BufferedReader(
						 new InputStreamReader(new FileInputStream(file),
								Charset.forName("ISO-8859-1")));
				while (!in.readLine().equals("[State]"));
		        // After [State], the first line whose first 13 characters are "InspectedData" is
		        // used. A missing key or section makes readLine return null, and the resulting
		        // exception goes to the catch below.
		        while(true)
		        {
		        	inspDate = in.readLine();
		        	if(inspDate.substring(0, 13).equals("InspectedData"))
		        	{
		        		// Offset 16 skips "InspectedData = ", which is 13 characters of key plus "
		        		// = ".
		        		inspDate=inspDate.substring(16).trim();
		        		break;
		        	}
		        }
		        while (!in.readLine().equals("[FileInfo]"));
		        while(true)
		        {
		        	line = in.readLine();
		        	if(line.startsWith("FileDateTime"))
		        	{
		        		// Offset 14 skips "FileDateTime = ", which is 12 characters of key plus 3.
		        		filetime=line.substring(14).trim();
		        		break;
		        	}
		        }
		        int dateDif;
		        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		        Calendar defaultC = Calendar.getInstance();
		        // Fallback for a value that does not parse: year 100, month index 1 (February),
		        // day 1, 01:01:01. It is earlier than any real date, so the other value wins the
		        // comparison.
		        defaultC.set(100,1, 1, 1,1, 1);
		        java.util.Date one, two;
                one = null; two = null;
                try{one=sdf.parse(inspDate);}catch(Exception e){one=defaultC.getTime();} 
                try{two=sdf.parse(filetime);}catch(Exception e){two=defaultC.getTime();} 
                // Negative when the inspection time is earlier than the file time, and then the
                // file time is returned. Equal times keep the inspection date.
                dateDif = one.compareTo(two);

		        Log.d("FP", "inspDate: " + inspDate);
		        Log.d("FP", "fileTime: " + filetime);
		        
		        in.close();
		        if(dateDif < 0)
		        {
		        	Log.d("FP", "FileTime");
		        	return(filetime);
		        }
		        Log.d("FP", "InspTime");
		        return(inspDate);
			}
			catch(Exception e)
			{
				if(inspDate!=null)
					return inspDate;
				if(filetime!=null)
					return filetime;
			}
			finally
			{
				if(in!=null)
					in.close();
			}
		}
		return(null);
	}



	/**
	 * Sets the Inspected flag in [State] to 1 or 0. It first writes a trimmed copy whose name has
	 * "copy" appended. Only if that copy contains an [End] line is it backed up into a Backup
	 * subfolder and renamed over the original. Without [End], the original is left alone and the
	 * copy stays beside it.
	 */
	public static void writeInspectedFile(boolean i, File file) throws FileNotFoundException, IOException
	{
		if(!file.exists()) return;
		String line;
		File file2 = new File(file.getAbsolutePath()+"copy");
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),Charset.forName("ISO-8859-1")));
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2),Charset.forName("ISO-8859-1")));


		// state is true inside [State] until the first "Inspected =" line there has been replaced,
		// so later lines of that section pass through unchanged. b records whether the copy holds
		// [End].
		boolean state = false,b=false;
		while((line=in.readLine())!=null)
		{
			// Every line of the whole file is written trimmed, not only the lines in [State].
			line = line.trim();
			if(line.startsWith("["))
			{
				if(line.equals("[State]"))
					state=true;
				else
					state=false;

			}
			else if(state)
			{
				if(line.startsWith("Inspected ="))
				{
					line = "Inspected = "+(i?1:0);
					state=false;
				}
			}
			writeLineToFile(out,line);
		}
	    in.close();
	    out.close();
	    // Only replace the original when the copy was written completely
	    in = new BufferedReader(new InputStreamReader(new FileInputStream(file2),Charset.forName("ISO-8859-1")));
	    while((line=in.readLine())!=null)
	    {
	    	line=line.trim();
	    	if(line.equals("[End]"))
	    		b=true;
	    }
	    in.close();

	    if(b)
        {
        	// The backup is taken of the new copy, file2, under the original name inside a Backup
        	// folder next to the original. A failed backup is only printed, and the replacement
        	// still happens.
        	File newFile = new File(file.getParent()+"/Backup/"+file.getName());
        	Log.d("DB Write", "Backup file: "+newFile);
        	try {
				Utilities.copyFile(file2, newFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
            file.delete();
            file2.renameTo(file);
        }
	}

	private static void writeLineToFile(BufferedWriter out,String line) throws IOException
	{
        // Ends lines with CommentForm's separator rather than this class's newline field.
        out.write(line+CommentForm.newline);
	}


	/**
	 * Collects the values needed to register an inspection row: Inspected and InspectedData from
	 * [State], CurrentSampleRound from [Settings], and ID, UserID and Comment from [Inspection].
	 * Each key is searched for after the previous one, so the file must list them in this order.
	 * Any exception is printed and null is returned.
	 */
	public static ContentValues GetInspectionInfoForDb(File file) throws IOException
	{
		if(!file.exists()) return(null);
		if(file.length() > 1)
		{
			BufferedReader in = null;
			try{
			ContentValues values = new ContentValues();
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
								 Charset.forName("ISO-8859-1")));
			while (!in.readLine().equals("[State]"));
	        while(true)
	        {
	        	String s = in.readLine();
	        	if(s.startsWith("Inspected ="))
	        	{
	        		// split("=") without a limit keeps only the text up to a second '='; the other
	        		// keys read here, Comment included, are cut the same way.
	        		s=s.split("=")[1].trim();
	        		values.put("Inspected", s);
	        		break;
	        	}
	        }

	        String inspectedData=null;
	        while(true)
	        {
	        	String s = in.readLine();
	        	if(s.startsWith("InspectedData ="))
	        	{
	        		s=s.split("=")[1].trim();
	        		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	        		// A value of one character or none is skipped, so InspectedData is left out of
	        		// the values rather than stored empty.
	        		if(s!=null&&s.length()>1)
	        		{
		        		inspectedData=s;
						Date mData = sdf.parse(inspectedData);
		        		// Stored as milliseconds since the epoch. A value in another pattern
		        		// throws ParseException, and the whole method then returns null.
		        		values.put("InspectedData", mData.getTime());
	        		}
	        		break;
	        	}
	        }
	        while (!in.readLine().equals("[Settings]"));
	        while(true)
	        {
                String s = in.readLine();
                if(s.startsWith("CurrentSampleRound ="))
                {
                	s=s.split("=")[1].trim();
                	values.put("CurrentSampleRound", s);
                	break;
                }
	        }
	        while (!in.readLine().equals("[Inspection]"));
	        while (true)
	        {
	                String s = in.readLine();
	                if(s.startsWith("ID ="))
	                {
	                        s=s.split("=")[1].trim();
	                        values.put("ID", s);
	                        break;
	                }
	        }
	        while(true)
	        {
            	String s = in.readLine();
                if(s.startsWith("UserID ="))
                {
                	s=s.split("=")[1].trim();
                	values.put("UserID", s);
                	break;
                }
	        }
	        // Comment is optional: the search gives up at the next section header.
	        while (true)
	        {
	                String s = in.readLine();
	                if(s.startsWith("Comment ="))
	                {
	                        s=s.split("=")[1].trim();
	                        values.put("Comment", s);
	                        break;
	                }
	                else if(s.startsWith("["))
	                        break;
	        }
	        in.close();
	        return(values);}
		catch(Exception e) {e.printStackTrace();}
		finally {if(in!=null) in.close();}
		}
		return(null);
	}	


	/**
	 * Returns the FileDateCode value from [FileInfo]. Offset 15 skips "FileDateCode = ", which is
	 * 12 characters of key plus 3.
	 */
	public static String GetDateCodeCustomer(File file) throws IOException
	{
		if(!file.exists()) return(null);
		if(file.length() > 1)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
								 Charset.forName("ISO-8859-1")));
			String str;
			while (!in.readLine().equals("[FileInfo]"));
	        while(true)
	        {
	        	str=in.readLine();
	        	if(str.substring(0,12).equals("FileDateCode"))
	        	{
	        		str = str.substring(15).trim();
	        		break;
	        	}
	        }
	        in.close();
	        return(str);
		}
		return(null);
	}



	/**
	 * True only when the value is exactly "1". The first [State] line whose first nine characters
	 * are "Inspected" is used, and offset 12 skips "Inspected = ".
	 */
	public static boolean GetInspected(File file) throws IOException
	{
		if(!file.exists()) return(false);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
								 Charset.forName("ISO-8859-1")));
		while (!in.readLine().equals("[State]"));
        while(true)
        {
        	String str = in.readLine();
        	if(str.substring(0, 9).equals("Inspected"))
        	{
        		str=str.substring(12).trim();
    	        in.close();
    	        return(str.equals("1"));
        	}
        }
	}


	/**
	 * Gathers the entries of every "Images = " line in the file up to [End], in file order. Each
	 * value is split with readCSV, so items are separated by ';' and may be quoted.
	 */
	public static List<String> GetPhotos(File file) throws IOException
	{
		if(!file.exists()) return(null);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
								 Charset.forName("ISO-8859-1")));
		String line;
		ArrayList<String> imagesToReturn = new ArrayList<String>();
		while(true)
		{
			line = in.readLine().trim();
			if(line.equals("[End]"))
				break;
			if(line.startsWith("Images = "))
			{
				List<String> list = readCSV(line.split("=",2)[1]);
				if(list!=null&&list.size()>0)
					imagesToReturn.addAll(list);
			}
					 
		}
		in.close();
		return(imagesToReturn);
	}
	
	/**
	 * Fills a RecoverBean with the scheme name, the inspection name and, from the first [Level]
	 * whose LevelType is 5, that level's name as customer name together with the path. Offsets 7
	 * and 12 skip "Name = " and "LevelType = ". If no level has type 5, the customer fields stay
	 * unset; a missing file gives null.
	 */
	public static RecoverBean GetRecoverInfo(String path) throws IOException,NullPointerException
	{
		File file = new File(path);
		RecoverBean bean = new RecoverBean();
		if(file.exists())
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
									 Charset.forName("ISO-8859-1")));
			while (!in.readLine().equals("[State]"));
			// Skip the first line of the state section
			in.readLine().substring(12).trim();
			while (!in.readLine().equals("[Scheme]"));
			while(true)
			{
        		String s = in.readLine();
	        	if(s.substring(0,4).equals("Name"))
	        	{
	        		s=s.substring(7).trim();
					bean.schemeName=s;
	        		break;
	        	}
			}

	        while (!in.readLine().equals("[Inspection]"));
			while(true)
			{
        		String s = in.readLine();
	        	if(s.substring(0,4).equals("Name"))
	        	{
	        		s=s.substring(7);
					bean.inspectionName=s;
	        		break;
	        	}
			}

	        while(in.ready())
	        {
	        	if(!in.readLine().equals("[Level]"))
	        		continue;
	        	String s;
	        	while(true)
	        	{
	        		s = in.readLine();
	        		if(s.substring(0, 2).equals("ID"))
	        		{
	        			// The level ID itself is not needed here
	        			s.substring(5);
	    	        	break;
	        		}
	        	}

	        	while(true)
	        	{
	        		s = in.readLine();
	        		if(s.substring(0, 4).equals("Name"))
	        		{
	        			s=s.substring(7);
	    	        	break;
	        		}
	        	}

	        	String customerName=s;
	        	while(true)
	        	{
	        		s = in.readLine();
	        		// Lines of ten characters or fewer are passed over, which also keeps
	        		// substring(0, 9) in range.
	        		if(s.length()>10)
	        		{
		        		if(s.substring(0, 9).equals("LevelType"))
		        		{
		        			s=s.substring(12);
		        			break;
		        		}
	        		}
	        	}

	        	int levelType = Integer.parseInt(s);

	        	// Level type 5 is the customer level
	        	if(levelType==5)
		        {
	        		bean.customerName=(customerName);
	    			bean.inspectionFile=(path);
	    			in.close();
	        		break;
	        	}
	        }
	        in.close();
		}
		else return(null);

		return(bean);
	}

	/*
	 * Denne klasse indlæser inspektionsfiler
	 */

	//opdaterer inspektionstatus i filen
	public static void ChangeInspection(String filename, boolean inspisered) throws IOException
	{
		// Rewrites the file through tempFile.dat in the same folder, replacing the first line
		// anywhere that contains "Inspected =" with the given 1 or 0. [End] is written without a
		// trailing separator, then the original is deleted and the temp file renamed onto it. The
		// temp name is fixed, so calls for files in the same folder use the same temp file.
		File file = new File(filename);
		if(file.exists() && file.length() > 0)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("ISO-8859-1")));

			File tempfile = new File(file.getParent()+"/tempFile.dat");
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempfile), Charset.forName("ISO-8859-1")));
			boolean actionDone = false;
			while(reader.ready())
			{
				String currentline = reader.readLine();
				if(currentline.contains("Inspected =") && !actionDone) {
					currentline = "Inspected = " + (inspisered?"1":"0");
					actionDone = true;
				} 
				if (currentline.equals("[End]")) {
					writer.append(currentline);
				} else {
					writer.append(currentline + FileParser.newline);
				}
			}
			reader.close();
			writer.close();
			file.delete();			
			tempfile.renameTo(file);
		}
	}

	//udlæser min. data for at oprette det skema, inspektion og kunde som filen vedrører
	public InitReturn2 InitFromFile2(String filename2) throws IOException
	{		
		// Reads just enough to create the customer, scheme and inspection records: Inspected from
		// [State]; the scheme's ID, UserID and Name; the inspection's UserID, Name and StartDate;
		// then the ID, UserID and Name of the first level with LevelType 5. The result links them
		// as Kunde, then Skema, then Inspektion, each list holding one entry. Returns null when
		// the file is missing or empty, or has no type-5 level.
		File file = new File(filename2);
		if(file.exists() && file.length() > 0)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("ISO-8859-1")));

			// forespørgsel om inspiceret	
			while (!reader.readLine().equals("[State]")) {	} // siden denne linie har denne nøgle		
			String inspisered = reader.readLine().substring(12).trim(); // skær selve nøglen væk

			// forespørgsel om skemaid, -navn og -brugerid
			while (!reader.readLine().equals("[Scheme]")) {	}
			String curline;
			while (!(curline = reader.readLine()).substring(0,2).equals("ID")) { } // siden den her linie har denne nøgle		
			String schemeID = curline.substring(5).trim(); // skær selve nøglen væk		
			while (!(curline = reader.readLine()).substring(0,6).equals("UserID")) { } // siden den her linie har denne nøgle		
			String schemeUserID = curline.substring(9).trim(); // skær selve nøglen væk
			while (!(curline = reader.readLine()).substring(0,4).equals("Name")) { }		
			String schemeName = curline.substring(7).trim(); // skær selve nøglen væk

			// forespørgsel om variable i [Inspection]
			while (!reader.readLine().equals("[Inspection]")) { }
			while (!(curline = reader.readLine()).substring(0,6).equals("UserID")) { }
			String inspectionUserID = curline.substring(9).trim();
			while (!(curline = reader.readLine()).substring(0,4).equals("Name")) { }
			String inspectionName = curline.substring(7).trim();
			
			while (!(curline = reader.readLine()).startsWith("StartDate")) { }
			String strStartDate = curline.split("=")[1].trim();
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			// StartDate may use one of four patterns. A value of ten characters or fewer is
			// date-only, read as M/d/yyyy when it has '/' and d-M-yyyy when it has '-'. A longer
			// value containing am or pm is a 12-hour time. Anything else, including a short value
			// with neither separator, uses dd-MM-yyyy HH:mm:ss. An unparsable value is printed and
			// the current time is used.
			if (strStartDate.length() <= 10) {
				if (strStartDate.contains("/")) {
					format = new SimpleDateFormat("M/d/yyyy");
				} else if (strStartDate.contains("-")) {
					format = new SimpleDateFormat("d-M-yyyy");
				}
			} else if (strStartDate.toLowerCase().contains("am") || strStartDate.toLowerCase().contains("pm")) {
				format = new SimpleDateFormat("M/d/yyyy hh:mm:ss a");
			} else {
				format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			}
			Date startDate;
			try {
				startDate = format.parse(strStartDate);
			} catch (ParseException e) {
				e.printStackTrace();
				startDate = new Date();        				
			}
						
			// gennemløb [Level]-sektionerne og returnér data for den første med LevelType 5
			while (reader.ready()) 
			{
				if (reader.readLine().equals("[Level]")) 
				{
					while (!(curline = reader.readLine()).substring(0,2).equals("ID")) { }		
					String customerID = curline.substring(5); // skær selve nøglen væk
					while (!(curline = reader.readLine()).substring(0,6).equals("UserID")) { }		
					// Offset 8 leaves the space before the value of "UserID = ", and trim removes
					// it; the name at offset 6 is handled the same way.
					String customerUserID = curline.substring(8).trim(); // skær selve nøglen væk
					while (!(curline = reader.readLine()).substring(0,4).equals("Name")) { }		
					String customerName = curline.substring(6).trim(); // skær selve nøglen væk
					// Short lines are skipped first, so substring(0, 9) cannot go out of range.
					while ((curline = reader.readLine()).length() <= 10 || !curline.substring(0,9).equals("LevelType")) { }		
					String customerLevelType = curline.substring(12); // skær selve nøglen væk

					if (Integer.parseInt(customerLevelType) == 5) 
					{						
						InitReturn2 ret = new InitReturn2();
						Inspektion ins = new Inspektion();
						ins.Navn = inspectionName;
						ins.UserID = inspectionUserID;
						ins.inspiceret = inspisered.trim().equals("1");
						ins.FilNavn = filename2;
						ins.Date = startDate;				
						Skema skema = new Skema();
						skema.Navn = schemeName;
						skema.UserID = schemeUserID;
						skema.InspektionList = new ArrayList<Inspektion>();
						skema.InspektionList.add(ins);
						skema.ID = Integer.parseInt(schemeID);					
						Kunde kunde = new Kunde();
						kunde.Navn = customerName;
						kunde.SkemaList = new ArrayList<Skema>();
						kunde.SkemaList.add(skema);			
						kunde.ID = Integer.parseInt(customerID);
						kunde.UserID = customerUserID;	
						ret.Kunde = kunde;
						ret.Skema = skema;
						ret.Inspektion = ins;
						reader.close();
						return ret;
					}
				}
			}
			reader.close();
		}
		return null;
	}


	/**
	 * Registers the section headers the dispatch loops recognise. Spellings such as "[Adress]" and
	 * "[NIR Risc Points]" must match the files character for character. Calling it again only
	 * re-puts the same entries.
	 */
	private static void fillMap() {

		m.put("[State]", CASE.STATE);		
		m.put("[FileInfo]", CASE.FILE_INFO);
		m.put("[Settings]", CASE.SETTINGS);
		m.put("[Scheme]", CASE.SCHEME);
		m.put("[Plan]", CASE.PLAN);
		m.put("[Inspection]", CASE.INSPECTION);
		m.put("[Level]", CASE.LEVEL);
		m.put("[Adress]", CASE.ADRESS);
		m.put("[RoomData]", CASE.ROOM_DATA);
		m.put("[RoomRejectData]", CASE.ROOM_REJECT_DATA);
		m.put("[RoomData Hygienic]", CASE.ROOM_DATA_HYGIENIC);
		m.put("[RoomRejectData Hygienic]", CASE.ROOM_REJECT_DATA_HYGIENIC);
		m.put("[Additional Requirements]", CASE.ADDITIONAL_REQUIREMENTS);
		m.put("[RoomData Additional Requirements]", CASE.ROOM_DATA_ADDITIONAL_REQUIREMENTS);
		m.put("[Property Lists]", CASE.PROPERTY_LIST);
		m.put("[Properties]", CASE.PROPERTIES);
		m.put("[Field Layout]", CASE.FIELD_LAYOUT);
		m.put("[RoomDataProperties]", CASE.ROOM_DATA_PROPERTIES);
		m.put("[AreaType Names]", CASE.AREA_TYPE_NAMES);
		m.put("[BasisModel]", CASE.BASIS_MODEL);
		m.put("[QualityProfile]", CASE.QUALITY_PROFILE);
		m.put("[ServiceProfile]", CASE.SERVICE_PROFILE);
		m.put("[FloorType]", CASE.FLOOR_TYPE);
		m.put("[HygienicRoomType]", CASE.HYGIENIC_ROOM_TYPE);
		m.put("[RoomGroup]", CASE.ROOM_GROUP);
		m.put("[NIR Impurities]", CASE.NIR_IMPURITIES);
		m.put("[NIR Risc Points]", CASE.NIR_RISK_POINTS);
		m.put("[NIR Profiles]", CASE.NIR_PROFILES);
		m.put("[RoomData NIR]", CASE.ROOM_DATA_NIR);
		m.put("[RoomData NIR Input]", CASE.ROOM_DATA_NIR_INPUT);			
	}

	/**
	 * Registers the key names the section loaders understand. "InspDateTim" and "InspDateTime" are
	 * both listed so that either spelling reaches room data. "Locked NIR" keeps its inner space,
	 * because keys are compared after trim only.
	 */
	private static void fillWords() {
		w.put("ID", WORDS.ID);
		w.put("UserID", WORDS.USER_ID);
		w.put("Name", WORDS.NAME);
		w.put("Inspected", WORDS.INSPECTED);
		w.put("InspectedData", WORDS.INSPECTED_DATA);
		w.put("StartDate", WORDS.START_DATE);
		w.put("OwnerID", WORDS.OWNER_ID);
		w.put("DoorNumber", WORDS.DOOR_NUMBER);
		w.put("Area", WORDS.AREA);
		w.put("LevelType", WORDS.LEVEL_TYPE);
		w.put("InspectionID", WORDS.INSPECTION_ID);
		w.put("CustomerID", WORDS.CUSTOMER_ID);
		w.put("IsExtraLevel", WORDS.IS_EXTRA_LEVEL);
		w.put("HygienicRoomTypeID", WORDS.HYGIENIC_ROOM_TYPE_ID);
		w.put("HygienicRoomTypeName", WORDS.HYGIENIC_ROOM_TYPE_NAME);
		w.put("HygienicLevel", WORDS.HYGIENIC_LEVEL);
		w.put("InspDateTim", WORDS.INSP_DATE_TIM);
		w.put("InspDateTime", WORDS.INSP_DATE_TIME);
		w.put("Inventory", WORDS.INVENTORY);
		w.put("Wall", WORDS.WALL);
		w.put("Floor", WORDS.FLOOR);
		w.put("Ceiling", WORDS.CEILING);
		w.put("ExtraLevelID", WORDS.EXTRA_LEVEL_ID);
		w.put("Comment", WORDS.COMMENT);
		w.put("UseExtraLevel", WORDS.USE_EXTRA_LEVEL);
		w.put("Hygienic_PatientLight", WORDS.HYGIENIC_PATIENT_LIGHT);
		w.put("Hygienic_Bedside", WORDS.HYGIENIC_BEDSIDE);
		w.put("Hygienic_SinkAndFaucet", WORDS.HYGIENIC_SINK_AND_FAUCET);
		w.put("Hygienic_Screen", WORDS.HYGIENIC_SCREEN);
		w.put("Hygienic_OtherSanitary", WORDS.HYGIENIC_OTHER_SANITARY);	
		w.put("Hygienic_Grip", WORDS.HYGIENIC_GRIP);
		w.put("Hygienic_Table", WORDS.HYGIENIC_TABLE);
		w.put("Hygienic_Stands", WORDS.HYGIENIC_STANDS);
		w.put("Hygienic_TechInst", WORDS.HYGIENIC_TECH_INST);
		w.put("Hygienic_OtherTechInst", WORDS.HYGIENIC_OTHER_TECH_INST);
		w.put("Hygienic_HumanBio", WORDS.HYGIENIC_HUMAN_BIO);
		w.put("FileFormatVersion", WORDS.FILE_FORMAT_VERSION);
		w.put("RevisionNo", WORDS.REVISION_NO);
		w.put("InspectionINSTA800", WORDS.INSPECTION_INSTA_800);
		w.put("InspectionDSF2451", WORDS.INSPECTION_DSF2451);
		w.put("InspectionINSTA800Level1To5", WORDS.INSPECTION_INSTA_800_LEVEL_1_TO_5);
		w.put("InspectionAdditionalRequirements", WORDS.INSPECTION_ADDITIONAL_REQUIREMENTS);	
		w.put("InspectionType", WORDS.INSPECTION_TYPE);
		w.put("SamplingType", WORDS.SAMPLING_TYPE);
		w.put("RejectCount", WORDS.REJECT_COUNT);	
		w.put("QuitWhenRejected", WORDS.QUIT_WHEN_REJECTED);

		w.put("ShowResults", WORDS.SHOW_RESULTS);
		w.put("ControlStatus", WORDS.CONTROL_STATUS);
		w.put("UnitSystem", WORDS.UNIT_SYSTEM);
		w.put("SampleRound", WORDS.SAMPLEROUND);
		w.put("SampleSizeType", WORDS.SAMPLE_SIZE_TYPE);
		w.put("SampleAcceptanceValue0", WORDS.SAMPLE_ACCEPTANCE_VALUE_0);
		w.put("SampleAcceptanceValue1", WORDS.SAMPLE_ACCEPTANCE_VALUE_1);
		w.put("SampleRejectionValue0", WORDS.SAMPLE_REJECTION_VALUE_0);
		w.put("SampleRejectionValue1", WORDS.SAMPLE_REJECTION_VALUE_1);
		w.put("Rejected", WORDS.REJECTED);
		w.put("CustomerInfoFilename", WORDS.CUSTOMER_INFO_FILENAME);
		w.put("SampleSplittingType", WORDS.SAMPLE_SPLITTING_TYPE);
		w.put("SampleStratificationType", WORDS.SAMPLE_STRATIFICATION_TYPE);
		w.put("SampleStatisticsType", WORDS.SAMPLE_STATISTICS_TYPE);
		w.put("AcceptanceNo1", WORDS.ACCEPTANCE_NO_1);
		w.put("AcceptanceNo2", WORDS.ACCEPTANCE_NO_2);
		w.put("RejectionNo1", WORDS.REJECTION_NO_1);
		w.put("RejectionNo2", WORDS.REJECTION_NO_2);	
		w.put("CurrentSampleRound", WORDS.CURRENT_SAMPLE_ROUND);
		w.put("Images", WORDS.IMAGES);
		w.put("PhotoFunctionsEnabled", WORDS.PHOTO_FUNCTIONS_ENABLED);
		w.put("DisableInfluenceINSTA800", WORDS.DISABLE_INFLUENCE_INSTA_800);
		w.put("DisableInfluenceHygienic", WORDS.DISABLE_INFLUENCE_HYGIENIC);
		w.put("DisableInfluenceAddReq", WORDS.DISABLE_INFLUENCE_ADD_REQ);
		w.put("Property", WORDS.PROPERTY);
		w.put("Tab", WORDS.TAB);	
		w.put("FileDateTime", WORDS.FILE_DATE_TIME);
		w.put("FileDateCode", WORDS.FILE_DATE_CODE);
		w.put("NIRRevisionNo", WORDS.NIR_REVISION_NO);	
		w.put("InspectionNIR", WORDS.INSPECTION_NIR);
		w.put("Locked NIR", WORDS.LOCKED_NIR);
		w.put("DisableInfluenceNIR", WORDS.DISABLE_INFLUENCE_NIR);
	}	


	// kontrollerer at hver nøgle i sektionen er kendt; stopper ved næste '['
	private static boolean checkLine(BufferedReader reader) throws IOException {
		// Reads key lines until it consumes the '[' of the next header, leaving the reader just
		// past that bracket. A key that is not in w and does not contain "Additional Requirement"
		// fails the check.
		char c;
		while ((c = (char) reader.read()) != '[') {
			String line = c + reader.readLine();
			String key = line.split("=", 2)[0].trim();
			if (w.get(key) == null && !key.contains("Additional Requirement")) {
				Log.d("Integrity", "Failed on: " + key);
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that each section header up to the first NIR section is known, and that each key in
	 * the checked sections is in w. Reaching a NIR section header returns true at once, without
	 * checking the rest. A known CASE not listed in the switch, such as [BasisModel] or
	 * [RoomDataProperties], returns false. A missing file gives false.
	 */
	public static boolean checkFileIntegrity(String filename) throws IOException {
		fillMap();
		fillWords();        
		boolean result = false; 
		long start = new Date().getTime();
		Log.d("IntegrityTag", "Starting at " + start);

		Log.d("IntegrityTag", "Reading " + filename);
		File file = new File(filename);
		if(file.exists())
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("ISO-8859-1")));	

			try {
			// første tegn springes over; linjer uden '[' får det sat på igen nedenfor
			reader.read();

			while (reader.ready()) {
				String line = reader.readLine();
				if (!line.substring(0, 1).equals("[")) {
					line = '[' + line;
				}
				try {
					if(line.trim().equals("[End]")) {
						break;
					}
					// m.get returns null for an unknown header, and switching on null throws; the
					// catch below logs it and sets the result false, but scanning continues, so a
					// later section can set the result true again.
					switch (m.get(line)) {
					case STATE:
					case FILE_INFO:
					case SETTINGS:
					case SCHEME:
					case PLAN:
					case INSPECTION:
					case LEVEL:
					case ADRESS:
					case ROOM_DATA:
					case ROOM_REJECT_DATA:
					case ROOM_DATA_HYGIENIC:
					case ROOM_REJECT_DATA_HYGIENIC:
					case ADDITIONAL_REQUIREMENTS:
					case ROOM_DATA_ADDITIONAL_REQUIREMENTS:
					case PROPERTY_LIST:
					case FIELD_LAYOUT:
					case PROPERTIES:
					case AREA_TYPE_NAMES:
						result = checkLine(reader);
						if (!result) {
							return false;
						}
						break;

					case NIR_IMPURITIES:
					case NIR_RISK_POINTS:
					case NIR_PROFILES:
					case ROOM_DATA_NIR:
					case ROOM_DATA_NIR_INPUT:
						return true;

					default:				
						return false;
					}
				} catch (Exception e) {
					Log.e("IntegrityTag", e.toString());
					result = false;
				}
			}
			} finally {
				reader.close();
			}
		}
		long end = new Date().getTime();
		Log.d("IntegrityTag", "Stopping at " + end);

		Log.d("IntegrityTag", "Total: " + (end - start));
		return result;
	}

	/**
	 * For each key that is an ID already in this header's property dictionary, reads the value as
	 * ';'-separated "number=name" pairs into that property's AreaTypeNames. For example, a value
	 * of "1=Office";"2=Hall" gives {1: Office, 2: Hall}. It reads Properties.PropertyDictionary,
	 * so [Properties] must come earlier for the same header. Every line, known or not, is kept in
	 * orderlist.
	 */
	private void LoadAreaTypeNames(BufferedReader reader) throws IOException
	{
		Log.d("Parser", "Reading Properties");
		int char1;
		AreaTypeNames tp = new AreaTypeNames();
		tp.orderlist = new ArrayList<String>();
		Header currentHeader = headerList.get(headerList.size() - 1);
		while ((char1 = reader.read()) != '[')
		{			
			String line = (char) char1 + reader.readLine();
			lineCount++;
			tp.orderlist.add(line);
			String[] split = line.split("=", 2);
			String lineContent = split[0].trim();
			String value = split[1].trim();
			if(currentHeader.Properties.PropertyDictionary.containsKey(lineContent))
			{
				List<String> vList = readCSV(value);
				Property prop = currentHeader.Properties.PropertyDictionary.get(lineContent);	 
				prop.AreaTypeNames = new HashMap<Integer, String>();
				for(String valueEntry : vList)
				{				
					String[] map = valueEntry.split("=", 2);
					prop.AreaTypeNames.put(Integer.parseInt(map[0].trim()), 
							map[1].trim());
				}

			}			
		}
		currentHeader.AreaTypeNames = tp;	
	}


	/**
	 * Each "Tab" line is a CSV list: the tab name, then property IDs looked up in this header's
	 * dictionary. For example, "Room";"12";"[13]" makes tab Room with properties 12 and 13, and
	 * marks 13 ReadOnly. The ID text is kept as written, brackets included, in AttributesOnTabIDs.
	 * [Properties] must come first.
	 */
	private void LoadFieldLayout(BufferedReader reader) throws IOException
	{
		int char1;
		FieldLayout fieldLayout = new FieldLayout();
		fieldLayout.orderList = new LinkedList<String>();
		fieldLayout.Tabs = new ArrayList<FieldTab>();
		while ((char1 = reader.read()) != '[')
		{
			String line = (char) char1 + reader.readLine();
			lineCount++;
			fieldLayout.orderList.add(line);
			String[] split = line.split("=", 2);

			String lineContent = split[0].trim();
			String value = split[1].trim();
			if(lineContent.equals("Tab"))
			{
				List<String> vList = readCSV(value);
				if(vList.size() > 0)
				{
					FieldTab tab = new FieldTab();
					tab.Name = vList.get(0);
					tab.PropertiesOnTab = new ArrayList<Property>();   
					tab.AttributesOnTabIDs = new ArrayList<String>();
					for(int k = 1; k < vList.size(); k++)
					{
						Property newProp;
						String propertyID = vList.get(k);
						// et ID i [] betyder skrivebeskyttet
						if(propertyID.startsWith("[") && propertyID.endsWith("]"))
						{
							newProp = 
									headerList.get(headerList.size() - 1).Properties.PropertyDictionary.get(propertyID.substring(1, propertyID.length() - 1));
							// The flag is set on the shared Property object from the dictionary,
							// so the property is read-only wherever that object is used.
							newProp.ReadOnly = true;
						}
						else
						{
							newProp = 
									headerList.get(headerList.size() - 1).Properties.PropertyDictionary.get(propertyID);
						}
						tab.AttributesOnTabIDs.add(vList.get(k));
						tab.PropertiesOnTab.add(newProp);	
					}
					fieldLayout.Tabs.add(tab);
				}
			}			
		}

		headerList.get(headerList.size() - 1).FieldLayout = fieldLayout;
	}

	/**
	 * Each "Property" line is a CSV list of ID, name and input type number. With exactly five
	 * items the fifth is parsed as ListRefID, and the fourth is not read. The type number indexes
	 * INPUT_TYPE in declaration order; a number past the end falls back to TEXT_INPUT. The new
	 * dictionary replaces the header's Properties and sets UseCustomerFile.
	 */
	private void LoadProperties(BufferedReader reader) throws IOException
	{
		int char1;
		Properties proplists = new Properties();
		proplists.orderList = new LinkedList<String>();
		proplists.PropertyDictionary = new HashMap<String, Property>();

		while ((char1 = reader.read()) != '[')
		{
			String line = (char) char1 + reader.readLine();
			lineCount++;
			proplists.orderList.add(line);
			String[] split = line.split("=", 2);
			String lineContent = split[0].trim();
			String value = split[1].trim();
			if(lineContent.equals("Property"))
			{
				List<String> vList = readCSV(value);
				Property newProp = new Property();
				// With fewer than three items the Property keeps its defaults and is still stored,
				// under its unset ID.
				if(vList.size() >= 3)
				{
					newProp.ID = vList.get(0).trim();
					newProp.Name = vList.get(1).trim();

					try
					{
						newProp.InputType = INPUT_TYPE.values()[Integer.parseInt(vList.get(2).trim())];
					}
					catch(IndexOutOfBoundsException ioobe)
					{
						newProp.InputType = INPUT_TYPE.TEXT_INPUT;
					}
				}
				if(vList.size() == 5)
				{
					newProp.ListRefID = Integer.parseInt(vList.get(4).trim());
				}
				proplists.PropertyDictionary.put(newProp.ID, newProp);
			}			
		}
		headerList.get(headerList.size() - 1).Properties = proplists;
		this.UseCustomerFile = true;
	}


    /**
     * Each "List" line is a CSV list: a property ID, then "number,text" items stored as text
     * mapped to number. For example, "7";"1,Yes";"2,No" gives propID "7" with {Yes: 1, No: 2}. A
     * repeated text keeps the last number.
     */
    private void LoadPropertyList(BufferedReader reader) throws IOException {
        PropertyLists propertyLists = new PropertyLists();
        propertyLists.Lists = new ArrayList<>();
        propertyLists.wordList = new ArrayList<>();

        Log.d("Parameter", "Hello 1");
        char prefix;
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            // wordList keeps every raw line in order, including lines that are not List entries.
            propertyLists.wordList.add(line);

            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            Log.d("Parameter", "Hello 2");
            if (key.equals("List")) {
                Log.d("Parameter", "Hello 3");
                List<String> lines = readCSV(parameter);

                if (lines.size() > 0) {
                    Log.d("Parameter", "Hello 4");
                    PropertyList propertyList = new PropertyList();
                    propertyList.propID = lines.get(0);
                    propertyList.Dictionary = new HashMap<>();
                    Log.d("Parameter", "Hello 5");
                    for (int i = 1; i < lines.size(); i++) {
                        Log.d("Parameter", "Hello 6s");
                        String element = lines.get(i);
                        String[] elem = element.split(",", 2);
                        Log.d("Parameter", elem[0] + " og " + elem[1]);
                        propertyList.Dictionary.put(
                                elem[1].trim(),
                                Integer.parseInt(elem[0].trim())

                        );
                        Log.d("Parameter", "Hello 6e");
                    }

                    propertyLists.Lists.add(propertyList);
                    Log.d("Parameter", "Hello 7");
                }
            }
        }

        Log.d("Parameter", "Size of list: "+propertyLists.Lists.size());
        headerList.get(headerList.size()-1).PropertyLists = propertyLists;
    }

    /**
     * Reads [State] and appends a fresh Header holding it, together with an initialised BasisSet
     * and the file path. The later section loaders of the same file write into this Header.
     * Inspected is true for "true" in any case, or for "1".
     */
    private void LoadState(BufferedReader reader, String inspectionFile) throws IOException {
        State state = new State();
        state.orderList = new LinkedList<>();

        char prefix;
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            try {
                // w.get returns null for an unknown key, so the switch throws NullPointerException
                // and the empty catch below skips the line. Every loader that switches on w.get
                // skips unknown keys this way.
                switch (w.get(key)) {
                    case INSPECTED:
                        try {
                            state.Inspected = Boolean.parseBoolean(parameter);
                            if (!state.Inspected) {
                                if (parameter.equals("1"))
                                    state.Inspected = true;
                                else if (parameter.equals("0"))
                                    state.Inspected = false;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        state.orderList.add(key);
                        break;
                    case INSPECTED_DATA:
                        state.InspectedData = parameter;
                        state.orderList.add(key);
                        break;

                    default:
                        break;
            }
            } catch(Exception ex) {

            }
        }

        Header header = new Header();
        header.BasisSet = new BasisSet();
        header.BasisSet.Initialize();

        header.State = state;
        header.inspectionFile = inspectionFile;

        headerList.size();
        headerList.add(header);
    }

    /**
     * Reads [FileInfo] into the last Header and returns true to cancel the load. The first file's
     * CustomerInfoFilename is stored in global.CustomerFileName. A later file in the same run that
     * names a different customer file returns true at once, leaving FileInfo unset and the rest of
     * the section unread. For example, files A then B naming "x" then "y": A sets "x", and B
     * returns true.
     */
    private boolean LoadFileInfo(BufferedReader reader) throws IOException {
        FileInfo fileInfo = new FileInfo();
        fileInfo.orderList = new LinkedList<>();

        char prefix;
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            try {
                switch (w.get(key)) {
                    case FILE_FORMAT_VERSION:
                        fileInfo.FileFormatVersion = Integer.parseInt(parameter);
                        fileInfo.orderList.add(key);
                        break;
                    case REVISION_NO:
                        fileInfo.RevisionNo = Integer.parseInt(parameter);
                        fileInfo.orderList.add(key);
                        break;

                    case UNIT_SYSTEM:
                        fileInfo.UnitSystem = Integer.parseInt(parameter);
                        fileInfo.orderList.add(key);
                        break;

                    case FILE_DATE_CODE:
                        fileInfo.FileDateCode = parameter;
                        fileInfo.orderList.add(key);
                        break;

                    case FILE_DATE_TIME:
                        fileInfo.FileDateTime = parameter;
                        fileInfo.orderList.add(key);
                        break;

                    case NIR_REVISION_NO:
                        fileInfo.NIRRevisionNo = Integer.parseInt(parameter);
                        fileInfo.orderList.add(key);
                        break;

                    case CUSTOMER_INFO_FILENAME:
                        fileInfo.CustomerInfoFilename = parameter;
                        fileInfo.orderList.add(key);

                        // After the first file, a name is adopted only if global.CustomerFileName
                        // has become null by then; otherwise only a mismatch has an effect.
                        if(customerFileCount>0) {
                            if(global.CustomerFileName == null) {
                                global.CustomerFileName = parameter;
                            }
                            else {
                                if(!global.CustomerFileName.equals(parameter)) {
                                    return true;
                                }
                            }
                        } else {
                            global.CustomerFileName = parameter;
                            customerFileCount++;
                        }
                        break;

                    default:
                        break;
                }
            } catch(Exception ex) {

            }
        }

        // FileInfo is attached only when the section is read to its end.
        headerList.get(headerList.size()-1).FileInfo = fileInfo;

        return false;
    }

    /**
     * True for "true" in any case, "1" or "1: ON"; anything else, "0: OFF" included, is false. The
     * token is trimmed first, so " 1 " is true.
     */
    private static boolean getBooleanValueFromString(String token) {
        token = token.trim();
        boolean value = Boolean.parseBoolean(token);
        if(!value) {
            if(token.equals("1"))
                value = true;
            else if(token.equals("0"))
                value = false;
            else if(token.equals("1: ON"))
                value = true;
            else if(token.equals("0: OFF"))
                value = false;
        }

        return value;
    }

    /**
     * Reads [Settings] into a new Settings object that replaces the header's. The level loaders
     * later increment counters on header.Settings (FirstRoundSize, NumberOfInspected1 and 2,
     * NumberOfRejected), so [Settings] must come before the levels. QuitWhenRejected, ShowResults
     * and PhotoFunctionsEnabled accept only true or 1; the other flags also accept "1: ON". A
     * value that fails to parse leaves its field at the default.
     */
    private void LoadSettings(BufferedReader reader) throws IOException {
        Settings settings = new Settings();
        settings.orderList = new LinkedList<>();

        char prefix;
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            try {
                switch (w.get(key)) {
                    case INSPECTION_INSTA_800:
                        settings.InspectionINSTA800 = Boolean.parseBoolean(parameter);
                        if (!settings.InspectionINSTA800) {
                            if (parameter.equals("1"))
                                settings.InspectionINSTA800 = true;
                            else if (parameter.equals("0"))
                                settings.InspectionINSTA800 = false;
                            else if (parameter.equals("1: ON"))
                                settings.InspectionINSTA800 = true;
                            else if (parameter.equals("0: OFF"))
                                settings.InspectionINSTA800 = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case INSPECTION_DSF2451:
                        settings.InspectionDSF2451 = Boolean.parseBoolean(parameter);
                        if (!settings.InspectionDSF2451) {
                            if (parameter.equals("1"))
                                settings.InspectionDSF2451 = true;
                            else if (parameter.equals("0"))
                                settings.InspectionDSF2451 = false;
                            else if (parameter.equals("1: ON"))
                                settings.InspectionDSF2451 = true;
                            else if (parameter.equals("0: OFF"))
                                settings.InspectionDSF2451 = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case INSPECTION_NIR:
                        settings.InspectionNIR = getBooleanValueFromString(parameter);

                        settings.orderList.add(key);
                        break;

                    case INSPECTION_INSTA_800_LEVEL_1_TO_5:
                        settings.InspectionINSTA800Level1To5 = Boolean.parseBoolean(parameter);
                        if (!settings.InspectionINSTA800Level1To5) {
                            if (parameter.equals("1"))
                                settings.InspectionINSTA800Level1To5 = true;
                            else if (parameter.equals("0"))
                                settings.InspectionINSTA800Level1To5 = false;
                            else if (parameter.equals("1: ON"))
                                settings.InspectionINSTA800Level1To5 = true;
                            else if (parameter.equals("0: OFF"))
                                settings.InspectionINSTA800Level1To5 = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case INSPECTION_ADDITIONAL_REQUIREMENTS:
                        settings.InspectionAdditionalRequirements = Boolean.parseBoolean(parameter);
                        if (!settings.InspectionAdditionalRequirements) {
                            if (parameter.equals("1"))
                                settings.InspectionAdditionalRequirements = true;
                            else if (parameter.equals("0"))
                                settings.InspectionAdditionalRequirements = false;
                            else if (parameter.equals("1: ON"))
                                settings.InspectionAdditionalRequirements = true;
                            else if (parameter.equals("0: OFF"))
                                settings.InspectionAdditionalRequirements = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case INSPECTION_TYPE:
                        settings.InspectionType = parameter;
                        settings.orderList.add(key);
                        break;

                    case SAMPLING_TYPE:
                        settings.SamplingType = parameter;
                        settings.orderList.add(key);
                        break;

                    case REJECT_COUNT:
                        settings.RejectCount = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    case QUIT_WHEN_REJECTED:
                        settings.QuitWhenRejected = Boolean.parseBoolean(parameter);
                        if (!settings.QuitWhenRejected) {
                            if (parameter.equals("1"))
                                settings.QuitWhenRejected = true;
                            else if (parameter.equals("0"))
                                settings.QuitWhenRejected = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case SHOW_RESULTS:
                        settings.ShowResults = Boolean.parseBoolean(parameter);
                        if (!settings.ShowResults) {
                            if (parameter.equals("1"))
                                settings.ShowResults = true;
                            else if (parameter.equals("0"))
                                settings.ShowResults = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case PHOTO_FUNCTIONS_ENABLED:
                        settings.PhotoFunctionsEnabled = Boolean.parseBoolean(parameter);
                        if (!settings.PhotoFunctionsEnabled) {
                            if (parameter.equals("1"))
                                settings.PhotoFunctionsEnabled = true;
                            else if (parameter.equals("0"))
                                settings.PhotoFunctionsEnabled = false;
                        }

                        settings.orderList.add(key);
                        break;

                    case SAMPLE_SIZE_TYPE:
                        settings.SampleSizeType = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    case SAMPLE_ACCEPTANCE_VALUE_0:
                        settings.SampleAcceptanceValue0 = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    case SAMPLE_ACCEPTANCE_VALUE_1:
                        settings.SampleAcceptanceValue1 = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    case SAMPLE_REJECTION_VALUE_0:
                        settings.SampleRejectionValue0 = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    case SAMPLE_REJECTION_VALUE_1:
                        settings.SampleRejectionValue1 = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    // The file's current round. LoadInspectionDB later either writes it to the
                    // database or replaces it with the database value.
                    case CURRENT_SAMPLE_ROUND:
                        settings.CurrentRound = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    case LOCKED_NIR:
                        settings.LockedNIR = getBooleanValueFromString(parameter);
                        settings.orderList.add(key);
                        break;


                    default:
                        break;
                }
            } catch(Exception ex) {

            }
        }

        headerList.get(headerList.size()-1).Settings = settings;
    }

    /**
     * Reads [Scheme] into the last Header. The cases are WORDS ordinals: 0 ID, 1 UserID, 2 Name, 5
     * OwnerID, 9 InspectionID, 50 SampleSizeType, and 57 to 59 SampleSplittingType,
     * SampleStratificationType and SampleStatisticsType. Adding or moving a WORDS constant ahead
     * of these shifts the mapping.
     */
    private void LoadScheme(BufferedReader reader) throws IOException {
        Scheme scheme = new Scheme();
        scheme.orderList = new LinkedList<>();

        char prefix;
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            try {
                // cases are ordinals of WORDS
                switch (w.get(key).ordinal()) {
                    case 0:
                        scheme.ID = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;
                    case 1:
                        scheme.UserID = parameter;
                        scheme.orderList.add(key);
                        break;

                    case 2:
                        scheme.Name = parameter;
                        scheme.orderList.add(key);
                        break;

                    case 5:
                        scheme.OwnerID = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;

                    case 9:
                        // Overwritten by LoadInspection or LoadInspectionDB when that inspection's
                        // ID is renumbered, provided [Scheme] came first.
                        scheme.InspectionID = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;

                    case 57:
                        scheme.SampleSplittingType = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;

                    case 58:
                        scheme.SampleStratificationType = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;

                    case 59:
                        scheme.SampleStatisticsType = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;

                    case 50:
                        scheme.SampleSizeType = Integer.parseInt(parameter);
                        scheme.orderList.add(key);
                        break;

                    default:
                        break;
                }
            } catch (Exception ex) {

            }
        }

        headerList.get(headerList.size()-1).Scheme = scheme;
    }

    /**
     * Reads [Plan] into the last Header. Inventory, Wall, Floor and Ceiling are flags that accept
     * true or 1. As with the scheme, InspectionID follows a later renumbering of the inspection.
     */
    private void LoadPlan(BufferedReader reader) throws IOException {
        Plan plan = new Plan();
        plan.orderList = new LinkedList<>();

        char prefix;
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            try {
                switch (w.get(key)) {
                    case ID:
                        plan.ID = Integer.parseInt(parameter);
                        plan.orderList.add(key);
                        break;
                    case USER_ID:
                        plan.UserID = parameter;
                        plan.orderList.add(key);
                        break;

                    case NAME:
                        plan.Name = parameter;
                        plan.orderList.add(key);
                        break;

                    case OWNER_ID:
                        plan.OwnerID = Integer.parseInt(parameter);
                        plan.orderList.add(key);
                        break;

                    case INSPECTION_ID:
                        plan.InspectionID = Integer.parseInt(parameter);
                        plan.orderList.add(key);break;

                    case INVENTORY:
                        plan.Inventory = Boolean.parseBoolean(parameter);
                        if (!plan.Inventory) {
                            if (parameter.equals("1"))
                                plan.Inventory = true;
                            else if (parameter.equals("0"))
                                plan.Inventory = false;
                        }

                        plan.orderList.add(key);
                        break;

                    case WALL:
                        plan.Wall = Boolean.parseBoolean(parameter);
                        if (!plan.Wall) {
                            if (parameter.equals("1"))
                                plan.Wall = true;
                            else if (parameter.equals("0"))
                                plan.Wall = false;
                        }

                        plan.orderList.add(key);
                        break;

                    case FLOOR:
                        plan.Floor = Boolean.parseBoolean(parameter);
                        if (!plan.Floor) {
                            if (parameter.equals("1"))
                                plan.Floor = true;
                            else if (parameter.equals("0"))
                                plan.Floor = false;
                        }

                        plan.orderList.add(key);
                        break;

                    case CEILING:
                        plan.Ceiling = Boolean.parseBoolean(parameter);
                        if (!plan.Ceiling) {
                            if (parameter.equals("1"))
                                plan.Ceiling = true;
                            else if (parameter.equals("0"))
                                plan.Ceiling = false;
                        }

                        plan.orderList.add(key);
                        break;

                    default:
                        break;
                }
            } catch(Exception ex) {

            }
        }

        headerList.get(headerList.size()-1).Plan = plan;
    }

    /**
     * In-memory counterpart of LoadInspectionDB: reads [Inspection] and registers it in headerHash
     * without touching the database. A line starting "Comment =" only sets UseComments, and its
     * value is not kept. The cases are WORDS ordinals: 0 to 2 ID, UserID and Name; 3 Inspected; 4
     * StartDate; 5 OwnerID; 60 to 63 the acceptance and rejection numbers; 67 to 69 and 77 the
     * DisableInfluence flags. It needs usedInspectionIDs, which the bulk loaders create.
     */
    private void LoadInspection (BufferedReader reader) throws IOException {


        Inspection ins = new Inspection();

        ins.orderList = new LinkedList<String>();

        for (char c = (char) reader.read(); c != '['; c = (char) reader.read()) {
            String line;
            String[] values;
            line = c + reader.readLine();
            ++lineCount;
            values = line.split("=",2);

            values[0] = values[0].trim();
            values[1] = values[1].trim();

            if (line.startsWith("Comment =")) {
                ins.UseComments = true;
                continue;
            }

            try {
                // keys are matched by the ordinal of their WORDS entry
                switch (w.get(values[0]).ordinal()) {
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

        // Starts at 0 here and is raised by each non-extra room level that follows.
        ins.levelsToInspect=0;

        //Add Inspection to associated Header
        Header header = headerList.get(headerList.size()-1);
        header.Inspection = ins;

        // When the ID was already used in this load, the next free ID above it is taken. For
        // example, with 3 and 4 used, an inspection 3 becomes 5 and keeps 3 in originalID, and a
        // Scheme or Plan already on the header gets 5 too. The flag then steers LoadLevel until
        // the next inspection.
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
        headerHash.put(ins.ID, header);

    }

    /**
     * Builds a Level from a [Level] section and records it in allLevels, ownerIDOrder and
     * NameValue. The cases are WORDS ordinals, for example 6 DoorNumber, 7 Area, 8 LevelType, 10
     * CustomerID, 11 IsExtraLevel, 12 to 14 the hygienic room fields, 47 ControlStatus and 49
     * SampleRound. A level of type 14 is handled as a room: it updates the header's sample
     * counters and gets a negative UID.
     */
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
                        // Area accepts a comma as the decimal separator, so "12,5" becomes 12.5,
                        // while areaString keeps the text as written.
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

        // A non-extra room in sample round 0 adds to FirstRoundSize and, when ControlStatus is
        // above 0, to NumberOfInspected1; a room in any other round adds only to
        // NumberOfInspected2. ControlStatus 2 also counts as rejected. For example, round 0 with
        // status 2 raises FirstRoundSize, NumberOfInspected1 and NumberOfRejected by one each.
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

        nextIsExtra = lvl.IsExtraLevel;

        if(lvl.LevelType==14){
            lvl.UID = uniqueID--;

            if(ownerIDOrder.containsKey(lvl.UID)!=true){

                // An extra level is not listed itself; it becomes the ExtraLevel of the level
                // loaded just before it, so it must follow its room in the file.
                if(nextIsExtra) allLevels.get(allLevels.size()-1).ExtraLevel = lvl;
                else {
                    ownerIDOrder.put(lvl.UID,allLevels.size());

                    allLevels.add(lvl);

                    if(NameValue.containsKey(lvl.OwnerID)!=true){
                        NameValue.put(lvl.OwnerID, new LinkedList<Integer>());
                    }
                    NameValue.get(lvl.OwnerID).add(lvl.UID);
                }
            }
        } else {

            if(ownerIDOrder.containsKey(lvl.ID)!=true){

                if(nextIsExtra) allLevels.get(allLevels.size()-1).ExtraLevel = lvl;
                else {
                    ownerIDOrder.put(lvl.ID,allLevels.size());

                    allLevels.add(lvl);

                    if(NameValue.containsKey(lvl.OwnerID)!=true){
                        NameValue.put(lvl.OwnerID, new LinkedList<Integer>());
                    }
                    NameValue.get(lvl.OwnerID).add(lvl.ID);

                    // Only non-room levels reach this branch, so room levels never enter topIndex.
                    if(lvl.OwnerID==0)
                        topIndex.add(lvl.ID);
                }
            }
        }


    }


    /**
     * Reads [RoomData] into the last level in allLevels, so it must follow that level's section.
     * Inspected accepts true or 1. Both date keys store the raw text in InspDateTim and the parsed
     * value in InspDateTime; a date that fails to parse keeps only the text. Images (65) go
     * through readPicturePaths, and Rejected (55) is true only for "1".
     */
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
                        rd.PicturePaths = readPicturePaths(values[1]);

                        rd.orderList.add(values[0]);
                        break;

                    case 55:
                        rd.Rejected = values[1].equals("1");

                        rd.orderList.add(values[0]);
                        break;
                }
            } catch (Exception e) {
            }
        }

        if(rd.Inspected){
            // levelsInspected belongs to the current header's inspection, so [Inspection] must
            // come before any room data.
            headerList.get(headerList.size()-1).Inspection.levelsInspected++;
        }
        allLevels.get(allLevels.size()-1).RoomData = rd;
    }

    /**
     * Each key names a public field of RoomDataProperties, which is set by reflection according to
     * its type: int, double or String. A field of any other type, an unknown name or a bad number
     * is skipped. Unlike the other loaders it does not add to lineCount.
     */
    private void LoadRoomDataProperties(BufferedReader reader) throws IOException {
        RoomDataProperties rdp = new RoomDataProperties();
        rdp.orderList = new LinkedList<>();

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
                String type = field.getType().getSimpleName();
                if(type.equals("int")){
                    field.set(rdp,Integer.parseInt(values[1]));
                    rdp.orderList.add(values[0]);

                    continue;
                } else if(type.equals("double")){
                    field.set(rdp,Double.parseDouble(values[1]));
                } else if(type.equals("String")){
                    field.set(rdp,values[1]);
                    rdp.orderList.add(values[0]);
                    continue;
                } else
                    continue; //Unknown type

                // Reached only by double fields; int and String fields record their key and
                // continue above.
                rdp.orderList.add(values[0]);
            }catch (Exception e){}
        }

        allLevels.get(allLevels.size()-1).RoomDataProperties = rdp;

    }

    /**
     * A value of five characters or fewer counts as no pictures and gives null rather than an
     * empty list.
     */
    private List<String> readPicturePaths(String paths) {
        if(paths.length()>5)
            return readCSV(paths);
        else
            return null;
    }

    /**
     * Reads [RoomRejectData] as strings. When the level read last was an extra level, the data
     * goes on that extra level instead of its room.
     */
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

        if(nextIsExtra){
            allLevels.get(allLevels.size()-1).ExtraLevel.RoomRejectData = rrd;
        } else {
            allLevels.get(allLevels.size()-1).RoomRejectData = rrd;
        }
    }

    /**
     * Each hygienic item is kept as text, and a value starting with '-' is replaced by
     * "0,0,0,0,0". An empty value makes charAt(0) throw, so that item stays unset.
     * Hygienic_HumanBio is not read here, only in the reject section.
     */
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

        if(nextIsExtra){
            allLevels.get(allLevels.size()-1).ExtraLevel.RoomDataHygienic = rdh;
        } else {
            allLevels.get(allLevels.size()-1).RoomDataHygienic = rdh;
        }
    }

	/**
	 * Reads the same items as the hygienic room data, ordinals 24 to 34 including
	 * Hygienic_HumanBio, but parses each value as an int.
	 */
	private void LoadRoomRejectDataHygienic(BufferedReader reader) throws IOException {
		RoomRejectDataHygienic rr = new RoomRejectDataHygienic();
		
		rr.orderList = new LinkedList<String>();
		
		
		while(true){
			char c = (char) reader.read();
			if(c=='['){
				break;
			} else {
				String line = c+reader.readLine();
				lineCount++;
				String key;
				String value;
				
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				try {
					// switch on the ordinal of the WORDS constant for the key
					switch(w.get(key).ordinal()) {
					
					case 0:
						rr.ID = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
						
					case 24:
						rr.Hygienic_PatientLight = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 25:
						rr.Hygienic_Bedside = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 26:
						rr.Hygienic_SinkAndFaucet = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 27:
						rr.Hygienic_Screen = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 28:
						rr.Hygienic_OtherSanitary = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 29:
						rr.Hygienic_Grip = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 30:
						rr.Hygienic_Table = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 31:
						rr.Hygienic_Stands = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 32:
						rr.Hygienic_TechInst = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 33:
						rr.Hygienic_OtherTechInst = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					case 34:
						rr.Hygienic_HumanBio = Integer.parseInt(value);
						rr.orderList.add(key);
						break;
					}
				} catch(Exception e) {
				
				}
			}
		}
		
		if(nextIsExtra){
			// If the last level has no ExtraLevel, the data is dropped without notice.
			try{
				allLevels.get(allLevels.size()-1).ExtraLevel.RoomRejectDataHygienic = rr;
			} catch(Exception e){
				
			}
		} else {
			allLevels.get(allLevels.size()-1).RoomRejectDataHygienic = rr;
		}
	}
	
	

	/**
	 * Adds one NIRImpurity for each line whose key contains "NIR Impurity". A line with the wrong
	 * item count throws IOException out of the loader, and the rest of the section is left to the
	 * dispatch loop. The header passed in is the one the dispatcher creates on demand.
	 */
	private void LoadNIRImpurities(BufferedReader reader, NIRHeader header)
			throws IOException {
		while(true){
			char c = (char) reader.read();
			if(c=='['){
				break;
			} else {
				String line = c+reader.readLine();
				lineCount++;
				String key;
				String value;
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				if(key.contains("NIR Impurity")) {
					NIRImpurity impurity = readNIRImpurity(value);
					header.NIRImpurities.add(impurity);
				}
			}
		}
	}

	/**
	 * Same scheme for risk points, matched on "NIR Risc Point" as spelled in the files. The
	 * NIRHeader must already exist, which a preceding [NIR Impurities] section ensures.
	 */
	private void LoadNIRRiskPoints(BufferedReader reader, NIRHeader header)
			throws IOException {
		while(true){
			char c = (char) reader.read();
			if(c=='['){
				break;
			} else {
				String line = c+reader.readLine();
				lineCount++;
				String key;
				String value;
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				if(key.contains("NIR Risc Point")) {
					NIRRiskPoint riskPoint = readNIRRiskPoint(value);
					header.NIRRiskPoints.add(riskPoint);
				}
			}
		}
	}

	/**
	 * Profiles depend on what the header already holds, because readNIRProfile passes the header
	 * to addColumnIds and addRiskRow.
	 */
	private void LoadNIRProfiles(BufferedReader reader, NIRHeader header)
			throws IOException {
		while(true){
			char c = (char) reader.read();
			if(c=='['){
				break;
			} else {
				String line = c+reader.readLine();
				lineCount++;
				String key;
				String value;
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				if(key.contains("NIR Profile")) {
					NIRHygieneProfile profile = readNIRProfile(value, header);
					header.NIRProfiles.add(profile);
				}
			}
		}
	}

	


	/**
	 * Exactly four CSV items, passed to the constructor in file order.
	 */
	private NIRImpurity readNIRImpurity(String value) throws IOException {
		List<String> lineData = readCSV(value);
		if(lineData==null||lineData.size()!=4){
			throw new IOException("Wrong number of items in NIRImpurity: " + value);
		}
		
		return new NIRImpurity(lineData.get(0), lineData.get(1), lineData.get(2), lineData.get(3));
	}
	
	/**
	 * Exactly three CSV items, passed to the constructor in file order.
	 */
	private NIRRiskPoint readNIRRiskPoint(String value) throws IOException {
		List<String> lineData = readCSV(value);
		if(lineData==null||lineData.size()!=3){
			throw new IOException("Wrong number of items in NIR Risk Point: " + value);
		}
		
		return new NIRRiskPoint(lineData.get(0), lineData.get(1), lineData.get(2));
	}

	/**
	 * The items are ID, name, info, five column IDs (indices 3 to 7), then groups of six: a risk
	 * point ID followed by five integer risks. For example, 14 items make one risk row and 20 make
	 * two. Only a list of fewer than three items is rejected up front; a shorter list otherwise
	 * fails at the first missing item.
	 */
	private NIRHygieneProfile readNIRProfile(String value, NIRHeader header)
			throws IOException {
		List<String> lineData = readCSV(value);
		if(lineData==null||lineData.size()<3){
			throw new IOException("Wrong number of items in NIR Profile: " + value);
		}
		NIRHygieneProfile profile = new NIRHygieneProfile();
		String id = lineData.get(0);
		String name = lineData.get(1);
		String info = lineData.get(2);
		
		profile.setId(id);
		profile.setName(name);
		profile.setInfo(info);
		
		profile.addColumnIds(header, lineData.get(3), lineData.get(4), lineData.get(5), lineData.get(6), lineData.get(7));
		for(int i=8;i<lineData.size();) {
			String riskPointId = lineData.get(i++);
			int[] risks = new int[5];
			for(int j=0;j<5;j++) {
				risks[j] = Integer.parseInt(lineData.get(i++));
			}
			profile.addRiskRow(header, riskPointId, risks);
		}
		
		return profile;
	}

	/**
	 * Keeps each line whose key contains "Additional Requirement", parsed by splitAddReq, in file
	 * order; other keys are ignored. One malformed entry throws IOException and ends the section
	 * early.
	 */
	private void LoadAdditionalRequirements(BufferedReader reader)
			throws IOException {
		AdditionalRequirements ar = new AdditionalRequirements();
		
		ar.orderList = new LinkedList<String>();
		ar.List = new LinkedList<AddReqs>();
		
		while(true){
			char c = (char) reader.read();
			if(c=='['){
				break;
			} else {
				String line = c + reader.readLine();
				lineCount++;
				String key;
				String value;
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				if(key.contains("Additional Requirement")) {
					ar.List.add(splitAddReq(value));
					ar.orderList.add(key);
				}
			}
		}
		headerList.get(headerList.size()-1).AdditionalRequirements = ar;
	}

	/**
	 * Needs at least 16 CSV items. Numbers may use ',' or '.' as the decimal point, flags accept
	 * true or 1, and an unparsable number or flag falls back to 0 or false. Index 16, UseSample,
	 * is parsed without that fallback. Indices 17 and 18, the default value and the auto-assign
	 * flag, are read only when at least 19 items exist; with 17 or 18 items neither is read.
	 */
	private AddReqs splitAddReq(String value) throws IOException {
		List<String> tab = readCSV(value);
		if(tab.size()>=16){
			AddReqs ar = new AddReqs();
			
			ar.UserID = tab.get(0);
			ar.Text = tab.get(1);
			try {
				ar.QuestionType = Integer.parseInt(tab.get(2));
			} catch (Exception e) {
				ar.QuestionType = 0;
			}
			try {
				ar.Decimals = Integer.parseInt(tab.get(3));
			} catch (Exception e) {
				ar.Decimals = 0;
			}
			
			try {
				ar.MinValue = Double.parseDouble(tab.get(4).replace(',', '.'));
			} catch (Exception e) {
				ar.MinValue = 0.0;
			}
			try {
				ar.MaxValue = Double.parseDouble(tab.get(5).replace(',', '.'));
			} catch (Exception e) {
				ar.MaxValue = 0.0;
			}
			try {
				ar.AcceptanceValueMin = Double.parseDouble(tab.get(6).replace(',', '.'));
			} catch (Exception e) {
				ar.AcceptanceValueMin = 0.0;
			}
			try {
				ar.AcceptanceValueMax = Double.parseDouble(tab.get(7).replace(',', '.'));
			} catch (Exception e) {
				ar.AcceptanceValueMax = 0.0;
			}
			try {
				ar.AcceptanceOutside = Boolean.parseBoolean(tab.get(8));
				if(!ar.AcceptanceOutside){
					if(tab.get(8).equals("1")) ar.AcceptanceOutside = true;
					else if(tab.get(8).equals("0")) ar.AcceptanceOutside = false;
				}
			} catch (Exception e) {
				ar.AcceptanceOutside = false;
			}
			
			
			ar.CheckPoints = tab.get(9);
			
			try {
				ar.CheckPointsAsAcceptance = Boolean.parseBoolean(tab.get(10));
				if(!ar.CheckPointsAsAcceptance){
					if(tab.get(10).equals("1")) ar.CheckPointsAsAcceptance = true;
					else if(tab.get(10).equals("0")) ar.CheckPointsAsAcceptance = false;
				}
			} catch (Exception e) {
				ar.CheckPointsAsAcceptance = false;
			}
			
			try {
				ar.RejectionCheckPoints = Integer.parseInt(tab.get(11));
			} catch (Exception e) {
				ar.RejectionCheckPoints = 0;
			}
			
			try {
				ar.RejectionPoint = Integer.parseInt(tab.get(12));
			} catch (Exception e) {
				ar.RejectionPoint = 0;
			}
			
			try {
				ar.RejectionType = Integer.parseInt(tab.get(13));
			} catch (Exception e) {
				ar.RejectionType = 0;
			}
			try {
				ar.ImpactType = Integer.parseInt(tab.get(14));
			} catch (Exception e) {
				ar.ImpactType = 0;
			}
			ar.Comment = tab.get(15);
			
			
			
			if(tab.size()>16){
				ar.UseSample = Integer.parseInt(tab.get(16));
			} else {
				ar.UseSample = 0;
			}
			
			if(tab.size()>18){
				try {
					ar.DefaultValue = Double.parseDouble(tab.get(17).replace(',', '.'));
					ar.setHasDefaultValue(true);
				} catch (Exception e) {
					// An unparsable default takes the acceptance minimum, but the has-default flag
					// is not set.
					ar.DefaultValue = ar.AcceptanceValueMin;
				}
				try {
					ar.AutomaticallyAssignDefaultIfNotOpened = Boolean.parseBoolean(tab.get(18));
					if(!ar.AutomaticallyAssignDefaultIfNotOpened){
						if(tab.get(18).equals("1")) ar.AutomaticallyAssignDefaultIfNotOpened = true;
						else if(tab.get(18).equals("0")) ar.AutomaticallyAssignDefaultIfNotOpened = false;
					}
				} catch (Exception e) {
					ar.AutomaticallyAssignDefaultIfNotOpened = false;
				}
			} else {
				
				ar.AutomaticallyAssignDefaultIfNotOpened = false;
			}
			
			
			return ar;
		} else {
			throw new IOException("Wrong format for Add Reqs! Number: "+tab.size());
		}
	}
	
	
	/**
	 * Splits on ';' outside double quotes and removes the quotes; a doubled quote inside a quoted
	 * item stands for one literal quote. For example, "a;b";"c""d" gives [a;b, c"d], and a;b gives
	 * [a, b]. Items followed by ';' are trimmed, but the last item is not. Null or empty input
	 * gives an empty list, and a trailing ';' gives a final empty item.
	 */
	public static List<String> readCSV(String line) {
	    List<String> result = new LinkedList<String>();
	    
	    if(line == null || line.length() <= 0){
	    	return result;
	    }
	    result.add("");
	    int i = 0;	    
	    boolean inQuotes = false;
	    for (int position = 0; position < line.length(); position++) {
	        // If quotes, flip inQuotes boolean (flag for ignoring delimiters inside quotes)
	        if (line.charAt(position) == '"') {
	            inQuotes = !inQuotes;
	            // The second quote of a pair reopens quoting, and because the previous character
	            // was a quote, that quote is appended as a literal. The check needs a position
	            // above 1, so a pair at the very start is not handled this way.
	            if (position>1 && line.charAt(position-1)=='"' && inQuotes) {
					String t = result.get(i);
					result.remove(i);
					result.add(i, t+line.charAt(position));
				}
	            // Move to next value
	        } else if (line.charAt(position) == ';' && !inQuotes) {
	            String t = result.get(i);
	            result.remove(i);
	            result.add(i, t.trim());
	            i++;
	            result.add("");
	            // If regular character, add to string.
	        } else {
	            String t = result.get(i);
	            result.remove(i);
	            result.add(i, t + line.charAt(position));
	        }
	    }
	    return result;
	}

	
	/**
	 * In-memory version: "Additional Requirement" lines become RoomDataAddReqs, while ID,
	 * Inspected and Rejected are read from plain keys. The result is attached to the last level in
	 * allLevels, never to an extra level.
	 */
	private void LoadRoomDataAdditionalRequirements(	BufferedReader reader	) throws IOException {
		
		RoomDataAdditionalRequirements rada = new RoomDataAdditionalRequirements();
		
		rada.orderList = new LinkedList<String>();
		rada.List = new LinkedList<RoomDataAddReqs>();
		
		

		while(true){
			char c = (char) reader.read();
			if(c=='['){
				break;
			} else {
				String line = c+reader.readLine();
				lineCount++;
				String key;
				String value;
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				if(key.contains("Additional Requirement")){
					rada.List.add(splitRoomDataAddReq(value));
					rada.orderList.add(key);
				} else {
					try {
						switch(w.get(key)) {
								
						case ID:
							try{
								rada.ID = Integer.parseInt(value);
								
							} catch (Exception e) {
								rada.ID = 0;
								
							}
							rada.orderList.add(key);
							break;
						case INSPECTED:
							rada.Inspected = Boolean.parseBoolean(value);
							if(!rada.Inspected){
								if(value.equals("1")) rada.Inspected = true;
								else if(value.equals("0")) rada.Inspected = false;
							}
							rada.orderList.add(key);
							break;
						case REJECTED:
							
							rada.Rejected =  value.equals("1") ? true : false;
							
							rada.orderList.add(key);
							break;
							
						}
					} catch (Exception e) {
						
					}
				}
			}
		}

		allLevels.get(allLevels.size()-1).RoomDataAdditionalRequirements = rada;
	}

	/**
	 * Needs exactly five items: LocalInterest (default 1), Status, Value with ',' or '.' as
	 * decimal point, SampleTaken, and LotID as text. For example, "1";"2";"3,5";"0";"L7" gives 1,
	 * 2, 3.5, 0 and L7. Any other count throws IOException.
	 */
	private RoomDataAddReqs splitRoomDataAddReq(String value) throws IOException {
		
		List<String> tab = readCSV(value);
		
		RoomDataAddReqs rdar = new RoomDataAddReqs();
		if(tab.size()==5){
			try{
				rdar.LocalInterest = Integer.parseInt(tab.get(0));
			} catch (Exception e) {
				rdar.LocalInterest = 1;
			}
			try{
				rdar.Status = Integer.parseInt(tab.get(1));
			} catch (Exception e) {
				rdar.Status = 0;
			}
			try{
				rdar.Value = Double.parseDouble((tab.get(2)).replace(',', '.'));
			} catch (Exception e) {
				rdar.Value = 0.;
			}
			try{
				rdar.SampleTaken = Integer.parseInt(tab.get(3));
			} catch (Exception e) {
				rdar.SampleTaken = 0;
			}
			rdar.LotID = tab.get(4);
			
		} else {
			throw new IOException("Wrong format for Add Req! Number: "+tab.size());
		}
		return rdar;
	}
	
	
	

	/**
	 * Returns the headerHash field itself, not a copy.
	 */
	public HashMap<Integer, Header> getHeaderTables() {
		return headerHash;
	}

	/**
	 * Inverse of readCSV: each item is quoted with inner quotes doubled, and items are joined by
	 * ';'. For example, [a, b"c] becomes "a";"b""c". Null or empty input gives "", and a null item
	 * is written as "null".
	 */
	public static final String writeCSV(List<String> data) {
	    String text="";
	    if(data == null || data.size() <= 0) return text;
	    
	    for (String string : data) {
			text += "\"" + String.valueOf(string).replace("\"", "\"\"") + "\";";
		}
	    
	    return text.substring(0, text.length() - 1);
	}

	
	/**
	 * Reads a public field by name via reflection. Booleans become "1" or "0", double and int
	 * fields their decimal text, and any other type its toString.
	 */
	public static String getValueAsString(Object inspection, String fieldName) throws Exception {
		Field field = inspection.getClass().getField(fieldName);
		Class<?>clazz = field.getType();
		if(clazz.getSimpleName().equals("double")){
			return "" + field.getDouble(inspection);
		} else if(clazz.getSimpleName().equals("int")){
			return "" + field.getInt(inspection);
		} else if(clazz.getSimpleName().equals("boolean")){
			return field.getBoolean(inspection) ? "1" : "0";
		} else {
			Object r = field.get(inspection);
			return r.toString();
		}
	}
	
	/**
	 * Same reflective lookup, returning the value boxed instead of as text.
	 */
	public static Object getValueOf(Object inspection, String fieldName) throws Exception {
		Field field = inspection.getClass().getField(fieldName);
		Class<?>clazz = field.getType();
		if(clazz.getSimpleName().equals("double")){
			return field.getDouble(inspection);
		} else if(clazz.getSimpleName().equals("int")){
			return field.getInt(inspection);
		} else if(clazz.getSimpleName().equals("boolean")){
			return field.getBoolean(inspection);
		} else {
			return field.get(inspection);
		}
	}

	/**
	 * Builds a Header per file from the sections up to [Inspection], without writing to the
	 * database; after LoadInspection the file is closed and the next one started. Missing files
	 * are skipped, and lineCount is not reset per file here. The returned map is headerHash, keyed
	 * by inspection ID.
	 */
	public HashMap<Integer, Header> LoadHeaderTablesDB(List<String> inspectionFiles) throws IOException{
		Log.d("Write", "LoadHeaderTablesDB");
		usedInspectionIDs = new ArrayList<Integer>();
		totalChildrenTable = new Hashtable<Integer, Integer>();
		inspectedChildrenTable = new Hashtable<Integer, Integer>();
		fillMap();
		fillWords();
		
		files:
		for(String inspectionFile : inspectionFiles) {
			File file = new File(inspectionFile);
			if(!file.exists())
				continue;
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(file), 
							Charset.forName("ISO-8859-1")));
			
			// Drops the first character of the file; the check below prefixes '[' to the line it
			// was on.
			reader.read();
			while (reader.ready()) {
				String line = reader.readLine();
				lineCount++;
				// Loaders stop after consuming the '[' of the next header, so that header arrives
				// here without it and gets it back before the lookup.
				if(!line.substring(0, 1).equals("[")){
					line = "["+line;
				}
				try {
				if(line.trim().equals("[End]")){
					continue;
				}
				
				
				switch(m.get(line)) {
				case STATE:
					LoadState(reader, inspectionFile);
	
					break;
				case FILE_INFO:			
					LoadFileInfo(reader);
	
					break;
				case SETTINGS:
					LoadSettings(reader);
	
					break;
				case SCHEME:
					LoadScheme(reader);
	
					break;
				case PLAN:
					LoadPlan(reader);
	
					break;
				case INSPECTION:
					LoadInspection(reader);
					Log.d("Write", "Breaking at READ");
					reader.close();
					continue files;
				}
				} catch(Exception e) {
					// Non-header lines and unknown headers reach this point through the null
					// switch and are only logged.
					Log.e("Write", line);
				}
								
			}
			reader.close();
		}

		return getHeaderTables();
	}

    /**
     * Takes in list of strings and loads the data in the file into the database
     * @param FilesToOpen List of files to parse
     * @param g The MyApp class holding the database manager
     * @return Returns true if the loading is cancelled by LoadFileInfo
     * @throws IOException
     */
    public boolean LoadFromFileToDB(List<String> FilesToOpen, MyApp g) throws IOException, NonRoomLevelException {
        // global must be set before any loader runs, since LoadFileInfo and the DB loaders work
        // through it.
        global = g;
        boolean cancelLoad = false;

        fillMap();
        fillWords();
        customerFileCount = 0;
        usedInspectionIDs = new ArrayList<>();
        totalChildrenTable = new Hashtable<>();
        inspectedChildrenTable = new Hashtable<>();
        long startTime = new Date().getTime();
        // All files are written inside one level_dbm transaction. The normal end, the cancel
        // return and the rethrow of NonRoomLevelException each call endTransaction.
        g.level_dbm.beginTransaction();
        Log.d("TimeTest", "Starting at " + startTime);
        boolean inspStartFound = false; //result of the last LoadInspectionDB, kept across files
        for(String fileString : FilesToOpen){
            // Per-file counters. levelCount becomes each level's placement, so room-data rows link
            // to levels by their order within the file.
            lineCount = 0;
            nirInputPlace = 0;
            String s;
            String firstChar;
            int levelCount = 0; //Keeps track of levels
            File f = new File(fileString);
            if(f.exists()) {
                InspectionUniqueID = f.getName();
                if(InspectionUniqueID.endsWith(".dat")){ //.dat should be removed from the ID
                    InspectionUniqueID = InspectionUniqueID.substring(0, InspectionUniqueID.length() - 4);
                }
                Log.d("Unique", "UniqueID: "+InspectionUniqueID);
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(f), Charset.forName("ISO-8859-1"));
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                try {
                bufferedReader.read(); //skips the first character of the file
                readLoop:
                while (bufferedReader.ready()) {
                    s = bufferedReader.readLine();
                    lineCount++;
                    firstChar = s.substring(0, 1);
                    if (!firstChar.equals("[")) { //adds [ to the word so the switch might recognize it
                        s = "[" + s;
                    }
                    try {
                        if (s.trim().equals("[End]")) {
                            break;//reached the end of the file
                        }
                        // An unknown header, or a data line left over after a loader threw, makes
                        // m.get return null. The switch then throws and the line is only logged,
                        // so reading resumes at the next real header.
                        switch (m.get(s)) {
                            case STATE:
                                LoadState(bufferedReader, fileString);
                                break;
                            case FILE_INFO:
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
                                // inspStartFound is true when addInspectionInfo returned -1 for
                                // the inspection read last. In that case none of this file's
                                // levels or room data are stored. A file without [Inspection] uses
                                // the value from an earlier file.
                                if (inspStartFound) {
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
                                // The NIR header is created on the first [NIR Impurities]; the
                                // risk point and profile sections reuse it and need it to exist.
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
                            // Known sections with no loader here, such as [RoomDataProperties] or
                            // [BasisModel], are not consumed. Their lines then come through the
                            // loop as unknown headers and are skipped.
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
                } finally {
                    bufferedReader.close();
                }
                // Saved on the last Header, which belongs to this file when the file began with
                // [State].
                headerList.get(headerList.size()-1).LineCount = lineCount;
            }
        }
        // Post-processing over all loaded headers runs inside the same transaction before it is
        // ended, and g.headerTables is set only after that.
        global.level_dbm.updatePartiallyInspected(getHeaderTables());
        global.level_dbm.updateControlStatusOnExtras(getHeaderTables());
        global.level_dbm.updateAllChildren(getHeaderTables());
        global.level_dbm.getSampleInspectionData(getHeaderTables());
        global.level_dbm.endTransaction();
        long endTime = new Date().getTime();
        Log.d("TimeTest", "Stopping at " + endTime);
        Log.d("TimeTest", "Total: "+(endTime - startTime));
        g.headerTables = getHeaderTables();
        // cancelLoad is never changed, so a completed load returns false; true comes only from the
        // early return above.
        return cancelLoad;
    }

    /**
     * Reads [Inspection] into the current header and registers it with the database. Only ID,
     * UserID, Comment and InspectionUniqueID go to addInspectionInfo. When that call returns -1
     * the method returns true and the current round is read from the database into
     * header.Settings; otherwise the file's CurrentRound is written to the database when it is
     * above 0. It uses header.Settings, so [Settings] must come before [Inspection].
     */
    private boolean LoadInspectionDB(BufferedReader bufferedReader) throws IOException {
        Inspection inspection = new Inspection();
        inspection.orderList = new LinkedList<>();
        ContentValues inspInfo = new ContentValues();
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
            // Unlike LoadInspection, the Comment line also goes through the switch below, so its
            // value reaches inspInfo.
            if(s.startsWith("Comment =")){
                inspection.UseComments = true;
            }
            try {
                switch (w.get(var)) {
                    case ID:
                        inspection.ID = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        // Only ID, UserID and Comment go into inspInfo. The other fields stay
                        // on the Inspection object.
                        inspInfo.put("ID", inspection.ID);
                        break;
                    case USER_ID:
                        inspection.UserID = txt;
                        inspection.orderList.add(var);
                        inspInfo.put("UserID", inspection.UserID);
                        break;
                    case COMMENT:
                        inspInfo.put("Comment", txt);
                        break;
                    case NAME:
                        inspection.Name = txt;
                        inspection.orderList.add(var);
                        break;
                    case INSPECTED:
                        inspection.Inspected = Boolean.parseBoolean(txt);
                        if(inspection.Inspected == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.Inspected = true;
                            else if(txt.equals("0"))
                                inspection.Inspected = false;
                        }
                        inspection.orderList.add(var);
                        break;
                    case OWNER_ID:
                        inspection.OwnerID = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case START_DATE:
                        inspection.StartDate = txt;
                        inspection.orderList.add(var);
                        break;
                    case ACCEPTANCE_NO_1:
                        inspection.AcceptanceNo1 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case ACCEPTANCE_NO_2:
                        inspection.AcceptanceNo2 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case REJECTION_NO_1:
                        inspection.RejectionNo1 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case REJECTION_NO_2:
                        inspection.RejectionNo2 = Integer.parseInt(txt);
                        inspection.orderList.add(var);
                        break;
                    case DISABLE_INFLUENCE_INSTA_800:
                        inspection.DisableInfluenceINSTA800 = Boolean.parseBoolean(txt);
                        if(inspection.DisableInfluenceINSTA800 == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.DisableInfluenceINSTA800 = true;
                            else if(txt.equals("0"))
                                inspection.DisableInfluenceINSTA800 = false;
                        }
                        inspection.orderList.add(var);
                        break;
                    case DISABLE_INFLUENCE_HYGIENIC:
                        inspection.DisableInfluenceHygienic = Boolean.parseBoolean(txt);
                        if(inspection.DisableInfluenceHygienic == false){ //parseBoolean does not recognise "1"
                            if(txt.equals("1"))
                                inspection.DisableInfluenceHygienic = true;
                            else if(txt.equals("0"))
                                inspection.DisableInfluenceHygienic = false;
                        }
                        inspection.orderList.add(var);
                        break;
                    case DISABLE_INFLUENCE_ADD_REQ:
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
        inspection.levelsToInspect = 0;
        Header header = headerList.get(headerList.size() - 1);
        header.Inspection = inspection;
        if (usedInspectionIDs.contains(inspection.ID)) { //is this inspectionID already used?
            //choose another and set it for scheme and plan
            m_inspectionID = inspection.ID + 1;
            while (usedInspectionIDs.contains(m_inspectionID))
                m_inspectionID++;
            inspection.originalID = inspection.ID;
            inspection.ID = m_inspectionID;
            inspection.useOtherID = true;
            useOtherInspectionID = true;
            if (header.Scheme != null)
                header.Scheme.InspectionID = m_inspectionID;
            if (header.Plan != null)
                header.Plan.InspectionID = m_inspectionID;
        } else {
            useOtherInspectionID = false;
        }
        usedInspectionIDs.add(inspection.ID);
        headerHash.put(inspection.ID, header);
        // Ties the inspection to the file name it was loaded from, and the same value is sent to
        // the database.
        inspection.InspectionUniqueID = InspectionUniqueID;
        inspInfo.put("InspectionUniqueID", InspectionUniqueID);
        boolean newInspection = false;
        // A result of -1 from addInspectionInfo is what marks the inspection as new. The returned
        // flag also makes LoadFromFileToDB stop at the file's first level.
        if(global.level_dbm.addInspectionInfo(inspInfo) == -1)
            newInspection = true;
        if(newInspection){
            //Query database for current round
            header.Settings.CurrentRound = global.level_dbm.getCurrentRound(inspection.ID, inspection.UserID);
        } else { //Set currentRound in database
            if(header.Settings.CurrentRound > 0)
                global.level_dbm.setCurrentRound(inspection.ID, inspection.UserID, header.Settings.CurrentRound);
        }
        return newInspection;
    }

    /**
     * Stores every key of a [Level] section as a text column, renaming ID to _id and turning true
     * or false in any case into "1" or "0". It then adds placement, zeroed child counters and
     * InspectionUniqueID. Sample counters on the header are updated as in LoadLevel, and each
     * extra room is linked to the room before it.
     */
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
            if(var.equals("ID")){
                var = "_id";
            }
            if(txt.equalsIgnoreCase("false")) {
                txt = "0";
            } else if(txt.equalsIgnoreCase("true")) {
                txt = "1";
            }
            level.put(var, txt);
            c = (char) bufferedReader.read();
        }
        level.put("placement", "" + i);
        // Remembered so that the room-data sections after this level stamp the same placement.
        placement = i;
        level.put("totalChildren", "0");
        level.put("inspectedChildren", "0");
        if(InspectionUniqueID != null){
            level.put("InspectionUniqueID", InspectionUniqueID);
        }
        Integer levelType = level.getAsInteger("LevelType");
        // A missing IsExtraLevel gives null, and such a room is left out of the statistics below;
        // from the next step on it is treated as a non-extra room.
        Boolean isExtra = level.getAsInteger("IsExtraLevel") != null ? level.getAsInteger("IsExtraLevel") == 1 : null;
        Integer sampleRound = level.getAsInteger("SampleRound");
        Integer controlStatus = level.getAsInteger("ControlStatus");
        if(levelType != null && levelType == 14 && isExtra != null && !isExtra){//Non Extra Room level
            Header header = headerList.get(headerList.size() - 1);
            header.Inspection.levelsToInspect++;
            // A room level in sample round 0, or with no round, adds to the first round size. Any
            // other round counts toward NumberOfInspected2 instead. A ControlStatus of 2 counts as
            // rejected in either round.
            if(sampleRound == null || sampleRound == 0) {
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
        // For example, room _id 120 in round 1 followed by an extra level without SampleRound
        // gives the extra level originalLevelID 120 and SampleRound 1.
        if(levelType != null && levelType == 14 && !isExtra){ //non-extra room level
            originalLevelID = level.getAsInteger("_id");
            originalSampleRound = level.getAsInteger("SampleRound") != null ? level.getAsInteger("SampleRound") : 0;
        }
        if(levelType != null && levelType == 14 && isExtra){ //extra room level
            //Take sample round from original room level
            level.put("originalLevelID", originalLevelID);
            if(!level.containsKey("SampleRound"))
                level.put("SampleRound", originalSampleRound);
        }
        global.level_dbm.addLevel(level);
    }

    /**
     * Stores a [RoomData] section as text columns, stamped with the placement of the last stored
     * level. The ID line is checked against the stored level, and a type other than 14 throws
     * NonRoomLevelException. true and false become 1 and 0, dates become milliseconds as text, and
     * empty values are left out.
     */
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
                // Text in the dd-MM-yyyy HH:mm:ss pattern becomes epoch milliseconds as text; text
                // that fails to parse is stored as written.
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
                var = "InspDateTime";
            }
            if(!txt.equals("")){
                roomData.put(var, txt);
            }
            c = (char) bufferedReader.read();
        }
        roomData.put("placement", "" + placement);
        // Counts toward levelsInspected only when ContentValues reads the stored Inspected text as
        // true.
        if(Boolean.TRUE.equals(roomData.getAsBoolean("Inspected"))) {
            Header header = headerList.get(headerList.size() - 1);
            header.Inspection.levelsInspected++;
        }
        if(InspectionUniqueID != null){
            roomData.put("InspectionUniqueID", InspectionUniqueID);
        }
        global.level_dbm.addRoomData(roomData);
    }

    /**
     * Reject data is stored as written, without true/false conversion, and empty values are left
     * out.
     */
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

    /**
     * Each key other than ID becomes one row holding the key, the value, the current ID and a
     * running position. For example, with nirInputPlace at 0, the lines "ID = 7", "A = x", "B = y"
     * give rows (A, x, 7, 0) and (B, y, 7, 1). A key before any ID line gets ID -1.
     */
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
            // All whitespace is removed from keys, so "Risk Point 1" becomes the column name
            // "RiskPoint1".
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

    /**
     * Hygienic values are stored as text, with true and false turned into 1 and 0 and empty values
     * left out.
     */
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

    /**
     * Stored as written, with empty values left out and the current placement added.
     */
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

    /**
     * "Additional Requirement" lines are parsed by splitRoomDataAddReq and passed as a separate
     * list, while other keys become text columns. A malformed entry throws IOException, and then
     * nothing of the section is stored.
     */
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

	/**
	 * Recomputes the state of the drawable levels under levelID from the database. All their flags
	 * are cleared first. Then, for each room row, the LevelProp is active when its SampleRound
	 * equals its header's CurrentRound. Returns true when the cursor gives the same _id twice;
	 * such IDs get Warning and are skipped.
	 */
	public static boolean updateInspectionUniqueIDs(int levelID, MyApp global){
		boolean sfd = false;
		List<LevelProp> list = global.CustomerFile.DrawList.get(levelID);
		if (list != null){
			for (LevelProp lp : list) {
				lp.Active = false;
				lp.IsExtraLevel = false;
				lp.UseExtraLevel = false;
			}
			Cursor c = global.level_dbm.getActiveRoomsExtraByOwnerID(global.headerTables, levelID);
			List<Integer> avoidDups = new ArrayList<Integer>();
			while (c.moveToNext()) {
				int currentID = c.getInt(c.getColumnIndex("_id"));

				// avoidDups also receives each extra level's ID below, so a later row for that
				// extra level counts as a duplicate.
				if(avoidDups.contains(currentID)){
					global.CustomerFile.LevelPropList.get(currentID).Warning = true;
					Log.d("Continue", "Warning on " + global.CustomerFile.LevelPropList.get(currentID).UserNumber);
					Log.d("Continue", "Skipping " + currentID);
					sfd=true;
					continue;
				}else{
					avoidDups.add(currentID);
				}

				LevelProp l = global.CustomerFile.LevelPropList.get(currentID);
				if (l == null){
					Log.d("Fail", "Null on ID: " + currentID);
					continue;
				}
				Header h = global.headerTables.get(c.getInt(c.getColumnIndex("InspectionID")));
				l.Active = c.getInt(c.getColumnIndex("SampleRound")) == h.Settings.CurrentRound;
				l.InspectionUniqueID = c.getString(c.getColumnIndex("InspectionUniqueID"));
				l.ControlStatus = c.getInt(c.getColumnIndex("ControlStatus"));
				l.ShowResults = h.Settings.ShowResults;
				l.SampleRound = c.getInt(c.getColumnIndex("SampleRound"));
				l.AwaitingResult = c.getInt(c.getColumnIndex("AwaitingResult")) == 1;
				// With an extra level, exactly one of the pair is active: the original when
				// UseExtraLevel is not 1, the extra level when it is 1. The extra level takes
				// ShowResults, InspectionUniqueID and ControlStatus from the original.
				if (c.getInt(c.getColumnIndex("ExtraLevelID")) > 0) {
					l.UseExtraLevel = c
							.getInt(c.getColumnIndex("UseExtraLevel")) == 1;
					l.ExtraLevelID = c.getInt(c
							.getColumnIndex("ExtraLevelID"));
					l.Active = !l.UseExtraLevel;
					avoidDups.add(l.ExtraLevelID);
					LevelProp l2 = global.CustomerFile.LevelPropList
							.get(l.ExtraLevelID);
					if(l2!=null){
						l2.IsExtraLevel = true;
						l2.OriginalRoomID = l.ID;
						l2.Active = l.UseExtraLevel;
	
						l2.ShowResults = l.ShowResults;
						l2.InspectionUniqueID = l.InspectionUniqueID;
						l2.ControlStatus = l.ControlStatus;
					}
				}
			}
			c.close();
		}
		return sfd;
	}

	/**
	 * Loads the levels of one parent from the customer file into global.CustomerFile. When
	 * FloorIndex exists, the reader skips straight to the parent's offset; in ISO-8859-1 one
	 * character is one byte, so a character count equals a byte offset. A parent missing from
	 * FloorIndex returns false, while I/O errors are swallowed and the method still returns true.
	 */
	public boolean LoadLevelsFromParent(int ID, MyApp global, SparseArray<String> inspectionNames) {
		this.global = global;
		long atm = (new Date()).getTime();
		BufferedReader r = null;
		try {
			File file = new File(global.CustomerFile.Path);
			FileInputStream fis = new FileInputStream(file);
			r = new BufferedReader(new InputStreamReader(fis, Charset.forName("ISO-8859-1")));
			long skip = 0;
			if(global.CustomerFile.FloorIndex != null) {
				try{
					skip = global.CustomerFile.FloorIndex.get(ID);
				}catch(NullPointerException e){
					Log.d("Joe!", "This is the sshhit");
					return false;
				}
			}
			Log.d("Skip", "Id: " + ID + ", Skip: " + skip);
			r.skip(skip);
			boolean inRoot = false;
			while(r.ready()){
				String line = r.readLine().trim();
				if(!line.equals("[Level]")) {
					continue;
				}
				
				// After [Level], the lines must be ID, OwnerID, UserID, UserNumber, Name,
				// ShortName and LevelType, in this order; only their values are read.
				int _id = Integer.parseInt(r.readLine().trim().split("=", 2)[1].trim());
				int ownerid = Integer.parseInt(r.readLine().trim().split("=", 2)[1].trim());
				String userid = r.readLine().trim().split("=", 2)[1].trim();
				String usernumber = r.readLine().trim().split("=", 2)[1].trim();
				String name = r.readLine().trim().split("=", 2)[1].trim();
				String shortlabel = r.readLine().trim().split("=", 2)[1].trim();
				line = r.readLine().trim();
				int leveltype = Integer.parseInt(line.split("=", 2)[1].trim());
				// Levels of type 16 are passed over whether or not they belong to the parent.
				if(leveltype == 16){
					continue;
				}
				if (ownerid == ID || (inRoot && leveltype == 15)) { // A level of this parent, or a type 15 level after one was loaded
					inRoot = true;
					String inspectionLevelName = inspectionNames.get(_id);
					LoadLevelProp(r, _id, ownerid, userid, usernumber, name,
							shortlabel, leveltype, inspectionLevelName);
					continue;
				} else if(line.length() > 4 && inRoot){
					break;
				}
		    }
			r.close();
		} catch (IOException e) {
		} finally {
			if (r != null) {
				try { r.close(); } catch (IOException e) { }
			}
		}
		Log.d("IncLoad", "Loadtime: " + ((new Date()).getTime() - atm));
		return true;
	}
	
	/**
	 * Parses points written as "(t;x;y);(t;x;y)", accepting a comma or dot decimal and negating y.
	 * For example, "(1;2,5;3);(2;4;3)" gives (2.5, -3) as PLUS_START with NO_LINE and (4, -3) as
	 * PLUS_NORMAL with NORMAL. Codes 1, 3 and 10 start a new path, so no line leads to them. A
	 * point with two parts is plain x;y with no type.
	 */
	private ArrayList<ExtPointF> readCoordinates(String coords) {
		ArrayList<ExtPointF> res = new ArrayList<ExtPointF>();
		if (coords.startsWith("(") && coords.endsWith(")")) {
			coords = coords.substring(1, coords.length() - 1);
		}

	    String[] points = coords.split("\\);\\("); // Points are separated by ");("
	    for(String point : points) {
	    	String data[] = point.split(";");
	    	if (data.length == 3) {
	    		float x = Float.parseFloat(data[1].trim().replace(",", "."));
		    	float y = Float.parseFloat(data[2].trim().replace(",", "."));
	    		int pt = Integer.parseInt(data[0].trim());
	    		ExtPointF eP = new ExtPointF(x, 0 - y, pt);
	    		switch (pt) {
				case 1:
				case 3:
				case 10:
					eP.pType = POINT_TYPE.NO_LINE;
					break;
				default:
					eP.pType = POINT_TYPE.NORMAL;
					break;
				}
				eP.dType = dTypeMap.get(pt);
	    		res.add(eP);
	    	} else {
	    		float x = Float.parseFloat(data[0].trim().replace(",", "."));
		    	float y = Float.parseFloat(data[1].trim().replace(",", "."));
	    		res.add(new ExtPointF(x, 0 - y));
	    	}
	    }
	    ExtPointF ePf = new ExtPointF(res.get(0).x, res.get(0).y);
	    ePf.pType = POINT_TYPE.NORMAL;
		return res;
	}
	
	/**
	 * Reads a level's remaining lines up to the first null or a line of four characters or fewer,
	 * then registers the level in LevelPropList by ID, in DrawList under its owner, and the owner
	 * in ActiveFloors. [Coordinates] switches to coordinate lines, and each [Plantype header
	 * starts a new Plantype. Neither flag is ever cleared and coordinates is tested first, so
	 * after [Coordinates] every later line of the level is read as a coordinate line.
	 */
	private LevelProp LoadLevelProp(BufferedReader r, int _id, int ownerid, String _userid, String usernumber, String name, String shortlabel, int leveltype, String inspectionLevelName) throws IOException {
		Log.d("IncLoad", "Loading level. ID: " + _id + ", OwnerID: " + ownerid);
		LevelProp lp = new LevelProp();
		boolean inCoordinates = false;
		boolean inPlantype = false;
		lp.Plantypes = new LinkedList<Plantype>();
		lp.ID = _id;
		lp.OwnerID = ownerid;
		lp.UserID = _userid;
		lp.UserNumber = usernumber;
		lp.Name = name;
		lp.ShortName = shortlabel;
		lp.LevelType = leveltype;
		lp.InspectionLevelName = inspectionLevelName;

		Coordinates coords = null;
		Plantype cur_plantype = null;
		while (r.ready()) {
			String line = r.readLine();
			
			if (line == null || line.length() <= 4) break;
			
			if (line.startsWith("[Coordinates]")) {
				lp.coordinateSet = new ArrayList<Coordinates>();
				inCoordinates = true;
				continue;
			} else if (line.startsWith("[Plantype")) {
				cur_plantype = new Plantype();
				lp.Plantypes.add(cur_plantype);
				inPlantype = true;
				continue;
			}
			
			String[] data = line.split("=", 2);
			if (data.length != 2) continue;
			
			String field = data[0].trim();
			String value = data[1].trim();
			if (inCoordinates) {
				// Each CoordsPlus line starts a new coordinate group. Minus, line and text-anchor
				// lines attach to the latest group and are ignored before the first one.
				if (field.equals("CoordsPlus")) {
					coords = new Coordinates();
					lp.coordinateSet.add(coords);
					coords.CoordsPlus = readCoordinates(value);
				}
				if (field.equals("CoordsMinus") && coords != null) {
					coords.CoordsMinus = readCoordinates(value);
				}
				if (field.equals("CoordsLine") && coords != null) {
					coords.CoordsLine = readCoordinates(value);
				}
				if (field.equals("CoordsTextAnchor") && coords != null) {
					coords.CoordsTextAnchor = readCoordinates(value).get(0);
				}
			} else if (inPlantype) {
				// Plantype lines are matched by FIELDS name and unknown names are skipped; Factor
				// values accept a comma as the decimal point.
				FIELDS f = fieldMap.get(field);
				if (f == null) continue;
				switch (f) {
				case ServiceProfile:
					cur_plantype.ServiceProfile = value;
					break;
				case FloorMetThoroughMet1Period1:
					cur_plantype.FloorMetThoroughMet1Period1 = value;
					break;
				case FloorMetThoroughMet1Period2:
					cur_plantype.FloorMetThoroughMet1Period2 = value;
					break;
				case FloorMetThoroughMet1Period3:
					cur_plantype.FloorMetThoroughMet1Period3 = value;
					break;
				case FloorMetThoroughMet2Period1:
					cur_plantype.FloorMetThoroughMet2Period1 = value;
					break;
				case FloorMetThoroughMet2Period2:
					cur_plantype.FloorMetThoroughMet2Period2 = value;
					break;
				case FloorMetThoroughMet2Period3:
					cur_plantype.FloorMetThoroughMet2Period3 = value;
					break;
				case FloorMetTrimMet1Period1:
					cur_plantype.FloorMetTrimMet1Period1 = value;
					break;
				case FloorMetTrimMet1Period2:
					cur_plantype.FloorMetTrimMet1Period2 = value;
					break;
				case FloorMetTrimMet1Period3:
					cur_plantype.FloorMetTrimMet1Period3 = value;
					break;
				case FloorMetTrimMet2Period1:
					cur_plantype.FloorMetTrimMet2Period1 = value;
					break;
				case FloorMetTrimMet2Period2:
					cur_plantype.FloorMetTrimMet2Period2 = value;
					break;
				case FloorMetTrimMet2Period3:
					cur_plantype.FloorMetTrimMet2Period3 = value;
					break;
				case QualityProfile:
					cur_plantype.QualityProfile = value;
					break;
				case FloorMetSpringMet1:
					cur_plantype.FloorMetSpringMet1 = value;
					break;
				case FloorMetSpringMet2:
					cur_plantype.FloorMetSpringMet2 = value;
					break;
				case FloorMetPeriodic1Met1:
					cur_plantype.FloorMetPeriodic1Met1 = value;
					break;
				case FloorMetPeriodic1Met2:
					cur_plantype.FloorMetPeriodic1Met2 = value;
					break;
				case FloorMetPeriodic2Met1:
					cur_plantype.FloorMetPeriodic2Met1 = value;
					break;
				case FloorMetPeriodic2Met2:
					cur_plantype.FloorMetPeriodic2Met2 = value;
					break;
				case FloorMetNormalMet1Period1:
					cur_plantype.FloorMetNormalMet1Period1 = value;
					break;
				case FloorMetNormalMet1Period2:
					cur_plantype.FloorMetNormalMet1Period2 = value;
					break;
				case FloorMetNormalMet1Period3:
					cur_plantype.FloorMetNormalMet1Period3 = value;
					break;
				case FloorMetNormalMet2Period1:
					cur_plantype.FloorMetNormalMet2Period1 = value;
					break;
				case FloorMetNormalMet2Period2:
					cur_plantype.FloorMetNormalMet2Period2 = value;
					break;
				case FloorMetNormalMet2Period3:
					cur_plantype.FloorMetNormalMet2Period3 = value;
					break;
				case FreqProfileOutdoor:
					cur_plantype.FreqProfileOutdoor = value;
					break;
				case FreqProfileInventory:
					cur_plantype.FreqProfileInventory = value;
					break;
				case FreqProfileWall:
					cur_plantype.FreqProfileWall = value;
					break;
				case FreqProfileWindow:
					cur_plantype.FreqProfileWindow = value;
					break;
				case FreqProfileFloor:
					cur_plantype.FreqProfileFloor  = value;
					break;
				case FreqProfileCeiling:
					cur_plantype.FreqProfileCeiling = value;
					break;
				case FreqProfileSupplementaryTime:
					cur_plantype.FreqProfileSupplementaryTime = value;
					break;
				case ProgramInfoP1Days:
					cur_plantype.ProgramInfoP1Days = value;
					break;
				case ProgramInfoP1ThoFlo:
					cur_plantype.ProgramInfoP1ThoFlo = value;
					break;
				case ProgramInfoP1ThoInv:
					cur_plantype.ProgramInfoP1ThoInv = value;
					break;
				case ProgramInfoP2Days:
					cur_plantype.ProgramInfoP2Days = value;
					break;
				case ProgramInfoP2ThoFlo:
					cur_plantype.ProgramInfoP2ThoFlo = value;
					break;
				case ProgramInfoP2ThoInv:
					cur_plantype.ProgramInfoP2ThoInv = value;
					break;
				case ProgramInfoP3Days:
					cur_plantype.ProgramInfoP3Days = value;
					break;
				case ProgramInfoP3ThoFlo:
					cur_plantype.ProgramInfoP3ThoFlo = value;
					break;
				case ProgramInfoP3ThoInv:
					cur_plantype.ProgramInfoP3ThoInv = value;
					break;
				case ProgramInfoPgmP1:
					cur_plantype.ProgramInfoPgmP1 = value;
					break;
				case ProgramInfoAltPgmP1:
					cur_plantype.ProgramInfoAltPgmP1 = value;
					break;
				case ProgramInfoPgmP2:
					cur_plantype.ProgramInfoPgmP2 = value;
					break;
				case ProgramInfoAltPgmP2:
					cur_plantype.ProgramInfoAltPgmP2 = value;
					break;
				case ProgramInfoPgmP3:
					cur_plantype.ProgramInfoPgmP3 = value;
					break;
				case ProgramInfoAltPgmP3:
					cur_plantype.ProgramInfoAltPgmP3 = value;
					break;
				case ProgramInfoProgramCode1AsText:
					cur_plantype.ProgramInfoProgramCode1AsText = value;
					break;
				case ProgramInfoProgramCode2AsText:
					cur_plantype.ProgramInfoProgramCode2AsText = value;
					break;
				case ProgramInfoProgramCode3AsText:
					cur_plantype.ProgramInfoProgramCode3AsText = value;
					break;
				case PlanType:
					cur_plantype.PlanType = Integer.parseInt(value);
					break;
				case FactorOutdoor: 
					cur_plantype.FactorOutdoor = Double.parseDouble(value.replace(",", "."));
					break;
				case FactorInventory: 
					cur_plantype.FactorInventory = Double.parseDouble(value.replace(",", "."));
					break;
				case FactorWall: 
					cur_plantype.FactorWall = Double.parseDouble(value.replace(",", "."));
					break;
				case FactorWindow: 
					cur_plantype.FactorWindow = Double.parseDouble(value.replace(",", "."));
					break;
				case FactorFloor: 
					cur_plantype.FactorFloor = Double.parseDouble(value.replace(",", "."));
					break;
				case FactorCeiling: 
					cur_plantype.FactorCeiling = Double.parseDouble(value.replace(",", "."));
					break;
				case FactorSupplementaryTime:
					cur_plantype.FactorSupplementaryTime = Double.parseDouble(value.replace(",", "."));
					break;
				case InActive:
					// Flags are true only for the exact text "True".
					cur_plantype.InActive = value.equals("True");
					break;
				case ID:
					cur_plantype.ID = Integer.parseInt(value);
					break;
				default:
					break;
				}
			} else {
				// Level lines use FIELDS ordinals: 0 ShortName; 1 to 4 BasisModelUserID,
				// FloorType, UserNumber and UniqueID; 5 to 10 the ISO codes; 11 HygienicRoomType;
				// 12 to 21 the departments; 22 to 28 type, furnish level and measures; 29 to 37
				// Parameter1 to 9 Value; 47 to 53 flags; 57 to 59 UserID, Name and Comment.
				// WPParameter values, PlanType, ID and OwnerID are not set here.
				FIELDS f = fieldMap.get(field);
				if (f == null) continue;
				// Level fields are selected by their position in FIELDS
				switch (f.ordinal()) {
				case 47:
					lp.InActive = value.equals("True");
					break;
				case 57:
					lp.UserID = value;
					break;
				case 58:
					lp.Name = value;
					break;
				case 59:
					lp.Comment = value;
					break;
				case 0:
					lp.ShortName = value;
					break;
				case 4:
					lp.UniqueID = value;
					break;
				case 1:
					lp.BasisModelUserID = value;
					break;
				case 2:
					lp.FloorType = value;
					break;
				case 3:
					lp.UserNumber = value;
					break;
				case 5:
					lp.ISOCode1 = value;
					break;
				case 6:
					lp.ISOCode2 = value;
					break;
				case 7:
					lp.ISOCode3 = value;
					break;
				case 8:
					lp.ISOCode4 = value;
					break;
				case 9:
					lp.ISOCode5 = value;
					break;
				case 10:
					lp.ISOCode6 = value;
					break;
				case 11:
					lp.HygienicRoomType = value;
					break;
				case 12:
					lp.DepartmentA = value;
					break;
				case 13:
					lp.DepartmentB = value;
					break;
				case 14:
					lp.DepartmentC = value;
					break;
				case 15:
					lp.DepartmentD = value;
					break;
				case 16:
					lp.DepartmentE = value;
					break;
				case 17:
					lp.DepartmentF = value;
					break;
				case 18:
					lp.DepartmentG = value;
					break;
				case 19:
					lp.DepartmentH = value;
					break;
				case 20:
					lp.DepartmentI = value;
					break;
				case 21:
					lp.DepartmentJ = value;
					break;
				case 22:
					lp.LevelType = Integer.parseInt(value);
					break;
				case 23:
					lp.FurnishLevel = Integer.parseInt(value);
					break;
				case 24: 
					lp.Area = Double.parseDouble(value.replace(",", "."));
					break;
				case 25: 
					lp.Perimeter = Double.parseDouble(value.replace(",", "."));
					break;
				case 26: 
					lp.Height = Double.parseDouble(value.replace(",", "."));
					break;
				case 27:
					lp.WallPercentage = Double.parseDouble(value.replace(",", "."));
					break;
				case 28:
					lp.WindowPercentage = Double.parseDouble(value.replace(",", "."));
					break;
				case 29:
					lp.Parameter1Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 30:
					lp.Parameter2Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 31:
					lp.Parameter3Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 32:
					lp.Parameter4Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 33:
					lp.Parameter5Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 34:
					lp.Parameter6Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 35:
					lp.Parameter7Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 36:
					lp.Parameter8Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 37:
					lp.Parameter9Value = Double.parseDouble(value.replace(",", "."));
					break;
				case 48:
					lp.CalcAreaBasedTime = value.equals("True");
					break;
				case 49:
					lp.CalcObjectBasedTime = value.equals("True");
					break;
				case 50:
					lp.CalcSimpleBasedTime = value.equals("True");
					break;
				case 51:
					lp.InclDailyFreqInPeriod1 = value.equals("True");
					break;
				case 52:
					lp.InclDailyFreqInPeriod2 = value.equals("True");
					break;
				case 53:
					lp.InclDailyFreqInPeriod3 = value.equals("True");
					break;
				default:
					break;
				}
			}
		}
		
		if(!global.CustomerFile.ActiveFloors.contains(ownerid)){
			global.CustomerFile.ActiveFloors.add(ownerid);
		}
		// Loading a level again replaces its LevelPropList entry under the same ID.
		global.CustomerFile.LevelPropList.put(lp.ID, lp);
		List<LevelProp> lplist = global.CustomerFile
				.DrawList.get(lp.OwnerID);
		if (lplist == null) {
			lplist = new ArrayList<LevelProp>();
			global.CustomerFile.DrawList.put(
					lp.OwnerID, lplist);
		}
		lplist.add(lp);
		

		return lp;
	}


    /**
     * The first line after the header must be "ID = n". For a known level, each later "field =
     * value" line sets the public field of that name by reflection and records the Field in
     * ChangedFields, and the ID goes into ChangedIDs once. Bad int text gives 0, doubles go
     * through parseDouble, and booleans use parseBoolean; unknown field names are logged and
     * skipped. For an unknown ID nothing more is read, and the section's lines reach LoadChanges
     * as unrecognised headers.
     */
    private void LoadLevelChanges(BufferedReader bf) throws IOException {
        int ID = Integer.parseInt(bf.readLine().split("=", 2)[1].trim());
        LevelProp level = global.CustomerFile.LevelPropList.get(ID);

        if (level != null) {
            if (!global.CustomerFile.ChangedIDs.contains(ID))
                global.CustomerFile.ChangedIDs.add(ID);

            String line;
            level.ChangedFields = new ArrayList<>();
            while (true) {
                char c = (char) bf.read();
                if (c == '[')
                    return;

                line = c + bf.readLine();
                if (line.equals(""))
                    continue;

                String[] StringSplit = line.split("=", 2);
                String f = StringSplit[0].trim();
                String v = StringSplit[1].trim();
                try {
                    Field F = level.getClass().getField(f);
                    if (F == null) F = level.getClass().getSuperclass().getField(f);

                    String type = F.getType().getSimpleName();
                    if (type.equals("int")) {
                        int val = 0;
                        try {
                            val = Integer.parseInt(v);
                        }catch (Exception e) {}
                        F.setInt(level, val);
                    }
                    else if (type.equals("double")) {
                        F.setDouble(level, parseDouble(v));
                    }
                    else if (type.equals("String")) {
                        F.set(level, v);
                    }
                    else if (type.equals("boolean")) {
                        boolean val = false;
                        try {
                            val = Boolean.parseBoolean(v);
                        }catch (Exception e) {}
                        F.setBoolean(level, val);
                    }
                    level.ChangedFields.add(F);
                }
                catch (Exception e) {
                    Log.e("BasisModel", "Failed on loading " + f + ", value: " + v);
                }
            }
        }
    }

    /**
     * Tries the text as written, then with ',' replaced by '.', so "3,5" gives 3.5. If both fail
     * it returns Double.MIN_VALUE, which is the smallest positive double, not a negative number.
     */
    private double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        }catch (Exception e) {
            try {
                value = value.replace(",", ".");
                return Double.parseDouble(value);
            }catch (Exception e1) {e.printStackTrace();return Double.MIN_VALUE;}
        }
    }

    /**
     * Works like LoadLevelChanges but targets the Plantype at index Type in the level's list.
     * Doubles accept only '.' and fall back to 0, and ChangedIDs is not updated.
     */
    private void LoadPlantypeChanges(BufferedReader bf, int Type) throws IOException {
        int ID = Integer.parseInt(bf.readLine().split("=", 2)[1].trim());
        LevelProp level = global.CustomerFile.LevelPropList.get(ID);

        if (level != null) {
            Plantype plan = level.Plantypes.get(Type);
            plan.ChangedFields = new ArrayList<>();
            String line;
            while (true) {
                char c = (char) bf.read();
                if (c == '[')
                    return;

                line = c + bf.readLine();
                if (line.equals(""))
                    continue;

                String[] StringSplit = line.split("=", 2);
                String f = StringSplit[0].trim();
                String v = StringSplit[1].trim();
                try {
                    Field F = plan.getClass().getField(f);
                    if (F == null) F = plan.getClass().getSuperclass().getField(f);

                    String type = F.getType().getSimpleName();
                    if (type.equals("int")) {
                        int val = 0;
                        try {
                            val = Integer.parseInt(v);
                        } catch (Exception e) {}
                        F.setInt(plan, val);
                    }
                    else if (type.equals("double")) {
                        double doubleval = 0;
                        try {
                            doubleval = Double.parseDouble(v);
                        } catch (Exception e) {}
                        F.setDouble(plan, doubleval);
                    }
                    else if (type.equals("String")) {
                        F.set(plan, v);
                    }
                    else if (type.equals("boolean")) {
                        boolean val = false;
                        try {
                            val = Boolean.parseBoolean(v);
                        } catch (Exception e) {}
                        F.setBoolean(plan, val);
                    }
                    plan.ChangedFields.add(F);
                }
                catch (Exception e) {
                    Log.e("BasisModel", "Failed on " + f + ", value: " + v);
                }
            }
        }
    }

    /**
     * Reads nothing, so the lines of an [Adress] section reach the dispatch loop as unrecognised
     * headers and are skipped there.
     */
    private void LoadAdress(BufferedReader bf) {

    }


    /**
     * Applies the change file to levels already loaded; it is named as the customer file plus "X"
     * and lives in the customer files folder. global must have been set by an earlier load,
     * otherwise the method returns at once. Sections are dispatched through
     * CustomerFileReader.myMap, and an error in one section is printed while reading continues.
     */
    public void LoadChanges() {

        if (global == null)
            return;

        String Path =  MyApp.getInstance().getFilelocation().getCustomerFilesFolder()+"/";
        String ChangeFileName = Path+global.CustomerFile.FileName + "X";
        File CustomerFile = new File(ChangeFileName);

        Log.d("Change", "Changefile: " + CustomerFile.getAbsolutePath());

        if (CustomerFile.exists()) {
            try {
                BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(CustomerFile), Charset.forName("ISO-8859-1")));
                bf.read(); //Step over first char.
                while (bf.ready()) {
                    String line = bf.readLine();
                    // The change loaders stop after consuming the next '[', so a non-empty line
                    // gets it back; lines of two characters or fewer are skipped below.
                    if (line.length() > 0)
                        if (!line.substring(0,1).equals("["))
                            line = "[" + line;


                    Message msg = new Message();
                    msg.what = 0;
                    try {

                        Log.d("Change", "Line: " + line);
                        if (line.trim().equals("[End]") || line.length() <= 2)
                            continue;

                        switch (CustomerFileReader.myMap.get(line)) {
                            case LEVEL:
                                LoadLevelChanges(bf);
                                break;
                            case PLANTYPE_0:
                                LoadPlantypeChanges(bf, 0);
                                break;
                            case PLANTYPE_1:
                                LoadPlantypeChanges(bf, 1);
                                break;
                            case PLANTYPE_2:
                                LoadPlantypeChanges(bf, 2);
                                break;
                            case PLANTYPE_3:
                                LoadPlantypeChanges(bf, 3);
                                break;
                            case PLANTYPE_4:
                                LoadPlantypeChanges(bf, 4);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bf.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One constant per section header; fillMap maps the header text to these values, and the
     * dispatch loops switch on them.
     */
    public enum CASE {
        STATE,
        FILE_INFO,
        SETTINGS,
        SCHEME,
        PLAN,
        INSPECTION,
        LEVEL,
        ADRESS,
        ROOM_DATA,
        ROOM_REJECT_DATA,
        ROOM_DATA_HYGIENIC,
        ROOM_REJECT_DATA_HYGIENIC,
        ADDITIONAL_REQUIREMENTS,
        ROOM_DATA_ADDITIONAL_REQUIREMENTS,
        ROOM_DATA_PROPERTIES,
        PROPERTIES,
        PROPERTY_LIST,
        FIELD_LAYOUT,
        AREA_TYPE_NAMES,
        BASIS_MODEL,
        QUALITY_PROFILE,
        SERVICE_PROFILE,
        FLOOR_TYPE,
        ROOM_GROUP,
        HYGIENIC_ROOM_TYPE,
        NIR_IMPURITIES,
        NIR_RISK_POINTS,
        NIR_PROFILES,
        ROOM_DATA_NIR,
        ROOM_DATA_NIR_INPUT,
    }
    /**
     * Several loaders switch on the ordinals of these constants (for example 0 ID, 9 InspectionID,
     * 49 SampleRound, 77 DisableInfluenceNIR), so new constants must go at the end.
     */
    public enum WORDS {
        ID,
        USER_ID,
        NAME,
        INSPECTED,
        START_DATE,
        OWNER_ID,
        DOOR_NUMBER,
        AREA,
        LEVEL_TYPE,
        INSPECTION_ID,
        CUSTOMER_ID,
        IS_EXTRA_LEVEL,
        HYGIENIC_ROOM_TYPE_ID,
        HYGIENIC_ROOM_TYPE_NAME,
        HYGIENIC_LEVEL,
        INSP_DATE_TIM,
        INSP_DATE_TIME,
        INVENTORY,
        WALL,
        FLOOR,
        CEILING,
        EXTRA_LEVEL_ID,
        COMMENT,
        USE_EXTRA_LEVEL,
        HYGIENIC_PATIENT_LIGHT,
        HYGIENIC_BEDSIDE,
        HYGIENIC_SINK_AND_FAUCET,
        HYGIENIC_SCREEN,
        HYGIENIC_OTHER_SANITARY,
        HYGIENIC_GRIP,
        HYGIENIC_TABLE,
        HYGIENIC_STANDS,
        HYGIENIC_TECH_INST,
        HYGIENIC_OTHER_TECH_INST,
        HYGIENIC_HUMAN_BIO,
        INSPECTED_DATA,
        FILE_FORMAT_VERSION,
        REVISION_NO,
        INSPECTION_INSTA_800,
        INSPECTION_DSF2451,
        INSPECTION_INSTA_800_LEVEL_1_TO_5,
        INSPECTION_ADDITIONAL_REQUIREMENTS,
        INSPECTION_TYPE,
        SAMPLING_TYPE,
        REJECT_COUNT,
        QUIT_WHEN_REJECTED,
        SHOW_RESULTS,
        CONTROL_STATUS,
        UNIT_SYSTEM,
        SAMPLEROUND,
        SAMPLE_SIZE_TYPE,
        SAMPLE_ACCEPTANCE_VALUE_0,
        SAMPLE_ACCEPTANCE_VALUE_1,
        SAMPLE_REJECTION_VALUE_0,
        SAMPLE_REJECTION_VALUE_1,
        REJECTED,
        CUSTOMER_INFO_FILENAME,
        SAMPLE_SPLITTING_TYPE,
        SAMPLE_STRATIFICATION_TYPE,
        SAMPLE_STATISTICS_TYPE,
        ACCEPTANCE_NO_1,
        ACCEPTANCE_NO_2,
        REJECTION_NO_1,
        REJECTION_NO_2,
        CURRENT_SAMPLE_ROUND,
        IMAGES,
        PHOTO_FUNCTIONS_ENABLED,
        DISABLE_INFLUENCE_INSTA_800,
        DISABLE_INFLUENCE_HYGIENIC,
        DISABLE_INFLUENCE_ADD_REQ,
        PROPERTY,
        TAB,
        FILE_DATE_TIME,
        FILE_DATE_CODE,
        NIR_REVISION_NO,
        INSPECTION_NIR,
        LOCKED_NIR,
        DISABLE_INFLUENCE_NIR
    }

    /**
     * LoadLevelProp switches on these ordinals for level lines (for example 0 ShortName, 47
     * InActive, 59 Comment), so the order must stay fixed.
     */
    public enum FIELDS{
        ShortName,
        BasisModelUserID,
        FloorType,
        UserNumber,
        UniqueID,
        ISOCode1,
        ISOCode2,
        ISOCode3,
        ISOCode4,
        ISOCode5,
        ISOCode6,
        HygienicRoomType,
        DepartmentA,
        DepartmentB,
        DepartmentC,
        DepartmentD,
        DepartmentE,
        DepartmentF,
        DepartmentG,
        DepartmentH,
        DepartmentI,
        DepartmentJ,
        LevelType,
        FurnishLevel,
        Area,
        Perimeter,
        Height,
        WallPercentage,
        WindowPercentage,
        Parameter1Value,
        Parameter2Value,
        Parameter3Value,
        Parameter4Value,
        Parameter5Value,
        Parameter6Value,
        Parameter7Value,
        Parameter8Value,
        Parameter9Value,
        WPParameter1Value,
        WPParameter2Value,
        WPParameter3Value,
        WPParameter4Value,
        WPParameter5Value,
        WPParameter6Value,
        WPParameter7Value,
        WPParameter8Value,
        WPParameter9Value,
        InActive,
        CalcAreaBasedTime,
        CalcObjectBasedTime,
        CalcSimpleBasedTime,
        InclDailyFreqInPeriod1,
        InclDailyFreqInPeriod2,
        InclDailyFreqInPeriod3,
        PlanType,
        ID,
        OwnerID,
        UserID,
        Name,
        Comment,
        FactorCeiling,
        FactorFloor,
        FactorInventory,
        FactorOutdoor,
        FactorSupplementaryTime,
        FactorWall,
        FactorWindow,
        FloorMetNormalMet1Period1,
        FloorMetNormalMet2Period1,
        FloorMetThoroughMet1Period1,
        FloorMetThoroughMet2Period1,
        FloorMetTrimMet1Period1,
        FloorMetTrimMet2Period1,
        FloorMetNormalMet1Period2,
        FloorMetNormalMet2Period2,
        FloorMetThoroughMet1Period2,
        FloorMetThoroughMet2Period2,
        FloorMetTrimMet1Period2,
        FloorMetTrimMet2Period2,
        FloorMetNormalMet1Period3,
        FloorMetNormalMet2Period3,
        FloorMetThoroughMet1Period3,
        FloorMetThoroughMet2Period3,
        FloorMetTrimMet1Period3,
        FloorMetTrimMet2Period3,
        FloorMetPeriodic1Met1,
        FloorMetPeriodic1Met2,
        FloorMetPeriodic2Met1,
        FloorMetPeriodic2Met2,
        FloorMetSpringMet1,
        FloorMetSpringMet2,
        ServiceProfile,
        QualityProfile,
        FreqProfileFloor,
        FreqProfileInventory,
        FreqProfileWall,
        FreqProfileCeiling,
        FreqProfileWindow,
        FreqProfileSupplementaryTime,
        FreqProfileOutdoor,
        ProgramInfoPgmP1,
        ProgramInfoAltPgmP1,
        ProgramInfoPgmP2,
        ProgramInfoAltPgmP2,
        ProgramInfoPgmP3,
        ProgramInfoAltPgmP3,
        ProgramInfoProgramCode1AsText,
        ProgramInfoProgramCode2AsText,
        ProgramInfoProgramCode3AsText,
        ProgramInfoP1Days,
        ProgramInfoP1ThoFlo,
        ProgramInfoP1ThoInv,
        ProgramInfoP2Days,
        ProgramInfoP2ThoFlo,
        ProgramInfoP2ThoInv,
        ProgramInfoP3Days,
        ProgramInfoP3ThoFlo,
        ProgramInfoP3ThoInv
    }
}
