package dkh.control;
import android.util.Log;
import dkh.classes.AddReqs;
import dkh.classes.AdditionalRequirements;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.RoomDataAddReqs;
import dkh.classes.RoomDataAdditionalRequirements;
import dkh.classes.RoomRejectDataHygienic;
import dkh.classes.nir.NIRHeader;
import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRRiskPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileParser {
	
	List<Header> headerList = new LinkedList<Header>();

	HashMap<Integer, Header> headerHash = new HashMap<Integer, Header>();
	List<Level> allLevels = new LinkedList<Level>();
	private int lineCount;
	private boolean nextIsExtra;
	Hashtable<Integer, Integer> totalChildrenTable;
	Hashtable<Integer, Integer> inspectedChildrenTable;
	
	static final Map<String, WORDS> w = new HashMap<String, WORDS>();
	static final Map<String, CASE> m = new HashMap<String, CASE>();
	
	private void LoadRoomRejectDataHygienic(BufferedReader wax) throws IOException {
		RoomRejectDataHygienic rr = new RoomRejectDataHygienic();
		
		rr.orderList = new LinkedList<String>();
		
		
		while(true){
			// Every section loop reads one char first: '[' ends the section and is consumed, which
			// is why the caller puts '[' back on the next header line. Any other char is joined
			// back onto the rest of its line.
			char c = (char) wax.read();
			if(c=='['){
				break;
			} else {
				String line = c+wax.readLine();
				lineCount++;
				String key;
				String value;
				
				// Every body line must contain '='; without one tab[1] throws
				// ArrayIndexOutOfBoundsException out of the method. The limit of 2 keeps any
				// further '=' in the value.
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
			try{
				// If the last level has no ExtraLevel, the exception is swallowed and rr is
				// dropped.
				allLevels.get(allLevels.size()-1).ExtraLevel.RoomRejectDataHygienic = rr;
			} catch(Exception e){
				
			}
		} else {
			// Throws if no level has been loaded yet, since get(-1) is out of range.
			allLevels.get(allLevels.size()-1).RoomRejectDataHygienic = rr;
		}
	}
	
	

	private void LoadNIRImpurities(BufferedReader wax, NIRHeader header)
			throws IOException {
		while(true){
			char c = (char) wax.read();
			if(c=='['){
				break;
			} else {
				String line = c+wax.readLine();
				lineCount++;
				String key;
				String value;
				String[] tab = line.split("=", 2);
				key = tab[0].trim();
				value = tab[1].trim();
				
				// This is a substring match, so any key containing this text is read; other keys
				// in the section are ignored.
				if(key.contains("NIR Impurity")) {
					NIRImpurity impurity = readNIRImpurity(value);
					header.NIRImpurities.add(impurity);
				}
			}
		}
	}

	private void LoadNIRRiskPoints(BufferedReader wax, NIRHeader header)
			throws IOException {
		while(true){
			char c = (char) wax.read();
			if(c=='['){
				break;
			} else {
				String line = c+wax.readLine();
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

	private void LoadNIRProfiles(BufferedReader wax, NIRHeader header)
			throws IOException {
		while(true){
			char c = (char) wax.read();
			if(c=='['){
				break;
			} else {
				String line = c+wax.readLine();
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

	


	private NIRImpurity readNIRImpurity(String value) throws IOException {
		List<String> lineData = readCSV(value);
		if(lineData==null||lineData.size()!=4){
			throw new IOException("Wrong number of items in NIRImpurity: " + value);
		}
		
		return new NIRImpurity(lineData.get(0), lineData.get(1), lineData.get(2), lineData.get(3));
	}
	
	private NIRRiskPoint readNIRRiskPoint(String value) throws IOException {
		List<String> lineData = readCSV(value);
		if(lineData==null||lineData.size()!=3){
			throw new IOException("Wrong number of items in NIR Risk Point: " + value);
		}
		
		return new NIRRiskPoint(lineData.get(0), lineData.get(1), lineData.get(2));
	}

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
		// After id, name, info and five column ids, the items repeat in groups of six: a risk
		// point id, then five ints. For example, 14 items give one risk row. A partial group
		// throws IndexOutOfBoundsException.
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

	private void LoadAdditionalRequirements(BufferedReader wax)
			throws IOException {
		AdditionalRequirements ar = new AdditionalRequirements();
		
		ar.orderList = new LinkedList<String>();
		ar.List = new LinkedList<AddReqs>();
		
		while(true){
			char c = (char) wax.read();
			if(c=='['){
				break;
			} else {
				String line = c + wax.readLine();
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
		// Attaches to the most recent header and throws if none has been loaded.
		headerList.get(headerList.size()-1).AdditionalRequirements = ar;
	}

	private AddReqs splitAddReq(String value) throws IOException {
		List<String> tab = readCSV(value);
		// Items 0 to 15 are required. Item 16 (UseSample) is optional but must parse if present.
		// Items 17 and 18 are read only when there are at least 19 items.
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
				// A decimal comma is accepted: "1,5" parses as 1.5. Unparsable numbers fall back
				// to 0.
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
				// parseBoolean accepts only "true" in any case; "1" is also taken as true,
				// anything else is false.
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
					// An unparsable default falls back to AcceptanceValueMin without setting the
					// has-default flag.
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
	 * Splits on ';' outside double quotes; a quote right after a quote inside a quoted item adds a
	 * literal quote. Example: "a""b";c gives [a"b, c]. Empty or null input gives an empty list,
	 * and a trailing ';' gives a trailing empty item.
	 */
	public static List<String> readCSV(String line) {
	    List<String> result = new LinkedList<String>();
	    
	    if(line == null || line.length() <= 0){
	    	return result;
	    }
	    result.add("");
	    int i = 0;	    
	    boolean inStream = false;
	    for (int position = 0; position < line.length(); position++) {
	        // If quotes, flip InStream boolean (flag for ignoring delimiters inside quotes)
	        if (line.charAt(position) == '"') {
	            inStream = !inStream;
	            if (position>1 && line.charAt(position-1)=='"' && inStream) {
					String t = result.get(i);
					result.remove(i);
					result.add(i, t+line.charAt(position));
				}
	            // Move to next value
	        } else if (line.charAt(position) == ';' && !inStream) {
	            String t = result.get(i);
	            result.remove(i);
	            // Only items closed by ';' are trimmed; the last item keeps its spaces.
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

	
	private void LoadRoomDataAdditionalRequirements(	BufferedReader wax	) throws IOException {
		
		RoomDataAdditionalRequirements rada = new RoomDataAdditionalRequirements();
		
		rada.orderList = new LinkedList<String>();
		rada.List = new LinkedList<RoomDataAddReqs>();
		
		

		while(true){
			char c = (char) wax.read();
			if(c=='['){
				break;
			} else {
				String line = c+wax.readLine();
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
							
							// Unlike INSPECTED, only "1" counts as rejected; "true" gives false.
							rada.Rejected =  value.equals("1") ? true : false;
							
							rada.orderList.add(key);
							break;
							
						}
					} catch (Exception e) {
						
					}
				}
			}
		}

		// Attaches to the most recent level and throws if none has been loaded.
		allLevels.get(allLevels.size()-1).RoomDataAdditionalRequirements = rada;
	}

	private RoomDataAddReqs splitRoomDataAddReq(String value) throws IOException {
		
		List<String> tab = readCSV(value);
		
		RoomDataAddReqs rdar = new RoomDataAddReqs();
		// Needs exactly five items. LocalInterest falls back to 1, the other numbers to 0.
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
	
	
	

	public HashMap<Integer, Header> getHeaderTables() {
		return headerHash;
	}

	/**
	 * Quotes every item and joins them with ';', dropping the final ';'. For example, [a, b] gives
	 * "a";"b". Null or empty gives "".
	 */
	public static final String writeCSV(List<String> data) {
	    String text="";
	    if(data == null || data.size() <= 0) return text;
	    
	    for (String string : data) {
			text += "\"" + string + "\";";
		}
	    
	    return text.substring(0, text.length() - 1);
	}

	
	public static String getValueAsString(Object inspection, String fieldName) throws Exception {
		// getField finds only public fields, inherited ones included; a missing field throws
		// NoSuchFieldException.
		Field field = inspection.getClass().getField(fieldName);
		Class<?>clazz = field.getType();
		if(clazz.getSimpleName().equals("double")){
			return "" + field.getDouble(inspection);
		} else if(clazz.getSimpleName().equals("int")){
			return "" + field.getInt(inspection);
		} else if(clazz.getSimpleName().equals("boolean")){
			// Booleans are written as "1"/"0", which the readers above accept as well as "true".
			return field.getBoolean(inspection) ? "1" : "0";
		} else {
			Object r = field.get(inspection);
			// A null non-primitive field throws NullPointerException here.
			return r.toString();
		}
	}
	
	public static Object getValueOf(Object inspection, String fieldName) throws Exception {
		Field field = inspection.getClass().getField(fieldName);
		Class<?>clazz = field.getType();
		if(clazz.getSimpleName().equals("double")){
			// Primitive values come back boxed.
			return field.getDouble(inspection);
		} else if(clazz.getSimpleName().equals("int")){
			return field.getInt(inspection);
		} else if(clazz.getSimpleName().equals("boolean")){
			return field.getBoolean(inspection);
		} else {
			return field.get(inspection);
		}
	}

	private ArrayList<Integer> usedInspectionIDs;
	
	public HashMap<Integer, Header> LoadHeaderTablesDB(List<String> inspectionFiles) throws IOException{
		Log.d("Write", "LoadHeaderTablesDB");
		usedInspectionIDs = new ArrayList<Integer>();
		totalChildrenTable = new Hashtable<Integer, Integer>();
		inspectedChildrenTable = new Hashtable<Integer, Integer>();
		// Both key maps are filled on every load, before any section is parsed.
		fillMap();
		fillWords();
		
		files:
		for(String inspectionFile : inspectionFiles) {
			File file = new File(inspectionFile);
			if(!file.exists())
				continue;
			// Files are read as ISO-8859-1. Paths that do not exist are skipped.
			BufferedReader wax = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(file), 
							Charset.forName("ISO-8859-1")));
			
			// Consumes the file's first '[' so every header line is handled the same way as those
			// after a section loop.
			wax.read();
			while (wax.ready()) {
				String line = wax.readLine();
				// lineCount is never reset, so it keeps counting across files and calls.
				lineCount++;
				if(!line.substring(0, 1).equals("[")){
					line = "["+line;
				}
				try {
				if(line.trim().equals("[End]")){
					continue;
				}
				
				
				// The header must match a key of m exactly, brackets included. An unknown header
				// gives null, the NullPointerException is logged, and reading goes on with the
				// next line as a header.
				switch(m.get(line)) {
				case STATE:
					LoadState(wax, inspectionFile);
	
					break;
				case FILE_INFO:			
					LoadFileInfo(wax);
	
					break;
				case SETTINGS:
					LoadSettings(wax);
	
					break;
				case SCHEME:
					LoadScheme(wax);
	
					break;
				case PLAN:
					LoadPlan(wax);
	
					break;
				case INSPECTION:
					LoadInspection(wax);
					Log.d("Write", "Breaking at READ");
					// The inspection section ends the file: the reader is closed and any lines
					// after it are not read.
					wax.close();
					continue files;
				}
				} catch(Exception e) {
					Log.e("Write", line);
				}
								
			}
		}

		return getHeaderTables();
	}

}
