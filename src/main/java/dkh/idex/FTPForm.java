/*
 * Shows and saves the app's settings screen: how data is reached (FTP, FTP with auto sync, SFTP,
 * SFTP with auto sync, a local folder or a login-based server), how rooms are labelled, sorted and
 * shown, and how photos are reduced. onCreate restores the controls from the "MyPrefsFile"
 * preferences. It also builds the FTP account buttons from an encrypted account list file and the
 * local folder buttons from the local storage tree, then wires the collapsible sections. FTP
 * account edits are written to the account file at once. The other choices, including the
 * resulting data "Path", reach the preferences only in onBackPressed, which the toolbar's up
 * button also calls. SFTP details live in a registered SFTPSettingsFragment, whose connection
 * tests run in SFTPIntentService and report back through onActivityResult.
 */
package dkh.idex;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import dkh.classes.MyApp;
import dkh.classes.SFTPAccount;
import dkh.classes.SORTING;
import dkh.control.SharedPreferencesManager;
import dkh.control.SimpleCrypto;
import dkh.custom.SelectButton;
import dkh.drawing.TEXT_SELECTION;
import dkh.https.models.UserLogin;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.viewmodels.FTPFormServerViewModel;
import dkh.https.views.LoadingDialogFragment;
import dkh.https.views.ManageLoginsActivity;
import dkh.https.views.PasswordExpiredDialogFragment;
import dkh.https.views.SelectLoginSpinnerAdapter;
import dkh.views.fragments.ConfigurableDialogFragment;
import dkh.views.fragments.SFTPSettingsFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Implements the SFTPSettingsFragment listener so the fragment can register itself and ask for
 * connection tests; everything else is held in the fields below and in the views of the ftp_window
 * layout.
 */
public class FTPForm extends AppCompatActivity implements SFTPSettingsFragment.OnFragmentInteractionListener {
    EditText NameTextBox, ServerTextBox, UserTextBox, PasswordTextBox, FolderTextBox;
    Spinner text1Spinner, text2Spinner, text3aSpinner, text3bSpinner;
    CheckBox checkBoxDoornumber, checkBoxArea, checkBoxID, useDemoCheckBox;
    RadioButton sortRadioDoornumber, sortRadioName, sortRadioID, sortPropertiesName, sortPropertiesUserID;
    RadioButton connectFTP, connectFTPAutoSync, connectSFTP, connectSFTPAutoSync, connectLocal, connectServer, showList, showDrawing;
    /**
     * FTP accounts parsed from the account file; readAccountFile replaces this with a new list
     * each time it runs, and writeAccountFile serializes it in list order.
     */
    ArrayList<Account> accounts;
    /**
     * Account whose button was clicked last; the delete confirmation acts on it, and the delete
     * button does nothing while it is null.
     */
    Account activeAccount;
    /**
     * Buttons for the local root and every folder under it, in the order they were added; clicking
     * one deselects all the others, and onBackPressed uses the first one marked Selected.
     */
    ArrayList<SelectButton> localButtons = new ArrayList<SelectButton>();
    /**
     * Account buttons in file order; onBackPressed looks here for a Selected button before it
     * falls back to the text boxes.
     */
    ArrayList<SelectButton> accountButtons;
    String AccountListData;
    /**
     * Set by readAccountFile when the file could not be read, and checked by writeAccountFile so
     * that the account list, which is empty after such a read, does not replace the file.
     */
    boolean accountFileUnreadable;
    /**
     * Display width in pixels, read in readLocalFolders and used to size the indent, bullet and
     * button of each folder row.
     */
    int width;
    /**
     * Last segment of the stored Path; every local folder button with this name starts out
     * selected.
     */
    String currentName;
    /**
     * True after New or a delete, when Save adds the typed account straight away. When false, Save
     * looks the typed name up and either updates that account or asks before creating it. It
     * starts false.
     */
    boolean newAccountBool;
    String path;
    Button deleteButton, saveButton;
    /**
     * Both flags come from the starting intent's extras in onCreate; showAll opens the specific
     * settings section, otherwise the connection and specific headers are hidden.
     */
    boolean showAll = false;
    boolean showFTPSection = false;
    LinearLayout localView;
    LinearLayout _serverLayout;
    LinearLayout _sftpLayout;
    private SFTPSettingsFragment _sftpSettingsFragment;

    /**
     * Preference keys for the connection choice. onBackPressed writes all four from the radio
     * buttons, and onCreate reads them in a fixed order to restore the checked one.
     */
    public static final String CONNECT_SERVER = "ConnectServer";
    public static final String CONNECT_SFTP = "ConnectSFTP";
    public static final String CONNECT_SFTP_AUTO_SYNC = "ConnectSFTPAutoSync";
    public static final String USE_AUTO_SYNC = "UseAutoSync";
    /**
     * Photo preference keys; the quality and size values below are stored as these ints and mapped
     * back to radio buttons in onCreate.
     */
    public static final String PHOTO_OPTIONS_USE_REDUCED = "PhotoOptionsUseReduced";
    public static final String PHOTO_OPTIONS_QUALITY = "PhotoOptionsQuality";
    public static final String PHOTO_OPTIONS_SIZE = "PhotoOptionsSize";
    /**
     * Quality values stored under PHOTO_OPTIONS_QUALITY; a stored value that is none of these
     * leaves every quality radio unchecked when the screen opens.
     */
    public static final int PHOTO_QUALITY_LOW = 40;
    public static final int PHOTO_QUALITY_MEDIUM = 50;
    public static final int PHOTO_QUALITY_HIGH = 60;
    /**
     * Size codes stored under PHOTO_OPTIONS_SIZE; onCreate checks the radio whose code matches,
     * and onBackPressed writes LARGE, MEDIUM or SMALL.
     */
    public static final int PHOTO_SIZE_LARGE = 10;
    public static final int PHOTO_SIZE_MEDIUM = 20;
    public static final int PHOTO_SIZE_SMALL = 30;
    public static final int PHOTO_SIZE_ORIGINAL = 0;

    private Toolbar _toolbar;

    /**
     * Labels for the four drawing-text spinners. A spinner's position is stored directly as its
     * DrawText value, and the defaults for those values are TEXT_SELECTION ordinals, so index i
     * here stands for ordinal i.
     */
    private String[] textSelections;
    SelectLoginSpinnerAdapter _selectLoginSpinnerAdapter;
    FTPFormServerViewModel _viewModel;

    /**
     * Request code for ManageLoginsActivity; its result carries the updated login list back to
     * onActivityResult.
     */
    protected static final int MANAGE_LOGINS_CODE = 1312;

    private LinearLayout displayLayout, localLayout, ftpLayout, transferLayout;
    private RelativeLayout _displaySettingsHeader, _connectionMethodHeader, _specificSettingsHeader;
    private ImageView _displaySettingsHeaderChevron, _specificSettingsHeaderChevron, _connectionMethodHeaderChevron;

