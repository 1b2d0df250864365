/*
 * Reads a bracket-headed key=value text file, decoded as ISO-8859-1, into a fresh CustomerFile.
 * LoadFromFile reads one header line at a time, looks it up in myMap and hands the shared reader
 * to a section loader. The loader sets public fields on a model object by reflection, matching
 * each key to a field name, and stops at the next header or at a one-char line. Loaders and the
 * main loop share the reader, the bytesRead counter and the customerFile being built, while
 * lastFloorType and lastLevelProp link later sections to earlier ones, so an AvailableFloorMethod
 * section must follow its FloorType and a Plantype section must follow its Level. run lets the
 * whole load happen on another thread, after which getCustomerFile and readTime give the result.
 */
package dkh.control;

import android.os.Message;
import android.util.Log;

import dkh.classes.AvailableFloorMethod;
import dkh.classes.BasisModel;
import dkh.classes.CustomerFile;
import dkh.classes.Department;
import dkh.classes.FloorMethod;
import dkh.classes.FloorType;
import dkh.classes.FreqProfileCeiling;
import dkh.classes.FreqProfileFloor;
import dkh.classes.FreqProfileInventory;
import dkh.classes.FreqProfileSupplementaryTime;
import dkh.classes.FreqProfileWall;
import dkh.classes.HygienicRoomType;
import dkh.classes.LevelProp;
import dkh.classes.Models;
import dkh.classes.PeriodProfile;
import dkh.classes.Plantype;
import dkh.classes.QualityProfile;
import dkh.classes.RoomGroup;
import dkh.classes.ServiceProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The path is fixed at construction; both the no-argument LoadFromFile and run read that path.
 */
public class CustomerFileReader implements Runnable {
	
	/**
	 * One constant per section header, reached through myMap. FREQ_PROFILE_OUTDOOR,
	 * FREQ_PROFILE_WINDOW, COORDINATES, CUSTOMER and FILE_INFO have no case in LoadFromFile and
	 * fall to its default branch.
	 */
	public enum CUSTOMER_CASES {
		BASIS_SET,
		PERIOD_PROFILE,
		BASIS_MODEL,
		QUALITY_PROFILE,
		SERVICE_PROFILE,
		FLOOR_TYPE,
		ROOM_GROUP,
		HYGIENIC_ROOM_TYPE,
		AVAILABLE_FLOOR_METHOD,
		FLOOR_METHOD,
		FREQ_PROFILE_INVENTORY,
		FREQ_PROFILE_FLOOR,
		FREQ_PROFILE_WALL,
		FREQ_PROFILE_CEILING,
		FREQ_PROFILE_SUPPLEMENTARY_TIME,
		FREQ_PROFILE_OUTDOOR,
		DEPARTMENT_A,
		DEPARTMENT_B,
		DEPARTMENT_C,
		DEPARTMENT_D,
		DEPARTMENT_E,
		DEPARTMENT_F,
		DEPARTMENT_G,
		DEPARTMENT_H,
		DEPARTMENT_I,
		DEPARTMENT_J,
		LEVEL,
		PLANTYPE_0,
		PLANTYPE_1,
		PLANTYPE_2,
		PLANTYPE_3,
		PLANTYPE_4,
		COORDINATES, 
		CUSTOMER, 
		FREQ_PROFILE_WINDOW, 
		FILE_INFO
	}
	/**
	 * Log tags: field-assignment errors, every line read, and the start, stop and total times of a
	 * load.
	 */
	private static final String CUSTOMER_ERROR_TAG = "CustomerError";
	private static final String CUSTOMER_READER_TAG = "CustomerReader";
	private static final String CUSTOMER_TIME_TAG = "CustomerTime";
	/**
	 * Replaced by a new object on each LoadFromFile call whose file exists; null until the first
	 * such call.
	 */
	private CustomerFile customerFile;
	/**
	 * Length in bytes of the file being loaded, set by LoadFromFile; with bytesRead it gives
	 * progress, e.g. 4500 of 9000 bytes is half done.
	 */
	public long fileLength;
	/**
	 * Running count of chars consumed: it starts at 1 for the skipped first char, and each line
	 * adds its length plus 2 for a CR LF pair, so the line "ID=7" adds 6.
	 */
	public long bytesRead;
	/**
	 * File length as an int, measured in the constructor; a file over Integer.MAX_VALUE bytes
	 * makes construction throw through safeLongToInt.
	 */
	public int fileMax;
	
