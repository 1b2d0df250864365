/*
 * Presents a navigable list of levels read from the database through global.level_dbm. The user
 * moves down a level by tapping a row or jumps to a level by scanning a barcode, and from here the
 * room, drawing and properties screens open for the chosen level. Navigation state lives in
 * parallel lists: breadCrumb holds owner IDs, backButtonTexts and global.photoPathNames hold the
 * matching names, and selectionStack holds scroll positions; getChildrenByID and LoadLevel push
 * onto them and oneBack pops them. When InfoForm returns, the sample counters of
 * global.currentHead are updated and doneHandler picks an accept, reject or second-sample dialog;
 * confirming writes the inspection on a worker thread and may close the activity with ALL_DONE.
 * Worker threads hand results back through Handler fields that run on the main thread.
 */
package dkh.idex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import dkh.beans.LevelBean;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.LevelList;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.SORTING;
import dkh.classes.Settings;
import dkh.control.FileParser;
import dkh.control.SharedPreferencesManager;
import dkh.https.views.ServerSyncBar;
import dkh.views.fragments.ConfigurableDialogFragment;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

/**
 * Back presses, the toolbar home button and the drawing form's RESULT_OK all go through oneBack,
 * so leaving from the root always passes the check for complete but unended inspections.
 */
public class Form2 extends AppCompatActivity {

    /**
     * Result code handed to the caller when every inspection is ended, set by
     * checkAllInspectionsDone and passed upward when DrawTestForm returns it; as a result from the
     * other screens it makes onActivityResult re-query the cursor.
     */
    public static final int ALL_DONE = 5;
    /**
     * Request code for SyncActivity, started by exitHandler; when that screen returns,
     * onActivityResult finishes this activity with RESULT_OK.
     */
    static final int EXIT_CODE = 43;
    /**
     * Request code that onActivityResult treats as a return from settings, refreshing the list
     * instead of running the inspection-end check.
     */
    private static final int SETTINGS_CODE = 100;
    /**
     * Request code for every DrawTestForm start; onActivityResult handles its results apart from
     * all other request codes.
     */
    private static final int DRAWING_CODE = 200;
    private static final String QUEUE_TAG = "QueueTag";

    /**
     * Application object holding the shared database manager, header tables, customer file and the
     * current owner, level and header; assigned in onCreate and read by most methods here.
     */
    private MyApp global;
    private ListView LevelPanel;
    /**
     * Names of the listed levels from the root down, the last one being the current title; it
     * holds one entry fewer than breadCrumb because the root ID 0 is stored there twice.
     */
    private List<String> backButtonTexts;
    /**
     * ID of the level whose children are listed; 0 is the root, and oneBack and refresh branch on
     * whether it is above 0.
     */
    private int ownerID;
    /**
     * Owner IDs on the path to the listed level. initFromDB adds 0 and getChildrenByID adds it
     * again, giving [0, 0] at the root; oneBack removes the current and parent IDs and relists the
     * parent, which pushes the parent back.
     */
    private List<Integer> breadCrumb;
    private List<Level> finishedBuildings;
    private List<Header> finishedInspections;
    private ProgressDialog dialog;
    /**
     * Set when an inspection is confirmed as ended here or when DrawTestForm reports
     * SomeInspectionsDone; the extra is OR-ed in, so once true it stays true.
     */
    private boolean someInspectionsDone;
    /**
     * When true, getChildrenByOwnerID is asked to leave out inspected levels; the menu toggles it
     * and initFromDB resets it to false.
     */
    private boolean dontShowInspected;
    /**
     * Decides whether the comment menu item is shown; computed from the header tables in
     * initFromDB.
     */
    private boolean UseComments;
    private SORTING sortMethod;
    /**
     * Set when the settings screen is opened from the menu, so onRestart rereads sorting and show
     * method and refreshes once.
     */
    boolean FromSettings;
    boolean inspectedBefore;
    /**
     * True after oneBack, so childrenHandler restores the scroll position saved for the parent;
     * LoadLevel clears it when descending.
     */
    private boolean goingBack;
    /**
     * First visible list position saved by LoadLevel; onRestart and a RESULT_OK from DrawTestForm
     * scroll back to it.
     */
    int selection;
    /**
     * Scroll positions pushed on each descent by LoadLevel and popped by childrenHandler when
     * going back, so each level reopens where it was scrolled.
     */
    private Stack<Integer> selectionStack;
    private List<List<LevelList>> listOfLevels;
    private Queue<Thread> threadQueue;
    boolean writeLock;
    private Toolbar _toolbar;
    private HashMap<Integer, Integer> indexMapping;
    /**
     * Cursor over the children of ownerID, replaced on each relist. LoadLevel, and getChildrenByID
     * when given a null name, read rows from it, so it must match what the list shows.
     */
    private Cursor mCursor;

    boolean fromDrawing;
    ProgressDialog saveDialog;
    ProgressDialog customerLoadDialog;
    /**
     * Type of the last level opened or scanned. onPrepareOptionsMenu shows the drawing item only
     * while it is 11; oneBack sets it to 8 and non-scan returns in onActivityResult set it to 11.
     */
    int levelType;

    /**
     * Adapter over mCursor, built by getChildrenByID or refreshCursor and attached to the list in
     * childrenHandler.
     */
    private LevelCursorAdapter cursorAdapter;

    int showMethod; // 0 means show prop table, 1 means show drawing

    /**
     * Shown and given the fragment manager only when the ConnectServer preference is true;
     * onResume and onDestroy repeat the same preference check before using it.
     */
    private ServerSyncBar _serverSyncBar;

    /**
     * Only logs the new orientation; nothing else here reacts to the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("Configure", "Landscape");
        } else {
            Log.d("Configure", "Portrait");
        }
    }

    /**
     * The toolbar is installed before the list is built because childrenHandler sets the title and
     * subtitle through getSupportActionBar, which has no bar to return before setSupportActionBar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overview);
        initializeToolbar();
        Log.d("Start", "onCreate");
        global = (MyApp) getApplicationContext();

        // With no application object, initFromDB is skipped and LevelPanel and the navigation
        // lists stay null.
        if (global != null) {
            initFromDB();
        }

        _serverSyncBar = findViewById(R.id.form2_serverSyncBar);
        if (SharedPreferencesManager.getNormalSharedPreferences(this).contains("ConnectServer") && SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("ConnectServer", false)) {
            // Server connection enabled
            _serverSyncBar.setVisibility(View.VISIBLE);
            _serverSyncBar.setSupportFragmentManager(getSupportFragmentManager());
        } else {
            _serverSyncBar.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the toolbar as the support action bar and shows the up arrow; onOptionsItemSelected
     * sends its home click to onBackPressed.
     */
    private void initializeToolbar() {
        // Get the Toolbar
        _toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(_toolbar);

        // Set BackButton
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateTitle(String titletext) {
        getSupportActionBar().setTitle(titletext);
    }

    /**
     * Builds the subtitle from the path between the root label and the current title. Example:
     * texts [Startmenu, A, B, C] give title C and subtitle "A, B"; with [Startmenu, A, B] the loop
     * adds nothing and the subtitle is "A"; fewer than three entries clear it.
     */
    private void updateSubTitle() {
        if (backButtonTexts == null || backButtonTexts.size() < 3)
            getSupportActionBar().setSubtitle(null);
        else {
            String subtitle = backButtonTexts.get(1);
            for (int i = 2; i < backButtonTexts.size()-1; i++)
                subtitle += ", " + backButtonTexts.get(i);
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * Prepares the drawing form for the type 11 level just tapped, whose ID LoadLevel stored in
     * global.CurrentOwnerID. If that ID is already in ActiveFloors the handler runs at once with
     * what 0; otherwise a non-cancelable progress dialog stays up while a worker thread loads the
     * level's children and changes from the customer file and then reports 1 or 2 through
     * startDrawFormHandler.
     */
    private void startDrawForm(final int id, final String name) {
        // arg1 carries the level ID and obj its name, so the handler can list the level's children
        // when no drawing is shown.
        final Message message = new Message();
        message.arg1 = id;
        message.obj = name;

        // Opens the drawing form. If the floor is not loaded from the customer file yet, it is loaded first.
        if (global.CustomerFile.ActiveFloors.contains(global.CurrentOwnerID)) {
            message.what = 0;
            startDrawFormHandler.sendMessage(message);
        } else {
            dialog = new ProgressDialog(Form2.this);
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.loading_floor));
            dialog.show();

            Thread thread = new Thread(() -> {
                FileParser parser = new FileParser();
                int ownerID = global.CurrentOwnerID;
                SparseArray<String> customerPlanType = global.level_dbm.getNamesFromInspection(ownerID, global.headerTables);
                // A false result from LoadLevelsFromParent closes the dialog and sends the owner
                // ID as what to successHandler, which shows the wrong-customer-file warning;
                // startDrawFormHandler is not called on this path.
                if (!parser.LoadLevelsFromParent(global.CurrentOwnerID, global, customerPlanType)){
                    dialog.dismiss();
                    successHandler.sendEmptyMessage(ownerID);
                    return;
                }
                parser.LoadChanges();
                // what is 2 when updateInspectionUniqueIDs returns true and 1 otherwise; the
                // handler closes the dialog in both cases, but only 2 passes Warning=true to the
                // drawing form.
                if (FileParser.updateInspectionUniqueIDs(global.CurrentOwnerID, global)){
                    message.what = 2;
                    startDrawFormHandler.sendMessage(message);
                } else {
                    message.what = 1;
                    startDrawFormHandler.sendMessage(message);
                }

            });
            thread.start();
        }
    }

    /**
     * Like every Handler field here, it runs on the main thread, because the no-argument
     * constructor binds to the Looper of the thread building the activity. It opens DrawTestForm
     * only when the customer file uses coordinates and showMethod is 1; otherwise it lists the
     * level's children.
     */
    Handler startDrawFormHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Faild
                dialog.dismiss();
            }

            boolean warning = false;
            if (msg.what == 2) {
                dialog.dismiss();
                warning = true;
            }