    /**
     * One open/closed flag per collapsible section. Each toggle passes its flag to animateRotate
     * first, then flips it and expands or collapses the matching layout.
     */
    private boolean _isConnectionMethodExpanded, _isDisplaySettingsExpanded, _isSpecificSettingsExpanded;
    /**
     * Milliseconds shared by the chevron rotation and the expand and collapse animations.
     */
    private static final long ANIMATION_DURATION = 250;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftp_window);

        // Keeps the keyboard closed when the screen opens, even though several text boxes are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _connectionMethodHeader = findViewById(R.id.ftp_connectionMethod_headerContainer);
        _displaySettingsHeader = findViewById(R.id.ftp_displaySettings_headerContainer);
        _specificSettingsHeader = findViewById(R.id.ftp_specificSettigns_headerContainer);
        _connectionMethodHeaderChevron = findViewById(R.id.ftp_connectionMethod_chevron);
        _displaySettingsHeaderChevron = findViewById(R.id.ftp_displaySettings_chevron);
        _specificSettingsHeaderChevron = findViewById(R.id.ftp_specificSettings_chevron);

        initializeToolbar();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            showAll = b.getBoolean("ShowAllSettings", false);
            showFTPSection = b.getBoolean("ShowFTPSection", false);
        }
        Resources res = getResources();
        textSelections = new String[]{res.getString(R.string.none), res.getString(R.string.room_id), res.getString(R.string.door_number),
                res.getString(R.string.Navn), res.getString(R.string.short_name_full_name), res.getString(R.string.quality_profile),
                res.getString(R.string.floor_type), res.getString(R.string.Areal), res.getString(R.string.program_code),
                res.getString(R.string.alt_program_code)};
        // Mode 0 is Context.MODE_PRIVATE; onBackPressed writes these same keys back.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        // Path defaults to the FTP folder when none has been saved yet; the connection choice
        // restored below depends on it.
        path = settings.getString("Path", MyApp.getInstance().getFilelocation().getFTPFolder());
        boolean useAutoSync = settings.getBoolean(USE_AUTO_SYNC, false);
        // Every section body starts GONE; the header toggles, plus showSpecificSettings or
        // toggleDisplaySettings at the end of onCreate, reveal them with the expand animation.
        _serverLayout = findViewById(R.id.server_layout);
        _serverLayout.setVisibility(View.GONE);

        _sftpLayout = findViewById(R.id.sftp_layout);
        _sftpLayout.setVisibility(View.GONE);

        setupServerSettings();

        displayLayout = findViewById(R.id.displaySettingsLayout);
        displayLayout.setVisibility(View.GONE);

        transferLayout = findViewById(R.id.transferSettingsLayout);
        transferLayout.setVisibility(View.GONE);

        ftpLayout = findViewById(R.id.ftp_settings_layout);
        ftpLayout.setVisibility(View.GONE);

        localLayout = findViewById(R.id.ftp_local_settings);
        localLayout.setVisibility(View.GONE);

        NameTextBox = findViewById(R.id.ftp_NameTextBox);
        ServerTextBox = findViewById(R.id.ftp_ServerTextBox);
        UserTextBox = findViewById(R.id.ftp_UserTextBox);
        PasswordTextBox = findViewById(R.id.ftp_PasswordTextBox);
        FolderTextBox = findViewById(R.id.ftp_FolderTextBox);
        checkBoxArea = findViewById(R.id.ftp_checkBoxArea);
        checkBoxDoornumber = findViewById(R.id.ftp_checkBoxDoornumber);
        checkBoxID = findViewById(R.id.ftp_checkBoxID);
        sortRadioDoornumber = findViewById(R.id.ftp_sortRadioDoornumber);
        sortRadioID = findViewById(R.id.ftp_sortRadioID);
        sortRadioName = findViewById(R.id.ftp_sortRadioName);
        sortPropertiesName = findViewById(R.id.ftp_sortPropertiesName);
        sortPropertiesUserID = findViewById(R.id.ftp_sortPropertiesUserID);
        showList = findViewById(R.id.ftp_showList);
        showDrawing = findViewById(R.id.ftp_showDrawing);
        connectFTP = findViewById(R.id.ftp_connectFTP);
        connectFTPAutoSync = findViewById(R.id.ftp_connectFTPAuto);
        connectSFTP = findViewById(R.id.ftp_connectSFTP);
        connectSFTPAutoSync = findViewById(R.id.ftp_connectSFTPAuto);
        connectLocal = findViewById(R.id.ftp_connectLocal);
        connectServer = findViewById(R.id.ftp_connectServer);
        // The server option is hidden, but its checked state is still restored from CONNECT_SERVER
        // and saved again in onBackPressed.
        connectServer.setVisibility(View.GONE);

        text1Spinner = findViewById(R.id.ftp_text1spinner);
        text2Spinner = findViewById(R.id.ftp_text2spinner);
        text3aSpinner = findViewById(R.id.ftp_text3aspinner);
        text3bSpinner = findViewById(R.id.ftp_text3bspinner);

        // One adapter backs all four spinners; each spinner keeps its own selection.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, textSelections);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int d1 = settings.getInt("DrawText1", TEXT_SELECTION.USER_NUMBER.ordinal());
        int d2 = settings.getInt("DrawText2", TEXT_SELECTION.SHORT_NAME.ordinal());
        int d3a = settings.getInt("DrawText3A", TEXT_SELECTION.NONE.ordinal());
        int d3b = settings.getInt("DrawText3B", TEXT_SELECTION.NONE.ordinal());
        text1Spinner.setAdapter(adapter);
        text1Spinner.setSelection(d1);
        text2Spinner.setAdapter(adapter);
        text2Spinner.setSelection(d2);
        text3aSpinner.setAdapter(adapter);
        text3aSpinner.setSelection(d3a);
        text3bSpinner.setAdapter(adapter);
        text3bSpinner.setSelection(d3b);

        TextView ftpTextView = findViewById(R.id.ftp_ftp_text);
        // The restore checks run in order and the first match wins. A Path containing the local
        // folder selects Local even if, for example, CONNECT_SFTP is also true; otherwise come
        // server, SFTP, SFTP auto sync and FTP auto sync, and plain FTP is the fallback.
        if (path.contains(MyApp.getInstance().getFilelocation().getLocalFolder())) {
            connectLocal.setChecked(true);
            ftpTextView.setText(getResources().getString(R.string.lokale_indstillinger));
        } else if (settings.getBoolean(CONNECT_SERVER, false)) {
            connectServer.setChecked(true);
            ftpTextView.setText(getResources().getString(R.string.server_indstillinger));
            ftpLayout.setVisibility(View.GONE);
        } else if (settings.getBoolean(CONNECT_SFTP, false)) {
            connectSFTP.setChecked(true);
            ftpTextView.setText(R.string.SFTP_settings);
            ftpLayout.setVisibility(View.GONE);
            _sftpLayout.setVisibility(View.VISIBLE);
        } else if (settings.getBoolean(CONNECT_SFTP_AUTO_SYNC, false)) {
            connectSFTPAutoSync.setChecked(true);
            ftpTextView.setText(R.string.SFTP_settings);
            ftpLayout.setVisibility(View.GONE);
            _sftpLayout.setVisibility(View.VISIBLE);
        } else if (useAutoSync) {
            connectFTPAutoSync.setChecked(true);
        } else {
            connectFTP.setChecked(true);
        }

        useDemoCheckBox = findViewById(R.id.ftp_useDemoCheckBox);
        // Registered before setChecked is called further down, so restoring demo mode runs it.
        // When checked, it disables all six connection buttons and unchecks SFTP, SFTP auto sync
        // and server, while FTP, FTP auto sync and Local keep their checked state; unchecking only
        // re-enables.
        useDemoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    connectFTP.setEnabled(false);
                    connectLocal.setEnabled(false);
                    connectFTPAutoSync.setEnabled(false);
                    connectServer.setEnabled(false);
                    connectSFTP.setEnabled(false);
                    connectSFTPAutoSync.setEnabled(false);
                    connectSFTP.setChecked(false);
                    connectSFTPAutoSync.setChecked(false);
                    connectServer.setChecked(false);
                } else {
                    connectFTP.setEnabled(true);
                    connectLocal.setEnabled(true);
                    connectFTPAutoSync.setEnabled(true);
                    connectServer.setEnabled(true);
                    connectSFTP.setEnabled(true);
                    connectSFTPAutoSync.setEnabled(true);
                }

            }
        });
        // A stored Path equal to the demo folder means demo mode; the setChecked(true) call then
        // fires the listener above, which also disables connectServer. In the other case
        // setChecked(false) notifies the listener only if the box had been checked, since
        // CompoundButton reports changes only.
        if (path.equals(MyApp.getInstance().getFilelocation().getDemoFolder())) {
            connectFTP.setEnabled(false);
            connectLocal.setEnabled(false);
            connectFTPAutoSync.setEnabled(false);

            connectSFTP.setEnabled(false);
            connectSFTPAutoSync.setEnabled(false);
            useDemoCheckBox.setChecked(true);
        } else {
            useDemoCheckBox.setChecked(false);
        }

        // A null transformation shows the password as plain text; the box is wired here but then
        // disabled and set GONE.
        CheckBox showPass = (CheckBox) findViewById(R.id.ftp_ShowPassCheckBox);
        showPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    PasswordTextBox.setTransformationMethod(null);
                } else {
                    PasswordTextBox.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        showPass.setEnabled(false);
        showPass.setVisibility(View.GONE);

        // The form starts with the FTP account saved by the last onBackPressed, which also decides
        // which account button is highlighted in readAccountFile.
        NameTextBox.setText(settings.getString("Name", ""));
        ServerTextBox.setText(settings.getString("Server", ""));
        UserTextBox.setText(settings.getString("User", ""));
        PasswordTextBox.setText(settings.getString("Password", ""));
        FolderTextBox.setText(settings.getString("Folder", ""));

        // The label format is a String.format pattern where %1$s is ID, %2$s door number and %3$s
        // area, as getFormat builds it. The default "%2$s, %3$s" checks door number and area and
        // leaves ID unchecked.
        String format = settings.getString("TextFormat", "%2$s, %3$s");
        checkBoxID.setChecked(format.contains("%1$s"));
        checkBoxDoornumber.setChecked(format.contains("%2$s"));
        checkBoxArea.setChecked(format.contains("%3$s"));
        // The stored int must be a valid index into SORTING.values(). A value with no case below
        // leaves all three radios unchecked, and getSorting then saves DOOR_NUMBER.
        SORTING sorting = SORTING.values()[settings.getInt("Sorting", 0)];

        switch (sorting) {
            case DOOR_NUMBER:
                sortRadioDoornumber.setChecked(true);
                break;
            case USER_ID:
                sortRadioID.setChecked(true);
                break;
            case NAME:
                sortRadioName.setChecked(true);
                break;
        }

        // Only USER_ID and NAME have radios here; getPropertiesSorting saves USER_ID whenever the
        // name radio is not checked.
        SORTING propertiesSorting = SORTING.values()[settings.getInt("SortingProperties", 1)];
        switch (propertiesSorting) {
            case USER_ID:
                sortPropertiesUserID.setChecked(true);
                break;
            case NAME:
                sortPropertiesName.setChecked(true);
                break;
        }

        // 0 is the list view and 1 the drawing, matching getShowMethod.
        int show = settings.getInt("ShowMethod", 0);
        switch (show) {
            case 0:
                showList.setChecked(true);
                break;
            case 1:
                showDrawing.setChecked(true);
                break;
        }

        if (showAll) {
            showSpecificSettings();
        } else {
            _connectionMethodHeader.setVisibility(View.GONE);
            _specificSettingsHeader.setVisibility(View.GONE);
            _sftpLayout.setVisibility(View.GONE);
            toggleDisplaySettings();
        }

        if (showFTPSection) {
            displayLayout.setVisibility(View.GONE);
            if (connectFTP.isChecked()) {
            }
        }

        // Disabled until an account button is clicked; a delete is done only after the Yes button
        // in the confirmation dialog.
        deleteButton = findViewById(R.id.ftp_delete_button);
        deleteButton.setEnabled(false);
        setButtonWarningDisplay(deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeAccount != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FTPForm.this);
                    builder.setMessage(String.format(getResources().getString(R.string.Slet_ftp_bruger), activeAccount.name))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.Ja),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            deleteAccount();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.Nej),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        saveButton = findViewById(R.id.ftp_SaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Folder may be empty; the other four fields count as empty when they hold only
                // spaces, because of the trim.
                if (NameTextBox.getText().toString().trim().length() == 0
                        || ServerTextBox.getText().toString().trim().length() == 0
                        || UserTextBox.getText().toString().trim().length() == 0
                        || PasswordTextBox.getText().toString().trim().length() == 0) {
                    String okText = getResources().getString(R.string.OK);
                    showDialogFragment("Values missing", "Please fill out Name, Server, User and Password fields", okText, null, null);

                } else {
                    // The duplicate-name check applies only in new mode, and the match is exact
                    // and case-sensitive.
                    if (checkIfUsed(NameTextBox.getText().toString().trim()) && newAccountBool) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FTPForm.this);
                        builder.setMessage(R.string.Navn_er_i_brug)
                                .setCancelable(false)
                                .setNeutralButton(getResources().getString(R.string.Luk),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Edit mode matches by the trimmed name box. Selecting "Alpha" and typing
                        // "Beta" therefore finds no match and offers to create "Beta", and "Alpha"
                        // stays in the list.
                        if (!newAccountBool) {
                            Account a = null;
                            for (Account acc : accounts) {
                                if (acc.name.equals(NameTextBox.getText().toString().trim())) {
                                    a = acc;
                                    break;
                                }
                            }
                            if (a != null) {
                                a.name = NameTextBox.getText().toString().trim();
                                a.server = ServerTextBox.getText().toString().trim();
                                a.folder = FolderTextBox.getText().toString().trim();
                                a.user = UserTextBox.getText().toString().trim();
                                a.password = PasswordTextBox.getText().toString().trim();

                                // Writing and then re-reading rebuilds the account list and the
                                // buttons from the file, so the screen shows what was stored.
                                writeAccountFile();
                                readAccountFile();

                                AlertDialog.Builder builder = new AlertDialog.Builder(FTPForm.this);
                                builder.setMessage(getResources().getString(R.string.changes_have_been_saved))
                                        .setCancelable(false)
                                        .setNeutralButton(getResources().getString(R.string.OK),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FTPForm.this);
                                builder.setMessage(getResources().getString(R.string.create_new_ftp) + " " + NameTextBox.getText().toString().trim() + "?")
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.Ja),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Account account = new Account();
                                                        account.name = NameTextBox.getText().toString().trim();
                                                        account.server = ServerTextBox.getText().toString().trim();
                                                        account.folder = FolderTextBox.getText().toString().trim();
                                                        account.user = UserTextBox.getText().toString().trim();
                                                        account.password = PasswordTextBox.getText().toString().trim();

                                                        accounts.add(account);
                                                        writeAccountFile();
                                                        // Each account gets a folder under the FTP folder
                                                        // named after it, with spaces turned into
                                                        // underscores: "Site A" becomes "Site_A".
                                                        // onBackPressed and deleteAccount build the same
                                                        // path.
                                                        File f = new File(MyApp.getInstance().getFilelocation().getFTPFolder() + "/" + NameTextBox.getText().toString().trim().replace(' ', '_'));
                                                        f.mkdir();
                                                        readAccountFile();
                                                        newAccountBool = false;
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.Nej),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } else {
                            // New mode adds the account without a confirmation dialog, writes it,
                            // creates its folder and leaves new mode.
                            Account account = new Account();
                            account.name = NameTextBox.getText().toString().trim();
                            account.server = ServerTextBox.getText().toString().trim();
                            account.folder = FolderTextBox.getText().toString().trim();
                            account.user = UserTextBox.getText().toString().trim();
                            account.password = PasswordTextBox.getText().toString().trim();

                            accounts.add(account);
                            writeAccountFile();
                            File f = new File(MyApp.getInstance().getFilelocation().getFTPFolder() + "/" + NameTextBox.getText().toString().trim().replace(' ', '_'));
                            f.mkdir();
                            readAccountFile();
                            newAccountBool = false;
                        }
                        // Save stays disabled until New or a click on an account button enables it
                        // again.
                        saveButton.setEnabled(false);
                    }
                }
            }
        });

        Button newButton = findViewById(R.id.ftp_NewButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NameTextBox.setText("");
                ServerTextBox.setText("");
                UserTextBox.setText("");
                PasswordTextBox.setText("");
                FolderTextBox.setText("");
                newAccountBool = true;
                saveButton.setEnabled(true);
                deleteButton.setEnabled(false);
                deleteButton.setVisibility(View.INVISIBLE);
            }
        });
        setButtonSelectedDisplay(newButton);

        // Each connection radio swaps the visible specific-settings body only while that section
        // is expanded. When it is closed only the title changes, and toggleSpecificSettings later
        // picks the body from the checked radio.
        connectFTP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (connectFTP.isChecked()) {
                    if (_isSpecificSettingsExpanded) {
                        localLayout.setVisibility(View.GONE);
                        _serverLayout.setVisibility(View.GONE);
                        _sftpLayout.setVisibility(View.GONE);
                        ftpLayout.setVisibility(View.VISIBLE);
                    }
                    ftpTextView.setText(getResources().getString(R.string.FTP_indstillinger));
                }
            }
        });

        connectFTPAutoSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (connectFTPAutoSync.isChecked()) {
                    if (_isSpecificSettingsExpanded) {
                        localLayout.setVisibility(View.GONE);
                        _serverLayout.setVisibility(View.GONE);
                        _sftpLayout.setVisibility(View.GONE);
                        ftpLayout.setVisibility(View.VISIBLE);
                    }
                    ftpTextView.setText(getResources().getString(R.string.FTP_indstillinger));
                }
            }
        });

        // Unlike the other choices, which wait for onBackPressed, the SFTP flag is committed at
        // once. This needs _sftpSettingsFragment to have been set through registerSelf before the
        // user clicks.
        connectSFTP.setOnClickListener(view -> {
            if (connectSFTP.isChecked()) {
                SharedPreferences.Editor editor = SharedPreferencesManager.getNormalSharedPreferences(this).edit();
                editor.putBoolean(CONNECT_SFTP, connectSFTP.isChecked());
                editor.commit();
                if (_isSpecificSettingsExpanded) {
                    localLayout.setVisibility(View.GONE);
                    _serverLayout.setVisibility(View.GONE);
                    ftpLayout.setVisibility(View.GONE);
                    _sftpLayout.setVisibility(View.VISIBLE);
                }
                ftpTextView.setText(getResources().getString(R.string.SFTP_settings));
                _sftpSettingsFragment.setSelectedSFTPAccountActive();
            }
        });

        connectSFTPAutoSync.setOnClickListener(view -> {
            if (connectSFTPAutoSync.isChecked()) {
                SharedPreferences.Editor editor = SharedPreferencesManager.getNormalSharedPreferences(this).edit();
                editor.putBoolean(CONNECT_SFTP_AUTO_SYNC, connectSFTPAutoSync.isChecked());
                editor.commit();

                if (_isSpecificSettingsExpanded) {
                    localLayout.setVisibility(View.GONE);
                    _serverLayout.setVisibility(View.GONE);
                    ftpLayout.setVisibility(View.GONE);
                    _sftpLayout.setVisibility(View.VISIBLE);
                }
                ftpTextView.setText(getResources().getString(R.string.SFTP_settings));
                _sftpSettingsFragment.setSelectedSFTPAccountActive();
            }
        });

        connectLocal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (connectLocal.isChecked()) {
                    if (_isSpecificSettingsExpanded) {
                        localLayout.setVisibility(View.VISIBLE);
                        _serverLayout.setVisibility(View.GONE);
                        ftpLayout.setVisibility(View.GONE);
                        _sftpLayout.setVisibility(View.GONE);
                    }
                    ftpTextView.setText(getResources().getString(R.string.lokale_indstillinger));
                }
            }
        });

        // The server option hides the other bodies whether or not the section is expanded, and
        // shows its own body only when it is.
        connectServer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                localLayout.setVisibility(View.GONE);
                ftpLayout.setVisibility(View.GONE);
                _sftpLayout.setVisibility(View.GONE);
                if (_isSpecificSettingsExpanded) {
                    _serverLayout.setVisibility(View.VISIBLE);
                }
                ftpTextView.setText(getResources().getString(R.string.server_indstillinger));
            }
        });

        // generateAccountFile runs first so that readAccountFile finds a file. readLocalFolders
        // relies on path, which was loaded above.
        generateAccountFile();
        readAccountFile();
        readLocalFolders();
        RadioButton photoUseReduced = findViewById(R.id.ftp_photoUseReduced);
        // Choosing original photos greys out and disables the size and quality radios; choosing
        // reduced enables them again.
        photoUseReduced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleEnablePhotoSelectors(b);
            }
        });

        // Defaults are reduced photos at PHOTO_QUALITY_HIGH and PHOTO_SIZE_LARGE.
        boolean useReducedPhotoSelected = settings.getBoolean(PHOTO_OPTIONS_USE_REDUCED, true);
        if (useReducedPhotoSelected) {
            photoUseReduced.setChecked(true);
            toggleEnablePhotoSelectors(true);
        } else {
            ((RadioButton) findViewById(R.id.ftp_photoUseOriginal)).setChecked(true);
            toggleEnablePhotoSelectors(false);
        }
        int quality = settings.getInt(PHOTO_OPTIONS_QUALITY, PHOTO_QUALITY_HIGH);
        int size = settings.getInt(PHOTO_OPTIONS_SIZE, PHOTO_SIZE_LARGE);
        switch (quality) {
            case PHOTO_QUALITY_LOW:
                ((RadioButton) findViewById(R.id.ftp_photoQualityLow)).setChecked(true);
                break;
            case PHOTO_QUALITY_MEDIUM:
                ((RadioButton) findViewById(R.id.ftp_photoQualityMedium)).setChecked(true);
                break;
            case PHOTO_QUALITY_HIGH:
                ((RadioButton) findViewById(R.id.ftp_photoQualityHigh)).setChecked(true);
                break;
        }
        switch (size) {
            case PHOTO_SIZE_LARGE:
                ((RadioButton) findViewById(R.id.ftp_photoLarge)).setChecked(true);
                break;
            case PHOTO_SIZE_MEDIUM:
                ((RadioButton) findViewById(R.id.ftp_photoMedium)).setChecked(true);
                break;
            case PHOTO_SIZE_SMALL:
                ((RadioButton) findViewById(R.id.ftp_photoSmall)).setChecked(true);
                break;
        }

        _connectionMethodHeader.setOnClickListener((view) -> {
            toggleConnectionMethod();
        });

        _displaySettingsHeader.setOnClickListener((view) -> {
            toggleDisplaySettings();
        });

        _specificSettingsHeader.setOnClickListener(view -> {
            toggleSpecificSettings();
        });
    }

    /**
     * Starts the chevron rotation from the current flag, then flips the flag and expands or
     * collapses transferLayout, which begins closed in onCreate.
     */
    private void toggleConnectionMethod() {
        animateRotate(_connectionMethodHeaderChevron, _isConnectionMethodExpanded);
        if (_isConnectionMethodExpanded) {
            _isConnectionMethodExpanded = false;
            collapse(transferLayout);
        } else {
            _isConnectionMethodExpanded = true;
            expand(transferLayout);
        }
    }

    private void toggleDisplaySettings() {
        animateRotate(_displaySettingsHeaderChevron, _isDisplaySettingsExpanded);
        if (_isDisplaySettingsExpanded) {
            _isDisplaySettingsExpanded = false;
            collapse(displayLayout);
        } else {
            _isDisplaySettingsExpanded = true;
            expand(displayLayout);
        }
    }

    private void showSpecificSettings() {
        _isSpecificSettingsExpanded = false; // makes the toggle expand
        toggleSpecificSettings();
    }

    private void hideSpecificSettings() { // makes the toggle collapse
        _isSpecificSettingsExpanded = true;
        toggleSpecificSettings();
    }

    /**
     * Red-tinted style with white text; the delete button is the only caller.
     */
    private void setButtonWarningDisplay(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, R.color.colorWarn));
        button.setTextColor(Color.WHITE);
    }

    /**
     * Picks the body to animate from the checked radio: SFTP first, then FTP, Local and server,
     * and ftpLayout if none is checked. Because the radio listeners already swap the visible body
     * while the section is open, a collapse after switching from FTP to Local acts on localLayout.
     */
    private void toggleSpecificSettings() {
        animateRotate(_specificSettingsHeaderChevron, _isSpecificSettingsExpanded);
        LinearLayout viewToExpand = ftpLayout;
        if (connectSFTP.isChecked() || connectSFTPAutoSync.isChecked()) {
            viewToExpand = _sftpLayout;
        } else if (connectFTP.isChecked() || connectFTPAutoSync.isChecked()) {
            viewToExpand = ftpLayout;
        } else if (connectLocal.isChecked()) {
            viewToExpand = localLayout;
        } else if (connectServer.isChecked()) {
            viewToExpand = _serverLayout;
        }

        if (_isSpecificSettingsExpanded) {
            _isSpecificSettingsExpanded = false;
            collapse(viewToExpand);
        } else {
            _isSpecificSettingsExpanded = true;
            expand(viewToExpand);
        }
    }

    /**
     * Called with the section's current expanded flag: true turns the chevron from 180 to 0
     * degrees, false from 0 to 180, about its centre. fillAfter keeps the end angle once the
     * animation stops.
     */
    private void animateRotate(View view, boolean isCollapsed) {
        float fromDegrees = isCollapsed ? 180.0f : 0f;
        float toDegrees = isCollapsed ? 0f : 180f;
        RotateAnimation rotate = new RotateAnimation(
                fromDegrees,
                toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(ANIMATION_DURATION);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Measures v at its parent's exact width with unbounded height to find its full height, starts
     * it at 1 pixel and grows it linearly; with 400 px measured, a quarter of the way in sets 100
     * px. At the end the height becomes WRAP_CONTENT so later content can still resize it. v must
     * have a parent and layout params.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(ANIMATION_DURATION);
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height toward zero; 400 px at halfway gives 400 - 200 = 200.
     * At the end v becomes GONE. The small height left in its layout params is overwritten by
     * expand before the next opening.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(ANIMATION_DURATION);
        v.startAnimation(a);
    }

    /**
     * The title also serves as the fragment tag, and the click listener is attached only when one
     * is given.
     */
    private void showDialogFragment(String title, String body, String positiveButtonTitle, String negativeButtontitle, ConfigurableDialogFragment.OnClickListener onClickListener) {
        ConfigurableDialogFragment configurableDialogFragment = ConfigurableDialogFragment.newInstance(title, body, positiveButtonTitle, negativeButtontitle);

        if (onClickListener != null) {
            configurableDialogFragment.setOnClickListener(onClickListener);
        }

        configurableDialogFragment.show(getSupportFragmentManager(), title);
    }

    /**
     * Wires the login-based server section: the login spinner, the view model that holds the
     * logins and refreshes tokens, and the dialogs shown during and after a refresh.
     */
    private void setupServerSettings() {

        LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance();
        PasswordExpiredDialogFragment passwordExpiredDialog = PasswordExpiredDialogFragment.newInstance();
        // Sends the user to ManageLoginsActivity with MANAGE_LOGINS_CODE, so the edited list comes
        // back through onActivityResult.
        passwordExpiredDialog.setDialogCallback(new PasswordExpiredDialogFragment.DialogCallback() {
            @Override
            public void onTakeMeThere() {
                Intent i = new Intent(FTPForm.this, ManageLoginsActivity.class);
                startActivityForResult(i, MANAGE_LOGINS_CODE);
            }
        });

        _viewModel = new FTPFormServerViewModel();
        _viewModel.init();
        // A loading dialog covers each token refresh. Any status other than OK then opens the
        // password-expired dialog.
        _viewModel.setRefreshTokenCallback(new FTPFormServerViewModel.RefreshTokenCallback() {
            @Override
            public void onStartRefreshing() {
                loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
            }

            @Override
            public void onRefreshed(UserLogin.LoginStatus status) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                Log.d("IDEX-SERVER", "Status: " + status.name());
                if (status != UserLogin.LoginStatus.OK) {
                    passwordExpiredDialog.show(getSupportFragmentManager(), "PasswordExpiredDialogFragment");
                }
            }
        });

        Button manageLoginsButton = findViewById(R.id.manage_logins_button);
        manageLoginsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FTPForm.this, ManageLoginsActivity.class);
                startActivityForResult(i, MANAGE_LOGINS_CODE);
            }
        });

        Spinner selectLoginSpinner = findViewById(R.id.select_login_spinner);
        // The adapter starts with the view model's current logins and is given a new list in
        // userLoginDatasetChanged.
        _selectLoginSpinnerAdapter = new SelectLoginSpinnerAdapter(this, 0, _viewModel.getUserLogins());
        selectLoginSpinner.setAdapter(_selectLoginSpinnerAdapter);
        selectLoginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserLogin userLogin = _selectLoginSpinnerAdapter.getItem(i);
                Log.d("IDEX-SERVER", "Selected " + userLogin.getOrganizationCode() + ", " + userLogin.getUsername());

                _viewModel.refreshToken(userLogin);

                AuthenticationManager.setSelectedUserLogin(userLogin);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

        // Restores the selection by the login's position in the view model's list, which depends
        // on how UserLogin defines equals.
        UserLogin selectedUserLogin = AuthenticationManager.getSelectedUserLogin();
        if (selectedUserLogin != null) {
            selectLoginSpinner.setSelection(_viewModel.getUserLogins().indexOf(selectedUserLogin));
        }

        _viewModel.setCallback(new FTPFormServerViewModel.ViewModelCallback() {
            @Override
            public void userLoginDatasetChanged() {
                Log.d("IDEX-SERVER", "callback.userLoginDatasetChanged(), count: " + _viewModel.getUserLogins().size());
                _selectLoginSpinnerAdapter.setUserLoginList(_viewModel.getUserLogins());
            }
        });
    }

    private void initializeToolbar() {
        _toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.Indstillinger));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up arrow goes through onBackPressed, so leaving that way also saves the settings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IDEX-SERVER", "onActivityResult, request: " + requestCode + ", result: " + resultCode);
        switch (requestCode) {
            case MANAGE_LOGINS_CODE: {
                if (resultCode == RESULT_OK) {
                    Log.d("IDEX-SERVER", "onActivityResult correct");
                    // ManageLoginsActivity returns the whole login list as JSON under
                    // "UserListJson", and the view model rebuilds its list from it.
                    Bundle bundle = data.getExtras();
                    String userLoginListJson = bundle.getString("UserListJson");
                    _viewModel.updateUserLoginList(userLoginListJson);
                }
                break;
            }
            // result of the SFTP test connection started in onTestConnection
            case SFTPSettingsFragment.SFTP_REQUEST_CODE: {
                // Here resultCode holds the code SFTPIntentService sends through the pending
                // result created in onTestConnection.
                switch (resultCode) {
                    // connected
                    case SFTPIntentService.CONNECTION_SUCCESS_CODE: {
                        showDialogFragment(getString(R.string.connection_ok),
                                getString(R.string.connection_was_successful_do_you_want_to_save),
                                getString(R.string.save_account),
                                getString(R.string.nej_tak),
                                new ConfigurableDialogFragment.OnClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        _sftpSettingsFragment.saveAccount();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                    }
                                });
                        // Each outcome stops the fragment's test spinner after its dialog is
                        // shown.
                        _sftpSettingsFragment.stopTestConnectionSpinner();
                    }
                    break;
                    // no connection to server
                    case SFTPIntentService.CONNECTION_FAILED_CODE: {
                        showDialogFragment(getString(R.string.connection_failed),
                                getString(R.string.no_connection_to_server),
                                getString(R.string.OK), null, null);
                        _sftpSettingsFragment.stopTestConnectionSpinner();
                    }
                    break;
                    // no connection to directory
                    case SFTPIntentService.CONNECTION_DIRECTORY_FAILED_CODE: {
                        showDialogFragment(getString(R.string.connection_failed),
                                getString(R.string.no_connection_to_directory),
                                getString(R.string.OK), null, null);
                        _sftpSettingsFragment.stopTestConnectionSpinner();
                    }
                    break;
                }
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks only the direct children of ftp_photoLayout. Labels are recoloured, and each child of
     * a RadioGroup is cast to RadioButton, recoloured and enabled or disabled, so a RadioGroup
     * here may hold only RadioButtons. Checked states are kept, so onBackPressed can still read
     * them.
     */
    private void toggleEnablePhotoSelectors(boolean enable) {
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.ftp_photoLayout);
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            View element = photoLayout.getChildAt(i);
            if (element instanceof TextView) {
                TextView textView = (TextView) element;
                textView.setTextColor(enable ? Color.BLACK : Color.GRAY);
            } else if (element instanceof RadioGroup) {
                RadioGroup radioGroup = (RadioGroup) element;
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    RadioButton child = (RadioButton) radioGroup.getChildAt(j);
                    child.setTextColor(enable ? Color.BLACK : Color.GRAY);
                    child.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Fills the local settings area with a button for the local root, followed by indented rows
     * for the folders under it.
     */
    private void readLocalFolders() {
        width = getWindowManager().getDefaultDisplay().getWidth();

        localView = findViewById(R.id.ftp_local_settings);
        File f = new File(path);
        currentName = f.getName();
        File localFolder = new File(MyApp.getInstance().getFilelocation().getLocalFolder());
        // File.listFiles returns null when the folder is missing or cannot be listed, and then no
        // local buttons are added at all.
        File[] files = localFolder.listFiles();

        if (files != null) {
            localButtons = new ArrayList<SelectButton>();
            // The root button's Name is empty, so onBackPressed builds the local folder path
            // followed by "/" when it is chosen.
            SelectButton localButton = new SelectButton(this, null);
            localButton.setText("Local");
            localButton.Name = "";
            // The root starts selected only when the stored Path is exactly the local folder.
            if (f.getAbsolutePath().equals(localFolder.getAbsolutePath())) {
                localButton.Selected = true;
                setButtonSelectedDisplay(localButton);
            }

            localButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (SelectButton bt : localButtons) {
                        bt.Selected = false;
                        setButtonNotSelectedDisplay(bt);
                    }
                    localButton.Selected = true;
                    setButtonSelectedDisplay(localButton);
                }
            });
            localButtons.add(localButton);
            localView.addView(localButton);

            // Top-level folders are level 1 with an empty name prefix.
            recurseFolders(files, 1, "");
        }
    }

    /**
     * Adds one indented row per directory, depth first, so each folder's subfolders follow it
     * directly. A folder named "backup" in any letter case is skipped along with everything under
     * it.
     */
    private void recurseFolders(File[] files, int subFolderNumber, String path) {
        for (File file : files) {
            if (file.isDirectory() && !file.getName().toLowerCase().equals("backup")) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout padding = new LinearLayout(this);
                // With a width of 1000 at level 3, the padding is 200, the bullet 100 and the
                // button 800 - 200 = 600; at level 1 the padding is 0 and the button 800.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (width * 0.1f * (subFolderNumber - 1)), 0);
                padding.setLayoutParams(layoutParams);

                ImageView v = new ImageView(this);
                v.setImageDrawable(getResources().getDrawable(R.drawable.bullet_blue_20));
                v.setLayoutParams(new ViewGroup.LayoutParams((int) (width * 0.1f), ViewGroup.LayoutParams.MATCH_PARENT));
                final SelectButton folderButton = new SelectButton(this, null);
                folderButton.setText(file.getName());
                // Builds the name onBackPressed appends to the local folder. A top-level "A" gets
                // "A"; its recursive call passes "/A", so its child "B" gets "/A/B".
                folderButton.Name = (path.length() > 0 ? path + "/" : "") + file.getName();
                folderButton.setWidth((int) (width * 0.8f - width * 0.1f * (subFolderNumber - 1)));
                localButtons.add(folderButton);

                // Matching is by name only, so every folder named like the stored Path's last
                // segment starts selected, at any depth; onBackPressed takes the first one in list
                // order.
                if (file.getName().equals(currentName)) {
                    folderButton.Selected = true;
                    setButtonSelectedDisplay(folderButton);
                }

                folderButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        for (SelectButton bt : localButtons) {
                            bt.Selected = false;
                            setButtonNotSelectedDisplay(bt);
                        }
                        folderButton.Selected = true;
                        setButtonSelectedDisplay(folderButton);
                    }
                });

                File[] folders = file.listFiles();
                if (folders != null) {
                    for (File f : folders) {
                        if (f.getName().contains(".dat")) {
                            break;
                        }
                    }
                }

                linearLayout.addView(padding);
                linearLayout.addView(v);
                linearLayout.addView(folderButton);

                localView.addView(linearLayout);

                if (folders != null) {
                    recurseFolders(folders, subFolderNumber + 1, path + "/" + file.getName());
                }
            }
        }
    }

    /**
     * Removes the account, rewrites and re-reads the file, deletes the account's folder and
     * returns the form to new mode. activeAccount still holds the removed object, so its name is
     * used for the folder path.
     */
    private void deleteAccount() {
        accounts.remove(activeAccount);
        writeAccountFile();
        readAccountFile();

        File aFile = new File(MyApp.getInstance().getFilelocation().getFTPFolder() + "/" + activeAccount.name.replace(' ', '_'));
        DeleteDir.deleteDirectory(aFile);

        NameTextBox.setText("");
        ServerTextBox.setText("");
        FolderTextBox.setText("");
        UserTextBox.setText("");
        PasswordTextBox.setText("");
        newAccountBool = true;
    }

    /**
     * Holder for one FTP account; its five fields match the five labelled lines stored per account
     * in the file.
     */
    private class Account {
        public String server;
        public String name;
        public String folder;
        public String user;
        public String password;

        private Account() {
        }

        private Account(String n, String s, String f, String u, String p) {
            name = n;
            server = s;
            folder = f;
            user = u;
            password = p;
        }
    }


    /**
     * Writes five labelled lines per account, joined by CommentForm.newline with no trailing
     * separator, so two accounts give ten lines. The text is encrypted as a whole with
     * SimpleCrypto.insecureEncrypt and a fixed key string, and it replaces the file. Errors are
     * only printed.
     */
    private void writeAccountFile() {
        // An account file that could not be read is kept, not overwritten with the empty list.
        if (accountFileUnreadable) {
            return;
        }
        File f = new File(MyApp.getInstance().getFilelocation().getFTPAccountListFile());
        try (FileWriter fstream = new FileWriter(f);
             BufferedWriter out = new BufferedWriter(fstream)) {

            String data = "";
            boolean firstBool = true;
            for (Account a : accounts) {
                if (firstBool) {
                    data += "Name: " + a.name;
                    firstBool = false;
                } else {
                    data += CommentForm.newline + "Name: " + a.name;
                }

                data += CommentForm.newline + "Server: " + a.server;
                data += CommentForm.newline + "Folder: " + a.folder;
                data += CommentForm.newline + "User: " + a.user;
                data += CommentForm.newline + "Password: " + a.password;
            }

            String encodedData = SimpleCrypto.insecureEncrypt("ACCOUNT_FILE_KEY_PLACEHOLDER", data);
            out.write(encodedData);

            out.close();
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive comparison against every stored name.
     */
    private boolean checkIfUsed(String name) {
        for (Account a : accounts) {
            if (name.equals(a.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an empty account file when none exists, so the read that follows in onCreate has a
     * file to open.
     */
    private void generateAccountFile() {
        File file = new File(MyApp.getInstance().getFilelocation().getFTPAccountListFile());
        if (!file.exists()) {
            try {
                FileWriter writer = new FileWriter(file);
                String data = "";

                writer.write(data);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setButtonSelectedDisplay(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, R.color.colorPrimary));
        button.setTextColor(Color.WHITE);
    }

    private void setButtonNotSelectedDisplay(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, R.color.button_grey));
        button.setTextColor(Color.BLACK);
    }

    /**
     * Rebuilds the account list and the account buttons from the file. Lines are read as
     * ISO-8859-1 and rejoined with CommentForm.newline, then decrypted with the same fixed key
     * writeAccountFile uses and split back into lines.
     */
    private void readAccountFile() {
        LinearLayout accButtons = findViewById(R.id.ftp_accountList);
        accButtons.removeAllViews();
        File f = new File(MyApp.getInstance().getFilelocation().getFTPAccountListFile());

        String data = "";
        // Cleared before each attempt, so a later successful read allows writes again.
        accountFileUnreadable = false;
        try (BufferedReader myReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("ISO-8859-1")))) {
            data = "";
            String aDataRow = "";
            while (myReader.ready()) {
                aDataRow = myReader.readLine();
                data += aDataRow + CommentForm.newline;
            }
            myReader.close();
        } catch (Exception e) {
            accountFileUnreadable = true;
            e.printStackTrace();
        }

        AccountListData = "";
        // When decryption throws, the text stays empty and no accounts are loaded.
        try {
            AccountListData = SimpleCrypto.insecureDecrypt("ACCOUNT_FILE_KEY_PLACEHOLDER", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // For empty text, split returns a single empty element; 1 % 5 is not 0, so no accounts or
        // buttons are built.
        String[] dataStrings = AccountListData.split(CommentForm.newline);

        accounts = new ArrayList<Account>();
        accountButtons = new ArrayList<SelectButton>();
        // each account is stored as five lines: Name, Server, Folder, User, Password
        if (dataStrings.length % 5 == 0) {
            // The cut lengths match the labels: "Name:" and "User:" are 5, "Server:" and "Folder:"
            // are 7, "Password:" is 9. "Server: host1" gives " host1" after substring(7), and the
            // trim leaves "host1".
            for (int i = 0; i < dataStrings.length; i = i + 5) {
                Account a = new Account();
                a.name = dataStrings[i].substring(5).trim();
                a.server = dataStrings[i + 1].substring(7).trim();
                a.folder = dataStrings[i + 2].substring(7).trim();
                a.user = dataStrings[i + 3].substring(5).trim();
                a.password = dataStrings[i + 4].substring(9).trim();
                accounts.add(a);
            }
            for (Account acc : accounts) {
                final SelectButton checkBox = new SelectButton(this, null);
                checkBox.extra = acc;
                checkBox.setText(acc.name);
                // The account matching the untrimmed name box is highlighted, but its Selected
                // flag stays false until it is clicked, so onBackPressed saves the text boxes
                // instead.
                if (acc.name.equals(NameTextBox.getText().toString())) {
                    setButtonSelectedDisplay(checkBox);
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    // Loads the clicked account into the form and makes it the active one, leaves
                    // new mode and enables Save and Delete. It deselects every other account
                    // button.
                    public void onClick(View v) {
                        SelectButton bt = (SelectButton) v;
                        Account ac = (Account) bt.extra;

                        NameTextBox.setText(ac.name);
                        ServerTextBox.setText(ac.server);
                        FolderTextBox.setText(ac.folder);
                        UserTextBox.setText(ac.user);
                        PasswordTextBox.setText(ac.password);
                        activeAccount = ac;
                        deleteButton.setEnabled(true);
                        deleteButton.setVisibility(View.VISIBLE);
                        for (SelectButton button : accountButtons) {
                            setButtonNotSelectedDisplay(button);
                            button.Selected = false;
                        }
                        setButtonSelectedDisplay(checkBox);
                        checkBox.Selected = true;
                        newAccountBool = false;
                        saveButton.setEnabled(true);
                    }
                });
                accountButtons.add(checkBox);
                accButtons.addView(checkBox);
            }
        }
    }

    /**
     * Joins a "label: placeholder, " part per checked box and cuts the last ", ". With ID and area
     * checked this gives the ID label, ": %1$s, ", the area label and ": %3$s". When nothing is
     * checked it falls back to the ID part alone.
     */
    private String getFormat() {
        String result = "";

        if (checkBoxID.isChecked()) {
            result += getResources().getString(R.string.ID);
            result += ": %1$s, ";
        }
        if (checkBoxDoornumber.isChecked()) {
            result += getResources().getString(R.string.Doernr);
            result += ": %2$s, ";
        }
        if (checkBoxArea.isChecked()) {
            result += getResources().getString(R.string.Areal);
            result += ": %3$s, ";
        }
        if (result.length() > 1) {
            result = result.substring(0, result.length() - 2);
        } else {
            result += getResources().getString(R.string.ID);
            result += ": %1$s";
        }

        return result;
    }

    /**
     * The radios are tested in this order, and DOOR_NUMBER is returned when none is checked.
     */
    private SORTING getSorting() {
        if (sortRadioDoornumber.isChecked()) {
            return SORTING.DOOR_NUMBER;
        }

        if (sortRadioID.isChecked()) {
            return SORTING.USER_ID;
        }

        if (sortRadioName.isChecked()) {
            return SORTING.NAME;
        }
        return SORTING.DOOR_NUMBER;
    }

    /**
     * Returns an ordinal, not a SORTING value, because it is stored with putInt as it is.
     */
    private int getPropertiesSorting() {
        if (sortPropertiesName.isChecked()) {
            return SORTING.NAME.ordinal();
        } else {
            return SORTING.USER_ID.ordinal();
        }
    }

    private int getShowMethod() {
        if (showDrawing.isChecked()) {
            return 1;
        }
        return 0;
    }

    /**
     * Saves every setting from the controls, works out the data Path from the connection choice,
     * commits and then closes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        // For FTP, a clicked account button wins; without one, the trimmed text boxes are saved as
        // the account.
        if (connectFTP.isChecked() || connectFTPAutoSync.isChecked()) {
            Account acc = null;
            if (accountButtons != null) {
                for (SelectButton button : accountButtons) {
                    if (button.Selected) {
                        acc = (Account) button.extra;
                        break;
                    }
                }
            }
            if (acc != null) {
                editor.putString("Name", acc.name);
                editor.putString("Server", acc.server);
                editor.putString("User", acc.user);
                editor.putString("Password", acc.password);
                editor.putString("Folder", acc.folder);
            } else {
                editor.putString("Name", NameTextBox.getText().toString().trim());
                editor.putString("Server", ServerTextBox.getText().toString().trim());
                editor.putString("User", UserTextBox.getText().toString().trim());
                editor.putString("Password", PasswordTextBox.getText().toString().trim());
                editor.putString("Folder", FolderTextBox.getText().toString().trim());
            }
        }
        editor.putString("TextFormat", getFormat());
        editor.putInt("Sorting", getSorting().ordinal());
        editor.putInt("SortingProperties", getPropertiesSorting());
        editor.putInt("ShowMethod", getShowMethod());

        editor.putInt("DrawText1", text1Spinner.getSelectedItemPosition());
        editor.putInt("DrawText2", text2Spinner.getSelectedItemPosition());
        editor.putInt("DrawText3A", text3aSpinner.getSelectedItemPosition());
        editor.putInt("DrawText3B", text3bSpinner.getSelectedItemPosition());
        // Modes are tested in this order. SFTP leaves path alone, and demo comes next, so demo
        // mode wins even when FTP, Local or server is also checked.
        if (connectSFTP.isChecked() || connectSFTPAutoSync.isChecked()) {

        } else if (useDemoCheckBox.isChecked()) {
            path = MyApp.getInstance().getFilelocation().getDemoFolder();
        } else if (connectFTP.isChecked() || connectFTPAutoSync.isChecked()) {
            // The account folder is the FTP folder plus the name with spaces as underscores,
            // created here if it does not exist.
            path = MyApp.getInstance().getFilelocation().getFTPFolder() + "/" + NameTextBox.getText().toString().trim().replace(' ', '_');

            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }
        } else if (connectLocal.isChecked()) {
            editor.putBoolean(USE_AUTO_SYNC, false);
            path = MyApp.getInstance().getFilelocation().getLocalFolder();
            // Only the first selected local button counts. When external storage is not mounted, a
            // dialog is shown and path stays the local root.
            for (SelectButton button : localButtons) {
                if (button.Selected) {
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        path = MyApp.getInstance().getFilelocation().getLocalFolder() + "/" + button.Name;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.eksterne_lager_ikke_tilgaengeligt))
                                .setCancelable(false)
                                .setNeutralButton(getResources().getString(R.string.Luk),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                }
            }
        } else if (connectServer.isChecked()) {
            // For the server, Name is set to the organization code, " - " and the username, and
            // the path comes from the login when it has one, or else the server folder.
            UserLogin userLogin = AuthenticationManager.getSelectedUserLogin();
            if (userLogin != null) {
                editor.putString("Name", userLogin.getOrganizationCode() + " - " + userLogin.getUsername());
            }

            path = MyApp.getInstance().getFilelocation().getServerFolder();
            if (userLogin != null && userLogin.getPath() != null) {
                path = userLogin.getPath();
            }
        }
        // All four flags are written on every save, so each one matches its radio button at save
        // time.
        editor.putBoolean(FTPForm.CONNECT_SERVER, connectServer.isChecked());
        editor.putBoolean(FTPForm.CONNECT_SFTP, connectSFTP.isChecked());
        editor.putBoolean(FTPForm.CONNECT_SFTP_AUTO_SYNC, connectSFTPAutoSync.isChecked());
        editor.putBoolean(FTPForm.USE_AUTO_SYNC, connectFTPAutoSync.isChecked());
        // Path is not written for SFTP, which keeps the last non-SFTP path stored.
        if (!connectSFTP.isChecked() && !connectSFTPAutoSync.isChecked()) {
            editor.putString("Path", path);
        }
        // A size or quality with no checked radio falls back to SMALL or LOW. With original photos
        // chosen, the stored size and quality are left as they were.
        if (((RadioButton) findViewById(R.id.ftp_photoUseReduced)).isChecked()) {
            editor.putBoolean(PHOTO_OPTIONS_USE_REDUCED, true);
            int size = PHOTO_SIZE_SMALL;
            if (((RadioButton) findViewById(R.id.ftp_photoLarge)).isChecked()) {
                size = PHOTO_SIZE_LARGE;
            } else if (((RadioButton) findViewById(R.id.ftp_photoMedium)).isChecked()) {
                size = PHOTO_SIZE_MEDIUM;
            }
            int quality = PHOTO_QUALITY_LOW;
            if (((RadioButton) findViewById(R.id.ftp_photoQualityHigh)).isChecked()) {
                quality = PHOTO_QUALITY_HIGH;
            } else if (((RadioButton) findViewById(R.id.ftp_photoQualityMedium)).isChecked()) {
                quality = PHOTO_QUALITY_MEDIUM;
            }
            editor.putInt(PHOTO_OPTIONS_QUALITY, quality);
            editor.putInt(PHOTO_OPTIONS_SIZE, size);
        } else {
            editor.putBoolean(PHOTO_OPTIONS_USE_REDUCED, false);
        }
        editor.commit();
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * createPendingResult makes SFTPIntentService's reply arrive in onActivityResult under
     * SFTP_REQUEST_CODE. The account's connection details and a test connection type travel as
     * intent extras.
     */
    @Override
    public void onTestConnection(SFTPAccount account) {
        PendingIntent pendingResult = createPendingResult(SFTPSettingsFragment.SFTP_REQUEST_CODE, new Intent(), 0);
        Intent serviceIntent = new Intent(getApplicationContext(), SFTPIntentService.class);
        serviceIntent.putExtra("host", account.getServer());
        serviceIntent.putExtra("username", account.getUser());
        serviceIntent.putExtra("password", account.getPassword());
        serviceIntent.putExtra("current_dir", account.getFolder());
        serviceIntent.putExtra("port", account.getPort());
        serviceIntent.putExtra("account_name", account.getName());
        serviceIntent.putExtra("connection_type", SFTPIntentService.CONNECTION_TYPE_TEST);
        serviceIntent.putExtra("pending_result", pendingResult);
        startService(serviceIntent);
    }

    /**
     * The fragment hands itself over here; the SFTP radio listeners and the test-result handling
     * use this reference.
     */
    @Override
    public void registerSelf(SFTPSettingsFragment sftpSettingsFragment) {
        _sftpSettingsFragment = sftpSettingsFragment;
    }

    /**
     * Deletes files and subfolders depth first and then the folder itself. The return value
     * reports only the last delete, which is false when the folder did not exist.
     */
    private static class DeleteDir {
        static boolean deleteDirectory(File dir) {
            if (dir.exists()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
            return (dir.delete());
        }
    }
}
