package dkh.control;
import android.util.Log;
import dkh.classes.AreaTypeNames;
import dkh.classes.FieldLayout;
import dkh.classes.FieldTab;
import dkh.classes.Header;
import dkh.classes.INPUT_TYPE;
import dkh.classes.InitReturn2;
import dkh.classes.Inspektion;
import dkh.classes.Kunde;
import dkh.classes.Properties;
import dkh.classes.Property;
import dkh.classes.Skema;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * Denne klasse indlæser inspektionsfiler
 */
public class FileParser {

	private int lineCount;

	public boolean UseCustomerFile;

	/**
	 * The Load methods always fill in the last header in this list.
	 */
	List<Header> headerList = new LinkedList<Header>(); //liste til at indlæse subheaders i

	public static String newline = System.getProperty("line.separator");

	//opdaterer inspektionstatus i filen
	public static void ChangeInspection(String filename, boolean inspisered) throws IOException
	{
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
				// Only the first "Inspected =" line is rewritten; "InspectedData =" does not
				// contain that text and is left alone.
				if(currentline.contains("Inspected =") && !actionDone) {
					currentline = "Inspected = " + (inspisered?"1":"0");
					actionDone = true;
				} 
				// [End] is written without a line separator, so the rewritten file ends the way it
				// did.
				if (currentline.equals("[End]")) {
					writer.append(currentline);
				} else {
					writer.append(currentline + FileParser.newline);
				}
			}
			reader.close();
			writer.close();
			// The temp file sits in the same folder and only replaces the original after both
			// streams are closed.
			file.delete();			
			tempfile.renameTo(file);
		}
	}

	//udlæser min. data for at oprette det skema, inspektion og kunde som filen vedrører
	public InitReturn2 InitFromFile2(String filename2) throws IOException
	{		
		File file = new File(filename2);
		if(file.exists() && file.length() > 0)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("ISO-8859-1")));

			// forespørgsel om inspiceret	
			while (!reader.readLine().equals("[State]")) {	} // siden denne linie har denne nøgle		
			// "Inspected = " is 12 characters, so substring(12) leaves only the value, for example
			// "1".
			String inspisered = reader.readLine().substring(12).trim(); // skær selve nøglen væk

			// forespørgsel om skemaid, -navn og -brugerid
			while (!reader.readLine().equals("[Scheme]")) {	}
			String curline;
			// Every line scanned before the key must be at least as long as the key, or substring
			// throws.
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
			// Ten characters or fewer means a date without time: a '/' is read month-first, a '-'
			// day-first. Longer values with AM or PM use a 12-hour clock, all others day-first
			// with a 24-hour clock.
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
				// A start date that cannot be parsed becomes the current time instead of failing
				// the load.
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
					String customerUserID = curline.substring(8).trim(); // skær selve nøglen væk
					while (!(curline = reader.readLine()).substring(0,4).equals("Name")) { }		
					String customerName = curline.substring(6).trim(); // skær selve nøglen væk
					// Lines of 10 characters or less are skipped before substring(0,9). "LevelType
					// = " is 12 characters, so substring(12) leaves the number.
					while ((curline = reader.readLine()).length() <= 10 || !curline.substring(0,9).equals("LevelType")) { }		
					String customerLevelType = curline.substring(12); // skær selve nøglen væk

					// Only the first [Level] whose LevelType is 5 is used; if none has it, or the
					// file is missing or empty, null is returned.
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
						dkh.classes.Kunde = kunde;
						dkh.classes.Skema = skema;
						dkh.classes.Inspektion = ins;
						reader.close();
						return ret;
					}
				}
			}
			reader.close();
		}
		return null;
	}


	static final Map<String, CASE> m = new HashMap<String, CASE>();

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

	static final Map<String, WORDS> w = new HashMap<String, WORDS>();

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
		char c;
		// The '[' that ends the section is consumed, so the caller's readLine returns the next
		// header minus its bracket. Only the key before the first '=' is checked.
		while ((c = (char) reader.read()) != '[') {
			String line = c + reader.readLine();
			String key = line.split("=", 2)[0].trim();
			// Keys containing "Additional Requirement" are accepted even though they are not in w.
			if (w.get(key) == null && !key.contains("Additional Requirement")) {
				Log.d("Integrity", "Failed on: " + key);
				return false;
			}
		}
		return true;
	}

	public static boolean checkFileIntegrity(String filename) throws IOException {
		// The maps are filled again on every call; put replaces equal keys, so repeat calls leave
		// them unchanged.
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
					// A header not in m gives null, and switching on null throws; the catch below
					// sets result to false and the scan goes on with the next line.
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
						// Once an NIR section is reached the rest of the file is accepted
						// unchecked.
						return true;

					default:				
						return false;
					}
				} catch (Exception e) {
					Log.e("IntegrityTag", e.toString());
					result = false;
				}
			}
		}
		long end = new Date().getTime();
		Log.d("IntegrityTag", "Stopping at " + end);

		Log.d("IntegrityTag", "Total: " + (end - start));
		return result;
	}

	private void LoadAreaTypeNames(BufferedReader reader) throws IOException
	{
		Log.d("Parser", "Reading Properties");
		int char1;
		AreaTypeNames tp = new AreaTypeNames();
		tp.orderlist = new ArrayList<String>();
		Header currentHeader = headerList.get(headerList.size() - 1);
		// Reading one char decides whether a new section starts; a '[' is swallowed here, which is
		// why the caller's next readLine gets the header without it. The loop stops only at a line
		// beginning with '['.
		while ((char1 = reader.read()) != (char) '[')
		{			
			String line = (char) char1 + reader.readLine();
			lineCount++;
			tp.orderlist.add(line);
			String[] split = line.split("=", 2);
			String lineContent = split[0].trim();
			String value = split[1].trim();
			if(dkh.classes.Properties.PropertyDictionary.containsKey(lineContent))
			{
				List<String> vList = readCSV(value);
				Property prop = dkh.classes.Properties.PropertyDictionary.get(lineContent);	 
				dkh.classes.AreaTypeNames = new HashMap<Integer, String>();
				for(String valueEntry : vList)
				{				
					String[] map = valueEntry.split("=", 2);
					dkh.classes.AreaTypeNames.put(Integer.parseInt(map[0].trim()), 
							map[1].trim());
				}

			}			
		}
		dkh.classes.AreaTypeNames = tp;	
	}


	private void LoadFieldLayout(BufferedReader reader) throws IOException
	{
		int char1;
		FieldLayout fieldLayout = new FieldLayout();
		fieldLayout.orderList = new LinkedList<String>();
		fieldLayout.Tabs = new ArrayList<FieldTab>();
		while ((char1 = reader.read()) != (char) '[')
		{
			String line = (char) char1 + reader.readLine();
			lineCount++;
			fieldLayout.orderList.add(line);
			String[] split = line.split("=", 2);

			String lineContent = split[0].trim();
			String value = split[1].trim();
			// The first CSV entry is the tab name and the rest are property IDs.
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
							newProp.ReadOnly = true;
						}
						else
						{
							newProp = 
									headerList.get(headerList.size() - 1).Properties.PropertyDictionary.get(propertyID);
						}
						// The raw ID is kept, brackets included, so the tab's original entries
						// stay intact.
						tab.AttributesOnTabIDs.add(vList.get(k));
						tab.PropertiesOnTab.add(newProp);	
					}
					fieldLayout.Tabs.add(tab);
				}
			}			
		}

		headerList.get(headerList.size() - 1).FieldLayout = fieldLayout;
	}

	private void LoadProperties(BufferedReader reader) throws IOException
	{
		int char1;
		Properties proplists = new Properties();
		proplists.orderList = new LinkedList<String>();
		proplists.PropertyDictionary = new HashMap<String, Property>();

		while ((char1 = reader.read()) != (char) '[')
		{
			String line = (char) char1 + reader.readLine();
			lineCount++;
			proplists.orderList.add(line);
			// Limit 2 keeps any '=' inside the value, so "Property = a=b" gives key "Property" and
			// value "a=b". A line without '=' has no split[1] and throws.
			String[] split = line.split("=", 2);
			String lineContent = split[0].trim();
			String value = split[1].trim();
			if(lineContent.equals("Property"))
			{
				List<String> vList = readCSV(value);
				Property newProp = new Property();
				if(vList.size() >= 3)
				{
					newProp.ID = vList.get(0).trim();
					newProp.Name = vList.get(1).trim();

					try
					{
						// An input type number outside INPUT_TYPE falls back to TEXT_INPUT; a
						// value that is not a number throws NumberFormatException, which is not
						// caught.
						newProp.InputType = INPUT_TYPE.values()[Integer.parseInt(vList.get(2).trim())];
					}
					catch(IndexOutOfBoundsException ioobe)
					{
						newProp.InputType = INPUT_TYPE.TEXT_INPUT;
					}
				}
				// ListRefID is read only when there are exactly five entries, and it comes from
				// the fifth; the fourth is not used.
				if(vList.size() == 5)
				{
					newProp.ListRefID = Integer.parseInt(vList.get(4).trim());
				}
				proplists.PropertyDictionary.put(newProp.ID, newProp);
			}			
		}
		// Properties go to the last header, so a header must already be in headerList.
		headerList.get(headerList.size() - 1).Properties = proplists;
		this.UseCustomerFile = true;
	}
}
