package dkh.control;

import android.util.Log;
import dkh.classes.BasisSet;
import dkh.classes.FileInfo;
import dkh.classes.Header;
import dkh.classes.MyApp;
import dkh.classes.Plan;
import dkh.classes.PropertyList;
import dkh.classes.PropertyLists;
import dkh.classes.Scheme;
import dkh.classes.Settings;
import dkh.classes.State;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads the sections of an inspection file into a list of Header objects. Each Load method
 * consumes the lines of one section and stops after reading the '[' that starts the next section
 * header, so the rest of that header line is left in the reader for the caller.
 */
public class FileParser {

    private MyApp global;

    /**
     * Becomes 1 after the first customer file name this parser sees. Later names are compared
     * against global.CustomerFileName instead of replacing it.
     */
    private int customerFileCount;

    /**
     * Counts only the body lines the loaders consume. The '[' lines that end each section are not
     * counted.
     */
    private int lineCount;

    /**
     * LoadState appends one Header for each state section. Every other loader writes into the last
     * Header, so LoadState must run first: with an empty list, headerList.size()-1 is -1 and get
     * throws IndexOutOfBoundsException.
     */
    List<Header> headerList = new LinkedList<>();

    /**
     * A key not in this map gives null here. The loaders that switch on it throw
     * NullPointerException, their catch blocks swallow it, and the line is ignored.
     */
    static final Map<String, WORDS> w = new HashMap<String, WORDS>();

    /**
     * Every line of the section is kept in wordList in file order, whatever its key. Only "List"
     * lines also become PropertyList entries.
     */
    private void LoadPropertyList(BufferedReader reader) throws IOException {
        PropertyLists propertyLists = new PropertyLists();
        propertyLists.Lists = new ArrayList<>();
        propertyLists.wordList = new ArrayList<>();

        Log.d("Parameter", "Hello 1");
        char prefix;
        // Checking the first character tells a body line from the next '[' header. Because the
        // character is already consumed, it has to be put back in front of readLine's result.
        while((prefix=(char)reader.read())!='[') {
            String line = prefix + reader.readLine();
            lineCount++;

            propertyLists.wordList.add(line);

            // Limit 2 splits only at the first '=', so the value can itself contain '='. For
            // example, "List = a=b" gives key "List" and value "a=b". A line with no '=' has no
            // tmp[1] and throws out of the method.
            String[] tmp = line.split("=", 2);
            String key = tmp[0].trim();
            String parameter = tmp[1].trim();

            Log.d("Parameter", "Hello 2");
            if (key.equals("List")) {
                Log.d("Parameter", "Hello 3");
                List<String> lines = readCSV(parameter);

                // A List value with no elements is skipped rather than adding an empty
                // PropertyList.
                if (lines.size() > 0) {
                    Log.d("Parameter", "Hello 4");
                    PropertyList propertyList = new PropertyList();
                    propertyList.propID = lines.get(0);
                    propertyList.Dictionary = new HashMap<>();
                    Log.d("Parameter", "Hello 5");
                    // Element 0 is the property ID. Each later element must be "number,name" and
                    // is stored as name → number, so " 3 , Red" maps "Red" to 3. A repeated name
                    // keeps the last number. Neither a missing comma nor a non-integer number is
                    // caught here.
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
        // The lists replace any PropertyLists already on the latest Header.
        headerList.get(headerList.size()-1).PropertyLists = propertyLists;
    }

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
                // Parse errors and unknown keys are swallowed below. In that case the field keeps
                // its default and the key is not added to orderList. orderList holds only the keys
                // that were applied, in file order.
                switch (w.get(key)) {
                    case INSPECTED:
                        try {
                            // Boolean.parseBoolean accepts "true" in any case and never throws.
                            // "1" is also taken as true, and any other text is false.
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

        // The Header is created only after the whole state section has been read. Each one gets a
        // freshly initialized BasisSet.
        Header header = new Header();
        header.BasisSet = new BasisSet();
        header.BasisSet.Initialize();

        header.State = state;
        header.inspectionFile = inspectionFile;

        headerList.size();
        headerList.add(header);
    }

    /**
     * Returns true as soon as a customer info file name differs from the one already held in
     * global. The rest of the section is then left unread, and this FileInfo is not attached to
     * the Header. Returns false after a complete section.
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

                        // The first name seen by this parser always overwrites
                        // global.CustomerFileName. Only later names are checked for a mismatch.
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

        // The FileInfo is attached only when the section was read to its end.
        headerList.get(headerList.size()-1).FileInfo = fileInfo;

        return false;
    }

    /**
     * True for "true" in any case, and for "1" or "1: ON" after trimming. Every other token,
     * including "0", "0: OFF" and "yes", gives false.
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
                    // Same rule as getBooleanValueFromString: "true", "1" and "1: ON" are true,
                    // and everything else is false.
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

                    // A non-integer value throws here. The field then keeps its previous value and
                    // the key is left out of orderList.
                    case REJECT_COUNT:
                        settings.RejectCount = Integer.parseInt(parameter);
                        settings.orderList.add(key);
                        break;

                    // Unlike the flags above, only "true" and "1" are true here. "1: ON" gives
                    // false.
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

                    // Case order does not matter in a switch. Ordinal 50 is matched like the
                    // others, even though it is listed after 59.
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
                // Plan uses enum constants instead of ordinals, so it is not affected by WORDS
                // ordering.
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

                    // For these Plan flags, only "true" in any case and "1" are true. "1: ON"
                    // gives false.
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

        // Replaces any Plan already on the latest Header. If a file has several plan sections, the
        // last one wins.
        headerList.get(headerList.size()-1).Plan = plan;
    }
}