	public int scale;
	/**
	 * Keys are the exact header text including brackets, so lookup is case- and space-sensitive:
	 * "[Plantype 0]" needs its space, and a header with trailing blanks does not match.
	 */
	public static final Map<String, CUSTOMER_CASES> myMap;
	static
    {
        Map<String, CUSTOMER_CASES> aMap = new HashMap<String, CUSTOMER_CASES>();
        aMap.put("[HygienicRoomType]", CUSTOMER_CASES.HYGIENIC_ROOM_TYPE);
        aMap.put("[RoomGroup]", CUSTOMER_CASES.ROOM_GROUP);
        aMap.put("[FloorMethod]", CUSTOMER_CASES.FLOOR_METHOD);
        aMap.put("[FloorType]", CUSTOMER_CASES.FLOOR_TYPE);
        aMap.put("[AvailableFloorMethod]", CUSTOMER_CASES.AVAILABLE_FLOOR_METHOD);
        aMap.put("[FreqProfileInventory]", CUSTOMER_CASES.FREQ_PROFILE_INVENTORY);
        aMap.put("[FreqProfileFloor]", CUSTOMER_CASES.FREQ_PROFILE_FLOOR);
        aMap.put("[FreqProfileWall]", CUSTOMER_CASES.FREQ_PROFILE_WALL);
        aMap.put("[FreqProfileCeiling]", CUSTOMER_CASES.FREQ_PROFILE_CEILING);
        aMap.put("[FreqProfileSupplementaryTime]", CUSTOMER_CASES.FREQ_PROFILE_SUPPLEMENTARY_TIME);
        aMap.put("[FreqProfileWindow]", CUSTOMER_CASES.FREQ_PROFILE_WINDOW);
        aMap.put("[FreqProfileOutdoor]", CUSTOMER_CASES.FREQ_PROFILE_OUTDOOR);
        aMap.put("[QualityProfile]", CUSTOMER_CASES.QUALITY_PROFILE);
        aMap.put("[ServiceProfile]", CUSTOMER_CASES.SERVICE_PROFILE);
        aMap.put("[BasisModel]", CUSTOMER_CASES.BASIS_MODEL);
        aMap.put("[DepartmentA]", CUSTOMER_CASES.DEPARTMENT_A);
        aMap.put("[DepartmentB]", CUSTOMER_CASES.DEPARTMENT_B);
        aMap.put("[DepartmentC]", CUSTOMER_CASES.DEPARTMENT_C);
        aMap.put("[DepartmentD]", CUSTOMER_CASES.DEPARTMENT_D);
        aMap.put("[DepartmentE]", CUSTOMER_CASES.DEPARTMENT_E);
        aMap.put("[DepartmentF]", CUSTOMER_CASES.DEPARTMENT_F);
        aMap.put("[DepartmentG]", CUSTOMER_CASES.DEPARTMENT_G);
        aMap.put("[DepartmentH]", CUSTOMER_CASES.DEPARTMENT_H);
        aMap.put("[DepartmentI]", CUSTOMER_CASES.DEPARTMENT_I);
        aMap.put("[DepartmentJ]", CUSTOMER_CASES.DEPARTMENT_J);
        aMap.put("[Level]", CUSTOMER_CASES.LEVEL);
        aMap.put("[Plantype 0]", CUSTOMER_CASES.PLANTYPE_0);
        aMap.put("[Plantype 1]", CUSTOMER_CASES.PLANTYPE_1);
        aMap.put("[Plantype 2]", CUSTOMER_CASES.PLANTYPE_2);
        aMap.put("[Plantype 3]", CUSTOMER_CASES.PLANTYPE_3);
        aMap.put("[Plantype 4]", CUSTOMER_CASES.PLANTYPE_4);
        aMap.put("[Coordinates]", CUSTOMER_CASES.COORDINATES);
        aMap.put("[BasisSet]", CUSTOMER_CASES.BASIS_SET);
        aMap.put("[PeriodProfile]", CUSTOMER_CASES.PERIOD_PROFILE);
        aMap.put("[Customer]", CUSTOMER_CASES.CUSTOMER);
        aMap.put("[FileInfo]", CUSTOMER_CASES.FILE_INFO);
        // Wrapped as unmodifiable so callers cannot change this shared static table; put on it
        // throws UnsupportedOperationException.
        myMap = Collections.unmodifiableMap(aMap);
    }
	