            if (global.CustomerFile != null && global.CustomerFile.UseCoordinates && showMethod == 1) {

                Bundle param = new Bundle();
                param.putBoolean("Warning", warning);

                Intent intent = new Intent(Form2.this,
                        DrawTestForm.class);
                intent.putExtras(param);
                startActivityForResult(intent, DRAWING_CODE);
                overridePendingTransition(0, 0);
            } else {
                getChildrenByID(msg.arg1, (String)msg.obj);
            }
        }
    };

    /**
     * Takes the owner ID as what from the failed load in startDrawForm and shows the warning
     * dialog on the main thread.
     */
    Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            warnAboutWrongCustomerFile(msg.what);
        }
    };

    /**
     * Confirming the warning sets global.CustomerFile to null; LoadLevel checks it for null, so
     * later taps on type 11 levels no longer start the drawing flow.
     */
    private void warnAboutWrongCustomerFile(int ownerID){
        showDialogFragment(
                getResources().getString(R.string.warning_wrong_title),
                getResources().getString(R.string.warning_wrong_customerfile),
                getResources().getString(R.string.OK),
                null,
                new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        global.CustomerFile = null;
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }
        );
    }

    /**
     * Shorthand for a dialog with no click listener; the title also serves as the fragment tag.
     */
    private void showDialogFragment(final String title, final String message, final String positive, String negative){
        showDialogFragment(title, message, positive, negative, null);
    }

    private void showDialogFragment(final String title, final String message, final String positive, String negative, final ConfigurableDialogFragment.OnClickListener ocl){
        ConfigurableDialogFragment fragment = ConfigurableDialogFragment.newInstance(title, message, positive, negative);
        if (ocl != null) {
            fragment.setOnClickListener(ocl);
        }
        fragment.show(getSupportFragmentManager(), title);
    }

    /**
     * Shows a dialog with a checkable item list and returns the fragment, so the caller can attach
     * a listener after showing it and read its checked items.
     */
    private ConfigurableDialogFragment showMultiSelectDialogFragment(final String title, final String message, final String positive, String negative, String[] items, final ConfigurableDialogFragment.OnClickListener ocl){
        ConfigurableDialogFragment fragment = ConfigurableDialogFragment.newInstance(title, message, positive, negative, false, items);
        if (ocl != null) {
            fragment.setOnClickListener(ocl);
        }
        fragment.show(getSupportFragmentManager(), title);

        return fragment;
    }

    /**
     * Shows a modal alert for what 0, a missing file, whose close button finishes with RESULT_OK,
     * or for what 1, a save error, whose button does nothing. For any other what an empty builder
     * is still created and shown.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Form2.this);
            switch (msg.what) {
                case 0:
                    builder.setMessage(
                            getResources().getString(
                                    R.string.file_does_not_exist))
                            .setCancelable(false)
                            .setNeutralButton(
                                    getResources().getString(R.string.Luk),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                    break;
                case 1:
                    builder.setMessage(
                            "An error occured while saving the last opened room. Data from this room is probably lost. Please check if the data is lost, and recreate them if necessary")
                            .setCancelable(false).setNeutralButton(
                            getResources().getString(R.string.Luk),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                }
                            });
                    break;
                default:
            }
            builder.create().show();
        }
    };

    /**
     * what 0 closes the database and finishes with RESULT_OK. what 1 first runs SyncActivity with
     * Sync=true under EXIT_CODE, and onActivityResult finishes the activity when that returns.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (global.level_dbm != null) {
                        Log.d("Close", "DB is closing 2");
                        global.level_dbm.closeDatabase();
                    }
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                    // Start SimpleSync before closing
                    Intent intent = new Intent(Form2.this, SyncActivity.class);
                    Bundle param = new Bundle();
                    param.putBoolean("Sync", true);
                    intent.putExtras(param);
                    startActivityForResult(intent, EXIT_CODE);
                    break;
            }
        }
    };

    /**
     * Handles a tap on the row at viewID, the list position, by reading that row from mCursor.
     * Type 14 rows load the Level for the row's own inspection into global.currentLevel and open
     * InfoForm with request code 1; its return runs checkForInspectionEnd. Other types become the
     * listed level after a worker-thread step: type 11 rows also start the drawing flow when a
     * customer file is loaded, and the rest record global.CurrentBuildingID.
     */
    private void LoadLevel(int viewID) {
        this.goingBack = false;

        // The adapter and mCursor come from the same query, so the tapped position is also the
        // cursor row.
        mCursor.moveToPosition(viewID);
        int ID = mCursor.getInt(mCursor.getColumnIndex("_id"));
        levelType = mCursor.getInt(mCursor.getColumnIndex("LevelType"));
        String name = mCursor.getString(mCursor.getColumnIndex("Name"));
        String inspectionUniqueID = mCursor.getString(mCursor.getColumnIndex("InspectionUniqueID"));

        // Saved before descending, so childrenHandler can scroll back to this spot after oneBack.
        selection = LevelPanel.getFirstVisiblePosition();
        selectionStack.push(selection);
        if (levelType != 14) {
            if (levelType == 11) {
                if (global.CustomerFile != null) {
                    global.CurrentOwnerID = ID;
                    startDrawForm(ID, name);
                }
            } else {
                global.CurrentBuildingID = ID;
            }

            final int currentID = ID;
            final String currentName = name;

            // The worker sleeps only when a drawing can be shown: 100 ms if global.CurrentOwnerID
            // is already in ActiveFloors, 300 ms otherwise. Without drawing mode it posts the
            // relist at once.
            Thread drawThread = new Thread(() -> {
                // Looper.prepare gives this worker its own Looper; the list work itself is posted
                // to the main thread below.
                Looper.prepare();
                if (levelType >= 11 && global.CustomerFile != null && global.CustomerFile.UseCoordinates && showMethod == 1) {
                    long timeToSleep = 100;
                    try {
                        if (!global.CustomerFile.ActiveFloors.contains(global.CurrentOwnerID)) {
                            timeToSleep = 300;
                        }

                        Thread.sleep(timeToSleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Listed on the main thread, where startDrawFormHandler lists a type 11 level too,
                // so the two calls run one after the other and the level is pushed once.
                runOnUiThread(() -> getChildrenByID(currentID, currentName));
            });
            drawThread.start();
        } else {
            Log.d("InfoForm", "Setting currentLevel and currentHead");

            // The row's InspectionUniqueID picks which inspection's copy of the level is loaded;
            // openLevelFromBarcode shows that one ID can exist in several inspections.
            Level level = global.level_dbm.getLevelFromID(ID, inspectionUniqueID, true);

            global.currentLevel = level;

            Intent intent = new Intent(Form2.this,
                    InfoForm.class);
            Log.d("InfoForm", "Starting InfoForm");
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Resets navigation to the root. It makes new breadCrumb, backButtonTexts, selectionStack and
     * global.photoPathNames lists, sets default filters, reads sorting and show method from the
     * MyPrefsFile preferences, and lists the children of owner 0 under the name Startmenu. refresh
     * calls it again whenever the list is at the root, which also registers the click listener
     * again and clears dontShowInspected.
     */
    private void initFromDB() {
        LevelPanel = findViewById(R.id.overview_LevelPanel);
        global.photoPathNames = new ArrayList<>();

        breadCrumb = new ArrayList<>();
        backButtonTexts = new ArrayList<>();
        selectionStack = new Stack<>();

        // Stops at the first header whose inspection uses comments, so UseComments ends true if
        // any does and false otherwise; with no headers it keeps its previous value.
        for (int id : global.headerTables.keySet()) {
            UseComments = global.headerTables.get(id).Inspection.UseComments;
            if (UseComments) {
                break;
            }
        }

        LevelPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    final int viewID, long arg3) {
                LoadLevel(viewID);
            }
        });
        dontShowInspected = false;
        FromSettings = false;
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        // The stored int is an ordinal of SORTING; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException here.
        sortMethod = SORTING.values()[settings.getInt("Sorting", 0)];
        showMethod = settings.getInt("ShowMethod", 0);

        ownerID = 0;
        // 0 is added here and again in getChildrenByID, which allows it because the list has fewer
        // than two entries. The root therefore has two breadcrumb entries, which oneBack relies on
        // when it removes two and re-adds one.
        this.breadCrumb.add(ownerID);
        getChildrenByID(ownerID, "Startmenu");
    }

    /**
     * Re-queries the current owner's children with the current sort and filter without touching
     * the breadcrumbs. Message 1 makes childrenHandler attach the adapter but skip the title and
     * scroll restore. onActivityResult uses it when InfoForm returns ALL_DONE.
     */
    private void refreshCursor() {
        String sortColumn = "";
        // Maps the sort choice to a column name; any other SORTING value leaves the column empty
        // and passes it on unchanged.
        switch (sortMethod) {
            case NAME:
                sortColumn = "Name";
                break;
            case USER_ID:
                sortColumn = "UserID";
                break;
            case DOOR_NUMBER:
                sortColumn = "DoorNumber";
                break;
        }

        mCursor = global.level_dbm.getChildrenByOwnerID(ownerID, sortColumn, dontShowInspected, global.headerTables);

        cursorAdapter = new LevelCursorAdapter(this, mCursor);

        childrenHandler.sendEmptyMessage(1);
    }

    /**
     * Lists the children of ID as the current level and pushes ID and its name onto the navigation
     * lists unless the ID is already on the path. The list view is only updated later, by
     * childrenHandler.
     */
    private void getChildrenByID(int ID, String text) {
        // With a null name, the name is found by scanning the current mCursor for the row with
        // this ID, so ID must be a child of the previously listed level to get a name. The
        // do-while reads the first row before testing, so the cursor must not be empty; if no row
        // matches, text stays null.
        if (text == null) {
            mCursor.moveToFirst();
            int result;
            do {
                result = mCursor.getInt(mCursor.getColumnIndex("_id"));
                if (result == ID) {
                    text = mCursor.getString(mCursor.getColumnIndex("Name"));
                    break;
                }
            } while (mCursor.moveToNext());
        }

        // Pushes unless ID is already on the path, except that the first two pushes are always
        // allowed. Example: at the root breadCrumb is [0], so 0 is pushed again to give [0, 0];
        // when refresh relists the current ID 7 with [0, 0, 7], nothing is pushed.
        if (!breadCrumb.contains(ID) || breadCrumb.size() < 2) {
            breadCrumb.add(ID);
            backButtonTexts.add(text);
            Log.d("BarCode", "Adding backtext: " + text + ", id: " + ID);
            global.photoPathNames.add(text);
        }

        String sortColumn = "";
        switch (sortMethod) {
            case NAME:
                sortColumn = "Name";
                break;
            case USER_ID:
                sortColumn = "UserID";
                break;
            case DOOR_NUMBER:
                sortColumn = "DoorNumber";
                break;
        }

        // Both the local and the global owner move to ID, so screens opened afterwards see the
        // listed level as the current owner.
        ownerID = ID;
        global.CurrentOwnerID = ID;
        mCursor = global.level_dbm.getChildrenByOwnerID(ID, sortColumn, dontShowInspected, global.headerTables);
        cursorAdapter = new LevelCursorAdapter(this, mCursor);

        // The adapter is attached in childrenHandler because this method also runs on worker
        // threads, from barcode lookups.
        childrenHandler.sendEmptyMessage(0);
    }

    /**
     * Attaches the adapter built beforehand and sets single choice. what 0, from getChildrenByID,
     * also sets the title to the last name, rebuilds the subtitle and, when going back, scrolls to
     * the popped position 5 pixels from the top; what 1, from refreshCursor, only attaches the
     * adapter.
     */
    Handler childrenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LevelPanel.setAdapter(cursorAdapter);
            LevelPanel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            int what = msg.what;

            if (what == 0) {
                updateTitle(backButtonTexts.get(backButtonTexts.size() - 1));
                updateSubTitle();

                // Restore the scroll position when navigating back
                if (goingBack) {
                    if (!selectionStack.empty()) {
                        int selection = selectionStack.pop();
                        Log.d("Stack", "Selection: " + selection);
                        LevelPanel.setSelectionFromTop(selection, 5);
                    }
                }
            }
        }
    };


    /**
     * Restores the saved scroll position whenever the activity comes back to the front. Only a
     * return from the settings screen rereads sorting and show method and refreshes; the flag is
     * then cleared so later restarts skip this.
     */
    @Override
    public void onRestart() {
        Log.d("Restart", "Restarting");
        super.onRestart();
        LevelPanel.setSelection(selection);

        if (FromSettings) {
            SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
            sortMethod = SORTING.values()[settings.getInt("Sorting", 0)];
            showMethod = settings.getInt("ShowMethod", 0);
            refresh();
            FromSettings = false;
        }
    }

    /**
     * While ConnectServer is on, the sync bar's views are refreshed on each resume; setup and
     * receiver removal use the same check in onCreate and onDestroy.
     */
    @Override
    public void onResume() {
        if (SharedPreferencesManager.getNormalSharedPreferences(this).contains("ConnectServer") && SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("ConnectServer", false)) {
            // Server connection enabled
            _serverSyncBar.refreshViews();
        }


        super.onResume();
    }


    // Settings Menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. The drawing item appears only when the last opened
        // level has type 11 and the customer file uses coordinates, the comment item follows
        // UseComments, and the filter item's title names the action a tap would take.
        if (levelType == 11 && global.CustomerFile != null && global.CustomerFile.UseCoordinates) {
            menu.findItem(R.id.statistic_drawing).setVisible(true);
        } else {
            menu.findItem(R.id.statistic_drawing).setVisible(false);
        }
        if (UseComments) {
            menu.findItem(R.id.statistic_comment).setVisible(true);
        } else {
            menu.findItem(R.id.statistic_comment).setVisible(false);
        }
        if (dontShowInspected) {
            menu.findItem(R.id.statistics_showAll).setTitle(R.string.show_all);
        } else {
            menu.findItem(R.id.statistics_showAll).setTitle(R.string.hide_inspected);
        }

        return true;
    }

    /**
     * Inflates statistic_menu; onPrepareOptionsMenu sets the visibility and titles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.statistic_menu, menu);
        return true;
    }

    /**
     * Handles the toolbar and menu items. Home goes through onBackPressed, so it climbs one level
     * instead of closing. Both the scan item and the test item start a ZXing scan whose result
     * arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.statistic_drawing:
                Intent intent = new Intent(Form2.this, DrawTestForm.class);

                startActivityForResult(intent, DRAWING_CODE);
                return true;
            // Flips the inspected-level filter and relists; invalidateOptionsMenu then makes
            // onPrepareOptionsMenu retitle the item.
            case R.id.statistics_showAll:
                if (dontShowInspected) {
                    dontShowInspected = false;
                    refresh();
                } else {
                    dontShowInspected = true;
                    refresh();
                }
                invalidateOptionsMenu();
                return true;
            case R.id.statistics_scan:
                scanBarcode();
                return true;
            case R.id.statistic_statistic:
                startActivity(new Intent(Form2.this, StatisticsForm.class));
                return true;
            case R.id.statistic_test:
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.initiateScan();
                return true;
            case R.id.start_settings:
                // Marks the settings visit so onRestart reloads sorting and show method; the
                // screen is started without a request code, so onActivityResult does not handle
                // its return.
                FromSettings = true;
                startActivity(new Intent(Form2.this, FTPForm.class));
                return true;
            case R.id.statistic_comment:
                startStatisticComment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens InspectionCommentForm for one inspection's InspectionUniqueID. With more than one
     * header, a dialog lists only the headers whose inspection uses comments and passes the tapped
     * item's ID; otherwise the last header's ID is used directly, and with no headers the empty
     * string is passed.
     */
    private void startStatisticComment() {
        Intent intent = new Intent(Form2.this, InspectionCommentForm.class);
        int i = 0;
        String inspectionUniqueID = "";

        // Example: three headers of which two use comments give a two-item chooser; a single
        // comment-using header among several still gets a one-item dialog.
        if (global.headerTables.size() > 1) {
            CommentHelper[] names = new CommentHelper[global.headerTables.size()];
            final List<CommentHelper> infoList = new ArrayList<>();
            for (int id : global.headerTables.keySet()) {
                Header currentHead = global.headerTables.get(id);
                if (currentHead.Inspection.UseComments) {
                    inspectionUniqueID = currentHead.Inspection.InspectionUniqueID;

                    CommentHelper info = new CommentHelper();
                    info.InspectionName = currentHead.Inspection.Name;
                    info.SchemeName = currentHead.Scheme.Name;
                    info.InspectionUniqueID = inspectionUniqueID;
                    names[i] = info;

                    infoList.add(info);
                    i++;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.choose_inspection_to_add_remark));

            final Intent finalIntent = intent;

            builder.setAdapter(new CommentAdapter(Form2.this, 0, infoList),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle param = new Bundle();
                            param.putString("InspectionUniqueID", (infoList.get(which)).InspectionUniqueID);
                            finalIntent.putExtras(param);
                            startActivity(finalIntent);
                        }
                    }
            );

            builder.create().show();
        } else {
            // The loop keeps the last header's ID; with one header that is the only one.
            for (int id : global.headerTables.keySet()) {
                Header currentHead = global.headerTables.get(id);
                inspectionUniqueID = currentHead.Inspection.InspectionUniqueID;
            }

            Bundle param = new Bundle();
            param.putString("InspectionUniqueID", inspectionUniqueID);
            intent.putExtras(param);
            startActivity(intent);
        }
    }

    /**
     * Relists the current level from the last breadcrumb ID and name; getChildrenByID does not
     * push them again because the ID is already on the path. At the root it rebuilds everything
     * through initFromDB.
     */
    private void refresh() {
        if (ownerID > 0)
            getChildrenByID(breadCrumb.get(breadCrumb.size() - 1), backButtonTexts.get(backButtonTexts.size() - 1));
        else
            initFromDB();
    }

    /**
     * Asks which inspection to use when a scanned level ID exists in several. The dialog cannot be
     * cancelled, and findFromBarcode sends no message on this path, so its Processing scan dialog
     * is dismissed only when a choice reaches barcodeHandler. The chosen inspection's Level goes
     * in obj with what 0 and the scanned unique ID in the data bundle, the same shape
     * openLevelFromBarcode sends for a single match.
     */
    private void showLevelOptions(List<Header> preList, final int ID, final String uniqueID) {
        final List<InspectionSelect> list = new ArrayList<InspectionSelect>();

        for (Header preHead : preList) {
            InspectionSelect select = new InspectionSelect();
            select.StartDate = preHead.Inspection.StartDate;
            select.InspectionName = preHead.Inspection.Name;
            select.SchemeName = preHead.Scheme.Name;
            select.UniqueID = preHead.Inspection.InspectionUniqueID;
            list.add(select);
        }


        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        View convertView = new ListView(this);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select which inspection you want to use:");
        alertDialog.setCancelable(false);
        ListView lv = (ListView) convertView;
        InspectionAdapter fileAdapter = new InspectionAdapter(this, R.layout.inspection_select_item, list);
        lv.setAdapter(fileAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Level level = global.level_dbm.getLevelFromID(ID, list.get(position).UniqueID, true);
                Message message = new Message();
                message.obj = level;
                message.what = 0;
                Bundle param = new Bundle();
                param.putString("UniqueID", uniqueID);
                message.setData(param);
                barcodeHandler.sendMessage(message);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Climbs back to the root with oneBack, then returns the owner IDs from the top of the
     * hierarchy down to the scanned level's owner, following owners while the level type is above
     * 5. Example: a type 14 level owned by 30, 30 of type 11 owned by 20, and 20 of type 4: the
     * loop collects 30 then 20 and stops, and the reversal returns [20, 30].
     */
    private List<Integer> getBackPathFromUniqueID(String uniqueID) {
        List<Integer> returnValue = new ArrayList<>();

        // Above the root, oneBack only relists the parent, so this loop empties the path without
        // reaching the exit check that oneBack runs at the root.
        while (ownerID > 0) {
            this.oneBack();
        }

        LevelBean bean = global.CustomerFile.UniqueIDMap.get(uniqueID);
        // Every bean on the chain must be in UniqueIDMap, and the chain must reach a type of 5 or
        // below; a missing owner makes findOwnerBean return null, and reading its LevelType then
        // throws a NullPointerException.
        while (bean.LevelType > 5) {
            returnValue.add(bean.OwnerID);
            bean = findOwnerBean(bean);
        }
        Collections.reverse(returnValue);

        return returnValue;
    }

    /**
     * Searches all customer-file beans for the one whose ID equals the given bean's OwnerID; the
     * first match wins, and null means there is none.
     */
    private LevelBean findOwnerBean(LevelBean bean) {
        for (LevelBean ownerCandidate : global.CustomerFile.UniqueIDMap.values()) {
            if (ownerCandidate.ID == bean.OwnerID)
                return ownerCandidate;
        }
        return null;
    }

    /**
     * Rebuilds the list path to a scanned level: back to the root, then each owner in top-down
     * order is listed. Each getChildrenByID call gets a null name, so the name comes from the
     * previous level's cursor, and each ID must be among that cursor's rows.
     */
    private void navigateLevels(String uniqueID) {
        List<Integer> ids = getBackPathFromUniqueID(uniqueID);
        for (int backID : ids) {
            getChildrenByID(backID, null);
        }
    }

    /**
     * Main-thread end of the barcode lookup, chosen by what: -1 no match, 0 open a level in
     * InfoForm, 3 properties form, 4 drawing with the properties form on top, 5 drawing only, 6 a
     * not-available notice. Any other value, such as the 42 findFromBarcode sends after plain
     * navigation, only closes the dialog. Each message ends by dismissing the Processing scan
     * dialog, so dialog must already be set.
     */
    private Handler barcodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == -1) {
                String missingBarcodeTitle = getString(R.string.missing_barcode);
                String noObjectMsg = getString(R.string.no_match_found_for_tag);
                String okButtonText = getString(R.string.OK);
                showDialogFragment(missingBarcodeTitle, noObjectMsg, okButtonText, null);
            }
            if (what == 0) {
                // Handle room found
                if (msg.obj != null && msg.obj instanceof Level) {
                    Level level = (Level)msg.obj;
                    global.currentLevel = level;
                }

                // getData returns an empty Bundle rather than null when none was set, so this
                // branch runs for every what 0 message.
                if (msg.getData() != null) {
                    String uniqueID = msg.getData().getString("UniqueID");

                    navigateLevels(uniqueID);

                    // In drawing mode the drawing form starts first and InfoForm second, so
                    // InfoForm opens on top and the drawing shows once it closes.
                    if (showMethod == 1) {
                        Intent intent = new Intent(Form2.this,
                                DrawTestForm.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intent, DRAWING_CODE);
                    }
                    Intent intent = new Intent(Form2.this,
                            InfoForm.class);
                    Log.d("InfoForm", "Starting InfoForm");
                    startActivityForResult(intent, 1);
                }
            }
            if (what == 3) {
                final LevelProp levelProp = (LevelProp) msg.obj;
                Intent intent = new Intent(Form2.this,
                        PropertiesForm.class);
                intent.putExtra("ID", levelProp.ID);
                startActivity(intent);
            }
            // Same stacking as for what 0: the properties form opens on top of the drawing.
            if (what == 4) {
                final LevelProp levelProp = (LevelProp) msg.obj;
                Intent intent = new Intent(Form2.this,
                        DrawTestForm.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, DRAWING_CODE);

                Intent intent2 = new Intent(Form2.this,
                        PropertiesForm.class);
                intent2.putExtra("ID", levelProp.ID);
                startActivity(intent2);
            }
            // what 5 and 6 form one if-else chain apart from the earlier ifs; every branch
            // continues to the dismiss below.
            if (what == 5) {
                Intent intent = new Intent(Form2.this,
                        DrawTestForm.class);
                startActivityForResult(intent, DRAWING_CODE);
            } else if (what == 6){ // The room is not part of the current inspection, and the inspection has no properties set
                String okButtonText = getResources().getString(R.string.OK);
                showDialogFragment("Room not available", "This room is not part of the current inspection and the inspection does not allow for viewing the properties.", okButtonText, null);
            }
            dialog.dismiss();
        }
    };

    /**
     * Finds which inspections contain level ID by loading it from each header's inspection and
     * keeping those with a non-null result. One match goes straight to barcodeHandler, none
     * reports -1, and several open the chooser. For a single match the level is loaded a second
     * time to build the message.
     */
    private void openLevelFromBarcode(int ID, final String uniqueID) {
        List<Header> preInspectionList = new ArrayList<Header>();    //Get list of inspections containing level with specified ID
        for (Header preHead : global.headerTables.values()) {
            Level level = global.level_dbm.getLevelFromID(ID, preHead.Inspection.InspectionUniqueID, true);
            if (level != null)
                preInspectionList.add(preHead);
        }

        if (preInspectionList.size() == 1) {
            Level level = global.level_dbm.getLevelFromID(ID, preInspectionList.get(0).Inspection.InspectionUniqueID, true);

            Bundle param = new Bundle();
            param.putString("UniqueID", uniqueID);
            Message message = new Message();
            message.obj = level;
            message.what = 0;
            message.setData(param);
            barcodeHandler.sendMessage(message);
        } else if (preInspectionList.size() == 0) {
            Log.d("BarCode", "0 levels with this room.");
            barcodeHandler.sendEmptyMessage(-1);
        } else {
            Log.d("BarCode", preInspectionList.size() + " levels with this room, show options.");
            showLevelOptions(preInspectionList, ID, uniqueID);
        }
    }

    /**
     * Resolves a scanned unique ID to a level in the customer file. If the level's part of the
     * customer file is not active yet, it loads that part, then rebuilds the list path to the
     * level and tells barcodeHandler which screen to open. Type 14 levels whose data is loaded go
     * to InfoForm, the drawing or the properties form; other levels of type 11 and above are
     * listed and, in drawing mode, drawn; lower types are just listed. IDs missing from
     * UniqueIDMap, or a null customer file, report -1.
     */
    private void findFromBarcode(final String b_id) {
        // 42 matches no case in barcodeHandler, so sending it only closes the progress dialog
        // after navigation.
        int what = 42;
        dialog = new ProgressDialog(Form2.this);
        dialog.setCancelable(false);
        dialog.setMessage("Processing scan");
        dialog.show();

        // The lookup runs synchronously on the calling thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (global.CustomerFile != null && global.CustomerFile.UniqueIDMap != null && global.CustomerFile.UniqueIDMap.containsKey(b_id)) {

                    LevelBean levelBean = global.CustomerFile.UniqueIDMap.get(b_id);
                    Log.d("BarcodeDebug", "findFromBarcode 1");
                    if (levelBean.LevelType >= 11) {
                        // The flag starts true when the level's owner or the level itself is
                        // already in ActiveFloors, and loading is then skipped; otherwise it takes
                        // the result of LoadLevelsFromParent. Example: a type 14 level whose owner
                        // 30 is active skips loading and goes straight to
                        // updateInspectionUniqueIDs(30).
                        boolean continueFullLoadNecessary = false;
                        if (global.CustomerFile.ActiveFloors.contains(levelBean.OwnerID) || global.CustomerFile.ActiveFloors.contains(levelBean.ID)) {
                            continueFullLoadNecessary = true;
                        }
                        Log.d("BarcodeDebug", "findFromBarcode 2");
                        int ownerID;
                        // Type 14 levels are loaded through their owner, other types through their
                        // own ID.
                        if (levelBean.LevelType == 14)
                            ownerID = levelBean.OwnerID;
                        else
                            ownerID = levelBean.ID;

                        Log.d("BarcodeDebug", "findFromBarcode 3");

                        FileParser parser = new FileParser();

                        if (!continueFullLoadNecessary) {
                            SparseArray<String> customerPlanType = global.level_dbm.getNamesFromInspection(ownerID, global.headerTables);
                            continueFullLoadNecessary = parser.LoadLevelsFromParent(ownerID, global, customerPlanType);
                            parser.LoadChanges();
                            Log.d("BarcodeDebug", "findFromBarcode 4");
                        }
                        if (continueFullLoadNecessary == true) {
                            FileParser.updateInspectionUniqueIDs(ownerID, global);
                        }

                        // A type 14 level whose load failed goes to the else branch below and is
                        // handled as a plain listing.
                        if (continueFullLoadNecessary == true && levelBean.LevelType == 14) {
                            Log.d("BarcodeDebug", "findFromBarcode 5");
                            LevelProp levelProp = global.CustomerFile.LevelPropList.get(levelBean.ID);
                            // An active property opens through openLevelFromBarcode and, when
                            // needed, the inspection chooser. An inactive one can only show its
                            // properties, which needs a field layout on the current header; if no
                            // header is current, the first one is taken.
                            if (levelProp.Active) {
                                Log.d("BarcodeDebug", "findFromBarcode 6");
                                openLevelFromBarcode(levelProp.ID, b_id);
                            } else {

                                if (global.currentHead == null) {
                                    global.currentHead = global.headerTables.values().iterator().next();
                                }

                                if (global.CustomerFile == null || global.currentHead.FieldLayout != null) {
                                    Log.d("BarcodeDebug", "findFromBarcode 7");

                                    navigateLevels(b_id);

                                    global.CurrentOwnerID = levelBean.OwnerID;
                                    Message message = new Message();

                                    message.obj = levelProp;

                                    // Drawing mode opens the drawing with the properties form on
                                    // top (4); otherwise only the properties form opens (3).
                                    if (showMethod == 1) {
                                        message.what = 4;
                                    } else {
                                        message.what = 3;
                                    }

                                    barcodeHandler.sendMessage(message);
                                    Log.d("BarcodeDebug", "findFromBarcode 8");
                                } else {
                                    barcodeHandler.sendEmptyMessage(6);
                                }
                            }
                        } else {
                            // Lists the path and then the scanned level itself, so the list shows
                            // its children; in drawing mode the drawing form follows with that
                            // level as the owner.
                            navigateLevels(b_id);
                            getChildrenByID(levelBean.ID, null);
                            if (showMethod == 1) {
                                FileParser.updateInspectionUniqueIDs(ownerID, global);
                                global.CurrentOwnerID = levelBean.ID;
                                barcodeHandler.sendEmptyMessage(5);
                            } else {
                                barcodeHandler.sendEmptyMessage(what);
                            }
                        }
                    } else {
                        navigateLevels(b_id);
                        getChildrenByID(levelBean.ID, null);
                        barcodeHandler.sendEmptyMessage(what);
                    }
                    // Recorded so onPrepareOptionsMenu shows the drawing item after a type 11
                    // scan.
                    levelType = levelBean.LevelType;
                } else {
                    barcodeHandler.sendEmptyMessage(-1);
                }
            }
        });

        t.run();
    }

    /**
     * Any non-null IntentResult counts as a scan and returns true, so onActivityResult stops
     * there; its contents go to findFromBarcode as they are.
     */
    private boolean handleScanResult(IntentResult scanResult) {
        if (scanResult != null) {
            String b_id = scanResult.getContents();
            findFromBarcode(b_id);
            return true;
        }
        return false;
    }

    /**
     * Handles returning screens by request code: scans first, then DrawTestForm results, then all
     * other requests, which include InfoForm (request code 1), SyncActivity and settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.d("ActivityResult", "Before super");

        super.onActivityResult(requestCode, resultCode, intent);

        Log.d("ActivityResult", "Request: "+requestCode);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (handleScanResult(scanResult)) {
                return; // Don't handle anything else
            }
        }

        if (requestCode == DRAWING_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    // The extra's default is the current flag, so a missing extra leaves it
                    // unchanged and a true extra sets it for good.
                    someInspectionsDone = (someInspectionsDone || intent.getBooleanExtra("SomeInspectionsDone", someInspectionsDone));
                    // Leaving the drawing climbs one level, as a back press would, and then
                    // restores the saved scroll position.
                    oneBack();

                    LevelPanel.setSelection(selection);
                    Log.d("ActivityResult", "Result_OK");
                    break;
                case RESULT_CANCELED:
                    break;

                // CHANGE_CODE keeps the user on the level and relists it; setting levelType to 11
                // keeps the drawing menu item available.
                case DrawTestForm.CHANGE_CODE:
                    someInspectionsDone = (someInspectionsDone || intent.getBooleanExtra("SomeInspectionsDone", someInspectionsDone));

                    Log.d("ActivityResult", "Change_CODE");
                    levelType = 11;
                    cursorAdapter.notifyDataSetChanged();
                    refresh();
                    break;
                // ALL_DONE is passed to the caller and the activity closes through
                // super.onBackPressed, skipping oneBack and its exit check.
                case ALL_DONE:
                    setResult(ALL_DONE);
                    super.onBackPressed();
                default:
                    break;
            }
        } else {
            // Every non-drawing return sets levelType to 11, which shows the drawing menu item
            // again when the customer file uses coordinates.
            levelType = 11;

            // finish only schedules the close, so execution continues into the checks below.
            if (requestCode == EXIT_CODE) {
                // Exit
                setResult(RESULT_OK);
                finish();
            }
            if (requestCode == SETTINGS_CODE) { // if coming back from settings

                refresh();
            } else {
                // Returns from other requests, chiefly InfoForm, update the current header's
                // counters and may start an end-of-inspection dialog; an ALL_DONE result also
                // re-queries the list.
                checkForInspectionEnd();

                switch (resultCode) {
                    case RESULT_OK:
                        break;
                    case RESULT_CANCELED:
                        break;
                    case ALL_DONE:
                        refreshCursor();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Collects headers not yet marked inspected whose counters already meet an end rule, following
     * the same rules as checkForInspectionEnd and doneHandler, and offers to end them before
     * leaving. Returns true when the dialog is shown, and the caller then does not close; the
     * dialog's buttons decide the exit.
     */
    private boolean CheckMultipleInspectionsOnExit() {
        final ArrayList<Header> list = new ArrayList<Header>();
        for (Header head : global.headerTables.values()) {

            if (!head.State.Inspected) {
                if (head.Settings.CurrentRound == 0) {
                    if (head.Settings.NumberOfInspected1 == head.Settings.FirstRoundSize) {
                        // Two-sample type: only a clear accept or reject ends the first round.
                        // Example: with acceptance 1 and rejection 4, 0 or 1 rejected and 4 or
                        // more are listed, while 2 or 3 are not, since a second sample is due.
                        if (head.Settings.SampleSizeType == 2) {
                            if (head.Settings.NumberOfRejected <= head.Settings.SampleAcceptanceValue0) {
                                // Godkendt
                                list.add(head);
                            } else if (head.Settings.NumberOfRejected >= head.Settings.SampleRejectionValue0) {
                                //Afvist
                                list.add(head);
                            } else {
                                // Start anden stikprøve ved næste gå ind
                            }
                        } else {
                            // Der er taget et stik, den er færdig
                            list.add(head);
                        }
                    } else if (head.Settings.QuitWhenRejected) {
                        Log.d("Quit", "1. NumberOfRected: " + head.Settings.NumberOfRejected + " / " + head.Settings.SampleRejectionValue0);

                        if (head.Settings.NumberOfRejected >= head.Settings.SampleRejectionValue0) {
                            list.add(head);
                        }
                    }
                } else {
                    // In the second round the inspection is complete when both rounds together
                    // reach levelsToInspect.
                    if (head.Settings.NumberOfInspected1 + head.Settings.NumberOfInspected2 == head.Inspection.levelsToInspect) {
                        list.add(head);
                    } else if (head.Settings.QuitWhenRejected) {
                        Log.d("Quit", "2. NumberOfRected: " + head.Settings.NumberOfRejected + " / " + head.Settings.SampleRejectionValue1);

                        if (head.Settings.NumberOfRejected >= head.Settings.SampleRejectionValue1) {
                            list.add(head);
                        }
                    }
                }
            }
        }

        if (list.size() > 0) {
            acceptMultipleInspectionsOnQuit(list);
            return true;
        }

        return false;
    }


    /**
     * Runs on every return except drawing, settings and handled scans, and counts the just-closed
     * global.currentLevel into global.currentHead; both must be set. An inspected level adds to
     * the current round's count and ControlStatus 2 adds a rejection. It then asks doneHandler for
     * 0 when round one is full, 1 when both rounds reach levelsToInspect, or 2 when
     * QuitWhenRejected is on and rejections reach the round's rejection value.
     */
    private void checkForInspectionEnd() {
        //Check for inspections that should end
        if (global.currentLevel.isInspected) {
            if (global.currentHead.Settings.CurrentRound == 0)
                global.currentHead.Settings.NumberOfInspected1++;
            else
                global.currentHead.Settings.NumberOfInspected2++;
        }
        if (global.currentLevel.ControlStatus == 2){
            global.currentHead.Settings.NumberOfRejected++;
            Log.d("Test","NumberOfRejected: "+global.currentHead.Settings.NumberOfRejected);
        }
        Log.d("Test",String.format("NumberOfInspected1: %s / %s, NumberOfInspected2: %s, NumberOfRejected %s",
                global.currentHead.Settings.NumberOfInspected1,
                global.currentHead.Settings.FirstRoundSize,
                global.currentHead.Settings.NumberOfInspected2,
                global.currentHead.Settings.NumberOfRejected
                ));

        if (!global.currentHead.State.Inspected){
            //Inspection is not completed YET
            if (global.currentHead.Settings.CurrentRound == 0) {
                // In first sample round. Normal inspection only uses this round.
                if (global.currentHead.Settings.NumberOfInspected1 == global.currentHead.Settings.FirstRoundSize) {
                    doneHandler.sendEmptyMessage(0);
                }
                else if (global.currentHead.Settings.QuitWhenRejected){
                    Log.d("Quit","1. NumberOfRected: "+global.currentHead.Settings.NumberOfRejected+" / "+global.currentHead.Settings.SampleRejectionValue0);

                    // Example: with FirstRoundSize 10, QuitWhenRejected on and
                    // SampleRejectionValue0 3, the third rejection in round one posts 2 before the
                    // round is full.
                    if (global.currentHead.Settings.NumberOfRejected >= global.currentHead.Settings.SampleRejectionValue0)
                        doneHandler.sendEmptyMessage(2);
                }
            } else {
                // In second sample round. Only applicable to 2 sample
                if (global.currentHead.Settings.NumberOfInspected1 + global.currentHead.Settings.NumberOfInspected2 == global.currentHead.Inspection.levelsToInspect) {
                    // Example: levelsToInspect 20 with 13 from round one reaches it when
                    // NumberOfInspected2 becomes 7.
                    doneHandler.sendEmptyMessage(1);
                } else if (global.currentHead.Settings.QuitWhenRejected) {
                    Log.d("Quit","2. NumberOfRected: "+global.currentHead.Settings.NumberOfRejected+" / "+global.currentHead.Settings.SampleRejectionValue1);

                    if (global.currentHead.Settings.NumberOfRejected >= global.currentHead.Settings.SampleRejectionValue1)
                        doneHandler.sendEmptyMessage(2);
                }

            }
        }
    }

    /**
     * Closes with ALL_DONE only when every header has both Inspection.Inspected and
     * State.Inspected set; with no headers it closes at once. super.onBackPressed skips this
     * class's onBackPressed, so oneBack's navigation does not run.
     */
    private void checkAllInspectionsDone(){
        for (Header head:global.headerTables.values()) {
            if (!head.Inspection.Inspected || !head.State.Inspected){
                // Not all inspections are done
                return;
            }
        }
        setResult(ALL_DONE);
        super.onBackPressed();
    }

    /**
     * Shows the complete but unended inspections as checkable items. OK with some items checked
     * ends those through multiHandler and then exits; OK with none checked, or cancel, closes at
     * once through exitHandler. The listener is attached after show through the returned fragment,
     * so getCheckedItems reads the same dialog.
     */
    private void acceptMultipleInspectionsOnQuit(final ArrayList<Header> headers){
        int size = headers.size();
        String[] items = new String[size];

        for (int i = 0; i < size; i++){
            items[i] = headers.get(i).Inspection.Name;
        }

        String message = String.format(getResources().getString(R.string.inspections_done_not_ended));
        // With auto sync on, a warning is appended; every end dialog makes the same check.
        if (SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("UseAutoSync", false)) {
            message += "\n\n" + getResources().getString(R.string.warning_auto_sync_on_inspection_complete);
        }

        final ConfigurableDialogFragment fragment = showMultiSelectDialogFragment(getResources().getString(R.string.unfinished_inspections), message, getResources().getString(R.string.OK), getResources().getString(R.string.Fortryd), items, null);

        fragment.setOnClickListener(new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                SparseBooleanArray checked = fragment.getCheckedItems();

                ArrayList<Header> newList = new ArrayList<>();
                // Index i in the checked array matches index i in headers and items, since both
                // were built in the same order.
                for (int i = 0; i < size; ++i) {
                    if(checked.get(i)) {
                        Log.d("Checked", "True at " + i + ", " + headers.get(i).Inspection.Name);
                        newList.add(headers.get(i));
                    } else {
                        Log.d("Checked", "False at " + i + ", " + headers.get(i).Inspection.Name);
                    }
                }

                if (newList.size() > 0) {
                    Message message = new Message();
                    message.obj = newList;
                    message.what = 0;
                    multiHandler.sendMessage(message);
                } else {
                    exitHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // No end
                exitHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Shown when QuitWhenRejected is on and rejections reach the limit. Accepting marks the
     * current inspection inspected in memory, records the quit through updateOnQuitWhenRejected
     * and writes it with endInspection; cancelling only flags doneNotAccepted.
     */
    private void quitOnRejection(){
        String title = getResources().getString(R.string.afvist);
        String message = String.format(getResources().getString(R.string.quit_on_reject), global.currentHead.Inspection.Name);
        if (SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("UseAutoSync", false)) {
            message += "\n\n" + getResources().getString(R.string.warning_auto_sync_on_inspection_complete);
        }
        showDialogFragment(title, message, getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd),
            new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        global.currentHead.Inspection.Inspected = true;
                        global.currentHead.State.Inspected = true;
                        someInspectionsDone = true;
                        completeInspectionOnQuit();

                        endInspection();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // No end
                        endNegativeButton();
                    }
            });
    }

    private void completeInspectionOnQuit(){
        global.level_dbm.updateOnQuitWhenRejected(global.currentHead.Inspection.InspectionUniqueID);
    }

    /**
     * Marks the current inspection as complete but not accepted by the user; nothing is written to
     * the database here.
     */
    private void endNegativeButton(){
        global.currentHead.Inspection.doneNotAccepted = true;
    }

    private void endInspection(){
        endInspection(global.currentHead);
    }

    /**
     * Carries the checked headers from the dialog callback to endMultipleInspectionsAndQuit; obj
     * must be the ArrayList<Header> built there.
     */
    private Handler multiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                ArrayList<Header> params = (ArrayList<Header>)msg.obj;
                endMultipleInspectionsAndQuit(params);
            }
        }
    };

    /**
     * Posted by the writing threads when they finish: closes the save progress dialog, then closes
     * the activity if every inspection is now ended.
     */
    private Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d("Dialog","Dismissing dialog");
            dialog.dismiss();
            checkAllInspectionsDone();
        }
    };

    /**
     * Closes saveDialog, which must have been shown before this message arrives.
     */
    Handler saveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            saveDialog.dismiss();
        }
    };

    /**
     * Ends each chosen inspection on a worker thread. It marks the inspection inspected, with a
     * date, in the database (flag 1), then writes its inspection file under the user name from
     * MyPrefsFile, which is "Default" when unset. After the loop, dialogHandler closes the
     * progress dialog and exitHandler closes the database and finishes.
     */
    private void endMultipleInspectionsAndQuit(final ArrayList<Header> headers){
        dialog = new ProgressDialog(Form2.this);
        dialog.setCancelable(true);
        dialog.setMessage(getResources().getString(R.string.please_wait_data_is_saving));
        dialog.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Header head:headers) {
                    global.level_dbm.setInfoInspectedAndDate(head.Inspection.ID, head.Inspection.UserID, 1, head.Inspection.InspectionUniqueID);

                    long before = new Date().getTime();

                    String userName = getSharedPreferences("MyPrefsFile", 0).getString("Name", "Default");
                    // Colons become underscores in the name; example: "A:B" becomes "A_B".
                    userName = userName.replace(":", "_");
                    global.level_dbm.WriteInspectionFile(head, userName);
                    long after = new Date().getTime() - before;
                    Log.d("DB Time", "Time to write: " + after + " ms");
                }
                dialogHandler.sendEmptyMessage(0);
                exitHandler.sendEmptyMessage(0);
            }
        });
        t.start();
    }

    /**
     * Same save as endMultipleInspectionsAndQuit for one header, but the user name comes from
     * SharedPreferencesManager's normal preferences, and the activity stays open unless
     * dialogHandler finds every inspection ended.
     */
    private void endInspection(final Header head) {

        dialog = new ProgressDialog(Form2.this);
        dialog.setCancelable(true);
        dialog.setMessage(getResources().getString(R.string.please_wait_data_is_saving));
        dialog.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                global.level_dbm.setInfoInspectedAndDate(head.Inspection.ID, head.Inspection.UserID, 1, head.Inspection.InspectionUniqueID);

                long before = new Date().getTime();

                String userName = SharedPreferencesManager.getNormalSharedPreferences(Form2.this).getString("Name", "Default");
                userName = userName.replace(":", "_");
                global.level_dbm.WriteInspectionFile(head, userName);
                long after = new Date().getTime() - before;
                Log.d("DB Time", "Time to write: " + after + " ms");
                dialogHandler.sendEmptyMessage(0);
            }
        });
        t.start();
    }

    /**
     * Confirmation for a one-round end. Accept sets both Inspected flags, records that an
     * inspection ended and saves it; cancel only flags doneNotAccepted, so the inspection stays
     * open.
     */
    @SuppressLint("DefaultLocale")
    // For normal sample size
    private void endNormalInspection(){
        String title = getResources().getString(R.string.done);
        String message = String.format(getResources().getString(R.string.end_normal_inspection), global.currentHead.Inspection.Name);
        if (SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("UseAutoSync", false)) {
            message += "\n\n" + getResources().getString(R.string.warning_auto_sync_on_inspection_complete);
        }
        showDialogFragment(title, message, getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd),
            new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        global.currentHead.Inspection.Inspected = true;
                        global.currentHead.State.Inspected = true;

                        someInspectionsDone = true;

                        endInspection();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // No end
                        endNegativeButton();
                    }
            });
    }

    /**
     * Rejection after the second round; the message shows the inspection name and the rejected
     * count, and accept and cancel work as in the other end dialogs.
     */
    @SuppressLint("DefaultLocale")
    // For 2 sample sizes
    private void rejectOnSecondSample(){
        String title = getResources().getString(R.string.afvist);
        String message = String.format(getResources().getString(R.string.reject_on_second_sample), global.currentHead.Inspection.Name, global.currentHead.Settings.NumberOfRejected);
        if (SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("UseAutoSync", false)) {
            message += "\n\n" + getResources().getString(R.string.warning_auto_sync_on_inspection_complete);
        }
        showDialogFragment(title, message, getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd),
            new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        global.currentHead.Inspection.Inspected = true;
                        global.currentHead.State.Inspected = true;

                        endInspection();
                        someInspectionsDone = true;
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // No end
                        endNegativeButton();
                    }
            });
    }

    /**
     * Rejection at the end of the first round of a two-sample inspection, with the rejected count
     * in the message; accept saves, cancel only flags doneNotAccepted.
     */
    @SuppressLint("DefaultLocale")
    private void rejectOnFirstSample(){
        //Afvis (blank prøvestørrelse)
        String title = getResources().getString(R.string.afvist);
        String message = String.format(getResources().getString(R.string.reject_on_first_sample), global.currentHead.Inspection.Name, global.currentHead.Settings.NumberOfRejected);
        if (SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("UseAutoSync", false)) {
            message += "\n\n" + getResources().getString(R.string.warning_auto_sync_on_inspection_complete);
        }
        showDialogFragment(title, message, getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd),
            new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        global.currentHead.Inspection.Inspected = true;
                        global.currentHead.State.Inspected = true;

                        endInspection();
                        someInspectionsDone = true;
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // No end
                        endNegativeButton();
                    }
            });
    }

    /**
     * Asks whether to start the second round. Accepting sets CurrentRound to 1 in memory and in
     * the database, updates the active drawing levels and the child counts, and relists so the new
     * round shows; declining stores round 0.
     */
    @SuppressLint("DefaultLocale")
    private void startSecondSample(Settings sets){
        // Start second round
        showDialogFragment(getResources().getString(R.string.Continue),
                String.format(getResources().getString(R.string.start_second_sample), global.currentHead.Inspection.Name, global.currentHead.Settings.NumberOfRejected),
                getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd),
                new ConfigurableDialogFragment.OnClickListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            global.currentHead.Settings.CurrentRound = 1;
                            global.level_dbm.updateActiveDrawingLevels(global);
                            global.level_dbm.setCurrentRound(global.currentHead.Inspection.ID,global.currentHead.Inspection.UserID,1);
                            global.level_dbm.updateAllChildrenCount(global.headerTables);
                            refresh();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            // Stop second round
                            global.currentHead.Settings.CurrentRound = 0;
                            global.level_dbm.setCurrentRound(global.currentHead.Inspection.ID,global.currentHead.Inspection.UserID,0);
                        }
                });
    }

    /**
     * Chooses the end dialog from the what sent by checkForInspectionEnd and the current header's
     * sample settings.
     */
    private Handler doneHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Settings sets = global.currentHead.Settings;

            switch (msg.what){
                case 0: // First sample ended
                    switch (sets.SampleSizeType){
                        case 1: // 1 sample size
                            endNormalInspection();
                            break;

                        case 2: //2 samples
                            // Two-sample decision after round one. Example: with acceptance 1 and
                            // rejection 4, 0 or 1 rejected accepts, 2 or 3 starts the second
                            // sample, and 4 or more rejects.
                            if (sets.NumberOfRejected <= sets.SampleAcceptanceValue0) {
                                // Accept
                                acceptOnFirstSample();
                                Log.d("Sample","Accept on first sample");
                            }
                            else if (sets.NumberOfRejected < sets.SampleRejectionValue0) {
                                // Start second sample
                                startSecondSample(sets);
                                Log.d("Sample","Start second sample");
                            }
                            else {
                                // Reject
                                rejectOnFirstSample();
                                Log.d("Sample","Reject on first sample");
                            }
                            break;

                        case 3:
                            endNormalInspection();
                            break;

                        default:
                            endNormalInspection();
                            break;
                    }
                    break; // First sample ended

                case 1: // Second sample ended
                    // After round two, SampleRejectionValue1 decides; below it, the same accept
                    // dialog as after round one is shown.
                    if (sets.NumberOfRejected < sets.SampleRejectionValue1) {
                        // Second sample ended below the rejection limit
                        acceptOnFirstSample();
                    }
                    else {
                        // Second sample ended and too many were rejected
                        rejectOnSecondSample();
                    }
                    break;

                case 2: // Quit on rejection
                    quitOnRejection();

                default:
                    break;
            }
        }
    };

    /**
     * Acceptance dialog, used after round one and after round two; accept ends and saves the
     * inspection, cancel only flags doneNotAccepted.
     */
    @SuppressLint("DefaultLocale")
    // This handles the accept way of sample sizes
    private void acceptOnFirstSample(){
        String title = getResources().getString(R.string.godkendt);
        String message = String.format(getResources().getString(R.string.accept_on_first_sample), global.currentHead.Inspection.Name);
        if (SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("UseAutoSync", false)) {
            message += "\n\n" + getResources().getString(R.string.warning_auto_sync_on_inspection_complete);
        }
        showDialogFragment(title, message, getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd),
            new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        global.currentHead.Inspection.Inspected = true;
                        global.currentHead.State.Inspected = true;

                        endInspection();
                        someInspectionsDone = true;
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // No end
                        endNegativeButton();
                    }
            });
    }

    /**
     * Climbs one level. Above the root it drops the current and parent entries from breadCrumb,
     * backButtonTexts and photoPathNames, then relists the parent, which pushes the parent back.
     * Example: breadCrumb [0, 0, 5, 9] becomes [0, 0], and relisting 5 gives [0, 0, 5]. At the
     * root it either shows the unended-inspections dialog or closes the database and finishes with
     * RESULT_OK.
     */
    private void oneBack(){
        // Set goingBack = true and remove trailing header, to avoid said trailing header from interfering with what follows
        goingBack = true;
        // levelType 8 hides the drawing menu item until another type 11 level is opened.
        levelType = 8;
        if (ownerID > 0) {
            breadCrumb.remove(breadCrumb.size()-1);
            int backID = breadCrumb.remove(breadCrumb.size()-1);
            backButtonTexts.remove(backButtonTexts.size()-1);
            String backText = backButtonTexts.remove(backButtonTexts.size()-1);

            // Two names are removed because getChildrenByID adds the parent's name again; the size
            // checks skip the removal when the list is already empty.
            if (global.photoPathNames.size() > 0)
                global.photoPathNames.remove(global.photoPathNames.size()-1);

            if (global.photoPathNames.size() > 0)
                global.photoPathNames.remove(global.photoPathNames.size()-1);

            getChildrenByID(backID, backText);
        } else {
            // super.onBackPressed is used so this class's onBackPressed, which calls oneBack, is
            // not entered again.
            if (!CheckMultipleInspectionsOnExit()) {
                if (global.level_dbm != null) {
                    Log.d("Close", "DB is closing 1");
                    global.level_dbm.closeDatabase();
                }
                setResult(RESULT_OK);
                super.onBackPressed();
            }
        }
    }

    /**
     * Unregisters the sync bar's receiver under the same preference check used at setup, then
     * closes the database, which an exit path may already have closed.
     */
    @Override
    public void onDestroy() {
        if (SharedPreferencesManager.getNormalSharedPreferences(this).contains("ConnectServer") && SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("ConnectServer", false)) {
            // Server connection enabled
            _serverSyncBar.unregisterReceiver();
        }

        super.onDestroy();

        Log.d("Close", "DB is closing 3");

        global.level_dbm.closeDatabase();
    }

    /**
     * Every back press goes up one level instead of finishing; at the root oneBack decides whether
     * to close.
     */
    @Override
    public void onBackPressed() {
        oneBack();
    }

    private void scanBarcode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    /**
     * The search key starts a barcode scan; returning false reports that no search UI was started.
     */
    @Override
    public boolean onSearchRequested() {
        scanBarcode();
        return false;
    }

    /**
     * Binds the child-level rows. Type 14 rows show an inspection-state icon, area and any
     * differences from the customer file; other rows show a progress bar of inspected over total
     * children. Level IDs that occur in more than one row are labeled with their scheme name.
     */
    private class LevelCursorAdapter extends CursorAdapter {

        private final LayoutInflater mInflater;
        private DecimalFormat twoD;
        private String txtFormat;

        /**
         * IDs that occur in more than one row of the cursor, filled once in the constructor.
         */
        private List<Integer> duplicateIDs;
        private List<Integer> activeIDs;

        public LevelCursorAdapter(Context context,Cursor cursor) {
            super(context, cursor);

            checkForDuplicates(cursor);

            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
            // TextFormat is a positional format over userID, door number and area string. Example:
            // the default "%2$s, %3$s" with userID U1, door 12 and area 20 m2 gives "12, 20 m2".
            txtFormat = settings.getString("TextFormat", "%2$s, %3$s");
            twoD = new DecimalFormat("#.##");
            activeIDs = new ArrayList<>();
        }

        /**
         * Fills duplicateIDs with IDs that occur in more than one row. Each ID is checked against
         * all earlier ones, so the cost grows with the square of the row count.
         */
        private void checkForDuplicates(Cursor cursor){
            duplicateIDs = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();

            // moveToFirst then moveToPrevious leaves the cursor before the first row, so the while
            // loop visits every row, the first one included; the same pair at the end resets the
            // cursor for the adapter.
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while(cursor.moveToNext()){
                int ID = cursor.getInt(cursor.getColumnIndex("_id"));
                if (ids.contains(ID)) {
                    duplicateIDs.add(ID);
                } else {
                    ids.add(ID);
                }
            }

            cursor.moveToFirst();
            cursor.moveToPrevious();
        }

        /**
         * Fills one row from the cursor's current row. The Area column is parsed as a number after
         * a decimal comma is turned into a point, e.g. "12,5" into 12.5, so it must be non-null
         * and numeric. For type 14 rows the header for the row's InspectionID must be in
         * headerTables, because its unit system and settings are read.
         */
        @Override
        public void bindView(View view, Context v, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            TextView upperText = holder.upperText;
            TextView lowerText = holder.lowerText;
            TextView sampleText = holder.sampleText;
            TextView schemeText = holder.schemeText;
            TextView infoText = holder.infoText;
            ImageView image = holder.image;
            ProgressBar inspectionProgress = holder.inspectionProgress;

            String name = cursor.getString(cursor.getColumnIndex("Name"));
            String userID = cursor.getString(cursor.getColumnIndex("UserID"));
            String doorNumber = cursor.getString(cursor.getColumnIndex("DoorNumber"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int levelType = cursor.getInt(cursor.getColumnIndex("LevelType"));
            int inspecitonID = cursor.getInt(cursor.getColumnIndex("InspectionID"));
            int controlStatus = cursor.getInt(cursor.getColumnIndex("ControlStatus"));
            int totalChildren = cursor.getInt(cursor.getColumnIndex("totalChildren"));
            int inspectedChildren = cursor.getInt(cursor.getColumnIndex("inspectedChildren"));
            double area = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Area")).replace(',', '.'));
            boolean awaitingResult = ( cursor.getInt(cursor.getColumnIndex("AwaitingResult")) == 1);

            String images = "";
            // The images list is read only for type 14 rows; a failed read is logged and the list
            // stays empty.
            if (levelType == 14){
                // Reading the images column can fail; in that case no images are shown.
                try {
                    images = cursor.getString(cursor.getColumnIndex("Images"));
                }catch (IllegalStateException e){
                    Log.d("Form2","Images is not okay?");
                    e.printStackTrace();
                }
            }

            view.setVisibility(View.VISIBLE);
            activeIDs.add(id);

            Header head = global.headerTables.get(inspecitonID);
            String lowerString;

            if (levelType == 14) {
                inspectionProgress.setVisibility(View.INVISIBLE);
                image.setVisibility(View.VISIBLE);

                // We need the extraLevel boolean to append [Extra]
                boolean isExtra = (cursor.getInt(cursor.getColumnIndex("UseExtraLevel")) == 1);

                // We need the partiallyInspected boolean to choose the correct color
                boolean partiallyInspected = (cursor.getInt(cursor.getColumnIndex("partiallyInspected")) == 1);

                String areaString;
                if (head.FileInfo.UnitSystem == 1) {
                    double sf = ConvertM2toSF(area);
                    areaString = twoD.format(sf) + " sf";
                } else
                    areaString = twoD.format(area) + " m2";

               // if info icon is supposed to be shown
                if (images != null && !images.equals("")){
                    infoText.setVisibility(View.VISIBLE);
                    // The count is the number of entries separated by ';'. Example: "a.jpg;b.jpg"
                    // gives 2.
                    String[] splitter = images.split(";");

                    infoText.setText(String.format(getResources().getString(R.string.number_of_pictures), splitter.length));
                }else{
                    infoText.setVisibility(View.GONE);
                }

                int awaitingDrawable = R.drawable.ic_warn;
                int partiallyDrawable = R.drawable.ic_adjust;
                int successDrawable = R.drawable.ic_check_circle;
                int warnDrawable = R.drawable.ic_cancel;
                int notInspectedDrawable = R.drawable.ic_brightness;
                int drawableToShow;

                // Icon choice: awaiting a result overrides everything; otherwise partially
                // inspected or not inspected is the base, and a control status replaces it. With
                // ShowResults on, status 1 shows the success icon and status 2 the cancel icon;
                // with it off, any status above 0 shows the success icon in the primary color.
                if(awaitingResult){
                    drawableToShow = awaitingDrawable;

                    ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
                    image.setColorFilter(null);
                }
                else {
                    if (partiallyInspected) {
                        drawableToShow = partiallyDrawable;

                        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)));
                    }
                    else {
                        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_gray)));
                        drawableToShow = notInspectedDrawable;
                    }

                    if (head.Settings.ShowResults){
                        if (controlStatus == 1){
                            drawableToShow = successDrawable;
                            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess)));
                        }
                        else if(controlStatus == 2){
                            drawableToShow = warnDrawable;
                            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorWarn)));
                        }
                    }
                    else{
                        if (controlStatus > 0) {
                            drawableToShow = successDrawable;
                            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)));
                        }
                    }
                }
                image.setImageResource(drawableToShow);

                // Two-sample inspections show the round number counted from 1; example:
                // CurrentRound 1 shows 2.
                if (head.Settings.SampleSizeType == 2 && sampleText != null){
                    sampleText.setText(""+(head.Settings.CurrentRound+1));
                    sampleText.setVisibility(View.VISIBLE);
                }
                else{
                    sampleText.setVisibility(View.GONE);
                }

                // Which header does the duplicate come from
                if (duplicateIDs.contains(id)) {
                    // Duplicate rows get the scheme name of the row's own inspection so the copies
                    // can be told apart.
                    schemeText.setVisibility(View.VISIBLE);
                    schemeText.setText(getResources().getString(R.string.Skema) + ": " + global.headerTables.get(inspecitonID).Scheme.Name);
                }
                else {
                    schemeText.setVisibility(View.GONE);
                }

                // Should we show the change icon?
                ImageView propertyImage = view.findViewById(R.id.row_property_image);
                // The change icon starts hidden and is shown when the customer-file property or
                // its active plan type has changed fields.
                propertyImage.setVisibility(View.INVISIBLE);

                if (global.CustomerFile != null) {
                    LevelProp prop = global.CustomerFile.LevelPropList.get(id);
                    if (prop != null) {

                        boolean nameChanged = false;
                        boolean doornumberChanged = false;
                        boolean useridChanged = false;
                        boolean areaChanged = false;
                        if ((prop.ChangedFields != null && prop.ChangedFields.size() > 0) || (prop.Plantypes != null && prop.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null && prop.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields != null && prop.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields.size() > 0)) {
                            propertyImage.setVisibility(View.VISIBLE);
                            // Only the property's own changed fields set the bracket flags;
                            // changes on the plan type show the icon but keep parentheses.
                            if (prop.ChangedFields != null) {
                                for (int i = 0; i < prop.ChangedFields.size(); i++) {
                                    Field field = prop.ChangedFields.get(i);
                                    // Field names come through reflection; UserNumber is matched
                                    // to the door number.
                                    if (field.getName().equals("Name")) {
                                        nameChanged = true;
                                    } else if (field.getName().equals("UserNumber")) {
                                        doornumberChanged = true;
                                    } else if (field.getName().equals("UserID")) {
                                        useridChanged = true;
                                    } else if (field.getName().equals("Area")) {
                                        areaChanged = true;
                                    }
                                }

                            }
                        }

                        // Each value that differs from the customer file gets the file's value
                        // appended, in brackets when that field is in ChangedFields and in
                        // parentheses otherwise. Example: name Room A with file name Room B and a
                        // changed Name gives "Room A [Room B]"; an empty database name becomes
                        // just "Room B".
                        if (!name.equals(prop.Name)){
                            String preText = "(";
                            String afterText = ")";

                            if (nameChanged){
                                preText = "[";
                                afterText = "]";
                            }

                            if (name != null && name.length() > 0) {
                                name = name + " " + preText + prop.Name + afterText;
                            } else {
                                name = name + prop.Name;
                            }
                        }
                        if (!doorNumber.equals(prop.UserNumber)) {
                            String preText = "(";
                            String afterText = ")";

                            if (doornumberChanged) {
                                preText = "[";
                                afterText = "]";
                            }

                            // An empty or null door number in the file replaces the displayed one
                            // instead of being appended; the user ID below follows the same rule.
                            if (prop.UserNumber != null && prop.UserNumber.length() > 0) {
                                doorNumber = doorNumber + " " + preText + prop.UserNumber + afterText;
                            } else {
                                doorNumber = prop.UserNumber;
                            }
                        }
                        if (!userID.equals(prop.UserID)) {
                            String preText = "(";
                            String afterText = ")";

                            if (useridChanged) {
                                preText = "[";
                                afterText = "]";
                            }

                            if (prop.UserID != null && prop.UserID.length() > 0) {
                                userID = userID + " " + preText + prop.UserID + afterText;
                            } else {
                                userID = prop.UserID;
                            }
                        }
                        // Areas are compared as exact doubles. A file area of 0 or less replaces
                        // the displayed area string instead of being appended, and both use the
                        // row's unit system.
                        if (area != prop.Area) {
                            String preText = "(";
                            String afterText = ")";

                            if (areaChanged) {
                                preText = "[";
                                afterText = "]";
                            }

                            String changeAreaString;
                            if (head.FileInfo.UnitSystem == 1) {
                                double sf = ConvertM2toSF(prop.Area);
                                changeAreaString = twoD.format(sf) + " sf";
                            } else {
                                changeAreaString = twoD.format(prop.Area) + " m2";
                            }

                            if (prop.Area > 0) {
                                areaString = areaString + " " + preText + changeAreaString + afterText;
                            } else {
                                areaString = changeAreaString;
                            }


                        }
                    }
                }

                // The lower line is built before " [Extra]" is added, so the suffix goes only on
                // the name, after any customer-file value.
                lowerString = String.format(txtFormat, userID, doorNumber, areaString);

                if (isExtra)
                    name += " [Extra]";
            }
            else {
                schemeText.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                // Other rows show the user ID with inspected and total children in text and in a
                // progress bar; e.g. 3 of 8 sets max 8 and progress 3.
                lowerString = String.format(getResources().getString(R.string.id_og_udfoert), userID, inspectedChildren,totalChildren);

                inspectionProgress.setVisibility(View.VISIBLE);
                image.setVisibility(View.INVISIBLE);
                inspectionProgress.setMax(totalChildren);
                inspectionProgress.setProgress(inspectedChildren);

                sampleText.setVisibility(View.GONE);
            }

            upperText.setText(name);
            lowerText.setText(lowerString);
        }

        /**
         * Inflates a row and stores its views in a ViewHolder tag, so bindView can fill recycled
         * rows without looking them up; the change icon is looked up in bindView instead.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.row, parent, false);



            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            ViewHolder holder = new ViewHolder();
            holder.upperText = (TextView) view.findViewById(R.id.row_upper_text);
            holder.lowerText = (TextView) view.findViewById(R.id.row_lower_text);
            holder.sampleText = (TextView) view.findViewById(R.id.row_sample_text);
            holder.schemeText = (TextView) view.findViewById(R.id.row_scheme_text);
            holder.infoText = (TextView) view.findViewById(R.id.row_info_text);
            holder.image = (ImageView) view.findViewById(R.id.row_image);
            holder.inspectionProgress = (ProgressBar) view.findViewById(R.id.row_inspected_progress);

            view.setTag(holder);

            return view;
        }

        /**
         * Picks a partial-progress image from the controlled fraction. Under 25 percent, or
         * exactly one of more than four, gives the lowest image; then bands up to 50, 75 and 90
         * percent follow, and 90 and above gives the highest. Example: 1 of 5 is 0.2, the lowest
         * image; 3 of 4 is 0.75, the 75 image. Equal counts end with the checkmark, including 0 of
         * 0, whose NaN fraction first picks the not-controlled image.
         */
        private void SetPercentageImage(ImageView image, int controlledChildCount, int totalChildCount){
            float relation = (float)controlledChildCount/(float)totalChildCount;

            if (relation > 0){
                if (relation < 0.25F || (controlledChildCount == 1 && totalChildCount > 4)){
                    // Less than 25% / 10%
                    image.setImageResource(R.drawable.list_space_partly_controlled_10);
                }
                else if (relation < 0.5){
                    // Less than 50%, more than 25%
                    image.setImageResource(R.drawable.list_space_partly_controlled_25);
                }
                else if (relation < 0.75){
                    // Less than 75%, more than 50%
                    image.setImageResource(R.drawable.list_space_partly_controlled_50);
                }
                else if (relation < 0.9){
                    // Less than 90%, more than 75%
                    image.setImageResource(R.drawable.list_space_partly_controlled_75);
                }
                else {
                    // More than 90%
                    image.setImageResource(R.drawable.list_space_partly_controlled_90);
                }
            }
            else{
                // Nothing controlled
                image.setImageResource(R.drawable.list_space_not_controlled);
            }

            if (controlledChildCount == totalChildCount){
                // All done
                image.setImageResource(R.drawable.list_space_controlled_checkmark);
            }
        }

        /**
         * Row views stored per inflated row by newView.
         */
        class ViewHolder {
            TextView upperText;
            TextView lowerText;
            TextView sampleText;
            TextView schemeText;
            TextView infoText;
            ImageView image;
            ProgressBar inspectionProgress;
        }
    }

    //Струе за това да се знае конвертиране от квадрат метри в фут на квадрат.
    public static double ConvertM2toSF(double squearMeter) {
        // Divides by the area of one square foot in square metres, about 0.09290304. Example: 10
        // m2 gives about 107.64 sf, which twoD shows with at most two decimals.
        return squearMeter / 0.09290303999999998D;
    }

    /**
     * One row of the inspection chooser in showLevelOptions; UniqueID picks which inspection's
     * copy of the level is loaded.
     */
    private class InspectionSelect {
        public String InspectionName;
        public String SchemeName;
        public String StartDate;
        public String UniqueID;
    }

    /**
     * Inflates a new row for every position, without reusing convertView, and fills the inspection
     * name, scheme and start date.
     */
    private class InspectionAdapter extends ArrayAdapter<InspectionSelect> {
        Context context;
        int itemResource;
        List<InspectionSelect> list;

        public InspectionAdapter(Context context, int resource, List<InspectionSelect> list) {
            super(context, resource, list);
            itemResource = resource;
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(itemResource, parent, false);

            InspectionSelect info = list.get(position);

            TextView textView = (TextView) row.findViewById(R.id.inspection_name_textview);
            textView.setText(info.InspectionName);

            textView = (TextView) row.findViewById(R.id.scheme_name_textview);
            textView.setText(getResources().getString(R.string.scheme_colon) + " " + info.SchemeName);

            textView = (TextView) row.findViewById(R.id.start_date_textview);
            textView.setText("Start date: " + info.StartDate);

            return row;
        }
    }

    /**
     * One entry of the comment chooser; its InspectionUniqueID is passed to InspectionCommentForm.
     */
    private class CommentHelper {
        public String InspectionName;
        public String SchemeName;
        public String InspectionUniqueID;
    }

    /**
     * Shows each comment-enabled inspection in the list row layout, with the scheme name in the
     * lower text and the sample, scheme, info and image views hidden.
     */
    private class CommentAdapter extends ArrayAdapter<CommentHelper> {
        List<CommentHelper> items;

        public CommentAdapter(Context context, int resource,
                             List<CommentHelper> items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHelper i = items.get(position);
            if (convertView == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.empty_row, null);
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated and returned for every position; any convertView passed in is
            // not reused.
            View view = inflater.inflate(R.layout.row, null);

            TextView upperText = (TextView) view.findViewById(R.id.row_upper_text);
            TextView lowerText = (TextView) view.findViewById(R.id.row_lower_text);
            TextView sampleText = (TextView) view.findViewById(R.id.row_sample_text);
            TextView schemeText = (TextView) view.findViewById(R.id.row_scheme_text);
            TextView infoText = (TextView) view.findViewById(R.id.row_info_text);
            ImageView image = (ImageView) view.findViewById(R.id.row_image);

            upperText.setText(i.InspectionName);
            lowerText.setText(getResources().getString(R.string.Skema) + ": " + i.SchemeName);
            sampleText.setVisibility(View.GONE);
            schemeText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            image.setVisibility(View.GONE);

            return view;
        }
    }
}
