/*
 * Runs the app's start screen, a three-step picker. It lists the inspection data files in the
 * chosen folder, groups them into customers, schemes and inspections, loads the picked inspections
 * into a local database and then opens the inspection form. The working folder in path, the
 * checkedButtons flags and the state field are shared across methods: Initialize lists the .dat
 * files, initStructure groups them, and generateKunde, generateSkema and generateInspektion take
 * turns filling one list view while mainClick2 and oneBack move forward and back. Loading runs on
 * worker threads that report back through Handler messages: first the parser fills the database,
 * then CustomerFileReader2 reads a bracketed key = value customer file into a CustomerFile through
 * reflection. Auto sync, SFTP sync and server sync report through a local broadcast receiver or
 * the sync bar, and the lists are rebuilt only when the file names in the folder change.
 */
package dkh.idex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.beans.IdexHelper;
import dkh.beans.LevelBean;
import dkh.classes.AvailableFloorMethod;
import dkh.classes.BasisModel;
import dkh.classes.Coordinates;
import dkh.classes.Customer;
import dkh.classes.CustomerFile;
import dkh.classes.Department;
import dkh.classes.FloorMethod;
import dkh.classes.FloorType;
import dkh.classes.FreqProfileCeiling;
import dkh.classes.Header;
import dkh.classes.HygienicRoomType;
import dkh.classes.InitReturn2;
import dkh.classes.InspectionChangeHelper;
import dkh.classes.Inspektion;
import dkh.classes.Kunde;
import dkh.classes.LevelProp;
import dkh.classes.Models;
import dkh.classes.MyApp;
import dkh.classes.PeriodProfile;
import dkh.classes.Plantype;
import dkh.classes.QualityProfile;
import dkh.classes.RoomGroup;
import dkh.classes.SFTPAccount;
import dkh.classes.ServiceProfile;
import dkh.classes.Skema;
import dkh.control.CustomerFileReader;
import dkh.control.FileParser;
import dkh.control.SharedPreferencesManager;
import dkh.control.Utilities;
import dkh.custom.ChangeLog;
import dkh.custom.NonRoomLevelException;
import dkh.database.LevelData;
import dkh.drawing.DRAW_POINT_TYPE;
import dkh.drawing.ExtPointF;
import dkh.drawing.POINT_TYPE;
import dkh.https.views.ServerSyncBar;
import dkh.viewmodels.SyncActivityViewModel;
import dkh.views.activities.MigrationActivity;
import dkh.views.custom.StepperView;
import dkh.views.fragments.ConfigurableDialogFragment;
import dkh.views.fragments.SFTPSettingsFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    /**
     * Name of the older preference file; only isDataMigrated and setDataMigrated read it, while
     * the other settings come from SharedPreferencesManager.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Screen states that getShowState returns and Initialize switches on. getShowState keeps its
     * own local copies with the same numbers (its EMPTY equals COMPLETELY_NEW, 0), so both sets
     * must change together.
     */
    public final static int COMPLETELY_NEW = 0;
    public final static int USES_DEMO = 1;
    public final static int USES_DEMO_EMPTY = 2;
    public final static int EMPTY_FTP_FOLDER = 3;
    public final static int NORMAL = 4;
    public final static int EMPTY_AUTO_SYNC = 5;
    public final static int SERVER_EMPTY = 6;
    public final static int LOCAL_EMPTY = 7;
    /**
     * Extras passed to FTPForm that say which parts of the settings screen to show.
     */
    public static final String SHOW_FTP_SECTION = "ShowFTPSection";
    public static final String SHOW_ALL_SETTINGS = "ShowAllSettings";
    /**
     * Preference key in the older preference file recording that migration has run or was not
     * needed.
     */
    public static final String IS_DATA_MIGRATED = "is_data_migrated";
    /**
     * Message code for startCustomerHandler when a parsed file has room data on a non-room level.
     * The four keys below carry that level's name, type, ID and door number in the message bundle.
     * The value 4 does not clash with the codes 0 to 3 the same handler also switches on.
     */
    private static final int ERROR_INVALID_FILE = 4;
    private static final String ERROR_NON_ROOM_NAME = "dkh.idex.ErrorNonRoomName";
    private static final String ERROR_NON_ROOM_LEVEL_TYPE = "dkh.idex.ErrorNonRoomLevelType";
    private static final String ERROR_NON_ROOM_ID = "dkh.idex.ErrorNonRoomID";
    private static final String ERROR_NON_ROOM_DOOR_NUMBER = "dkh.idex.ErrorNonRoomDoorNumber";
    /**
     * Request code for the camera permission request; onRequestPermissionsResult matches on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 352;
    /**
     * Progress dialogs kept static so the handlers and onPause can reach them. Each load replaces
     * the dialog with a new one before showing it.
     */
    static ProgressDialog customerLoadDialog;
    static ProgressDialog inspectionLoadDialog;
    /**
     * Holds the most recently created instance; set in onCreate and returned by getInstance.
     */
    private static Activity mInstance;
    /**
     * Request codes for started activities. A result under EXIT_CODE finishes this screen,
     * SYNC_CODE and RESTART_CODE rebuild it, and MIGRATION_CODE with RESULT_OK records the
     * migration as done.
     */
    final static int EXIT_CODE = 43;
    final static int SYNC_CODE = 142;
    final static int RESTART_CODE = 1313;
    static final int MIGRATION_CODE = 15342;
    MyApp global;
    String path;
    private CheckBox _selectAllCheckBox;
    /**
     * Current wizard step. It stays null until generateKunde first runs, and oneBack treats null
     * like a fresh start.
     */
    public STATES state;
    private StepperView _stepperView;
    /**
     * Bare names, not full paths, of the .dat files in path; null when the folder could not be
     * listed, which getShowState treats as the first-run state.
     */
    String[] filePaths;
    /**
     * One flag per row of the list now shown. It must stay index-aligned with kundeListe,
     * skemaListe or inspektionListe for the current step and with the adapter's rows, because
     * mainClick2, the row click listener and getView all index it by position.
     */
    ArrayList<Boolean> checkedButtons;
    ArrayList<Integer> inspectionID;
    /**
     * The lists offered at each step and the customers and schemes the user picked. Each step
     * rebuilds its list only from the picks made on the step before.
     */
    List<Inspektion> inspektionListe;
    List<Kunde> kundeListe;
    List<Skema> skemaListe;
    List<Kunde> valgteKunder;
    List<Skema> valgteSkemaer;
    ProgressDialog dialog;
    boolean PressBackToExit = false;
    ImageView autoSyncCheckedImage;
    Button backButton;
    TextView ChooseCustomerInspectionLabel;
    Button syncButton;
    ServerSyncBar serverSyncBar;
    RelativeLayout autoSyncInfo;
    private ListView inspectionPanel;
    private Toolbar _toolbar;
    /**
     * True from the start of an auto sync until its file list arrives or it fails. While it is
     * set, the inspection step keeps Next disabled and a one-row list does not advance on tap;
     * AutoSyncStateReceiver clears it.
     */
    private boolean _waitForAutoSyncFileCheck;
    private AutoSyncStateReceiver receiver;
    private ProgressBar autoSyncProgressSpinner;
    /**
     * Bound to the main thread, so the update check's worker thread can post here to show the
     * dialog. The positive button opens the app's store page through a market URI; the negative
     * one does nothing.
     */
    Handler appUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            String title = getResources().getString(R.string.ny_opdatering);
            String message = getResources().getString(R.string.opdatering_tekst);
            String positiveText = getResources().getString(R.string.opdater);
            String negativeText = getResources().getString(R.string.nej_tak);
            showDialogFragment(title, message, positiveText, negativeText, new ConfigurableDialogFragment.OnClickListener() {
                @Override
                public void onPositiveButtonClicked() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=dkh.idex"));
                    startActivity(intent);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });

        }
    };

    /**
     * Receives the outcome of startLoadingFiles' worker thread on the main thread, and every code
     * first closes the loading dialog. Code 0 means the customer file named by the inspection
     * exists and is loaded next. Codes 1 (no customer file) and 2 (read error) open the form at
     * once. Code 3 follows a true result from the parser and shows the too-many-customer-files
     * notice.
     */
    Handler startCustomerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    inspectionLoadDialog.dismiss();
                    loadCustomerInfo();
                    break;
                case 1:
                case 2:
                    inspectionLoadDialog.dismiss();
                    StartForm2();
                    break;
                case 3:
                    inspectionLoadDialog.dismiss();
                    showDialogFragment(getResources().getString(R.string.too_many_customerfiles),
                            getResources().getString(R.string.too_many_customerfiles_text),
                            getResources().getString(R.string.OK),
                            null);
                    break;
                // The level's name, ID, door number and level type are filled, in that order, into
                // the localized message format.
                case ERROR_INVALID_FILE:
                    inspectionLoadDialog.dismiss();
                    Bundle data = msg.getData();
                    String levelName = data.getString(ERROR_NON_ROOM_NAME);
                    int levelType = data.getInt(ERROR_NON_ROOM_LEVEL_TYPE);
                    int levelId = data.getInt(ERROR_NON_ROOM_ID);
                    String doorNumber = data.getString(ERROR_NON_ROOM_DOOR_NUMBER);
                    String title = getString(R.string.invalid_file);
                    String message = String.format(getString(R.string.this_level_was_selected_but_is_not_room),
                            levelName, "" + levelId, doorNumber, "" + levelType);
                    showDialogFragment(title, message, getResources().getString(R.string.OK), null);
                    break;
            }
        }
    };

    /**
     * Receives CustomerFileReader2's reports. Code 0 carries the running character count in arg1
     * for the progress bar, whose maximum is the reader's fileMax, and code 1 ends the load and
     * opens the form.
     */
    public Handler customerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customerLoadDialog.setProgress(msg.arg1);
                    break;
                case 1:
                    customerLoadDialog.dismiss();
                    StartForm2();
                    break;
            }
        }
    };

    /**
     * Returns the most recently created MainActivity, or null before the first onCreate.
     */
    public static Activity getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mInstance = this;
        initializeToolbar();
        receiver = new AutoSyncStateReceiver();
        IntentFilter filter = new IntentFilter("dkh.idex.SYNC_BROADCAST");
        // Unregistered in onDestroy. Registering it before performAutoSync below lets the first
        // status broadcasts of that sync reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Migration runs as its own activity on top of this one; Initialize still runs now, and
        // the MIGRATION_CODE result later only records the flag.
        if (!isDataMigrated()) {
            showMigration();
        }
        Initialize();
        // True only when auto sync or SFTP auto sync is on and background data is not restricted;
        // the call also updates the auto sync bar.
        boolean autoSyncing = checkAndHandleAutoSync();
        if (autoSyncing) {
            performAutoSync();
        }
    }

    /**
     * Reports whether old-format data still needs migrating. If the old preference file has no
     * "Path", there is nothing to migrate, so the flag is written as true at once. Otherwise the
     * stored flag decides, and it reads false if it was never written.
     */
    private boolean isDataMigrated() {
        SharedPreferences prefs = MainActivity.this.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        boolean oldDataMigrated = prefs.getBoolean(IS_DATA_MIGRATED, false);
        String oldPath = prefs.getString("Path", null);
        if (oldPath == null) {
            //Old path doesn't exist, new install, do not migrate. Only migrate if old config exists
            prefs.edit().putBoolean(IS_DATA_MIGRATED, true).apply();
            return true;
        }
        return oldDataMigrated;
    }

    /**
     * Called when MigrationActivity returns RESULT_OK. It also drops the old "PhotoPath" entry.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void setDataMigrated() {
        SharedPreferences prefs = MainActivity.this.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_DATA_MIGRATED, true);
        editor.remove("PhotoPath");
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.start_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle b;
        int id = item.getItemId();
        switch(id) {
            case R.id.start_about:
                showAboutDialog();
                return true;
            case R.id.start_help:
                startActivity(new Intent(this, HelpWindow.class));
                return true;
            case R.id.start_changeLog:
                showChangeLog(true);
                return true;
            case R.id.start_inspection_change:
                intent = new Intent(this, InspectionChangeForm.class);
                startActivityForResult(intent, 1);
                return true;
            case R.id.start_migrate:
                showMigration();
                return true;
            case R.id.start_recover:
                initDB();
                intent = new Intent(this, RecoverView.class);
                startActivityForResult(intent, RESTART_CODE);
                return true;
            case R.id.start_settings:
                intent = new Intent(this, FTPForm.class);
                b = new Bundle();
                b.putBoolean(SHOW_ALL_SETTINGS, true);
                intent.putExtras(b);
                startActivityForResult(intent, 1);
                return true;
            case R.id.start_synchronize:
                initDB();
                intent = new Intent(MainActivity.this, SyncActivity.class);
                startActivityForResult(intent, SYNC_CODE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showMigration() {
        Intent intent = new Intent(this, MigrationActivity.class);
        startActivityForResult(intent, MIGRATION_CODE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences prefs = SharedPreferencesManager.getNormalSharedPreferences(this);
        if (prefs.contains("ConnectServer") && prefs.getBoolean("ConnectServer", false) ||
            prefs.getBoolean("UseAutoSync", false) ||
            prefs.getBoolean("ConnectSFTPAutoSync", false)) {
            menu.findItem(R.id.start_synchronize).setVisible(false);
        } else {
            menu.findItem(R.id.start_synchronize).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The version falls back to an empty string if the package lookup fails. The negative button
     * opens the privacy policy in a browser; if no app can handle the link, a notice is shown
     * instead.
     */
    private void showAboutDialog() {
        String version = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String title = getResources().getString(R.string.about_menu_title);
        String message = String.format(getResources().getString(R.string.about), version);
        String positive = getResources().getString(R.string.OK);
        String negative = getString(R.string.privacy_policy);
        showDialogFragment(title, message, positive, negative, new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {
                try {
                    // ActivityNotFoundException is what startActivity throws when no installed app
                    // accepts a view intent for this web address.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacy-policy/")));
                } catch (ActivityNotFoundException e) {
                    String title = getString(R.string.no_browser_installed);
                    String message = getString(R.string.please_install_browser_to_view_privacy_policy);
                    String positive = getString(R.string.OK);
                    showDialogFragment(title, message, positive, null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = SharedPreferencesManager.getNormalSharedPreferences(this);
        if (prefs.contains("ConnectServer") && prefs.getBoolean("ConnectServer", false)) {
            serverSyncBar.refreshViews();
            serverSyncBar.reconnectBroadCastReceiver();
        }

        invalidateOptionsMenu();
        super.onResume();
    }

    /**
     * Chooses which empty-state panel Initialize shows, checking in this order. An unlisted folder
     * gives 0. Server sync gives SERVER_EMPTY whatever the file count. An empty folder is classed
     * by where path points. Demo files give USES_DEMO, and anything else NORMAL. For example, with
     * server sync off, an empty listing and path inside the local folder, the result is
     * LOCAL_EMPTY, 7.
     */
    private int getShowState() {
        final int EMPTY = 0;
        final int USES_DEMO = 1;
        final int USES_EMPTY_DEMO = 2;
        final int EMPTY_FTP_FOLDER = 3;
        final int NORMAL = 4;
        final int EMPTY_AUTO_SYNC = 5;
        final int SERVER_EMPTY = 6;
        final int LOCAL_EMPTY = 7;
        int showState;
        if (filePaths == null) {
            showState = EMPTY;
        } else if (SharedPreferencesManager.getNormalSharedPreferences(this).contains("ConnectServer") &&
                SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("ConnectServer", false)) {
            //We are using server sync.
            showState = SERVER_EMPTY;
        } else if (filePaths != null && filePaths.length == 0) {
            //Files in current path are empty - check which folder the current path is
            if (path.startsWith(MyApp.getInstance().getFilelocation().getLocalFolder())) {
                showState = LOCAL_EMPTY;
            } else if (path.equals(MyApp.getInstance().getFilelocation().getDemoFolder())) {
                showState = USES_EMPTY_DEMO;
            } else if (!path.equals(MyApp.getInstance().getFilelocation().getFTPFolder()) &&
                    !path.equals(MyApp.getInstance().getFilelocation().getFTPFolder() + "/")) {
                // checkAndHandleAutoSync also hides or shows the auto sync bar and may show the
                // data-saver dialog, so asking for the state has visible side effects.
                if (checkAndHandleAutoSync()) {
                    showState = EMPTY_AUTO_SYNC;
                } else {
                    showState = EMPTY_FTP_FOLDER;
                }
            } else {
                showState = EMPTY;
            }
        } else if (path.equals(MyApp.getInstance().getFilelocation().getDemoFolder())) {
            showState = USES_DEMO;
        } else {
            showState = NORMAL;
        }
        return showState;
    }

    /**
     * Shows the change log only when ChangeLog reports that the installed version differs from the
     * last one seen.
     */
    private void showChangeLog() {
        showChangeLog(false);
    }

    /**
     * With force set, as from the menu item, the dialog is shown even when the version has not
     * changed.
     */
    private void showChangeLog(boolean force) {
        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        ChangeLog cl = new ChangeLog(this, globalSettings);

        // check if the last installed version is different
        if (cl.newVersion() || force) {
            // let's show the changelog in a dialog
            cl.getDialog().show();
        }
    }

    /**
     * Installs the toolbar as the action bar. The version name is read, but the title is set to a
     * fixed text.
     */
    private void initializeToolbar() {
        _toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);

        String version = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getSupportActionBar().setTitle("IDEX version 4");
    }

    /**
     * Relists the folder and returns to the customer step without touching buttons or listeners.
     * AutoSyncStateReceiver calls it when a sync completes with no files, and then the
     * EMPTY_AUTO_SYNC text is shown.
     */
    private void reInitialize() {
        File dir = new File(path);
        filePaths = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".dat");
            }
        });

        int showState = getShowState();
        if (showState == EMPTY_AUTO_SYNC) {
            LinearLayout noFilesView = findViewById(R.id.main_noFilesView);
            noFilesView.setVisibility(View.VISIBLE);
            TextView noFilesText = findViewById(R.id.main_noFilesText);
            noFilesText.setText("There are no files on the server. Check back later.");
        }

        initStructure(path);
        generateKunde();
    }

    /**
     * Builds the whole screen and is called again from onActivityResult, so it finds views and
     * replaces listeners each time. Order matters: folders are created before path is read, the
     * folder is listed before getShowState runs, and global is set before generateKunde fills
     * global.inspectionChangeHelpers. If external storage is not mounted, it stops after finding
     * the stepper and the select-all box.
     */
    public void Initialize() {
        autoSyncInfo = findViewById(R.id.main_autoSyncInfo);
        serverSyncBar = findViewById(R.id.main_serverSyncBar);
        initializeWizardStepper();
        _selectAllCheckBox = findViewById(R.id.main_selectAll_checkbox);

        // Returns false only when external storage is not mounted; a notice was then shown and the
        // rest of the setup is skipped.
        boolean initOk = initIdexDirectories2();

        if (!initOk) {
            return;
        }
        // Asked only when storage is available; the answer arrives later in
        // onRequestPermissionsResult, while setup carries on.
        askForStoragePermission();
        showChangeLog();
        checkForAppUpdates();
        ChooseCustomerInspectionLabel = findViewById(R.id.chooseCustomerInspectionLabel);
        ChooseCustomerInspectionLabel.setText("Choose customer(s)");
        Button chosenButton = findViewById(R.id.chosenButton);
        chosenButton.setOnClickListener(selectedListener);
        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        String standardPath = MyApp.getInstance().getFilelocation().getFTPFolder();
        // A stored path wins over the FTP folder default; onStop and the FTP and demo buttons
        // write it back.
        path = globalSettings.getString("Path", standardPath);
        autoSyncCheckedImage = findViewById(R.id.main_autoSyncCheckedImage);
        autoSyncCheckedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the check mark starts a fresh auto sync, provided auto sync is on and
                // data saver allows it.
                boolean noDataSaver = checkAndHandleAutoSync();
                if (noDataSaver) {
                    performAutoSync();
                }
            }
        });

        autoSyncProgressSpinner = findViewById(R.id.main_autoSyncProgressSpinner);
        autoSyncProgressSpinner.setVisibility(View.GONE);
        initInspectionPanel();
        // A stored path whose folder no longer exists falls back to the FTP folder.
        File dir = new File(path);
        if (!dir.exists()) {
            path = MyApp.getInstance().getFilelocation().getFTPFolder();
            dir = new File(path);
        }

        // Only names ending in ".dat", case sensitive, are kept; the result is null if path is not
        // a readable directory.
        filePaths = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".dat");
            }
        });

        int showState = getShowState();
        Log.d("ShowState", "ShowState is " + showState);
        LinearLayout noFilesView = findViewById(R.id.main_noFilesView);
        // Shown by default; the state switch below hides it for SERVER_EMPTY and NORMAL.
        noFilesView.setVisibility(View.VISIBLE);
        Button openFTPButton = findViewById(R.id.main_openFTP_button);
        // Switches the working folder to the FTP folder and saves it with commit(), which writes
        // before returning, then opens the settings at the FTP section. The RESULT_OK from that
        // screen runs Initialize with the new path.
        openFTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, FTPForm.class);
                path = MyApp.getInstance().getFilelocation().getFTPFolder();
                SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = globalSettings.edit();
                editor.putString("Path", path);
                editor.commit();
                Bundle b = new Bundle();
                b.putBoolean(SHOW_ALL_SETTINGS, true);
                b.putBoolean(SHOW_FTP_SECTION, true);
                intent.putExtras(b);
                startActivityForResult(intent, 1);
            }
        });
        syncButton = findViewById(R.id.main_synchronize);
        // Opens the sync screen after initDB opens the database named after the current folder;
        // the result returns under SYNC_CODE.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDB();
                Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                startActivityForResult(intent, SYNC_CODE);
            }
        });
        Button fetchDemoButton = findViewById(R.id.main_fetchDemo_button);
        // Switches to the demo folder and starts a sync there. initDB runs after path changes
        // because it names the database after path.
        fetchDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                path = MyApp.getInstance().getFilelocation().getDemoFolder();
                SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = globalSettings.edit();
                editor.putString("Path", path);
                editor.commit();
                initDB();
                Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                startActivityForResult(intent, SYNC_CODE);
            }
        });

        // Every optional control starts hidden, and the switch below shows only what the state
        // needs.
        openFTPButton.setVisibility(View.GONE);
        fetchDemoButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        TextView orText = findViewById(R.id.main_andText);
        orText.setVisibility(View.GONE);

        // COMPLETELY_NEW has the value 0 that getShowState returns as EMPTY. First run with no
        // usable folder shows both the FTP setup and the demo buttons.
        switch (showState) {
            case COMPLETELY_NEW:
                openFTPButton.setVisibility(View.VISIBLE);
                fetchDemoButton.setVisibility(View.VISIBLE);
                break;
            case EMPTY_FTP_FOLDER:
                syncButton.setVisibility(View.VISIBLE);
                break;
            case USES_DEMO:
                TextView usesDemoText = findViewById(R.id.main_noFilesText);
                usesDemoText.setText(R.string.du_benytter_demo_materiale);
                openFTPButton.setVisibility(View.VISIBLE);
                break;
            case USES_DEMO_EMPTY:
                TextView usesEmptyDemoText = findViewById(R.id.main_noFilesText);
                usesEmptyDemoText.setText(R.string.du_benytter_demo_materiale);
                openFTPButton.setVisibility(View.VISIBLE);
                syncButton.setVisibility(View.VISIBLE);
                break;
            case EMPTY_AUTO_SYNC:
                TextView noFilesFromAutoSingTextView = findViewById(R.id.main_noFilesText);
                noFilesFromAutoSingTextView.setText("There are no files on the server. Check back later.");
                break;
            case LOCAL_EMPTY:
                // Only the text and the visible panel differ here; every button stays hidden,
                // since files are placed in this folder by hand.
                noFilesView.setVisibility(View.VISIBLE);
                String noFilesFromLocalText = "You are using a local folder. To start using IDEX with local files, place your inspection files in\n\n" + path;
                TextView noFilesFromLocalTextView = findViewById(R.id.main_noFilesText);
                noFilesFromLocalTextView.setText(noFilesFromLocalText);
                syncButton.setVisibility(View.GONE);
                openFTPButton.setVisibility(View.GONE);
                fetchDemoButton.setVisibility(View.GONE);
                break;
            case SERVER_EMPTY:
            case NORMAL:
                noFilesView.setVisibility(View.GONE);
                break;
            default:
                noFilesView.setVisibility(View.GONE);
                break;
        }

        // Must be set before generateKunde, which writes global.inspectionChangeHelpers.
        global = (MyApp) getApplicationContext();
        initStructure(path);
        generateKunde();
        backButton = findViewById(R.id.main_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oneBack();
            }
        });
        // The customer step is the first one, so back starts disabled; mainClick2 enables it when
        // the user leaves that step.
        backButton.setEnabled(false);

        // Makes the backup copies, then starts the server sync if it is on.
        checkPhotoUserFolders();
        checkBackup();
        setupSyncBar();
    }

    /**
     * Sets up three steps, matching STATES in order: 0 customers, 1 schemes, 2 inspections.
     * Tapping step 0 returns to the customer list unless it is already shown. Tapping step 1 goes
     * back only from the inspection step and reuses valgteKunder. Other taps do nothing here, so
     * moving forward goes through mainClick2.
     */
    private void initializeWizardStepper() {
        _stepperView = findViewById(R.id.wizard_stepperView);
        _stepperView.initializeStepper(3, StepperView.ClickState.Linear);
        _stepperView.setActiveStep(0);

        _stepperView.setOnStepClickedListener(new StepperView.OnStepClickedListener() {
            @Override
            public void onStepClicked(int stepNumber) {
                switch (stepNumber) {
                    case 0:
                        if (state != STATES.CUSTOMER) {
                            generateKunde();
                            backButton.setEnabled(false);
                        }
                        break;
                    case 1:
                        if (state == STATES.INSPECTION) {
                            generateSkema();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Requests only the camera permission, and only if it is not already granted.
     */
    private void askForStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //We're good, photos will work.
                } else {
                    //We don't have permissions, photos will break
                    showDialogFragment("Permissions needed",
                            "You must give IDEX permissions to access the storage and camera, otherwise the app will not work.",
                            "Give permission",
                            "Close IDEX",
                            new ConfigurableDialogFragment.OnClickListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
                                }

                                @Override
                                public void onNegativeButtonClicked() {
                                    finish();
                                }
                            });
                }
                break;
        }
    }

    /**
     * In server mode the bar is shown and syncs all files at once. The .dat files in the user
     * folder are listed before the sync and again when it ends. Only if the names differ are path
     * relisted and the customer list rebuilt, so an unchanged sync keeps the user on the current
     * step.
     */
    private void setupSyncBar() {
        if (SharedPreferencesManager.getNormalSharedPreferences(this).contains("ConnectServer") &&
                SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("ConnectServer", false)) {
            serverSyncBar.setVisibility(View.VISIBLE);
            serverSyncBar.setSupportFragmentManager(getSupportFragmentManager());
            // Captured by the listener below as the before-sync snapshot; it is taken once per
            // setupSyncBar call.
            final File[] files = filesInUserFolder(serverSyncBar.getUserFolderPath());
            serverSyncBar.setOnSyncListener(new ServerSyncBar.OnSyncListener() {
                @Override
                public void onAllFilesSynchronized() {
                    Log.d("IDEX-SERVER", "MainActivity.java onAllFilesSynchronized");
                    File[] filesAfterAutoSync = filesInUserFolder(serverSyncBar.getUserFolderPath());
                    boolean unchanged = compareFileLists(files, filesAfterAutoSync);
                    if (!unchanged) {
                        Log.d("IDEX-SERVER", "MainActivity.java Reloading inspections");
                        // path can change between setup and the end of the sync, so it is checked
                        // again and falls back to the FTP folder if gone.
                        File dir = new File(path);
                        if (!dir.exists()) {
                            path = MyApp.getInstance().getFilelocation().getFTPFolder();
                            dir = new File(path);
                        }

                        filePaths = dir.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".dat");
                            }
                        });

                        reloadInspectionSelection();
                    }
                }
            });
            serverSyncBar.syncAllFiles();
        } else {
            serverSyncBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when both listings hold the same file names. Nulls compare equal only to each
     * other, and different lengths return false at once. Otherwise each name in file1 must appear
     * in file2. For example, [a.dat, b.dat] against [b.dat, a.dat] gives true. Two empty arrays
     * give false, because unchanged is set only inside the loop, so the caller treats them as a
     * change and reloads.
     */
    private boolean compareFileLists(File[] file1, File[] file2) {
        if (file1 == null && file2 == null) {
            return true;
        }
        if (file1 == null && file2 != null || (file1 != null && file2 == null)) {
            return false;
        }
        if (file1.length != file2.length) {
            return false;
        }
        boolean unchanged = false;
        for (File file : file1) {
            boolean fileFound = false;
            for (File file0 : file2) {
                if (file.getName().equals(file0.getName())) {
                    fileFound = true;
                }
            }
            if (!fileFound) {
                return false;
            } else {
                unchanged = true;
            }
        }
        return unchanged;
    }

    /**
     * Lists files whose names end in ".dat" in any letter case. Returns null when the folder is
     * missing or is not a directory, and compareFileLists handles that as its own case.
     */
    private File[] filesInUserFolder(String path) {
        File[] result = null;
        File userFolder = new File(path);
        if (userFolder.exists() && userFolder.isDirectory()) {
            result = userFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".dat");
                }
            });
        }
        return result;
    }

    /**
     * Regroups the current filePaths and returns to the customer step; callers update filePaths
     * first when the folder changed.
     */
    private void reloadInspectionSelection() {
        initStructure(path);
        generateKunde();
    }

    /**
     * Returns whether an auto sync may start now. With both auto sync flags off, the bar is hidden
     * and the result is false. If either is on but background data is restricted, the data-saver
     * dialog is shown and the result is false. Otherwise the bar is shown with its spinner and
     * last sync time, and the result is true.
     */
    private boolean checkAndHandleAutoSync() {
        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        autoSyncInfo.setVisibility(View.GONE);
        boolean autoSyncOn = globalSettings.getBoolean("UseAutoSync", false);
        boolean autoSyncSftpOn = globalSettings.getBoolean("ConnectSFTPAutoSync", false);
        if (autoSyncOn || autoSyncSftpOn) {
            boolean backgroundDataRestricted = SimpleSyncFragment.isBackgroundDataRestricted(this);
            if (backgroundDataRestricted) {
                showDialogFragment(getResources().getString(R.string.data_saver_is_enabled_title),
                        getResources().getString(R.string.data_saver_is_enabled_message),
                        getResources().getString(R.string.OK),
                        null);
                return false;
            } else {
                setAutoSyncDisplay();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the wait flag first, so the inspection step blocks Next until the receiver reports
     * files or an error. The plain auto sync service and the SFTP sync start independently, so
     * with both flags on, both run.
     */
    private void performAutoSync() {
        _waitForAutoSyncFileCheck = true;
        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        boolean autoSyncOn = globalSettings.getBoolean("UseAutoSync", false);
        boolean autoSyncSftpOn = globalSettings.getBoolean("ConnectSFTPAutoSync", false);
        if (autoSyncOn) {
            Intent intent = new Intent(this, AutoSyncService.class);
            startService(intent);
        }
        if (autoSyncSftpOn) {
            initiateSFTPAutoSync();
        }
    }

    /**
     * Needs a saved Path, a selected account name and an account from the view model; if any is
     * missing, only a notice is shown. The service gets the account's connection details and the
     * local folder as extras. The PendingIntent from createPendingResult sends the service's
     * answer back to this activity's onActivityResult under SFTP_REQUEST_CODE.
     */
    private void initiateSFTPAutoSync() {
        String localPath = SharedPreferencesManager.getNormalSharedPreferences(this).getString("Path", null);
        String accountName = SharedPreferencesManager.getNormalSharedPreferences(this).getString("dkh.idex.SFTP_selected_account", null);
        SyncActivityViewModel viewModel = new SyncActivityViewModel();
        SFTPAccount account = viewModel.getSftpAccount(this);
        if (localPath != null && accountName != null && account != null) {
            PendingIntent pending = createPendingResult(SFTPSettingsFragment.SFTP_REQUEST_CODE, new Intent(), 0);
            Intent intent = new Intent(getApplicationContext(), SFTPIntentService.class);
            intent.putExtra("host", account.getServer());
            intent.putExtra("username", account.getUser());
            intent.putExtra("password", account.getPassword());
            intent.putExtra("current_dir", account.getFolder());
            intent.putExtra("port", account.getPort());
            intent.putExtra("local_path", localPath);
            intent.putExtra("account_name", account.getName());
            intent.putExtra("connection_type", SFTPIntentService.CONNECTION_TYPE_SYNC);
            intent.putExtra("connection_mode", 7);
            intent.putExtra("auto_sync", true);
            intent.putExtra("pending_result", pending);
            startService(intent);
        } else {
            showDialogFragment("No SFTP account",
                    "Go to Settings and set up an SFTP account before synchronizing.",
                    getResources().getString(R.string.OK),
                    null);
        }
    }

    /**
     * Compares two name listings as sets. Either side null counts as changed, and so do different
     * lengths. Otherwise order is ignored: {a.dat, b.dat} against {b.dat, a.dat} is unchanged,
     * while {a.dat} against {b.dat} is changed.
     */
    private static boolean hasFilesChanged(String[] first, String[] second) {
        boolean result = true;
        if (first != null && second != null) {
            if (first.length != second.length) {
                result = true;
            } else {
                Set<String> set1 = new HashSet<>(Arrays.asList(first));
                Set<String> set2 = new HashSet<>(Arrays.asList(second));
                result = !set1.equals(set2);
            }
        }
        return result;
    }

    /**
     * Shows either the running spinner or the check mark in the same place, never both at once.
     */
    private void toggleAutoSyncSpinner(boolean turnOn) {
        if (turnOn) {
            autoSyncCheckedImage.setVisibility(View.GONE);
            autoSyncProgressSpinner.setVisibility(View.VISIBLE);
        } else {
            autoSyncCheckedImage.setVisibility(View.VISIBLE);
            autoSyncProgressSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner follows the IsAutoSyncing flag in the sync preferences. The last sync time is
     * stored per user under "LastSync_" plus the saved Name. A stored 0 means no sync yet, and
     * then the label keeps its current text.
     */
    private void setAutoSyncDisplay() {
        autoSyncInfo.setVisibility(View.VISIBLE);
        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        SharedPreferences syncSettings = SharedPreferencesManager.getSyncSharedPreferences(this);
        if (syncSettings.getBoolean("IsAutoSyncing", false)) {
            toggleAutoSyncSpinner(true);
        } else {
            toggleAutoSyncSpinner(false);
        }

        String username = globalSettings.getString("Name", null);
        if (username != null) {
            long lastSyncTime = syncSettings.getLong("LastSync_" + username, 0);
            if (lastSyncTime != 0) {
                Date date = new Date(lastSyncTime);
                // toLocaleString formats the time with the device's locale and time zone.
                String lastSyncDateString = date.toLocaleString();
                TextView lastSyncTextView = findViewById(R.id.lastSyncTextView);
                lastSyncTextView.setText(lastSyncDateString);
            }
        }
    }

    /**
     * Copies the working folder's .dat files into a Backup subfolder of path, one copy per name.
     * Copying runs only when Backup already lists at least one entry, so nothing is copied right
     * after the folder is created empty. A name already in Backup is skipped, so the first copy of
     * each file is kept and later edits do not overwrite it. A failed copy is logged and the
     * remaining files are still tried.
     */
    private void checkBackup() {
        File bf = new File(path + "/Backup");
        if (!bf.exists())
            bf.mkdir();
        if (bf.exists()) {
            String list[] = bf.list();
            if (list != null && list.length != 0) {
                List<String> backupFiles = Arrays.asList(list);
                File sourceFile;
                File destFile;
                for (String sourceFileName : filePaths) {
                    if (!backupFiles.contains(sourceFileName)) {
                        sourceFile = new File(path + "/" + sourceFileName);
                        destFile = new File(bf + "/" + sourceFileName);
                        try {
                            Utilities.copyFile(sourceFile, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("Copy", "src: " + sourceFile.getAbsolutePath());
                            Log.e("Copy", "dest: " + destFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (PressBackToExit && state != STATES.CUSTOMER) {
            PressBackToExit = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when the resource
     * does not exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("SIZE", "Status bar: " + result);
        return result;
    }

    /**
     * Estimates the screen diagonal in inches from the pixel size and the smaller of the two
     * densities, adding 1.7 times the status bar height to the reported height. For example, 1080
     * by 1920 pixels, a 63-pixel status bar and 400 dpi give a height of 2027.1 pixels. The sides
     * are then 2.7 and about 5.07 inches, the diagonal about 5.74, rounded to one decimal as 5.7.
     * Returns inches, width and the adjusted height, in that order.
     */
    private double[] getScreenSize() {
        int statusbar = getStatusBarHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        double screenHeight = dm.heightPixels;
        screenHeight = screenHeight + (statusbar * 1.7);

        double dpi = Math.min(dm.xdpi, dm.ydpi);
        double x = Math.pow(screenWidth / dpi, 2);
        double y = Math.pow(screenHeight / dpi, 2);
        double screenInches = Math.sqrt(x + y);
        screenInches = (double) Math.round(screenInches * 10) / 10;
        Log.d("SIZE", "Screen size: " + screenInches + " inches, resolution: " + screenWidth + "x" + screenHeight + ", Statusbar: " + statusbar);
        double[] results = new double[3];
        results[0] = screenInches;
        results[1] = screenWidth;
        results[2] = screenHeight;
        return results;
    }

    /**
     * Avoids repeating the maker when the model name already starts with it. Maker "maker" with
     * model "maker M1" gives "Maker M1", and with model "M1" also gives "Maker M1". The prefix
     * test is case sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty gives "", and a string that already
     * starts in upper case is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Counts files ending in ".CINFO" in the customer file folder; returns 0 when that path is not
     * a directory.
     */
    private int getNumberOfCustomerFiles() {
        String path = MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/";
        File dir = new File(path);
        int files = 0;
        if (dir.isDirectory()) {
            files = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".CINFO");
                }
            }).length;
        }
        return files;
    }

    /**
     * Compares the installed versionCode with a number published as the first line of a text file
     * on the web. This runs on a background thread, because the platform does not allow network
     * access on the main thread. Nothing is fetched unless Wi-Fi or mobile data is connected. Only
     * a strictly larger number posts to appUpdateHandler; a read error or a line that is not a
     * number is printed and ignored.
     */
    private void checkForAppUpdates() {
        int version = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final int version2 = version;

        new Thread(new Runnable() {
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (wifi != null && wifi.isConnected() || mobile != null && mobile.isConnected()) {

                    String vLine = "";
                    int maxVersion = 0;
                    try {
                        URL versionurl = new URL("http://vendor.example/idexversion.txt");
                        BufferedReader in = new BufferedReader(new InputStreamReader(versionurl.openStream()));
                        vLine = in.readLine();
                        in.close();
                        // An empty or null first line makes parseInt throw, and the last catch
                        // absorbs it.
                        maxVersion = Integer.parseInt(vLine);
                        if (maxVersion > version2) {
                            appUpdateHandler.sendEmptyMessage(0);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent outData) {
        super.onActivityResult(requestCode, resultCode, outData);
        if (requestCode == EXIT_CODE) {
            finish();
        }
        if (requestCode == SYNC_CODE) {
            // Closes the database that initDB opened before the sync screen started.
            if (global.level_dbm != null) {
                global.level_dbm.closeDatabase();
            }
            Initialize();
            boolean autoSyncing = checkAndHandleAutoSync();
            if (autoSyncing) {
                performAutoSync();
            }
        }
        if (resultCode == RESULT_OK) {
            Initialize();
            boolean autoSyncing = checkAndHandleAutoSync();
            if (autoSyncing) {
                performAutoSync();
            }
        }
        if (requestCode == RESTART_CODE) {
            Initialize();
            boolean autoSyncing = checkAndHandleAutoSync();
            if (autoSyncing) {
                performAutoSync();
            }
        }
        if (resultCode == Form2.ALL_DONE) {
            boolean waitForAutoSync = checkAndHandleAutoSync();
            if (waitForAutoSync) {
                Initialize();
                setAutoSyncDisplay();
                informAboutAutoSyncForDoneInspections();
                performAutoSync();
            } else {
                askForSync();
            }
        }
        if (requestCode == MIGRATION_CODE) {
            if (resultCode == RESULT_OK) {
                setDataMigrated();
            }
        }
    }

    /**
     * Tells the user that the finished inspections go up with the auto sync started next.
     */
    private void informAboutAutoSyncForDoneInspections() {
        showDialogFragment(getResources().getString(R.string.done),
                getResources().getString(R.string.auto_sync_all_inspections_done),
                getResources().getString(R.string.OK),
                null);
    }

    /**
     * Yes reopens the database for the current folder and opens the sync screen, whose result
     * returns under SYNC_CODE; No only closes the dialog.
     */
    private void askForSync() {
        showDialogFragment(getResources().getString(R.string.done),
                getResources().getString(R.string.all_inspections_done),
                getResources().getString(R.string.Ja),
                getResources().getString(R.string.Nej),
                new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        initDB();
                        Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                        startActivityForResult(intent, SYNC_CODE);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }

    /**
     * Listener for the Next button; every advance through the wizard goes through mainClick2.
     */
    private View.OnClickListener selectedListener = new View.OnClickListener() {
        public void onClick(View v) {
            mainClick2();
        }
    };

    /**
     * Advances the wizard by collecting the checked rows of the current step. When the list has
     * exactly one row, that row is taken whether or not it is checked. An empty pick shows a toast
     * and stays on the step. Customers lead to the scheme list, schemes to the inspection list,
     * and inspections fill global.filePaths with their file names and start loading. For example,
     * rows [true, false, true] on the customer step pick customers 0 and 2, and num becomes 2.
     */
    private void mainClick2() {
        int listSize = checkedButtons.size();
        int num = 0;
        switch (state) {
            case CUSTOMER:
                valgteKunder = new ArrayList<Kunde>();
                if (listSize == 1) {
                    valgteKunder.add(kundeListe.get(0));
                    num = 1;
                } else {
                    for (int i = 0; i < listSize; i++) {
                        if (checkedButtons.get(i)) {
                            valgteKunder.add(kundeListe.get(i));
                            num++;
                        }
                    }
                }
                if (num != 0) {
                    generateSkema();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.ingen_kunder_valgt), Toast.LENGTH_SHORT).show();
                }
                break;
            case SCHEME:
                valgteSkemaer = new ArrayList<Skema>();
                if (listSize == 1) {
                    valgteSkemaer.add(skemaListe.get(0));
                    num = 1;
                } else {
                    for (int i = 0; i < listSize; i++) {
                        if (checkedButtons.get(i)) {
                            valgteSkemaer.add(skemaListe.get(i));
                            num++;
                        }
                    }
                }
                if (num != 0) {
                    generateInspektion();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.ingen_skemaer_valgt), Toast.LENGTH_SHORT).show();
                }
                break;
            case INSPECTION:
                Log.d("AutoSync", "WaitForAutoSync is " + _waitForAutoSyncFileCheck);
                // Rebuilt on every attempt, so a previous load's list never carries over.
                global.filePaths = new ArrayList<String>();
                if (listSize == 1) {
                    global.filePaths.add(inspektionListe.get(0).FilNavn);
                    num = 1;
                } else {
                    for (int i = 0; i < listSize; i++) {
                        if (checkedButtons.get(i)) {
                            global.filePaths.add(inspektionListe.get(i).FilNavn);
                            num++;
                        }
                    }
                }
                if (num != 0) {
                    startLoadingFiles();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.ingen_inspektioner_valgt), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Enabled once a step past customers is reached; a failed customer pick leaves state at
        // CUSTOMER and the button as it was.
        if (state != STATES.CUSTOMER) {
            backButton.setEnabled(true);
        }
    }

    /**
     * Opens global.level_dbm for the working folder, named from the folder's parent and its own
     * name joined by "_": path /root/IDEX/FTP gives IDEX_FTP. Any open database is closed first.
     */
    private void initDB() {
        String path = new File(MainActivity.this.path).getParentFile().getName() + "_" + new File(MainActivity.this.path).getName();
        if (global.level_dbm != null) {
            global.level_dbm.closeDatabase();
        }
        global.level_dbm = new LevelData(this, path);
    }

    /**
     * Loads the picked files into the database on a worker thread behind a dialog that cannot be
     * cancelled, then reports through startCustomerHandler. It sends 3 when the parser returns
     * true and 0 when the file named by global.CustomerFileName exists in the customer folder. It
     * sends 1 when that file does not exist, after clearing global.CustomerFile, and 2 on a read
     * error. A non-room level holding room data sends ERROR_INVALID_FILE with that level's
     * details.
     */
    private void startLoadingFiles() {
        initDB();
        inspectionLoadDialog = new ProgressDialog(this);
        inspectionLoadDialog.setCancelable(false);
        inspectionLoadDialog.setMessage(getResources().getString(R.string.henter_inspektionsinformationer));
        inspectionLoadDialog.show();

        Runnable customerLoadRunnable = new Runnable() {
            public void run() {
                FileParser parser = new FileParser();
                try {
                    boolean result = parser.LoadFromFileToDB(global.filePaths, global);
                    if (result) {
                        // Closed here because a true result ends this load without opening the
                        // form.
                        if (global.level_dbm != null) {
                            global.level_dbm.closeDatabase();
                        }
                        startCustomerHandler.sendEmptyMessage(3);
                    } else {
                        boolean customerFileExists = false;

                        if (global.CustomerFileName != null) {
                            File customerFile = new File(MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/" + global.CustomerFileName);
                            if (customerFile.exists()) {
                                customerFileExists = true;
                            }
                        }

                        if (customerFileExists) {
                            startCustomerHandler.sendEmptyMessage(0);
                        } else {
                            global.CustomerFile = null;
                            startCustomerHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.d("Customer", "Fejl ved customer");
                    startCustomerHandler.sendEmptyMessage(2);
                } catch (NonRoomLevelException e1) {
                    e1.printStackTrace();
                    Log.d("Customer", "Invalid file, non-room level has RoomData, " + e1.getMessage());
                    Message msg = startCustomerHandler.obtainMessage(ERROR_INVALID_FILE);
                    Bundle data = new Bundle();
                    data.putString(ERROR_NON_ROOM_NAME, e1.getNonRoomLevel().Name);
                    data.putInt(ERROR_NON_ROOM_LEVEL_TYPE, e1.getNonRoomLevel().LevelType);
                    data.putInt(ERROR_NON_ROOM_ID, e1.getNonRoomLevel().ID);
                    data.putString(ERROR_NON_ROOM_DOOR_NUMBER, e1.getNonRoomLevel().DoorNumber);
                    msg.setData(data);
                    // The partly loaded inspection is removed from the database before the error
                    // message is posted.
                    global.level_dbm.DeleteInspectionFromDB(e1.getInspectionUniqueID());
                    startCustomerHandler.sendMessage(msg);
                }
            }
        };
        Thread customerThread = new Thread(customerLoadRunnable);
        customerThread.start();
    }

    /**
     * Shows a dialog whose buttons only close it.
     */
    private void showDialogFragment(String title, String message, String positiveButton, String negativeButton) {
        showDialogFragment(title, message, positiveButton, negativeButton, null);
    }

    /**
     * The title doubles as the fragment tag. A null negative label is passed on to
     * ConfigurableDialogFragment, and a null listener leaves the buttons without callbacks here.
     */
    private void showDialogFragment(String title,
                                    String message,
                                    String positiveButton,
                                    String negativeButton,
                                    ConfigurableDialogFragment.OnClickListener listener) {
        ConfigurableDialogFragment confirm = ConfigurableDialogFragment.newInstance(title,
                message,
                positiveButton,
                negativeButton);
        if (listener != null) {
            confirm.setOnClickListener(listener);
        }
        confirm.show(getSupportFragmentManager(), title);
    }

    /**
     * Check if Customer file can be loaded in memory
     */
    private boolean CheckCustomerFileSize(long fileSize) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long requiredMemory = (long) (fileSize * 3.2674) + 3000000;
        Log.d("CheckFile", "Filesize: " + fileSize + ", MemReq: " + requiredMemory + ", MaxMem: " + maxMemory);

        if (requiredMemory < (long) (0.9 * maxMemory)) {
            return true;
        }

        return false;

    }

    /**
     * Load the customer info
     */
    private void loadCustomerInfo() {
        if (global.headerTables != null && global.headerTables.size() > 0) {
            String filname = global.CustomerFileName;
            if (filname != null) {

                if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    Log.d("CustomerReader", "Filnavn: " + filname);

                    final CustomerFileReader2 reader = new CustomerFileReader2(MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/" + filname);

                    customerLoadDialog = new ProgressDialog(this);
                    customerLoadDialog.setCancelable(false);
                    customerLoadDialog.setMessage(getResources().getString(R.string.henter_kundeinformationer) + " " + filname);
                    customerLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    customerLoadDialog.setProgress(0);
                    customerLoadDialog.setMax(reader.fileMax);
                    customerLoadDialog.show();

                    Runnable customerLoadRunnable = new Runnable() {
                        public void run() {
                            reader.run();
                        }
                    };
                    Thread customerThread = new Thread(customerLoadRunnable);
                    customerThread.start();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.eksterne_lager_ikke_tilgaengeligt))
                            .setCancelable(false)
                            .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                Log.d("CustomerReader", "Filnavn ikke til stede");
                StartForm2();
            }
        } else {
            StartForm2();
        }

    }

    /**
     * Opens the inspection form under request code 1; its ALL_DONE result is handled in
     * onActivityResult.
     */
    private void StartForm2() {
        Intent intent = new Intent(this, Form2.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Tapping a row flips its flag in checkedButtons and its check box. When the list has exactly
     * one row, the tap also acts as Next, except on the inspection step while an auto sync file
     * check is pending.
     */
    private void initInspectionPanel() {
        inspectionPanel = findViewById(R.id.inspectionsPanel);
        inspectionID = new ArrayList<Integer>();

        inspectionPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("IDEX-SDK-27", "Clicking on item at " + position);
                boolean b = checkedButtons.get(position);
                checkedButtons.set(position, !b);
                CheckBox checkBox = view.findViewById(R.id.idex_checkBox);
                if (checkBox != null) {
                    checkBox.setChecked(!b);
                }
                if (checkedButtons.size() == 1) {
                    if (state == STATES.INSPECTION && _waitForAutoSyncFileCheck) {
                        return;
                    } else {
                        mainClick2();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds kundeListe from the header of each file in filePaths, reading the files under p. A
     * file joins an existing customer when ID, UserID and Navn all match, and within it an
     * existing scheme matched on the same three fields, where its inspection is appended.
     * Otherwise the file's scheme or customer object is added as the parser returned it. A file
     * that fails to read is skipped. A NullPointerException while grouping shows a corrupt-files
     * notice whose button deletes near-empty files.
     */
    private void initStructure(String p) {
        kundeListe = new ArrayList<Kunde>();
        Kunde tempKunde;
        Skema tempSkema;
        Inspektion tempInspektion;
        FileParser parser = new FileParser();
        if (filePaths != null) {
            for (String s : filePaths) {
                try {
                    InitReturn2 initReturn = parser.InitFromFile2(p + "/" + s);
                    tempKunde = initReturn.Kunde;
                    tempSkema = initReturn.Skema;
                    tempInspektion = initReturn.Inspektion;
                    boolean isNewKunde = true;
                    for (Kunde k : kundeListe) {
                        // ID is compared with ==, so it is a primitive here, while UserID and Navn
                        // need equals.
                        if (k.ID == tempKunde.ID && k.UserID.equals(tempKunde.UserID) && k.Navn.equals(tempKunde.Navn)) {
                            isNewKunde = false;
                            boolean isNewSkema = true;
                            for (Skema s2 : k.SkemaList) {
                                if (s2.ID == tempSkema.ID && s2.UserID.equals(tempSkema.UserID) && s2.Navn.equals(tempSkema.Navn)) {
                                    isNewSkema = false;
                                    s2.InspektionList.add(tempInspektion);
                                    break;
                                }
                            }
                            if (isNewSkema) {
                                k.SkemaList.add(tempSkema);
                            }
                            break;
                        }
                    }
                    if (isNewKunde) {
                        kundeListe.add(tempKunde);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.corrupt_files))
                            .setCancelable(false)
                            .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainActivity.this.removeNullFiles();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }

            // Customers sorted by name, then each scheme's inspections by Date, so the lists show
            // in a stable order whatever the folder listing order was.
            Collections.sort(kundeListe, (kunde1, kunde2) -> kunde1.Navn.compareTo(kunde2.Navn));

            for (Kunde tempKunde2 : kundeListe) {
                for (Skema skema : tempKunde2.SkemaList) {
                    Collections.sort(skema.InspektionList, (inspektion1, inspektion2) -> inspektion1.Date.compareTo(inspektion2.Date));
                }
            }
        }
    }

    /**
     * Deletes listed files shorter than 2 bytes, counting a missing file as 0; filePaths is not
     * refreshed afterwards.
     */
    private void removeNullFiles() {
        for (String s : filePaths) {
            File f = new File(this.path + "/" + s);
            if (f.length() < 2) {
                f.delete();
            }
        }
    }

    /**
     * Sets every row's flag to the box's state. Only rows that currently have a view get their
     * check box updated at once; the adapter reads checkedButtons when it draws the others.
     */
    public void onSelectAllClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        int listSize = inspectionPanel.getCount();

        for (int i = 0; i < listSize; i++) {
            View v = inspectionPanel.getChildAt(i);

            checkedButtons.set(i, checked);
            if (v != null) {
                CheckBox checkBox = v.findViewById(R.id.idex_checkBox);

                if (checkBox != null) {
                    checkBox.setChecked(checked);
                }
            }
        }
    }

    /**
     * Shows the customer step. It resets the select-all box and gives each customer one unchecked
     * flag and one row with inspected/total counts. It also rebuilds
     * global.inspectionChangeHelpers with one entry for every inspection of every customer. For
     * example, a customer with two schemes holding 2 and 1 inspections, one of them inspected,
     * gives a row showing 1 of 3.
     */
    public void generateKunde() {
        state = STATES.CUSTOMER;
        String[] chooseFrom = new String[kundeListe.size()];
        checkedButtons = new ArrayList<>();
        global.inspectionChangeHelpers = new ArrayList<InspectionChangeHelper>();
        ArrayList<IdexHelper> helpers = new ArrayList<IdexHelper>();
        IdexHelper helper;
        int index = 0;
        ChooseCustomerInspectionLabel.setText(getString(R.string.Vaelg_kunde));
        _selectAllCheckBox.setChecked(false);
        _stepperView.setActiveStep(0);

        for (Kunde k : kundeListe) {
            int inspected = 0;
            int total = 0;
            for (Skema s : k.SkemaList) {
                for (Inspektion in : s.InspektionList) {
                    total++;

                    InspectionChangeHelper helper2 = new InspectionChangeHelper();
                    helper2.InspectionFilePath = in.FilNavn;
                    helper2.CustomerName = k.Navn;
                    helper2.SchemeName = s.Navn;
                    helper2.InspectionName = in.Navn;
                    helper2.Inspected = in.inspiceret;
                    global.inspectionChangeHelpers.add(helper2);
                    if (in.inspiceret) {
                        inspected++;
                    }
                }
            }
            chooseFrom[index] = k.Navn + " [" + inspected + "/" + total + "]";
            checkedButtons.add(false);

            helper = new IdexHelper();
            helper.name = k.Navn;
            helper.inspected = inspected;
            helper.total = total;
            helpers.add(helper);
            index++;
        }

        fillIdexPanel(helpers);
    }

    /**
     * Next is disabled for an empty list. A new adapter is set each time, so rows are drawn from
     * checkedButtons, which the caller must already have rebuilt to the same length as helpers.
     */
    private void fillIdexPanel(ArrayList<IdexHelper> helpers) {
        Button chosenButton = findViewById(R.id.chosenButton);
        if (helpers == null || helpers.size() == 0) {
            chosenButton.setEnabled(false);
        } else {
            chosenButton.setEnabled(true);
        }
        inspectionPanel.clearChoices();
        IdexAdapter adapter = new IdexAdapter(MainActivity.this, R.layout.inspection_change_row, helpers);
        inspectionPanel.setAdapter(adapter);
    }

    /**
     * Lists every scheme of every picked customer, in customer order, with counts taken from that
     * scheme's inspections. skemaListe and checkedButtons grow together, so row i maps to
     * skemaListe.get(i).
     */
    public void generateSkema() {
        state = STATES.SCHEME;
        ChooseCustomerInspectionLabel.setText(getString(R.string.Vaelg_skema));
        _selectAllCheckBox.setChecked(false);
        _stepperView.setActiveStep(1);
        int inspected;
        int total;
        ArrayList<String> alleSkemaer = new ArrayList<String>();
        IdexHelper helper;
        ArrayList<IdexHelper> helpers = new ArrayList<IdexHelper>();
        skemaListe = new ArrayList<Skema>();
        checkedButtons = new ArrayList<>();
        for (Kunde k : valgteKunder) {
            for (Skema s : k.SkemaList) {
                inspected = 0;
                total = s.InspektionList.size();
                for (Inspektion in : s.InspektionList) {
                    if (in.inspiceret)
                        inspected++;
                }
                skemaListe.add(s);
                alleSkemaer.add(s.Navn + " [" + inspected + "/" + total + "]");
                checkedButtons.add(false);

                helper = new IdexHelper();
                helper.name = s.Navn;
                helper.inspected = inspected;
                helper.total = total;
                helpers.add(helper);
            }
        }
        String[] chooseFrom = new String[alleSkemaer.size()];
        for (int i = 0, n = alleSkemaer.size(); i < n; i++)
            chooseFrom[i] = alleSkemaer.get(i);
        fillIdexPanel(helpers);
    }

    /**
     * Lists the inspections of the picked schemes, opening the database to read their progress and
     * closing it at the end. With UseAutoSync on, finished inspections are left out.
     * checkedButtons, inspektionListe and helpers are appended together, so they stay aligned.
     */
    public void generateInspektion() {
        initDB();
        state = STATES.INSPECTION;
        ChooseCustomerInspectionLabel.setText(getString(R.string.Vaelg_inspektion));
        _selectAllCheckBox.setChecked(false);
        _stepperView.setActiveStep(2);

        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        boolean autoSyncOn = globalSettings.getBoolean("UseAutoSync", false);
        ArrayList<IdexHelper> helpers = new ArrayList<IdexHelper>();

        IdexHelper helper;
        checkedButtons = new ArrayList<>();
        inspektionListe = new ArrayList<Inspektion>();
        for (Skema s : valgteSkemaer) {
            for (Inspektion in : s.InspektionList) {
                String tempPathname = new File(in.FilNavn).getName();
                // The unique ID is the file name minus its last four characters, so insp_01.dat
                // gives insp_01; a name shorter than four characters would make substring throw.
                String tempPathname2 = tempPathname.substring(0, tempPathname.length() - 4);
                Log.d("ID", "uniqueID=" + tempPathname2);
                helper = new IdexHelper();

                // An inspection already in the database takes its progress from there; otherwise
                // only the done flag is read from the file.
                if (global.level_dbm.checkIfInspectionExistsInDb(tempPathname2)) {
                    helper = global.level_dbm.getLevelsInspected(tempPathname2);
                } else {

                    try {
                        helper.isDone = FileParser.GetInspected(new File(in.FilNavn));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                helper.name = in.Navn;
                if (!autoSyncOn || !helper.isDone) {
                    checkedButtons.add(false);
                    inspektionListe.add(in);
                    helpers.add(helper);
                }
            }
        }
        String[] chooseFrom = new String[inspektionListe.size()];
        for (int i = 0, n = inspektionListe.size(); i < n; i++) {
            chooseFrom[i] = inspektionListe.get(i).Navn;
            if (inspektionListe.get(i).inspiceret) {
                chooseFrom[i] += " [OK]";
            }

        }
        fillIdexPanel(helpers);

        if (global.level_dbm != null) global.level_dbm.closeDatabase();
        Button nextButton = findViewById(R.id.chosenButton);
        // The receiver re-enables Next when the auto sync's files arrive.
        if (_waitForAutoSyncFileCheck) {
            Log.d("AutoSync", "Disabling Next button");
            nextButton.setEnabled(false);
        } else {
            Log.d("AutoSync", "Enabling Next button");
            nextButton.setEnabled(true);
        }
    }

    /**
     * Creates the app's folder tree with single-level mkdir calls, parents first, so the order
     * below must be kept. Returns false only when external storage is not mounted, after showing a
     * notice. The first time the FTP folder is created, a ready-for-use notice is shown.
     */
    private boolean initIdexDirectories2() {

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

            File dir = new File(MyApp.getInstance().getFilelocation().getRootFolder());
            if (!dir.exists()) {
                dir.mkdir();
            }
            if (dir.exists()) {
                File sysfiles = new File(MyApp.getInstance().getFilelocation().getSystemFilesFolder());
                if (!sysfiles.exists()) {
                    sysfiles.mkdir();
                }
                File ps = new File(MyApp.getInstance().getFilelocation().getPhotosFolder());
                if (!ps.exists()) {
                    ps.mkdir();
                }

                File cf = new File(MyApp.getInstance().getFilelocation().getCustomerFilesFolder());
                if (!cf.exists()) {
                    cf.mkdir();
                }

                File inspekf = new File(MyApp.getInstance().getFilelocation().getInspectionFilesFolder());

                if (!inspekf.exists()) {
                    inspekf.mkdir();

                }

                if (inspekf.exists()) {

                    File lf = new File(MyApp.getInstance().getFilelocation().getLocalFolder());
                    if (!lf.exists()) {
                        lf.mkdir();
                    }
                    File sf = new File(MyApp.getInstance().getFilelocation().getServerFolder());
                    if (!sf.exists()) {
                        sf.mkdir();
                    }
                    File df = new File(MyApp.getInstance().getFilelocation().getDemoFolder());
                    if (!df.exists()) {
                        df.mkdir();

                    }
                    File ftp = new File(MyApp.getInstance().getFilelocation().getFTPFolder());
                    if (!ftp.exists()) {
                        // mkdir is true only when this call created the folder, so the notice
                        // appears on first setup only.
                        if (ftp.mkdir()) {
                            SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
                            SharedPreferences.Editor editor = globalSettings.edit();
                            String standardPath = MyApp.getInstance().getFilelocation().getFTPFolder();
                            editor.commit();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(getResources().getString(R.string.system_is_ready_for_use))
                                    .setCancelable(false)
                                    .setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Please mount the external storage and restart the program")
                    .setCancelable(false)
                    .setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

            return false;
        }
        return true;
    }

    /**
     * Runs when the user confirms exit. If path is outside the FTP folder tree, it finishes at
     * once. Inside it, any .dat file marked inspected leads to a yes/no sync question. Both
     * answers, and the case with nothing inspected, go through exitHandler.
     */
    private void checkForSync() {
        if (path.contains(MyApp.getInstance().getFilelocation().getFTPFolder())) {

            boolean doSync = false;
            File[] files = new File(path).listFiles();
            for (File f : files) {
                try {
                    if (f.getName().toLowerCase().endsWith(".dat")) {
                        boolean inspected = FileParser.GetInspected(f);
                        if (inspected) {
                            doSync = true;
                            break;

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (doSync) {
                showDialogFragment(getResources().getString(R.string.synchronize),
                        getResources().getString(R.string.would_you_like_to_sync_now),
                        getResources().getString(R.string.Ja),
                        getResources().getString(R.string.Nej),
                        new ConfigurableDialogFragment.OnClickListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                exitHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                exitHandler.sendEmptyMessage(0);
                            }
                        });
            } else {
                exitHandler.sendEmptyMessage(0);
            }
        } else {
            finish();
        }
    }

    /**
     * 0 finishes the activity. 1 opens the sync screen with the Sync extra under EXIT_CODE, so
     * onActivityResult finishes this screen once that one returns.
     */
    Handler exitHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                    Bundle extras = new Bundle();
                    extras.putBoolean("Sync", true);
                    intent.putExtras(extras);
                    startActivityForResult(intent, EXIT_CODE);
                    break;
            }
        }
    };

    /**
     * Closes the load dialogs when the screen pauses. In server mode the sync button is hidden and
     * the sync bar's receiver is unregistered, to be reattached in onResume.
     */
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (inspectionLoadDialog != null) {
            inspectionLoadDialog.dismiss();
        }
        if (SharedPreferencesManager.getNormalSharedPreferences(this).contains("ConnectServer") &&
                SharedPreferencesManager.getNormalSharedPreferences(this).getBoolean("ConnectServer", false)) {
            syncButton.setVisibility(View.GONE);
            serverSyncBar.unregisterReceiver();
        }
    }

    /**
     * Saves the working folder so the next Initialize starts there; commit() writes before
     * returning.
     */
    protected void onStop() {
        super.onStop();
        SharedPreferences globalSettings = SharedPreferencesManager.getNormalSharedPreferences(this);
        SharedPreferences.Editor editor = globalSettings.edit();
        editor.putString("Path", path);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (state == STATES.CUSTOMER) {
            initDB();
            global.level_dbm.cleanScheduled();
            showDialogFragment(getResources().getString(R.string.exit_q),
                    getResources().getString(R.string.Vil_du_afslutte),
                    getResources().getString(R.string.Ja), getResources().getString(R.string.Nej),
                    new ConfigurableDialogFragment.OnClickListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            checkForSync();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
        } else {
            oneBack();
        }
    }

    /**
     * Moves one wizard step back. CUSTOMER has no break, so it falls into SCHEME and the file
     * grouping is rebuilt before the customer list. INSPECTION goes back to the scheme list of the
     * same picked customers. A null state, before any list was shown, rebuilds as CUSTOMER does.
     */
    private void oneBack() {
        if (state == null) {
            initStructure(path);
            generateKunde();
            backButton.setEnabled(false);
            return;
        }

        switch (state) {
            case CUSTOMER:
                initStructure(path);
            case SCHEME:
                generateKunde();
                backButton.setEnabled(false);
                break;
            case INSPECTION:
                generateSkema();
                break;
            default:
                initStructure(path);
                generateKunde();
                backButton.setEnabled(false);
                break;
        }
    }

    /**
     * Wizard steps in stepper order; generateKunde, generateSkema and generateInspektion each set
     * one.
     */
    public enum STATES {

        CUSTOMER, SCHEME, INSPECTION;

    }

    private void checkPhotoUserFolders() {
    }

    /**
     * Handles the sync status broadcasts registered in onCreate. Each broadcast relists the .dat
     * files in path. Status -1 is an error, 1 a start, 2 files received and 3 completion; any
     * other value, including the default 0 when the extra is missing, does nothing.
     */
    private class AutoSyncStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final int ERROR = -1;
            final int SYNC_STARTED = 1;
            final int FILES_RECEIVED_FROM_SERVER = 2;
            final int SYNC_COMPLETE = 3;

            int extra = intent.getIntExtra("dkh.idex.SYNC_STATUS", 0);
            String[] paths = new File(path).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".dat");
                }
            });
            switch (extra) {
                // An error ends the wait and stops the spinner but keeps the current list.
                case ERROR:
                    toggleAutoSyncSpinner(false);
                    _waitForAutoSyncFileCheck = false;
                    Toast.makeText(MainActivity.this, getString(R.string.error_in_auto_sync), Toast.LENGTH_LONG).show();
                    break;
                case SYNC_STARTED:
                    _waitForAutoSyncFileCheck = true;
                    toggleAutoSyncSpinner(true);
                    break;
                // Ends the wait and re-enables Next, and rebuilds the lists only if the set of
                // names changed, so an unchanged sync keeps the user on the current step.
                case FILES_RECEIVED_FROM_SERVER:
                    _waitForAutoSyncFileCheck = false;
                    Button nextButton = findViewById(R.id.chosenButton);
                    nextButton.setEnabled(true);
                    if (hasFilesChanged(filePaths, paths)) {
                        filePaths = paths;
                        reloadInspectionSelection();
                    }
                    break;
                // With no files, reInitialize shows the empty-server text. Otherwise the no-files
                // panel is hidden, and the lists are rebuilt only on a change. The last sync time
                // is then shown the same way setAutoSyncDisplay does.
                case SYNC_COMPLETE:
                    toggleAutoSyncSpinner(false);
                    if (paths == null || paths.length == 0) {
                        reInitialize();
                    } else {
                        if (paths.length > 0) {
                            LinearLayout noFilesView = findViewById(R.id.main_noFilesView);
                            noFilesView.setVisibility(View.GONE);
                        }
                        if (hasFilesChanged(filePaths, paths)) {
                            filePaths = paths;
                            reloadInspectionSelection();
                        }
                    }
                    SharedPreferences syncSettings = SharedPreferencesManager.getSyncSharedPreferences(MainActivity.this);
                    String username = SharedPreferencesManager.getNormalSharedPreferences(MainActivity.this).getString("Name", null);
                    if (username != null) {
                        long lastSyncTime = syncSettings.getLong("LastSync_" + username, 0);
                        if (lastSyncTime != 0) {
                            Date date = new Date(lastSyncTime);
                            String lastSyncDateString = date.toLocaleString();
                            TextView lastSyncTextView = findViewById(R.id.lastSyncTextView);
                            lastSyncTextView.setText(lastSyncDateString);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Draws one row per IdexHelper for whichever step is showing, reading each row's check state
     * from checkedButtons by position.
     */
    private class IdexAdapter extends ArrayAdapter<IdexHelper> {
        private ArrayList<IdexHelper> items;
        private OnRowClickedListener _onRowClickedListener;

        public IdexAdapter(Context context, int textViewResourceId,
                           ArrayList<IdexHelper> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public void setOnRowClickedListener(OnRowClickedListener listener) {
            _onRowClickedListener = listener;
        }

        /**
         * Forwards a row click to the listener when one has been set.
         */
        private void onRowClicked() {
            if (_onRowClickedListener != null) {
                _onRowClickedListener.onRowClicked();
            }
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View w;
            final IdexHelper element = items.get(position);
            if (element != null) {
                w = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_change_row, null);

                TextView customerText = w.findViewById(R.id.inspection_change_row_customerText);
                TextView inspectionText = w.findViewById(R.id.inspection_change_row_inspectionText);
                TextView statusText = w.findViewById(R.id.inspection_change_row_statusText);
                ImageView imageView = w.findViewById(R.id.inspection_change_row_image);
                CheckBox checkBox = w.findViewById(R.id.idex_checkBox);
                ProgressBar progressBar = w.findViewById(R.id.inspection_progress_bar);
                boolean c = checkedButtons.get(position);
                imageView.setVisibility(View.GONE);
                if (checkBox != null) {
                    checkBox.setChecked(c);
                }
                inspectionText.setVisibility(View.GONE);

                customerText.setText(element.name);

                if (state == STATES.INSPECTION) {
                    String statusTextString;
                    if (element.isDone) {
                        statusTextString = getResources().getString(R.string.status_afsluttet);
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setMax(element.total);
                        progressBar.setProgress(element.inspected);
                        if (element.allInspected) {
                            statusTextString = getResources().getString(R.string.status_ikke_afsluttet);
                        } else if (element.someInspected) {
                            statusTextString = getResources().getString(R.string.Status_i_gang);
                        } else {
                            statusTextString = getResources().getString(R.string.Status_ikke_startet);
                        }
                    }
                    statusText.setText(statusTextString);
                } else {
                    statusText.setText(getResources().getString(R.string.inspected) + " " + element.inspected + " / " + element.total);
                    if (element.total == element.inspected) {
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(element.total);
                        progressBar.setProgress(element.inspected);
                    }
                }
            } else {
                // A null item reuses the view passed in, which may itself be null.
                w = v;
            }
            return w;
        }

        /**
         * Picks a progress image from the inspected share. For example, 1 of 5 (0.2) gives the 10
         * image, 2 of 8 (0.25) the 25 image, 1 of 3 the 25 image because the one-of-many rule
         * needs a total over 4, and 9 of 10 the 90 image. Equal counts always end with the check
         * mark, so 10 of 10 does. So does 0 of 0: its NaN share fails the > 0 test and first picks
         * the not-controlled image.
         */
        private void SetPercentageImage(ImageView imageView, int someInspected, int total) {
            float percentage = (float) someInspected / total;
            if (percentage > 0) {
                if (percentage < 0.25f || (someInspected == 1 && total > 4)) {
                    imageView.setImageResource(R.drawable.list_space_partly_controlled_10);
                } else if (percentage < 0.5f) {
                    imageView.setImageResource(R.drawable.list_space_partly_controlled_25);
                } else if (percentage < 0.75f) {
                    imageView.setImageResource(R.drawable.list_space_partly_controlled_50);
                } else if (percentage < 0.9f) {
                    imageView.setImageResource(R.drawable.list_space_partly_controlled_75);
                } else {
                    imageView.setImageResource(R.drawable.list_space_partly_controlled_90);
                }
            } else {
                imageView.setImageResource(R.drawable.list_space_not_controlled);
            }
            if (someInspected == total) {
                imageView.setImageResource(R.drawable.list_space_controlled_checkmark);
            }
        }
    }

    private interface OnRowClickedListener {
        void onRowClicked();
    }

    /**
     * Reads a customer file, a run of [Section] headers each followed by key = value lines, into a
     * new CustomerFile, and publishes it as global.CustomerFile. Section loaders share one reading
     * rule: each reads the first character of a line and stops when it is '[' (several also stop
     * at a blank line). The '[' of the next header is therefore already consumed, and the outer
     * loop puts it back. Values go into the target object's public fields by name through
     * reflection.
     */
    class CustomerFileReader2 implements Runnable {
        private static final String CUSTOMER_READER_TAG = "CustomerReader";
        private static final String CUSTOMER_ERROR_TAG = "CustomerError";
        private static final String CUSTOMER_TIME_TAG = "CustomerTime";
        /**
         * Maps the numeric point type of a coordinate triple to its drawing type; codes not listed
         * map to null.
         */
        private final HashMap<Integer, DRAW_POINT_TYPE> dTypeMap = new HashMap<Integer, DRAW_POINT_TYPE>() {
            private static final long serialVersionUID = 2649972839187214050L;

            {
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
         * Milliseconds the last load took, measured with wall-clock dates.
         */
        public long readTime;
        long starttime;
        public int scale;
        /**
         * Progress maximum as an int: the file's length plus the length of its companion file,
         * named with a trailing X.
         */
        public int fileMax;
        /**
         * Running count of characters read plus one per line break, sent as progress. Loads start
         * it at 1 for the character skipped before the first header.
         */
        public long bytesRead;
        public long fileLength;
        /**
         * Set once a coordinate section with CoordsPlus is read; LoadFromFile then runs
         * updateInspectionUniqueIDs.
         */
        private boolean useCoordinates;
        private String path;
        private CustomerFile customerFile;
        /**
         * The level read most recently; plantype and coordinate sections that follow a [Level]
         * section attach to it.
         */
        private LevelProp lastLevelProp;
        /**
         * The floor type read most recently; available floor method sections attach to it.
         */
        private FloorType lastFloorType;
        /**
         * Every floor method read so far, searched by UserID; LoadFloorType takes the first one as
         * its default.
         */
        private ArrayList<FloorMethod> floorMethods;

        /**
         * global.CustomerFile is cleared just before the check, so the first branch runs and
         * fileLength is the main file's length. The companion X file's length is added if that
         * file exists. This runs on the calling thread, so loadCustomerInfo has fileMax ready for
         * the progress dialog.
         */
        public CustomerFileReader2(String p) {
            path = p;
            File f = new File(path);
            global.CustomerFile = null;
            if (global.CustomerFile == null) {
                fileLength = f.length();
            } else if (!global.CustomerFile.FileName.equals(f.getName()) || global.CustomerFile.LastModified < f.lastModified()) {
                fileLength = f.length();
            }
            File fX = new File(path + "X");
            if (fX.exists()) {
                fileLength = fileLength + fX.length();
            }
            fileMax = safeLongToInt(fileLength);

        }

        /**
         * Narrows to int and throws IllegalArgumentException for values outside the int range
         * instead of wrapping, so progress on a file over 2,147,483,647 characters fails here.
         */
        public int safeLongToInt(long l) {
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                throw new IllegalArgumentException
                        (l + " cannot be cast to int without changing its value.");
            }
            return (int) l;
        }

        public CustomerFile getCustomerFile() {
            return customerFile;
        }

        public boolean LoadFromFile() throws IOException {
            return LoadFromFile(path);
        }

        /**
         * Full load. The customer part is rebuilt only when global.CustomerFile is empty, holds
         * another file name or is older than the disk copy. Then the X file's changes are applied
         * and, if coordinates were seen, the database's room states. A missing file skips all
         * parsing. Either way, completion is reported to customerHandler with code 1 and the
         * result is true.
         */
        public boolean LoadFromFile(String path) throws IOException {
            starttime = new Date().getTime();
            Log.d(CUSTOMER_TIME_TAG, "Starting at " + starttime);
            File f = new File(path);
            if (f.exists()) {
                fileLength = f.length();
                bytesRead = 1;
                ArrayList<String> lines = new ArrayList<String>();


                customerFile = new CustomerFile();
                floorMethods = new ArrayList<FloorMethod>();
                customerFile.Initialize();
                customerFile.FileName = f.getName();
                customerFile.LastModified = f.lastModified();
                if (global.CustomerFile == null) {
                    LoadCustomerPart(f);
                } else if (!global.CustomerFile.FileName.equals(customerFile.FileName) || global.CustomerFile.LastModified < customerFile.LastModified) {
                    Log.d(CUSTOMER_TIME_TAG, "Original: " + global.CustomerFile.LastModified + ", Ny: " + customerFile.LastModified + ", Diff: " + (global.CustomerFile.LastModified - customerFile.LastModified));
                    LoadCustomerPart(f);
                }
                File fX = new File(path + "X");
                if (fX.exists()) {
                    LoadChangesPart(fX);
                }
                if (useCoordinates) {
                    updateInspectionUniqueIDs();
                }
            }
            long stoptime = new Date().getTime();
            Log.d(CUSTOMER_TIME_TAG, "Stopping at " + stoptime);
            readTime = stoptime - starttime;
            Log.d(CUSTOMER_TIME_TAG, "Total: " + readTime);
            Message msg = new Message();
            msg.what = 1;
            customerHandler.sendMessage(msg);
            return true;
        }

        /**
         * Marks which rooms take part in the current inspection round. Every level of
         * global.CustomerFile is first reset to inactive and not extra. Then each row from the
         * database's active-rooms query makes its room active when the row's SampleRound equals
         * the header's CurrentRound, and copies the unique ID, control status and show-results
         * flag onto it.
         */
        private void updateInspectionUniqueIDs() {
            int levelPropListSize = global.CustomerFile.LevelPropList.size();
            for (int i = 0; i < levelPropListSize; i++) {
                int key = global.CustomerFile.LevelPropList.keyAt(i);
                LevelProp lp = global.CustomerFile.LevelPropList.get(key);
                lp.Active = false;
                lp.IsExtraLevel = false;
                lp.UseExtraLevel = false;
            }

            Cursor extraRoomCursor = global.level_dbm.getActiveRoomsExtra(global.headerTables);
            while (extraRoomCursor.moveToNext()) {
                // The room comes from the newly read customerFile by the row's _id, and the header
                // from global.headerTables by the row's InspectionID.
                LevelProp originalRoom = customerFile.LevelPropList.get(extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("_id")));
                Header header = global.headerTables.get(extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("InspectionID")));

                // For example, SampleRound 3 with CurrentRound 3 makes the room active, while
                // SampleRound 2 leaves it inactive.
                originalRoom.Active = extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("SampleRound")) == header.Settings.CurrentRound;
                originalRoom.InspectionUniqueID = extraRoomCursor.getString(extraRoomCursor.getColumnIndex("InspectionUniqueID"));
                originalRoom.ControlStatus = extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("ControlStatus"));
                originalRoom.ShowResults = header.Settings.ShowResults;
                originalRoom.SampleRound = extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("SampleRound"));
                if (extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("ExtraLevelID")) > 0) { //Original room
                    // The original and its extra level swap roles: with UseExtraLevel 1 the
                    // original is inactive and the extra active, with 0 the reverse. The extra
                    // then mirrors the original's ID, unique ID, results flag and status.
                    originalRoom.UseExtraLevel = extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("UseExtraLevel")) == 1;
                    originalRoom.ExtraLevelID = extraRoomCursor.getInt(extraRoomCursor.getColumnIndex("ExtraLevelID"));
                    originalRoom.Active = !originalRoom.UseExtraLevel;

                    LevelProp extraRoom = customerFile.LevelPropList.get(originalRoom.ExtraLevelID);
                    extraRoom.IsExtraLevel = true;
                    extraRoom.OriginalRoomID = originalRoom.ID;
                    extraRoom.Active = originalRoom.UseExtraLevel;
                    extraRoom.ShowResults = originalRoom.ShowResults;
                    extraRoom.InspectionUniqueID = originalRoom.InspectionUniqueID;
                    extraRoom.ControlStatus = originalRoom.ControlStatus;
                }
            }

        }

        /**
         * Called by run(). Like LoadFromFile, but it reads only the header sections and an index
         * of the levels, with no change file and no coordinate step. It records the file path in
         * customerFile.Path. It reports completion with code 1 and returns true unless an
         * IOException escapes.
         */
        public boolean LoadFromFileIncremental(String path) throws IOException {
            starttime = new Date().getTime();
            Log.d(CUSTOMER_TIME_TAG, "Starting at " + starttime);
            File f = new File(path);
            if (f.exists()) {
                fileLength = f.length();
                bytesRead = 1;

                customerFile = new CustomerFile();
                floorMethods = new ArrayList<FloorMethod>();
                customerFile.Initialize();
                customerFile.FileName = f.getName();
                customerFile.LastModified = f.lastModified();
                customerFile.Path = path;
                if (global.CustomerFile == null) {
                    LoadCustomerPartIncremental(f);
                } else if (!global.CustomerFile.FileName.equals(customerFile.FileName) || global.CustomerFile.LastModified < customerFile.LastModified) {
                    Log.d(CUSTOMER_TIME_TAG, "Original: " + global.CustomerFile.LastModified + ", Ny: " + customerFile.LastModified + ", Diff: " + (global.CustomerFile.LastModified - customerFile.LastModified));
                    LoadCustomerPartIncremental(f);
                }
            }
            long stoptime = new Date().getTime();
            Log.d(CUSTOMER_TIME_TAG, "Stopping at " + stoptime);
            readTime = stoptime - starttime;
            Log.d(CUSTOMER_TIME_TAG, "Total: " + readTime);
            Message msg = new Message();
            msg.what = 1;
            customerHandler.sendMessage(msg);
            return true;
        }

        /**
         * Reads the file as ISO-8859-1, one header at a time. global.CustomerFile stays null while
         * loading and is set only at the end. Each header is looked up in
         * CustomerFileReader.myMap; a line not in the map makes the switch throw on null, which
         * the catch logs before moving on. CUSTOMER is followed by readCleaningCodesFromPlantypes,
         * which reads to the end of the file, so it is the last section parsed here.
         */
        private void LoadCustomerPartIncremental(File f) throws IOException {
            global.CustomerFile = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("ISO-8859-1")));
            // Skips the first character. The fix-up below puts '[' back on any line that lacks it,
            // which restores it on the first header too.
            br.read();
            String s;
            while (br.ready()) {
                s = br.readLine();
                // A loader that stopped on '[' has consumed the next header's bracket, so it is
                // added back before the lookup: "Level]" becomes "[Level]".
                if (s.length() > 0 && !s.substring(0, 1).equals("[")) {
                    s = "[" + s;
                }
                // Plus one for the line break that readLine drops; one progress message goes out
                // per header line.
                bytesRead = bytesRead + s.length() + 1;
                Message msg = new Message();
                msg.what = 0;

                msg.arg1 = safeLongToInt(bytesRead);
                customerHandler.sendMessage(msg);
                try {
                    // "[End]" is skipped rather than looked up.
                    if (!s.trim().equals("[End]")) {
                        switch (CustomerFileReader.myMap.get(s)) {
                            case BASIS_MODEL:
                                LoadBasisModel(br);
                                break;

                            case QUALITY_PROFILE:
                                LoadQualityProfile(br);
                                break;

                            case SERVICE_PROFILE:
                                LoadServiceProfile(br);
                                break;

                            case ROOM_GROUP:
                                LoadRoomGroup(br);
                                break;

                            case FLOOR_TYPE:
                                LoadFloorType(br);
                                break;

                            case HYGIENIC_ROOM_TYPE:
                                LoadHygienicRoomType(br);
                                break;

                            case AVAILABLE_FLOOR_METHOD:
                                LoadAvailableFloorMethod(br);
                                break;

                            case DEPARTMENT_A:
                                LoadDepartment(br, "A");
                                break;
                            case DEPARTMENT_B:
                                LoadDepartment(br, "B");
                                break;
                            case DEPARTMENT_C:
                                LoadDepartment(br, "C");
                                break;
                            case DEPARTMENT_D:
                                LoadDepartment(br, "D");
                                break;
                            case DEPARTMENT_E:
                                LoadDepartment(br, "E");
                                break;
                            case DEPARTMENT_F:
                                LoadDepartment(br, "F");
                                break;
                            case DEPARTMENT_G:
                                LoadDepartment(br, "G");
                                break;
                            case DEPARTMENT_H:
                                LoadDepartment(br, "H");
                                break;
                            case DEPARTMENT_I:
                                LoadDepartment(br, "I");
                                break;
                            case DEPARTMENT_J:
                                LoadDepartment(br, "J");
                                break;
                            case FLOOR_METHOD:
                                LoadFloorMethod(br);
                                break;
                            case FREQ_PROFILE_CEILING:
                                LoadFreqProfiles(br, "FreqProfileCeiling");
                                break;
                            case FREQ_PROFILE_FLOOR:
                                LoadFreqProfiles(br, "FreqProfileFloor");
                                break;
                            case FREQ_PROFILE_INVENTORY:
                                LoadFreqProfiles(br, "FreqProfileInventory");
                                break;
                            case FREQ_PROFILE_SUPPLEMENTARY_TIME:
                                LoadFreqProfiles(br, "FreqProfileSupplementaryTime");
                                break;
                            case FREQ_PROFILE_WALL:
                                LoadFreqProfiles(br, "FreqProfileWall");
                                break;
                            case FREQ_PROFILE_WINDOW:
                                LoadFreqProfiles(br, "FreqProfileWindow");
                                break;
                            case FREQ_PROFILE_OUTDOOR:
                                LoadFreqProfiles(br, "FreqProfileOutdoor");
                                break;
                            case BASIS_SET:
                                LoadBasisSet(br);
                                break;

                            case PERIOD_PROFILE:
                                LoadPeriodProfile(br);
                                break;

                            case CUSTOMER:
                                LoadCustomer(br);
                                Log.d("Done", "Done loading head in " + (new Date().getTime() - starttime));
                                readCleaningCodesFromPlantypes(br);
                                // Codes are sorted so they come out in a fixed order whatever
                                // order the file lists them in.
                                Collections.sort(customerFile.CleaningCodes);
                                Log.d("Done", "Found " + customerFile.CleaningCodes.size() + " codes");
                                break;

                            case FILE_INFO:
                                LoadFileInfo(br);
                                break;

                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    Log.d(CUSTOMER_ERROR_TAG, "Inc Error on: " + s);
                    ex.printStackTrace();
                }
            }
            try {
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            global.CustomerFile = customerFile;
        }

        /**
         * Scans the rest of the file line by line without building levels. It collects each
         * distinct ProgramInfoProgramCode value and turns on UseCoordinates at the first
         * [Coordinates] header. It tracks the current level's ID, type and owner. For each level
         * of type 11 it records the running bytesRead under that level's ID, keeping only the
         * first entry. Each UniqueID is mapped to a LevelBean with the ID, type and owner read
         * before it.
         */
        private void readCleaningCodesFromPlantypes(BufferedReader br) throws IOException {
            String s;
            boolean progessMessageSent = false;
            int plantype = 0;
            int currentLevel = -1;
            int currentLevelOwnerID = 0;
            while (br.ready()) {
                s = br.readLine();
                bytesRead = bytesRead + s.length() + 1;
                if(s.startsWith("[Level]")) {
                }
                if (s.startsWith("ProgramInfoProgramCode")) {
                    String code = s.split("=", 2)[1].trim();
                    if (!customerFile.CleaningCodes.contains(code)) {
                        customerFile.CleaningCodes.add(code);
                    }
                    // Progress goes out on the first unmatched line and then again only after the
                    // next program code line, which keeps the message count far below the line
                    // count.
                    progessMessageSent = false;
                } else if(!customerFile.UseCoordinates && s.startsWith("[Coordinates]")) {
                    customerFile.UseCoordinates = true;
                }  else if(s.startsWith("ID")) {
                    // Any line starting with ID sets the current level, so ID must come before
                    // LevelType, OwnerID and UniqueID within a level for the bean and the floor
                    // index to get the right values.
                    currentLevel = Integer.parseInt(s.split("=", 2)[1].trim());
                } else if(s.startsWith("LevelType")) {
                    plantype = Integer.parseInt(s.split("=", 2)[1].trim());
                    if(plantype == 11 && currentLevel > -1) {
                        if(customerFile.FloorIndex.indexOfKey(currentLevel) < 0) {
                            Log.d("IncLoad", "Adding floor with ID " + currentLevel + ", bytes read: " + bytesRead);
                            customerFile.FloorIndex.put(currentLevel, bytesRead);
                            Log.d("IncLoad", "Done adding floor with ID " + currentLevel);
                        }
                    }
                } else if(s.startsWith("OwnerID =")) {
                    currentLevelOwnerID = Integer.parseInt(s.split("=", 2)[1].trim());
                } else if(s.startsWith("UniqueID =")) {
                    LevelBean levelBean = new LevelBean();
                    levelBean.ID = currentLevel;
                    levelBean.LevelType = plantype;
                    levelBean.OwnerID = currentLevelOwnerID;
                    levelBean.UniqueID = s.split("=", 2)[1].trim();
                    customerFile.UniqueIDMap.put(levelBean.UniqueID, levelBean);
                } else if(!progessMessageSent) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = safeLongToInt(bytesRead);
                    customerHandler.sendMessage(msg);
                    progessMessageSent = true;
                }
            }
        }

        /**
         * Full parse of the customer file: besides the header sections, it builds every level with
         * its plantypes and coordinates. Sections depend on file order. Plantype and coordinate
         * sections attach to the last level read, available floor methods to the last floor type,
         * and floor types need a floor method before them. global.CustomerFile is cleared at the
         * start and set at the end.
         */
        private void LoadCustomerPart(File f) throws IOException {
            global.CustomerFile = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("ISO-8859-1")));
            br.read();
            String s;
            while (br.ready()) {
                s = br.readLine();
                if (s.length() > 0 && !s.substring(0, 1).equals("[")) {
                    s = "[" + s;
                }
                bytesRead = bytesRead + s.length() + 1;
                Message msg = new Message();
                msg.what = 0;

                msg.arg1 = safeLongToInt(bytesRead);
                customerHandler.sendMessage(msg);
                try {
                    if (!s.trim().equals("[End]")) {
                        switch (CustomerFileReader.myMap.get(s)) {
                            case BASIS_MODEL:
                                LoadBasisModel(br);
                                break;

                            case QUALITY_PROFILE:
                                LoadQualityProfile(br);
                                break;

                            case SERVICE_PROFILE:
                                LoadServiceProfile(br);
                                break;

                            case ROOM_GROUP:
                                LoadRoomGroup(br);
                                break;

                            case FLOOR_TYPE:
                                LoadFloorType(br);
                                break;

                            case HYGIENIC_ROOM_TYPE:
                                LoadHygienicRoomType(br);
                                break;

                            case AVAILABLE_FLOOR_METHOD:
                                LoadAvailableFloorMethod(br);
                                break;

                            case DEPARTMENT_A:
                                LoadDepartment(br, "A");
                                break;
                            case DEPARTMENT_B:
                                LoadDepartment(br, "B");
                                break;
                            case DEPARTMENT_C:
                                LoadDepartment(br, "C");
                                break;
                            case DEPARTMENT_D:
                                LoadDepartment(br, "D");
                                break;
                            case DEPARTMENT_E:
                                LoadDepartment(br, "E");
                                break;
                            case DEPARTMENT_F:
                                LoadDepartment(br, "F");
                                break;
                            case DEPARTMENT_G:
                                LoadDepartment(br, "G");
                                break;
                            case DEPARTMENT_H:
                                LoadDepartment(br, "H");
                                break;
                            case DEPARTMENT_I:
                                LoadDepartment(br, "I");
                                break;
                            case DEPARTMENT_J:
                                LoadDepartment(br, "J");
                                break;
                            case FLOOR_METHOD:
                                LoadFloorMethod(br);
                                break;
                            case FREQ_PROFILE_CEILING:
                                LoadFreqProfiles(br, "FreqProfileCeiling");
                                break;
                            case FREQ_PROFILE_FLOOR:
                                LoadFreqProfiles(br, "FreqProfileFloor");
                                break;
                            case FREQ_PROFILE_INVENTORY:
                                LoadFreqProfiles(br, "FreqProfileInventory");
                                break;
                            case FREQ_PROFILE_SUPPLEMENTARY_TIME:
                                LoadFreqProfiles(br, "FreqProfileSupplementaryTime");
                                break;
                            case FREQ_PROFILE_WALL:
                                LoadFreqProfiles(br, "FreqProfileWall");
                                break;
                            case FREQ_PROFILE_WINDOW:
                                LoadFreqProfiles(br, "FreqProfileWindow");
                                break;
                            case FREQ_PROFILE_OUTDOOR:
                                LoadFreqProfiles(br, "FreqProfileOutdoor");
                                break;
                            case BASIS_SET:
                                LoadBasisSet(br);
                                break;

                            case PERIOD_PROFILE:
                                LoadPeriodProfile(br);
                                break;

                            case CUSTOMER:
                                LoadCustomer(br);
                                break;

                            case FILE_INFO:
                                LoadFileInfo(br);
                                break;

                            case LEVEL:
                                LoadLevel(br);
                                break;

                            // All five plantype headers load the same way and are appended to the
                            // last level's list in file order. LoadPlantypeChanges later picks
                            // them by index 0 to 4, so the file order of these sections decides
                            // which index each one gets.
                            case PLANTYPE_0:
                            case PLANTYPE_1:
                            case PLANTYPE_2:
                            case PLANTYPE_3:
                            case PLANTYPE_4:
                                LoadPlanType(br);
                                break;

                            case COORDINATES:
                                LoadCoordinates(br);
                                break;
                        }
                    }
                } catch (Exception ex) {
                    Log.d(CUSTOMER_ERROR_TAG, "Error on: " + s);
                    ex.printStackTrace();
                }
            }
            global.CustomerFile = customerFile;

        }

        /**
         * Applies the companion change file on top of levels already loaded. Only [Level] and the
         * five plantype sections are handled, and each selects an existing level by ID. Every
         * header line is logged, and errors are printed before the next header is read.
         */
        private void LoadChangesPart(File f) throws IOException {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("ISO-8859-1")));
            br.read();
            String s;
            while (br.ready()) {
                s = br.readLine();
                if (s.length() > 0 && !s.substring(0, 1).equals("[")) {
                    s = "[" + s;
                }
                bytesRead = bytesRead + s.length() + 1;
                Message msg = new Message();
                msg.what = 0;

                msg.arg1 = safeLongToInt(bytesRead);
                customerHandler.sendMessage(msg);

                Log.d(CUSTOMER_READER_TAG, s);
                try {
                    if (!s.trim().equals("[End]")) {
                        switch (CustomerFileReader.myMap.get(s)) {
                            case LEVEL:
                                LoadLevelChanges(br);
                                break;

                            case PLANTYPE_0:
                                LoadPlantypeChanges(br, 0);
                                break;

                            case PLANTYPE_1:
                                LoadPlantypeChanges(br, 1);
                                break;

                            case PLANTYPE_2:
                                LoadPlantypeChanges(br, 2);
                                break;

                            case PLANTYPE_3:
                                LoadPlantypeChanges(br, 3);
                                break;

                            case PLANTYPE_4:
                                LoadPlantypeChanges(br, 4);
                                break;


                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        /**
         * The first line carries the level ID after '='; numberOfLevel picks that level's plantype
         * by list position. Each following key = value line overwrites the matching public field
         * and records the field in ChangedFields, until the next '['. A value that is not a number
         * sets a numeric field to 0, and an unknown key is logged and not recorded.
         */
        private void LoadPlantypeChanges(BufferedReader br, int numberOfLevel) throws IOException {
            String s = br.readLine();
            bytesRead = bytesRead + s.length() + 2;
            String[] pairs = s.split("=", 2);
            int LevelID = Integer.parseInt(pairs[1].trim());
            Plantype plantype = customerFile.LevelPropList.get(LevelID).Plantypes.get(numberOfLevel);
            plantype.ChangedFields = new ArrayList();

            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[') break;
                s = c + br.readLine();

                if (s.equals("")) continue;
                bytesRead = bytesRead + s.length() + 1;
                pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();
                String type = "";
                try {
                    Field field = plantype.getClass().getField(name);
                    if (field == null) field = plantype.getClass().getSuperclass().getField(name);
                    type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(plantype, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(plantype, d);
                    } else if (type.equals("String")) {
                        field.set(plantype, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(plantype, b);
                    }
                    plantype.ChangedFields.add(field);
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                    Log.e(CUSTOMER_ERROR_TAG, "Type is: " + type);
                }
            }
        }

        /**
         * Works like LoadPlantypeChanges, but for a level. The ID is also added to
         * customerFile.ChangedIDs, and double values go through parseDouble, which accepts a comma
         * as the decimal separator.
         */
        private void LoadLevelChanges(BufferedReader br) throws IOException {
            String s = br.readLine();
            bytesRead = bytesRead + s.length() + 2;
            String[] pairs = s.split("=", 2);
            int LevelID = Integer.parseInt(pairs[1].trim());
            LevelProp levelProp = customerFile.LevelPropList.get(LevelID);
            customerFile.ChangedIDs.add(LevelID);
            levelProp.ChangedFields = new ArrayList();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[') break;
                s = c + br.readLine();
                if (s.equals("")) continue;
                bytesRead = bytesRead + s.length() + 1;

                pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = levelProp.getClass().getField(name);
                    if (field == null) field = levelProp.getClass().getSuperclass().getField(name);
                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(levelProp, i);
                    } else if (type.equals("double")) {
                        field.set(levelProp, parseDouble(temp));
                    } else if (type.equals("String")) {
                        field.set(levelProp, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(levelProp, b);
                    }
                    levelProp.ChangedFields.add(field);
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on loading " + name + ", value: " + temp);

                }
            }
        }

        /**
         * Reads the customer section into a new Customer. An ID and OwnerID seen earlier in the
         * section are kept, so a later UniqueID line registers a LevelBean of type 5 in
         * UniqueIDMap. The section ends at '[', an empty line, or a one-character line such as a
         * lone carriage return left by a CRLF blank line.
         */
        private void LoadCustomer(BufferedReader br) throws IOException {
            String s;
            Customer newCustomer = new Customer();
            Log.d("Done", "Done loading customer head in: " + (new Date().getTime() - starttime));
            char c;
            int ownerID = -1;
            int currentID = 0;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                s = c + br.readLine();
                if (s.length() == 1) break;

                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();
                String type = "";
                if(name.equals("ID")) currentID = Integer.parseInt(temp);
                if (name.equals("OwnerID")) ownerID = Integer.parseInt(temp);
                if(name.equals("UniqueID")) {
                    LevelBean levelBean = new LevelBean();
                    levelBean.LevelType = 5;
                    levelBean.ID = currentID;
                    levelBean.OwnerID = ownerID;
                    levelBean.UniqueID = temp;
                    customerFile.UniqueIDMap.put(levelBean.UniqueID, levelBean);
                }
                try {
                    Field field = newCustomer.getClass().getField(name);
                    if (field == null) field = newCustomer.getClass().getSuperclass().getField(name);
                    type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(newCustomer, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(newCustomer, d);
                    } else if (type.equals("String")) {
                        field.set(newCustomer, temp);
                        if (name.equals("ActivePlanType")) {
                            // The last character is read as a digit, so "Plantype2" gives 2; a
                            // letter gives its Character numeric value, and a symbol gives -1.
                            newCustomer.ActivePlanTypeNumber = Character.getNumericValue(temp.charAt(temp.length() - 1));
                            Log.d("Joe", "Activeplantypenumber: " + newCustomer.ActivePlanTypeNumber);

                        }
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(newCustomer, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                    Log.e(CUSTOMER_ERROR_TAG, "Type is: " + type);
                }
            }
            customerFile.Customer = newCustomer;
        }

        /**
         * Reads one period profile; a later section replaces the stored one, so the last in the
         * file wins.
         */
        private void LoadPeriodProfile(BufferedReader br) throws IOException {
            String s;
            PeriodProfile periodProfile = new PeriodProfile();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                s = c + br.readLine();
                if (s.length() == 1) break;

                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();
                String type = "";

                try {
                    Field field = periodProfile.getClass().getField(name);
                    if (field == null) field = periodProfile.getClass().getSuperclass().getField(name);
                    type = field.getType().getSimpleName();

                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(periodProfile, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(periodProfile, d);
                    } else if (type.equals("String")) {
                        field.set(periodProfile, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(periodProfile, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                    Log.e(CUSTOMER_ERROR_TAG, "Type is: " + type);
                }
            }
            customerFile.PeriodProfile = periodProfile;
        }

        /**
         * Sets int and String fields of the existing BasisSet; fields of other types are left as
         * they are.
         */
        private void LoadBasisSet(BufferedReader br) throws IOException {
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                String s = c + br.readLine();
                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();
                try {
                    Field field = customerFile.BasisSet.getClass().getField(name);
                    if (field == null)
                        field = customerFile.BasisSet.getClass().getSuperclass().getField(name);
                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(customerFile.BasisSet, i);
                    } else if (type.equals("String")) {
                        field.set(customerFile.BasisSet, temp);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
        }

        /**
         * Sets int and String fields of customerFile.FileInfo, then logs its date fields.
         */
        private void LoadFileInfo(BufferedReader br) throws IOException {
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                String s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = customerFile.FileInfo.getClass().getField(name);
                    if (field == null)
                        field = customerFile.BasisSet.getClass().getSuperclass().getField(name);
                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(customerFile.FileInfo, i);
                    } else if (type.equals("String")) {
                        field.set(customerFile.FileInfo, temp);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
            Log.d("FileInfo", "Time: " + customerFile.FileInfo.FileDateTime + ", Code: " + customerFile.FileInfo.FileDateCode);
        }

        /**
         * Builds one Plantype and appends it to the last level read; with no level read yet, it is
         * dropped. It ends only at '[' or a one-character line, not at an empty line. An int that
         * fails to parse is set to 0.
         */
        private void LoadPlanType(BufferedReader br) throws IOException {
            String s;
            Plantype plantype = new Plantype();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[') break;
                s = c + br.readLine();
                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();
                String type = "";
                try {
                    Field field = plantype.getClass().getField(name);
                    if (field == null) field = plantype.getClass().getSuperclass().getField(name);
                    type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        try {
                            field.set(plantype, Integer.parseInt(temp));
                        } catch (Exception e) {
                            field.set(plantype, 0);
                        }
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(plantype, d);
                    } else if (type.equals("String")) {
                        field.set(plantype, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(plantype, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                    Log.e(CUSTOMER_ERROR_TAG, "Type is: " + type);
                }
            }
            if (lastLevelProp != null) lastLevelProp.Plantypes.add(plantype);
        }

        /**
         * Parses a double, retrying with a comma turned into a point, so "2,5" gives 2.5. If both
         * attempts fail, it returns Double.MIN_VALUE, the smallest positive double, not 0.
         */
        private double parseDouble(String s) {
            double i = Double.MIN_VALUE;
            try {
                i = Double.parseDouble(s);
            } catch (Exception ex) {
                try {
                    i = Double.parseDouble(s.replace(",", "."));
                } catch (Exception ex2) {
                    ex.printStackTrace();
                    return i;
                }
            }

            return i;
        }

        /**
         * Each CoordsPlus line opens a new Coordinates entry on the last level and turns
         * coordinates on for the file. CoordsMinus, CoordsLine and CoordsTextAnchor lines fill the
         * entry opened last, and they are ignored before any CoordsPlus. The text anchor keeps
         * only the first point.
         */
        private void LoadCoordinates(BufferedReader br) throws IOException {
            char c;
            Coordinates coordinate = null;
            while (true) {
                c = (char) br.read();
                if (c == '[') break;
                String s = c + br.readLine();
                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();
                if (name.equals("CoordsPlus")) {
                    customerFile.UseCoordinates = true;
                    useCoordinates = true;
                    coordinate = new Coordinates();
                    if (lastLevelProp != null) lastLevelProp.coordinateSet.add(coordinate);
                    coordinate.CoordsPlus = readCoordinates(temp);
                }
                if (name.equals("CoordsMinus") && coordinate != null) {
                    coordinate.CoordsMinus = readCoordinates(temp);
                }
                if (name.equals("CoordsLine") && coordinate != null) {
                    coordinate.CoordsLine = readCoordinates(temp);
                }
                if (name.equals("CoordsTextAnchor") && coordinate != null) {
                    coordinate.CoordsTextAnchor = readCoordinates(temp).get(0);
                }
            }

        }

        /**
         * Parses a list like (1;2,5;3);(2;4;-1): the outer parentheses are removed and the rest is
         * split on ");(". A three-part point is type;x;y and a two-part one is x;y; commas are
         * read as decimal points and y is negated. The example gives (2.5, -3) with type 1 and (4,
         * 1) with type 2, drawn as PLUS_NORMAL.
         */
        private ArrayList<ExtPointF> readCoordinates(String temp) {
            ArrayList<ExtPointF> theList = new ArrayList<ExtPointF>();
            if (temp.startsWith("(") && temp.endsWith(")")) {
                temp = temp.substring(1, temp.length() - 1);
            }
            String[] coords = temp.split("\\);\\(");
            String[] eight;
            ExtPointF p;
            for (String s : coords) {
                eight = s.split(";");
                if (eight.length == 3) {
                    float x = Float.parseFloat(eight[1].trim().replace(",", "."));
                    float y = Float.parseFloat(eight[2].trim().replace(",", "."));
                    int pointType = Integer.parseInt(eight[0].trim());
                    p = new ExtPointF(x, 0 - y, pointType);
                    // Types 1, 3 and 10 are marked NO_LINE, and every other typed point NORMAL;
                    // untyped points keep ExtPointF's defaults.
                    if(pointType == 1 || pointType == 3 || pointType == 10) {
                        p.pType = POINT_TYPE.NO_LINE;
                    } else {
                        p.pType = POINT_TYPE.NORMAL;
                    }
                    p.dType = dTypeMap.get(pointType);
                } else {
                    float x = Float.parseFloat(eight[0].trim().replace(",", "."));
                    float y = Float.parseFloat(eight[1].trim().replace(",", "."));
                    p = new ExtPointF(x, 0 - y);
                }

                theList.add(p);
            }
            p = new ExtPointF(theList.get(0).x, theList.get(0).y);
            p.pType = POINT_TYPE.NORMAL;
            return theList;
        }

        /**
         * Builds a LevelProp with an empty plantype list, stores it by ID and makes it the level
         * that later plantype and coordinate sections attach to. It stops at '[' or at a line
         * shorter than two characters.
         */
        private void LoadLevel(BufferedReader br) throws IOException {
            String s;
            LevelProp levelProp = new LevelProp();
            levelProp.Plantypes = new LinkedList<Plantype>();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[') break;
                s = c + br.readLine();
                if (s.length() < 2) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = levelProp.getClass().getField(name);
                    if (field == null)
                        field = levelProp.getClass().getSuperclass().getField(name);
                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(levelProp, i);
                    } else if (type.equals("double")) {
                        field.set(levelProp, parseDouble(temp));
                    } else if (type.equals("String")) {
                        field.set(levelProp, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(levelProp, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
            lastLevelProp = levelProp;
            customerFile.LevelPropList.put(levelProp.ID, levelProp);
            // Levels of type 14 also get an empty coordinate list and are grouped in DrawList
            // under their OwnerID, with the list created on first use.
            if (levelProp.LevelType == 14) { //Draw
                levelProp.coordinateSet = new ArrayList<Coordinates>();
                List<LevelProp> l = customerFile.DrawList.get(levelProp.OwnerID);
                if (l == null) {
                    l = new ArrayList<LevelProp>();
                    customerFile.DrawList.put(levelProp.OwnerID, l);
                }
                l.add(levelProp);
            }
        }

        /**
         * Kept in floorMethods for LoadFloorType and LoadAvailableFloorMethod to find later;
         * loadModel sets only int and String fields.
         */
        private void LoadFloorMethod(BufferedReader br) throws IOException {
            FloorMethod floorMethod = (FloorMethod) loadModel(br, new FloorMethod());
            floorMethods.add(floorMethod);
        }

        /**
         * Every frequency profile kind is parsed as a FreqProfileCeiling and grouped in
         * FreqProfileMap under the section's name, with the list created on first use.
         */
        private void LoadFreqProfiles(BufferedReader br, String freqName) throws IOException {
            FreqProfileCeiling f = (FreqProfileCeiling) loadModel(br, new FreqProfileCeiling());
            if (!customerFile.BasisSet.FreqProfileMap.containsKey(freqName)) {
                customerFile.BasisSet.FreqProfileMap.put(freqName, new ArrayList<>());
            }
            customerFile.BasisSet.FreqProfileMap.get(freqName).add(f);
        }

        /**
         * Tags the department with its letter and groups it in DepartmentMap under that letter,
         * with the list created on first use.
         */
        private void LoadDepartment(BufferedReader br, String index) throws IOException {
            Department department = (Department) loadModel(br, new Department());
            department.Index = index;
            if (!customerFile.BasisSet.DepartmentMap.containsKey(index)) {
                customerFile.BasisSet.DepartmentMap.put(index, new ArrayList<>());
            }
            customerFile.BasisSet.DepartmentMap.get(index).add(department);
        }

        @SuppressLint("DefaultLocale")
        private void LoadAvailableFloorMethod(BufferedReader br) throws IOException {
            AvailableFloorMethod avaFloorMethod = new AvailableFloorMethod();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                String s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = avaFloorMethod.getClass().getField(name);
                    if (field == null)
                        field = avaFloorMethod.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(avaFloorMethod, i);
                    } else if (type.equals("String")) {
                        field.set(avaFloorMethod, temp);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
            FloorMethod theFloorMethod = null;
            for (FloorMethod fm : floorMethods) {
                if (avaFloorMethod.UserID.equals(fm.UserID)) {
                    theFloorMethod = fm;
                    break;
                }
            }
            if (lastFloorType != null && theFloorMethod != null) {
                lastFloorType.AvailableFloorTypes.add(theFloorMethod);
            }

        }

        /**
         * Adds the type to a list and to a map keyed by UserID. A later type with the same UserID
         * replaces the map entry, but both stay in the list.
         */
        private void LoadHygienicRoomType(BufferedReader br) throws IOException {
            String s;
            HygienicRoomType hyType = new HygienicRoomType();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = hyType.getClass().getField(name);
                    if (field == null)
                        field = hyType.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(hyType, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(hyType, d);
                    } else if (type.equals("String")) {
                        field.set(hyType, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(hyType, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
            customerFile.HygienicRoomTypeList.add(hyType);
            customerFile.HygienicRoomTypeMap.put(hyType.UserID, hyType);
        }


        /**
         * Starts each floor type's list with the first floor method read, so at least one floor
         * method section must come first; otherwise get(0) throws and the outer loop's catch logs
         * it. The floor type becomes the target of the available floor method sections that
         * follow.
         */
        private void LoadFloorType(BufferedReader br) throws IOException {
            String s;
            FloorType floorType = new FloorType();
            floorType.AvailableFloorTypes = new ArrayList<>();
            floorType.AvailableFloorTypes.add(floorMethods.get(0));
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = floorType.getClass().getField(name);
                    if (field == null)
                        field = floorType.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(floorType, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(floorType, d);
                    } else if (type.equals("String")) {
                        field.set(floorType, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(floorType, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
            customerFile.BasisSet.FloorTypes.add(floorType);
            lastFloorType = floorType;
        }

        /**
         * Reads the section's lines so that the outer loop resumes at the next header.
         */
        private void LoadRoomGroup(BufferedReader br) throws IOException {
            RoomGroup roomGroup = (RoomGroup) loadModel(br, new RoomGroup());
        }

        /**
         * Shared loader for Models subclasses: it sets int and String public fields by name and
         * returns the same object. A line without '=' leaves temp null; that is logged, and the
         * field lookup still runs with the null value.
         */
        private Models loadModel(BufferedReader br, Models models) throws IOException {
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                String s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = null;
                String name = null;
                String temp = null;
                try {
                    pairs = s.split("=", 2);
                    name = pairs[0].trim();
                    temp = pairs[1].trim();
                } catch (Exception ex) {
                    Log.d("Joe", "joe");
                    ex.printStackTrace();
                }

                try {
                    Field field = models.getClass().getField(name);
                    if (field == null)
                        field = models.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(models, i);
                    } else if (type.equals("String")) {
                        field.set(models, temp);
                    }
                } catch (Exception ex) {
                    Log.e("Models", "Failed on " + name + ", value: " + temp);
                }
            }
            return models;
        }

        /**
         * Reads one service profile and appends it to BasisSet.ServiceProfiles in file order.
         */
        private void LoadServiceProfile(BufferedReader br) throws IOException {
            ServiceProfile serviceProfile = new ServiceProfile();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                String s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = serviceProfile.getClass().getField(name);
                    if (field == null)
                        field = serviceProfile.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        field.set(serviceProfile, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(serviceProfile, d);
                    } else if (type.equals("String")) {
                        field.set(serviceProfile, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(serviceProfile, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);
                }
            }
            customerFile.BasisSet.ServiceProfiles.add(serviceProfile);
        }

        /**
         * Reads one quality profile and appends it to BasisSet.QualityProfiles in file order.
         */
        private void LoadQualityProfile(BufferedReader br) throws IOException {
            String s;
            QualityProfile qProfile = new QualityProfile();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    Field field = qProfile.getClass().getField(name);
                    if (field == null)
                        field = qProfile.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        ;
                        field.set(qProfile, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(qProfile, d);
                    } else if (type.equals("String")) {
                        field.set(qProfile, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(qProfile, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModel", "Failed on " + name + ", value: " + temp);

                }
            }
            customerFile.BasisSet.QualityProfiles.add(qProfile);
        }

        /**
         * Reads one basis model and appends it to BasisSet.BasisModels in file order; failures are
         * logged under their own tag.
         */
        private void LoadBasisModel(BufferedReader br) throws IOException {
            String s;
            BasisModel basisModel = new BasisModel();
            char c;
            while (true) {
                c = (char) br.read();
                if (c == '[' || c == '\n') break;
                s = c + br.readLine();

                if (s.length() == 1) break;
                bytesRead = bytesRead + s.length() + 1;
                String[] pairs = s.split("=", 2);
                String name = pairs[0].trim();
                String temp = pairs[1].trim();

                try {
                    if (name.equals("Comment")) {
                    }
                    Field field = basisModel.getClass().getField(name);

                    if (field == null)
                        field = basisModel.getClass().getSuperclass().getField(name);

                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(temp);
                        } catch (Exception e) {
                        }
                        ;
                        field.set(basisModel, i);
                    } else if (type.equals("double")) {
                        double d = 0;
                        try {
                            d = Double.parseDouble(temp);
                        } catch (Exception e) {
                        }
                        field.set(basisModel, d);
                    } else if (type.equals("String")) {
                        field.set(basisModel, temp);
                    } else if (type.equals("boolean")) {
                        boolean b = false;
                        try {
                            b = (Boolean.parseBoolean(temp));
                        } catch (Exception e) {
                        }
                        ;
                        field.set(basisModel, b);
                    }
                } catch (Exception ex) {
                    Log.e("BasisModelFail", "Failed on " + name + ", value: " + temp);
                }
            }
            customerFile.BasisSet.BasisModels.add(basisModel);
        }

        @SuppressLint("DefaultLocale")
        public void run() {
            try {
                LoadFromFileIncremental(path);
            } catch (IOException e1) {
                e1.printStackTrace();
                customerHandler.sendEmptyMessage(1);
            }
        }
    }

}
