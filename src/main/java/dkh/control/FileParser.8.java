package dkh.control;

import android.os.Message;
import android.util.Log;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.Plantype;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Applies a customer change file to the level and plan objects already loaded in
 * global.CustomerFile. Each "name=value" line sets the public field of that name through
 * reflection, and the field is recorded in the object's ChangedFields.
 */
public class FileParser {

    private MyApp global;

    private void LoadLevelChanges(BufferedReader bf) throws IOException {
        // The first line of a section must be "key=ID". The key is ignored and the value selects
        // the level.
        int ID = Integer.parseInt(bf.readLine().split("=", 2)[1].trim());
        LevelProp level = global.CustomerFile.LevelPropList.get(ID);

        if (level != null) {
            // Each changed level ID is recorded only once, however many sections name it.
            if (!global.CustomerFile.ChangedIDs.contains(ID))
                global.CustomerFile.ChangedIDs.add(ID);

            String line;
            // The list is rebuilt for every LEVEL section. If a later section has the same ID, it
            // replaces the list, but the values set by the earlier section stay on the object.
            level.ChangedFields = new ArrayList<>();
            while (true) {
                // Each section loader stops on the first character of the next header and consumes
                // it, which is why LoadChanges puts a missing '[' back onto header lines. Only a
                // line starting with '[' ends a section, so the last section relies on a following
                // header such as [End].
                char c = (char) bf.read();
                if (c == '[')
                    return;

                line = ((char) c) + bf.readLine();
                if (line.equals(""))
                    continue;

                String[] StringSplit = line.split("=", 2);
                String f = StringSplit[0].trim();
                String v = StringSplit[1].trim();
                try {
                    // getField finds only public fields, including inherited ones. An unknown name
                    // ends in the catch below, which logs it, and the line is skipped.
                    Field F = level.getClass().getField((String) f);
                    if (F == null) F = level.getClass().getSuperclass().getField((String) f);

                    String type = F.getType().getSimpleName();
                    if (type.equals("int")) {
                        int val = 0;
                        try {
                            // A value that is not a valid int is stored as 0 instead of being
                            // skipped.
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
                            // parseBoolean never throws. Only "true", in any letter case, gives
                            // true; everything else gives false.
                            val = Boolean.parseBoolean(v);
                        }catch (Exception e) {}
                        F.setBoolean(level, val);
                    }
                    // A field of a type other than int, double, String or boolean is left
                    // unchanged but is still recorded as changed.
                    level.ChangedFields.add(F);
                }
                catch (Exception e) {
                    Log.e("BasisModel", "Failed on loading " + f + ", value: " + v);
                }
            }
        }
    }

    /**
     * Parses a level field's double value. It tries the standard form first, then retries with ','
     * turned into '.'.
     */
    private double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        }catch (Exception e) {
            try {
                // Accepts a comma decimal separator, so "2,5" becomes 2.5.
                value = value.replace(",", ".");
                return Double.parseDouble(value);
            }catch (Exception e1) {e.printStackTrace();return Double.MIN_VALUE;}
        }
    }

    /**
     * Same line format as LoadLevelChanges, but applied to one Plantype of the level. This does
     * not add the level's ID to ChangedIDs.
     */
    private void LoadPlantypeChanges(BufferedReader bf, int Type) throws IOException {
        int ID = Integer.parseInt(bf.readLine().split("=", 2)[1].trim());
        LevelProp level = global.CustomerFile.LevelPropList.get(ID);

        if (level != null) {
            // Type is the plan index taken from the PLANTYPE_0 to PLANTYPE_4 header.
            Plantype plan = level.Plantypes.get(Type);
            plan.ChangedFields = new ArrayList<>();
            String line;
            while (true) {
                char c = (char) bf.read();
                if (c == '[')
                    return;

                line = ((char) c) + bf.readLine();
                if (line.equals(""))
                    continue;

                String[] StringSplit = line.split("=", 2);
                String f = StringSplit[0].trim();
                String v = StringSplit[1].trim();
                try {
                    Field F = plan.getClass().getField((String) f);
                    if (F == null) F = plan.getClass().getSuperclass().getField((String) f);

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
                            // Unlike level fields, a comma decimal such as "2,5" is not retried
                            // with a dot here and becomes 0.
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

    private void LoadAdress(BufferedReader bf) {

    }


    public void LoadChanges() {

        // Nothing is loaded while global is unset.
        if (global == null)
            return;

        String Path =  MyApp.getInstance().getFilelocation().getCustomerFilesFolder()+"/";
        // The change file sits next to the customer file and has the same name plus "X".
        String ChangeFileName = Path+global.CustomerFile.FileName + "X";
        File CustomerFile = new File(ChangeFileName);

        Log.d("Change", "Changefile: " + CustomerFile.getAbsolutePath());

        if (CustomerFile.exists()) {
            try {
                BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(CustomerFile), Charset.forName("ISO-8859-1")));
                // The file's first character is dropped here and put back as '[' below. With
                // ISO-8859-1 every byte is one char, so this read consumes exactly one byte.
                bf.read(); //Step over first char.
                // Reading stops once the reader reports no more input ready, not at a particular
                // marker.
                while (bf.ready()) {
                    String line = bf.readLine();
                    // Restores the '[' that was consumed either by the read before this loop or by
                    // a section loader detecting the next header.
                    if (line.length() > 0)
                        if (!line.substring(0,1).equals("["))
                            line = "[" + line;


                    Message msg = new Message();
                    msg.what = 0;
                    try {

                        Log.d("Change", "Line: " + line);
                        // Blank lines, lines of two characters or fewer, and the end marker do not
                        // start a section.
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

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
