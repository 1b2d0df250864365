package dkh.control;

import android.content.ContentValues;
import android.util.Log;

import dkh.beans.RecoverBean;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.drawing.DRAW_POINT_TYPE;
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
import java.nio.charset.Charset;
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

	private String InspectionUniqueID;
	public boolean UseCustomerFile=false;
	List<Header> headerList = new LinkedList<Header>();
	HashMap<Integer, Header> headerHash = new HashMap<Integer, Header>();
	HashMap<Integer, Integer> ownerIDOrder = new HashMap<Integer, Integer>();
	HashMap<Integer, LinkedList<Integer>> NameValue = new HashMap<Integer, LinkedList<Integer>>();
	List<Level> allLevels = new LinkedList<Level>();
	List<Integer> topIndex = new LinkedList<Integer>();
	List<Level> levelsByInspection = new ArrayList<Level>();
	List<Level> ownersByInspection = new ArrayList<Level>();
	List<Integer> ownersByInspectionCount = new ArrayList<Integer>();
	Hashtable<Integer, Integer> totalChildrenTable;
	Hashtable<Integer, Integer> inspectedChildrenTable;

	static final Map<String, CASE> m = new HashMap<String, CASE>();
	static final Map<String, WORDS> w = new HashMap<String, WORDS>();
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
		// The map is unmodifiable. Lookups are exact and case-sensitive, and an unknown name
		// returns null.
		fieldMap = Collections.unmodifiableMap(aMap);
	}

	public static String newline = System.getProperty("line.separator");

	private ArrayList<Integer> usedInspectionIDs;
	private int m_inspectionID; 
	private int lineCount;
	private int customerFileCount;
	private int placement;
	private int uniqueID = -1;
	private int nirInputPlace;
	private int originalLevelID;

	private int originalSampleRound;
	private boolean nextIsExtra;
	public boolean useOtherInspectionID; 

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
			// Codes that are not listed, such as 5 to 9 and 12, return null from get.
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
	 * Returns the later of the two timestamps: InspectedData from [State] and FileDateTime from
	 * [FileInfo]. Returns null when the file is missing, has at most one byte, or fails before
	 * either value is read.
	 */
	public static String GetDate(File file) throws IOException
	{
		if(!file.exists())
			return(null);
		// A file of zero or one byte is treated as holding no data.
		if(file.length() > 1)
		{
			String inspDate=null,line,filetime=null;
			try {
				BufferedReader in = new BufferedReader(
						 new InputStreamReader(new FileInputStream(file),
								Charset.forName("ISO-8859-1")));
				while (!in.readLine().equals("[State]"));
		        // The [State] section must come before [FileInfo] and must contain InspectedData.
		        // Otherwise readLine reaches end of file, returns null, and the exception handler
		        // below takes over.
		        while(true)
		        {
		        	inspDate = in.readLine();
		        	if(inspDate.substring(0, 13).equals("InspectedData"))
		        	{
		        		// "InspectedData = " is 13 + 3 = 16 characters, so the value starts at
		        		// index 16.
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
		        		// "FileDateTime =" is 14 characters. The space after it is removed by
		        		// trim.
		        		filetime=line.substring(14).trim();
		        		break;
		        	}
		        }
		        int dateDif;
		        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		        Calendar defaultC = Calendar.getInstance();
		        // An unparsable timestamp falls back to the year 100, so the other timestamp wins
		        // the comparison below.
		        defaultC.set(100,1, 1, 1,1, 1);
		        java.util.Date one, two;
                one = null; two = null;
                try{one=sdf.parse(inspDate);}catch(Exception e){one=defaultC.getTime();} 
                try{two=sdf.parse(filetime);}catch(Exception e){two=defaultC.getTime();} 
                // A negative result means the inspection time is earlier, so the file time is
                // returned. Equal times return the inspection time.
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
				// On any failure this returns whatever was read before it, trying the inspection
				// value first.
				if(inspDate!=null)
					return inspDate;
				if(filetime!=null)
					return filetime;
			}
		}
		return(null);
	}



	/**
	 * Sets the first "Inspected =" line in [State] to 1 or 0 through a copy named path + "copy".
	 * The original is replaced only after the copy is complete.
	 */
	public static void writeInspectedFile(boolean i, File file) throws FileNotFoundException, IOException
	{
		if(!file.exists()) return;
		String line;
		File file2 = new File(file.getAbsolutePath()+"copy");
		// ISO-8859-1 maps every byte to one character, so lines that are not edited are written
		// back unchanged.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),Charset.forName("ISO-8859-1")));
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2),Charset.forName("ISO-8859-1")));


		boolean state = false,b=false;
		while((line=in.readLine())!=null)
		{
			// Every line is written back trimmed, so leading and trailing whitespace is lost from
			// the whole file.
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
				// "InspectedData =" does not match this prefix because of the space before '='.
				// Clearing state stops any later lines of the section from being rewritten.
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

	    // When [End] is missing, the original is left in place and the copy file remains on disk.
	    if(b)
        {
        	File newFile = new File(file.getParent()+"/Backup/"+file.getName());
        	Log.d("DB Write", "Backup file: "+newFile);
        	// A failed backup is only logged, and the replacement still goes ahead.
        	try {
				Utilities.copyFile(file2, newFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
            // The original is deleted before the rename, so the copy takes its name.
            file.delete();
            file2.renameTo(file);
        }
	}

	private static void writeLineToFile(BufferedWriter out,String line) throws IOException
	{
        out.write(line+CommentForm.newline);
	}


	/**
	 * Collects Inspected, InspectedData, CurrentSampleRound, ID, UserID and Comment in that order.
	 * Each key is searched for forward from the previous one. Any exception prints a stack trace
	 * and returns null.
	 */
	public static ContentValues GetInspectionInfoForDb(File file) throws IOException
	{
		if(!file.exists()) return(null);
		if(file.length() > 1)
		{
			try{
			ContentValues values = new ContentValues();
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
								 Charset.forName("ISO-8859-1")));
			while (!in.readLine().equals("[State]"));
	        while(true)
	        {
	        	String s = in.readLine();
	        	if(s.startsWith("Inspected ="))
	        	{
	        		// Only the text between the first and second '=' is kept. An empty value such
	        		// as "Inspected =" gives a one-element array, the index throws, and the method
	        		// returns null.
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
	        		// A value of one character or less leaves InspectedData out of the result.
	        		if(s!=null&&s.length()>1)
	        		{
		        		inspectedData=s;
						Date mData = sdf.parse(inspectedData);
		        		// Stored as epoch milliseconds, not as the text from the file.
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
	        // The ID and UserID searches have no section-end check. They read on until the key is
	        // found.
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
	        // The Comment search stops at the next section header, so Comment may be absent from
	        // the result.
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
		}
		return(null);
	}	


	/**
	 * Returns the value of FileDateCode in [FileInfo]. Exceptions reach the caller because there
	 * is no catch here.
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
	        	// Every line read in the section before the key must be at least 12 characters
	        	// long, or substring throws.
	        	if(str.substring(0,12).equals("FileDateCode"))
	        	{
	        		// "FileDateCode = " is 12 + 3 = 15 characters.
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
	 * Matches the first line in [State] that starts with "Inspected". This relies on "Inspected ="
	 * coming before "InspectedData".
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
        		// "Inspected = " is 9 + 3 = 12 characters.
        		str=str.substring(12).trim();
    	        in.close();
    	        // Only the exact value "1" counts as inspected.
    	        return(str.equals("1"));
        	}
        }
	}


	/**
	 * Gathers the values of every "Images = " line in any section, up to [End]. The result is
	 * empty when there are none. The file must contain [End], or the trim call on null throws.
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
				// The limit of 2 keeps any '=' inside the value.
				List<String> list = readCSV(line.split("=",2)[1]);
				if(list!=null&&list.size()>0)
					imagesToReturn.addAll(list);
			}
					 
		}
		in.close();
		return(imagesToReturn);
	}
	
	/**
	 * Returns null when the path does not exist. Otherwise the bean holds the scheme name, the
	 * inspection name and, from the first level whose LevelType is 5, the customer name and the
	 * path.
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
	        		// "Name = " is 4 + 3 = 7 characters. The scheme name is trimmed but the
	        		// inspection name below is not.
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

	        // Scans [Level] sections until a customer level is found or the reader has no more
	        // buffered input. With no match, customerName and inspectionFile are left untouched.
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
	        		// Lines of ten characters or fewer are skipped so the substring calls cannot
	        		// run past their end.
	        		if(s.length()>10)
	        		{
		        		if(s.substring(0, 9).equals("LevelType"))
		        		{
		        			s=s.substring(12);
		        			break;
		        		}
	        		}
	        	}

	        	// The value after "LevelType = " must be a plain integer. Otherwise
	        	// NumberFormatException reaches the caller.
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

}
