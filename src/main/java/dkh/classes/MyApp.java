/*
 * Serves as the application object and holds state shared across the app, such as the open
 * customer file, the current level, the level and building trees, header tables and file paths.
 * onCreate stores the instance for getInstance and initializes the date-time library, crash and
 * analytics reporting, and the file location helper; getInstance returns null before then. All
 * shared fields are public and are set by other code.
 */
package dkh.classes;

import ObnoRix.Base.SBUtils;

import androidx.multidex.MultiDexApplication;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import dkh.database.LevelData;
import dkh.drawing.TEXT_SELECTION;
import dkh.utilities.FileLocation;
import dkh.utilities.IFileLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends MultiDexApplication {
    public String FloorName;
    public IFileLocation getFilelocation() {
        return _fileLocation;
    }

    /**
     * Created in onCreate, so getFilelocation returns null before then.
     */
    private IFileLocation _fileLocation;
    private static MyApp _myApp;

    public static MyApp getInstance() {
        return _myApp;
    }

    public String CustomerFileName;
    public CustomerFile CustomerFile;
    public AddReqHelper addReqHelper;

    public ArrayList<InspectionChangeHelper> inspectionChangeHelpers;

    public Level currentLevel;
    public TEXT_SELECTION text2;
    public TEXT_SELECTION text3a;
    public TEXT_SELECTION text3b;
    public TEXT_SELECTION text1;
    public LevelData level_dbm;
    public ArrayList<Integer> WarnedFloorIDs;
    public ArrayList<LevelList> currentList;
    public int CurrentOwnerID;
    public int CurrentBuildingID;
    public List<LevelList> levels;
    public List<LevelList> buildings;
    /**
     * Headers keyed by integer id.
     */
    public HashMap<Integer, Header> headerTables;
    public Header currentHead;
    public List<String> filePaths;
    public List<String> photoPathNames;
    /**
     * A fixed pool of four threads shared by the whole app for background work.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(4);

    public int ImageTotalCount;
    public int ImageUploadCount;

    public int SaveCount = 0;

    @Override
    public void onCreate() {
        // super.onCreate runs first; then the instance is published, so getInstance works for any
        // code started afterwards.
        super.onCreate();
        _myApp = this;
        SBUtils.setLicenseKey("YOUR_OBNORIX_LICENSE_KEY");
        AndroidThreeTen.init(this);
        AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET", Analytics.class, Crashes.class);
        _fileLocation = new FileLocation(this);
    }
}
