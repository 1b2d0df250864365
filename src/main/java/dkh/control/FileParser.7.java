package dkh.control;

import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;
import dkh.classes.Coordinates;
import dkh.classes.Header;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.Plantype;
import dkh.drawing.ExtPointF;
import dkh.drawing.POINT_TYPE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileParser {

	/**
	 * Looked up with the trimmed key text of each "key=value" line.
	 */
	private static final Map<String, FIELDS> fieldMap;
	/**
	 * Set on each LoadLevelsFromParent call and used by LoadLevelProp.
	 */
	private MyApp global;
	
	/**
	 * Refreshes inspection state for every level drawn on floor levelID from the active rooms
	 * cursor. Returns true if any room id came up more than once.
	 */
	public static boolean updateInspectionUniqueIDs(int levelID, MyApp global){
		boolean sfd = false;
		List<LevelProp> list = global.CustomerFile.DrawList.get(levelID);
		if (list != null){
			// Flags are cleared first, so levels with no cursor row end up inactive and not linked
			// to an extra level.
			for (LevelProp lp : list) {
				lp.Active = false;
				lp.IsExtraLevel = false;
				lp.UseExtraLevel = false;
			}
			Cursor c = global.level_dbm.getActiveRoomsExtraByOwnerID(global.headerTables, levelID);
			List<Integer> avoidDups = new ArrayList<Integer>();
			while (c.moveToNext()) {
				int currentID = c.getInt(c.getColumnIndex("_id"));

				// A repeated id, including one already registered as another row's extra level,
				// only marks that level with Warning and is not applied again.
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
				// Active means the row's sample round equals Settings.CurrentRound. When an extra
				// level is linked, this is overridden below.
				l.Active = c.getInt(c.getColumnIndex("SampleRound")) == dkh.classes.Settings.CurrentRound;
				l.InspectionUniqueID = c.getString(c.getColumnIndex("InspectionUniqueID"));
				l.ControlStatus = c.getInt(c.getColumnIndex("ControlStatus"));
				l.ShowResults = dkh.classes.Settings.ShowResults;
				l.SampleRound = c.getInt(c.getColumnIndex("SampleRound"));
				l.AwaitingResult = c.getInt(c.getColumnIndex("AwaitingResult")) == 1;
				if (c.getInt(c.getColumnIndex("ExtraLevelID")) > 0) {
					l.UseExtraLevel = c
							.getInt(c.getColumnIndex("UseExtraLevel")) == 1;
					l.ExtraLevelID = c.getInt(c
							.getColumnIndex("ExtraLevelID"));
					// Exactly one of the pair is active: the base level when UseExtraLevel is
					// false, the extra level when it is true.
					l.Active = !l.UseExtraLevel;
					// Registering the extra level's id makes a later row for that id count as a
					// duplicate.
					avoidDups.add(l.ExtraLevelID);
					LevelProp l2 = global.CustomerFile.LevelPropList
							.get(l.ExtraLevelID);
					if(l2!=null){
						l2.IsExtraLevel = true;
						l2.OriginalRoomID = l.ID;
						l2.Active = l.UseExtraLevel;
	
						// The extra level shares the base level's results flag, inspection id and
						// control status, and OriginalRoomID points back to the base level.
						l2.ShowResults = l.ShowResults;
						l2.InspectionUniqueID = l.InspectionUniqueID;
						l2.ControlStatus = l.ControlStatus;
					}
				}
			}
		}
		return sfd;
	}

	/**
	 * Loads the levels of parent ID, starting at the offset in FloorIndex when one exists. Returns
	 * false only when that offset is missing.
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
					// A missing FloorIndex entry throws NullPointerException when unboxed into the
					// long, and the load returns false without reading.
					skip = global.CustomerFile.FloorIndex.get(ID);
				}catch(NullPointerException e){
					Log.d("Joe!", "This is the sshhit");
					return false;
				}
			}
			Log.d("Skip", "Id: " + ID + ", Skip: " + skip);
			// Reader.skip counts characters. With ISO-8859-1 each byte is one character, so a
			// FloorIndex byte offset such as 2048 lands exactly on byte 2048 of the file.
			r.skip(skip);
			boolean inRoot = false;
			while(r.ready()){
				String line = r.readLine().trim();
				if(!line.equals("[Level]")) {
					continue;
				}
				
				// The seven header lines after "[Level]" must come in this fixed order: id, owner,
				// user id, user number, name, short label, level type. Each value is the text
				// after the first "=".
				int _id = Integer.parseInt(r.readLine().trim().split("=", 2)[1].trim());
				int ownerid = Integer.parseInt(r.readLine().trim().split("=", 2)[1].trim());
				String userid = r.readLine().trim().split("=", 2)[1].trim();
				String usernumber = r.readLine().trim().split("=", 2)[1].trim();
				String name = r.readLine().trim().split("=", 2)[1].trim();
				String shortlabel = r.readLine().trim().split("=", 2)[1].trim();
				line = r.readLine().trim();
				int leveltype = Integer.parseInt(line.split("=", 2)[1].trim());
				// Type 16 levels are dropped. Their body lines are then passed over by the
				// "[Level]" search above.
				if(leveltype == 16){
					continue;
				}
				// Once a level of this parent has been loaded, following type 15 levels are loaded
				// even if they have another owner. The first other level whose type line is longer
				// than 4 characters ends the scan.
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
		}
		Log.d("IncLoad", "Loadtime: " + ((new Date()).getTime() - atm));
		return true;
	}
	
	/**
	 * Parses "(t;x;y);(t;x;y)" or "(x;y);(x;y)" with comma or dot decimals, and negates y. For
	 * example, "(1;2,5;3)" gives x=2.5, y=-3 with type 1 and NO_LINE.
	 */
	private ArrayList<ExtPointF> readCoordinates(String coords) {
		ArrayList<ExtPointF> res = new ArrayList<ExtPointF>();
		if (coords.startsWith("(") && coords.endsWith(")")) {
			coords = coords.substring(1, coords.length() - 1);
		}

	    // After the outer parentheses are stripped, ");(" is the only separator between points, so
	    // a lone ";" inside a point separates its fields.
	    String[] points = coords.split("\\);\\("); // Points are separated by ");("
	    for(String point : points) {
	    	String data[] = point.split(";");
	    	if (data.length == 3) {
	    		float x = Float.parseFloat(data[1].trim().replace(",", "."));
		    	float y = Float.parseFloat(data[2].trim().replace(",", "."));
	    		int pt = Integer.parseInt(data[0].trim());
	    		ExtPointF eP = new ExtPointF(x, 0 - y, pt);
	    		// Point types 1, 3 and 10 are drawn without a connecting line. Every other type is
	    		// NORMAL.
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
	 * Builds one LevelProp from the block following its header. Values passed in from the header
	 * are overwritten if the body repeats the same key. Requires global, which is set by
	 * LoadLevelsFromParent.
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
			// A null line or one of 4 characters or fewer ends this level's block. The last line
			// read that way is consumed.
			String line = r.readLine();
			
			if (line == null || line.length() <= 4) break;
			
			// Section flags stay set until the block ends, so every key after a section header is
			// read as part of that section.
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
				// CoordsPlus opens a new Coordinates group. The Minus, Line and TextAnchor keys
				// attach to the latest group and are ignored before the first CoordsPlus.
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
					// Only the first point of the anchor list is kept.
					coords.CoordsTextAnchor = readCoordinates(value).get(0);
				}
			} else if (inPlantype) {
				// Keys missing from fieldMap are skipped, as are lines without "=".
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
					// Decimal commas are turned into dots, so "1,25" parses as 1.25.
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
					// Only the exact text "True" counts as true; "true" or "1" give false.
					cur_plantype.InActive = value.equals("True");
					break;
				case ID:
					cur_plantype.ID = Integer.parseInt(value);
					break;
				default:
					break;
				}
			} else {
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
					lp.Parameter8Value = Double.parseDouble(value.replace(",", "."));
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
		
		// Each owner is added to ActiveFloors only once. The level is stored by ID, replacing any
		// earlier entry, and appended to its owner's draw list, which is created on first use.
		if(!global.CustomerFile.ActiveFloors.contains(ownerid)){
			global.CustomerFile.ActiveFloors.add(ownerid);
		}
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
}