	/**
	 * Most recent FloorType read; LoadAvailableFloorMethod appends to it, and while it is null
	 * available floor methods are read but dropped.
	 */
	private FloorType lastFloorType;
	/**
	 * Most recent LevelProp read; LoadPlanType appends to its Plantypes, and while it is null plan
	 * types are read but dropped.
	 */
	private LevelProp lastLevelProp;
	/**
	 * Wall-clock milliseconds the last LoadFromFile took, from two Date readings.
	 */
	public long readTime;
	private String path;
	
	/**
	 * Only stores the path and measures the file; nothing is parsed until LoadFromFile or run. A
	 * missing file has length 0 here, so fileMax is 0.
	 */
	public CustomerFileReader(String path){
		this.path = path;
		File f = new File(path);
		fileMax = safeLongToInt(f.length());
	}
	
	/**
	 * Narrows without wrapping: 3000000000 is above 2147483647 and throws
	 * IllegalArgumentException, while 9000 comes back unchanged.
	 */
	public static int safeLongToInt(long l) {
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int) l;
	}
	
	/**
	 * Returns the field itself, the object built by the last LoadFromFile on an existing file, or
	 * null if none has run.
	 */
	public CustomerFile getCustomerFile(){
		return customerFile;
	}
	
	public boolean LoadFromFile() throws IOException{
		return LoadFromFile(this.path);
	}
	/**
	 * Returns true whenever it does not throw, even when the file does not exist; in that case
	 * customerFile keeps its earlier value and only readTime changes. An IOException while reading
	 * propagates after the finally closes the reader.
	 */
	public boolean LoadFromFile(String path) throws IOException{

		
		long startTime = new Date().getTime();
		Log.d(CUSTOMER_TIME_TAG, "Starting at " + startTime);
		File file = new File(path);
		if (file.exists()) {
			String line;
		    fileLength = file.length();    
		    Message m;
		    // Starts at 1 to count the char skipped by the first read below.
		    bytesRead =1;
			// A new CustomerFile per load, initialized before any section loader adds to it or to
			// its BasisSet.
			customerFile = new CustomerFile();
			customerFile.Initialize();
			// ISO-8859-1 maps each byte to exactly one char, so char counts in bytesRead match
			// byte counts in fileLength.
			BufferedReader d = new BufferedReader( new InputStreamReader(
					  new FileInputStream(file) ,
					  Charset.forName("ISO-8859-1") ) );
			try{
			// Skip the first character; a missing '[' is restored on each header line below
			d.read();
			while(d.ready()){
				line = d.readLine();
				// A loader that stops on a header has already read its '[', so the main loop gets
				// e.g. "Level]" and turns it back into "[Level]". A header that follows a blank
				// line still has its bracket and is left as it is.
				if(line.length()>0 && !line.substring(0,1).equals("["))
						line = "[" + line;

				// The '[' restored above is counted here, because the loader that read it did not
				// count it; "[Level]" adds 9.
				bytesRead +=  line.length()+2;
				m = new Message();
				m.what = 0;
				m.arg1 = safeLongToInt(bytesRead);
				Log.d(CUSTOMER_READER_TAG, line);
				try{
					// Compared after trimming, so "[End]" with surrounding blanks is skipped too,
					// without a map lookup.
					if(line.trim().equals("[End]"))
						continue;
				
					// An unknown header, an empty line or a stray key line gets null from myMap.
					// Switching on null throws NullPointerException, which the empty catch below
					// swallows, so only that line is skipped.
					switch (myMap.get(line)) {
				    case BASIS_SET:  	LoadBasisSet(d);
				    			break;
				    case PERIOD_PROFILE: LoadPeriodProfile(d);
				    			break;
				    case BASIS_MODEL: LoadBasisModel(d);
		       			break;
				    case QUALITY_PROFILE: LoadQualityProfile(d);
		    			break;
				    case SERVICE_PROFILE: LoadServiceProfile(d);
			       		break;
				    case ROOM_GROUP: LoadRoomGroup(d);
			       		break;
				    case FLOOR_TYPE: LoadFloorType(d);
			       		break;
				    case HYGIENIC_ROOM_TYPE: LoadHygienicRoomType(d);
			       		break;
				    case AVAILABLE_FLOOR_METHOD: LoadAvailableFloorMethod(d);
			       		break;
				    case DEPARTMENT_A: LoadDepartment(d, "A");
			       		break;
				    case DEPARTMENT_B: LoadDepartment(d, "B");
			       		break;
				    case DEPARTMENT_C: LoadDepartment(d, "C");
			       		break;
				    case DEPARTMENT_D: LoadDepartment(d, "D");
			       		break;
				    case DEPARTMENT_E: LoadDepartment(d, "E");
			       		break;
				    case DEPARTMENT_F: LoadDepartment(d, "F");
			       		break;
				    case DEPARTMENT_G: LoadDepartment(d, "G");
			       		break;
				    case DEPARTMENT_H: LoadDepartment(d, "H");
		       			break;
				    case DEPARTMENT_I: LoadDepartment(d, "I");
		       			break;
				    case DEPARTMENT_J: LoadDepartment(d, "J");
		       			break;
				    case FLOOR_METHOD: LoadFloorMethod(d);
		       			break;
				    case FREQ_PROFILE_CEILING: LoadFreqProfileCeiling(d);
					   	break;
				    case FREQ_PROFILE_FLOOR: LoadFreqProfileFloor(d);
					    break;
				    case FREQ_PROFILE_INVENTORY: LoadFreqProfileInventory(d);
					   	break;
				    case FREQ_PROFILE_SUPPLEMENTARY_TIME: LoadFreqProfileSupplementaryTime(d);
					   	break;
				    case FREQ_PROFILE_WALL: LoadFreqProfileWall(d);
					   	break;
				    case LEVEL: LoadLevel(d);
					   	break;
				    // All five plan type headers share one loader; each adds its Plantype to the
				    // Level read last.
				    case PLANTYPE_0: LoadPlanType(d);
					   	break;
				    case PLANTYPE_1: LoadPlanType(d);
					   	break;
				    case PLANTYPE_2: LoadPlanType(d);
					   	break;
				    case PLANTYPE_3: LoadPlanType(d);
					   	break;
				    case PLANTYPE_4: LoadPlanType(d);
					   	break;
				    // Headers with no loader, such as [FileInfo] or [Coordinates], only end this
				    // pass. Their key lines then come back through the main loop one by one, each
				    // gets '[' prepended, and each is skipped as an unknown header.
				    default: break;
					}
				}catch(Exception ex){
					
				}
				
			}
			}finally{
				// Closed in finally so the file is released even when a loader throws IOException.
				d.close();
			}
		}
		long endTime = new Date().getTime();
		Log.d(CUSTOMER_TIME_TAG, "Stopping at " + endTime);
		// Also set when the file is missing, giving a time near zero.
		readTime = endTime-startTime;
		Log.d(CUSTOMER_TIME_TAG, "Total: " + readTime);
		Message m = new Message();
		m.what = 1;
		return true;
	}
	
	/**
	 * Stores one new PeriodProfile as customerFile.PeriodProfile, so a second [PeriodProfile]
	 * section replaces the first rather than adding to it.
	 */
	private void LoadPeriodProfile(BufferedReader d) throws IOException {
		Log.d(CUSTOMER_READER_TAG, "Loading PeriodProfile");
		int ch;
		String line;
		PeriodProfile p = new PeriodProfile();
		
		while(true){
			// The first char of each line is read on its own to test for a header. A '[' stays
			// consumed, which is why LoadFromFile restores the bracket.
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			// The char read above is put back in front of the rest of the line. At end of file
			// read() gives -1, which ends the section just as a header does.
			line= (char)ch + d.readLine();
			// With CR LF line ends, a blank line leaves only the '\r' read above, because readLine
			// then returns an empty string, so the one-char line ends the section.
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			// Splits at the first '=' only, so values may contain '=': "Note=a=b" gives key "Note"
			// and value "a=b".
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			// Declared outside the try so the catch can log the type of the field that failed.
			String type = "";
			try{
		    	// getField finds public fields of the class and its superclasses. A key with no
		    	// matching public field throws NoSuchFieldException, which the catch below logs,
		    	// and that line changes nothing.
		    	Field f = p.getClass().getField(name);
		    	if(f == null)
		    		f = p.getClass().getSuperclass().getField(name);
		    	
		    	type = f.getType().getSimpleName();
		    	// Converts by the field's declared type, and a value that fails to parse leaves
		    	// the default. "12,5" for a double fails Double.parseDouble and sets 0.0.
		    	// parseBoolean gives true only for "true" in any case, so "1" sets false. Fields
		    	// of other types are not set.
		    	if(type.equals("int")){
		    		int integer = 0;
		    		try{
		    			integer = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(p, integer);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(p, d2);
		    	} else if(type.equals("String")){
		    		f.set(p, value);
		    	} else if(type.equals("boolean")){
		    		boolean bool = false;
		    		try{
		    			bool = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(p, bool);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    	Log.e(CUSTOMER_ERROR_TAG, "Type is: " + type);
		    }
		}
		
		customerFile.PeriodProfile = p;
	}
	/**
	 * Writes straight into the existing customerFile.BasisSet instead of a new object. Keys from
	 * several [BasisSet] sections therefore accumulate, with a later value overwriting an earlier
	 * one. Only int and String fields are converted; keys naming fields of other types change
	 * nothing.
	 */
	private void LoadBasisSet(BufferedReader d) throws IOException {
		Log.d(CUSTOMER_READER_TAG, "Loading BasisSet");
		int ch;
		String line;
		while(true){
			ch = d.read();
			if(ch == '[')
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			try{
		    	Field f = customerFile.BasisSet.getClass().getField(name);
		    	if(f == null)
		    		f = customerFile.BasisSet.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(customerFile.BasisSet, i);
		    	} 
		    	else if(type.equals("String")){
		    		f.set(customerFile.BasisSet, value);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
	}
	/**
	 * Builds a Plantype with the same four-type conversion as LoadPeriodProfile and appends it to
	 * lastLevelProp's list. With no [Level] section before it, the Plantype is read and discarded.
	 */
	private void LoadPlanType(BufferedReader d) throws IOException {
		Log.d(CUSTOMER_READER_TAG, "Loading PlanType");
		int ch;
		String line;
		Plantype p = new Plantype();
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
			String type = "";
			try{
		    	Field f = p.getClass().getField(name);
		    	if(f == null)
		    		f = p.getClass().getSuperclass().getField(name);
		    	
		    	type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(p, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(p, d2);
		    	} else if(type.equals("String")){
		    		f.set(p, value);
		    	} else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(p, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    	Log.e(CUSTOMER_ERROR_TAG, "Type is: " + type);
		    }
		}
		if(lastLevelProp != null)
			lastLevelProp.Plantypes.add(p);
	}
	/**
	 * Builds a LevelProp with the four-type conversion, registers it in LevelPropList and makes it
	 * lastLevelProp, so the Plantype sections that follow attach to it.
	 */
	private void LoadLevel(BufferedReader d) throws IOException {
		Log.d(CUSTOMER_READER_TAG, "Loading Level");
		int ch;
		String line;
		LevelProp lp = new LevelProp();
		// The list exists before any Plantype section can run, so LoadPlanType can append without
		// creating it.
		lp.Plantypes = new LinkedList<Plantype>();
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			try{
		    	Field f = lp.getClass().getField(name);
		    	if(f == null)
		    		f = lp.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(lp, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(lp, d2);
		    	} else if(type.equals("String")){
		    		f.set(lp, value);
		    	} else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(lp, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		// Set only once the whole section has been read, which is before any following Plantype
		// header is dispatched.
		lastLevelProp = lp;
		// Keyed by the ID field as set from this section's own lines.
		customerFile.LevelPropList.put(lp.ID, lp);
	}
	/**
	 * Fills the object through loadModel, so only int and String fields are set. It then appends
	 * it to BasisSet.FreqProfileMap under the class name, so two [FreqProfileWall] sections give a
	 * two-element list under "FreqProfileWall".
	 */
	private void LoadFreqProfileWall(BufferedReader d) throws IOException {
		FreqProfileWall fpw;
		fpw = (FreqProfileWall)loadModel(d, new FreqProfileWall());
		addModel(customerFile.BasisSet.FreqProfileMap, "FreqProfileWall", fpw);
		
	}
	/**
	 * Same pattern as LoadFreqProfileWall, under the key "FreqProfileSupplementaryTime"; the other
	 * FreqProfile loaders differ only in class and key.
	 */
	private void LoadFreqProfileSupplementaryTime(BufferedReader d) throws IOException {
		FreqProfileSupplementaryTime fpst;
		fpst = (FreqProfileSupplementaryTime)loadModel(d, new FreqProfileSupplementaryTime());
		addModel(customerFile.BasisSet.FreqProfileMap, "FreqProfileSupplementaryTime", fpst);
	}
	private void LoadFreqProfileInventory(BufferedReader d) throws IOException {
		FreqProfileInventory fpi;
		fpi = (FreqProfileInventory)loadModel(d, new FreqProfileInventory());
		addModel(customerFile.BasisSet.FreqProfileMap, "FreqProfileInventory", fpi);
	}
	private void LoadFreqProfileFloor(BufferedReader d) throws IOException {
		FreqProfileFloor fpf;
		fpf = (FreqProfileFloor)loadModel(d, new FreqProfileFloor());
		addModel(customerFile.BasisSet.FreqProfileMap, "FreqProfileFloor", fpf);
	}
	private void LoadFreqProfileCeiling(BufferedReader d) throws IOException {
		FreqProfileCeiling fpc;
		fpc = (FreqProfileCeiling)loadModel(d, new FreqProfileCeiling());
		addModel(customerFile.BasisSet.FreqProfileMap, "FreqProfileCeiling", fpc);
	}
	/**
	 * Consumes the section's key lines through loadModel so the main loop resumes at the next
	 * header.
	 */
	private void LoadFloorMethod(BufferedReader d) throws IOException {
		FloorMethod fm;
		fm = (FloorMethod)loadModel(d, new FloorMethod());		
	}
	/**
	 * Index is set after loading, so the header letter wins over any Index line in the section.
	 * Departments are grouped in DepartmentMap by that letter, and repeated [DepartmentA] headers
	 * add to the same list.
	 */
	private void LoadDepartment(BufferedReader d, String index) throws IOException{
		Department dep = (Department)loadModel(d, new Department());
		dep.Index = index;
		addModel(customerFile.BasisSet.DepartmentMap, index, dep);
	}
	/**
	 * Appends m to the list under key, e.g. departments under their header letter, making the
	 * list on first use.
	 */
	private void addModel(HashMap<String, ArrayList<Models>> map, String key, Models m){
		if(!map.containsKey(key))
			map.put(key, new ArrayList<Models>());
		map.get(key).add(m);
	}
	/**
	 * Only int and String fields are converted. The result joins the AvailableFloorTypes list of
	 * the FloorType read last, so these sections must follow their floor type; with none before,
	 * the object is discarded.
	 */
	private void LoadAvailableFloorMethod(BufferedReader d) throws IOException{
		Log.d(CUSTOMER_READER_TAG, "Loading AvailableFloorMethod");
		int ch;
		String line;
		AvailableFloorMethod afm = new AvailableFloorMethod();
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			try{
		    	Field f = afm.getClass().getField(name);
		    	if(f == null)
		    		f = afm.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(afm, i);
		    	} 
		    	else if(type.equals("String")){
		    		f.set(afm, value);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		if(lastFloorType != null)
			lastFloorType.AvailableFloorTypes.add(afm);
	}
	/**
	 * Four-type conversion as in LoadPeriodProfile, appending to customerFile.HygienicRoomTypeList
	 * rather than a BasisSet list; every section adds an entry, repeats included.
	 */
	private void LoadHygienicRoomType(BufferedReader d) throws IOException{
		Log.d(CUSTOMER_READER_TAG, "Loading HygienicRoomType");
		int ch;
		String line;
		HygienicRoomType hrt = new HygienicRoomType();
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			try{
		    	Field f = hrt.getClass().getField(name);
		    	if(f == null)
		    		f = hrt.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(hrt, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(hrt, d2);
		    	} else if(type.equals("String")){
		    		f.set(hrt, value);
		    	}  else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(hrt, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		customerFile.HygienicRoomTypeList.add(hrt);
	}
	/**
	 * Gives each FloorType its own empty AvailableFloorTypes list, adds it to BasisSet.FloorTypes
	 * and makes it lastFloorType. [AvailableFloorMethod] sections up to the next [FloorType] then
	 * attach to it.
	 */
	private void LoadFloorType(BufferedReader d) throws IOException{
		Log.d(CUSTOMER_READER_TAG, "Loading FloorType");
		int ch;
		String line;
		FloorType ft = new FloorType();
		ft.AvailableFloorTypes = new ArrayList<>();
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			try{
		    	Field f = ft.getClass().getField(name);
		    	if(f == null)
		    		f = ft.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(ft, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(ft, d2);
		    	} else if(type.equals("String")){
		    		f.set(ft, value);
		    	} else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(ft, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		// Set after the section is read, so the AvailableFloorMethod sections dispatched next find
		// this floor type.
		lastFloorType = ft;
		customerFile.BasisSet.FloorTypes.add(ft);
		
	}
	/**
	 * Like LoadFloorMethod, reads the section through loadModel so the reader ends up at the next
	 * header.
	 */
	private void LoadRoomGroup(BufferedReader d) throws IOException {
		RoomGroup rg;
		
		rg = (RoomGroup)loadModel(d, new RoomGroup());
		
	}
	/**
	 * Fills the given model, so getField sees the public fields of its class and of Models. Only
	 * int and String fields are set. Reading the section's lines lets the main loop resume at the
	 * next header.
	 */
	private Models loadModel(BufferedReader d, Models m) throws IOException{
		Log.d(CUSTOMER_READER_TAG, "Loading Models");
		
		int ch;
		String line;

		while(true){
			ch = d.read();
			if(ch == '[')
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();
	
			try{
		    	Field f = m.getClass().getField(name);
		    	if(f == null)
		    		f = m.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(m, i);
		    	} 
		    	else if(type.equals("String")){
		    		f.set(m, value);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		return m;
	}
	/**
	 * Four-type conversion as in LoadPeriodProfile; each section appends a new ServiceProfile to
	 * BasisSet.ServiceProfiles in file order.
	 */
	private void LoadServiceProfile(BufferedReader d) throws IOException{
		Log.d(CUSTOMER_READER_TAG, "Loading ServiceProfile");
		int ch;
		String line;

		ServiceProfile sp = new ServiceProfile();
		
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();

			try{
		    	Field f = sp.getClass().getField(name);
		    	if(f == null)
		    		f = sp.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(sp, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(sp, d2);
		    	} else if(type.equals("String")){
		    		f.set(sp, value);
		    	} else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(sp, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		customerFile.BasisSet.ServiceProfiles.add(sp);
	}
	
	/**
	 * Four-type conversion as in LoadPeriodProfile; each section appends a new QualityProfile to
	 * BasisSet.QualityProfiles in file order.
	 */
	private void LoadQualityProfile(BufferedReader d) throws IOException{
		Log.d(CUSTOMER_READER_TAG, "Loading QualityProfile");
		int ch;
		String line;

		QualityProfile qp = new QualityProfile();
		
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();

			try{
		    	Field f = qp.getClass().getField(name);
		    	if(f == null)
		    		f = qp.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(qp, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(qp, d2);
		    	} else if(type.equals("String")){
		    		f.set(qp, value);
		    	} else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(qp, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModel", "Failed on " + name + ", value: " + value);
		    }
		}
		customerFile.BasisSet.QualityProfiles.add(qp);
	}
	
	/**
	 * Four-type conversion as in LoadPeriodProfile; each section appends a BasisModel to
	 * BasisSet.BasisModels. Failures and the add are logged under the BasisModelFail tag rather
	 * than the class's own tags.
	 */
	private void LoadBasisModel(BufferedReader d) throws IOException {
		Log.d(CUSTOMER_READER_TAG, "Loading BasisModel");
		int ch;
		String line;

		BasisModel bm= new BasisModel();
		
		while(true){
			ch = d.read();
			if(ch == '[' || ch == -1)
				break;
			line= (char)ch + d.readLine();
			if(line.length()==1)
				break;
			bytesRead +=  line.length()+2;
			String[] keyValue = line.split("=", 2);
			
			String name = keyValue[0].trim();
			String value = keyValue[1].trim();

	
			try{
				if(name.equals("Comment"))
					name = name;
		    	Field f = bm.getClass().getField(name);
		    	if(f == null)
		    		f = bm.getClass().getSuperclass().getField(name);
		    	
		    	String type = f.getType().getSimpleName();
		    	if(type.equals("int")){
		    		int i = 0;
		    		try{
		    			i = Integer.parseInt(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(bm, i);
		    	} else if(type.equals("double")){
		    		double d2 = 0.0;
		    		try{
		    			d2 = Double.parseDouble(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(bm, d2);
		    	} else if(type.equals("String")){
		    		f.set(bm, value);
		    	} else if(type.equals("boolean")){
		    		boolean b = false;
		    		try{
		    			b = Boolean.parseBoolean(value);
		    		}catch(Exception exc){
		    			//Do nothing
		    		}
		    		f.set(bm, b);
		    	}
		    }catch(Exception ex){
		    	Log.e("BasisModelFail", "Failed on " + name + ", value: " + value);
		    }
		}
		Log.d("BasisModelFail", "Adding model");
		customerFile.BasisSet.BasisModels.add(bm);
	}

	/**
	 * Loads from the constructor's path when run, e.g. by a Thread. An IOException is printed and
	 * not rethrown, so the caller sees a failed load only through the object's state, such as
	 * getCustomerFile.
	 */
	@Override
	public void run() {
		try {
			LoadFromFile(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
