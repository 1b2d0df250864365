/*
 * Shows one room of the current inspection and lets the inspector open a child form for each
 * enabled inspection module (INSTA800, DSF2451 hygiene, additional requirements, NIR), plus
 * comments, photos and properties. On creation it takes the room and its header from the MyApp
 * application object. It lowers the header's inspected and rejected counters for this room and
 * loads each module's stored values into fields. Child results come back through onActivityResult,
 * which merges them into those fields and raises change flags. Back or accept-all writes the
 * fields into the room, reruns each module's rejection check, sets the control status, updates the
 * room through level_dbm and the customer file, and starts InspectionWriteService.
 */
package dkh.idex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import dkh.beans.TwoLineBean;
import dkh.classes.AddReqHelper;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.RoomDataAddReqs;
import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRHygieneProfileBean;
import dkh.classes.nir.NIRInputOrder;
import dkh.classes.nir.RoomDataNIR;
import dkh.control.DateNow;
import dkh.control.HygieneQualityControl;
import dkh.control.INSTAQualityControl;
import dkh.database.InspectionWriteService;
import dkh.repositories.NIRRepository;
import dkh.repositories.NIRRepositoryInterface;
import dkh.views.activities.NIRActivity;
import dkh.views.custom.ShortcutBar;
import dkh.views.fragments.TwoLineListDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Module values stay in fields while the form is open and are written into level only on back or
 * accept-all. The Changed flags decide whether the inspection timestamp moves, the visit flags
 * decide whether a module counts as inspected, and the Rejected flags feed the control status.
 */
public class InfoForm extends AppCompatActivity {

    /**
     * Request codes for child forms.
     */
    static final int ADD_REQ_CODE = 13;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    static final int COMMENT_CODE = 14;
    /**
     * Used as a result code in both directions: this form returns it when it has written the room,
     * and a child returning it (or RESULT_CANCELED) is taken as a change without its extras being
     * read.
     */
    public static final int HAS_CHANGED = 5;
    static final int HYGIENE_CODE = 2451;
    /**
     * Intent extra key that carries head.Inspection.ID to InspectionWriteService.
     */
    public static final String INSPECTION_ID = "InspectionID";
    static final int INSTA800_CODE = 800;
    static final int NIR_CODE = 24513;
    static final int PHOTO_CODE = 15;
    static final int PROPERTIES_CODE = 16;

    private MyApp global;
    private Level level;
    private Header head;
    private Toolbar _toolbar;
    /**
     * Set by any child result, a checkbox toggle or a photo change; onBackPressed writes the room
     * and recomputes its status only when this is true, otherwise it just returns RESULT_OK.
     */
    boolean hasChanged;
    /**
     * True when this room, or its linked extra or original room in the customer file, had a
     * control status above zero on entry; updateStatsCount bumps the children count only when this
     * was false.
     */
    boolean inspectedBefore;
    CheckBox ExtraCheckBox;
    static long saveCount;

    private NIRRepositoryInterface _nirRepository;

    /**
     * _nirNotInspected is captured whenever the repository is built, so nirResult counts the first
     * NIR pass as a change even if the NIR form reports none; _nirChanged and _photosChanged make
     * onBackPressed move the timestamp.
     */
    private boolean _nirChanged, _photosChanged, _nirNotInspected;

    /**
     * Intent extra keys sent to NIRActivity: the chosen profile's id, and its NIRInputOrder, which
     * travels as a Serializable enum.
     */
    public static final String NIR_HYGIENE_PROFILE = "dkh.idex.NirHygieneProfile";
    public static final String NIR_INPUT_TYPE = "dkh.idex.NirInputType";

    private Button INSTAButton;
    private Button HygieneButton;
    private Button AdditionalButton;
    private Button NIRButton;
    private Button CommentButton;
    private Button PhotoButton;
    private Button PropertiesButton;

    TextView infoAreaLabelWrite;
    TextView infoDoornumberLabelWrite;
    TextView infoIDLabelWrite;
    TextView infoInspectedLabelWrite;
    TextView infoNameLabelWrite;
    TextView hygieneRoomTypeLabelWrite;
    TextView hygieneLevelLabelWrite;
    TextView hygieneLevelLabel;
    TextView hygieneRoomTypeLabel;
    TextView _noExtraRoomTextView;

    /**
     * Plain flags (INSTA, Hygiene, Additional) mean that module's form returned a result this
     * session; Changed flags mean its values differ or it was not yet inspected; Rejected flags
     * hold the last rejection check; INSTAoriginal, HygieneOriginal and AdditionalOriginal hold
     * the stored Inspected flag at open.
     */
    boolean INSTA;
    boolean INSTAChanged;
    boolean INSTARejected;
    boolean INSTAoriginal;
    boolean Hygiene;
    boolean HygieneChanged;
    boolean HygieneOriginal;
    boolean HygieneRejected;
    boolean Additional;
    boolean AddReqChanged;
    boolean AdditionalOriginal;
    boolean AdditionalRejected;
    boolean NIRRejected;
    boolean Comment;

    /**
     * Snapshot of the room's additional-requirement rows taken at open, with LotID, SampleTaken,
     * Status and Value copied field by field into new objects.
     */
    List<RoomDataAddReqs> CancelRoomDataAddReqs;

    String commentText;

    /**
     * INSTA values as the stored comma lists split into elements; saveINSTA joins them back in the
     * same order.
     */
    String[] inventory;
    String[] wall;
    String[] floor;
    String[] ceiling;

    /**
     * The ten hygiene item strings as stored in RoomDataHygienic; saveHygiene normalizes them and
     * writes them back.
     */
    String patientLight;
    String bedside;
    String sinkAndFaucet;
    String screen;
    String otherSanitary;
    String grip;
    String table;
    String stands;
    String techInst;
    String otherTechInst;

    /**
     * Resolves currentLevel and its header, keyed by the level's InspectionID, first, because
     * every later step reads level and head. The NIR repository must exist before initialize runs,
     * since populateInfo calls updateNirProfileInfo, which queries it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("InfoForm", "Entering infoForm");
        setContentView(R.layout.info);
        Log.d("InfoForm", "Contentview is set");
        global = (MyApp) getApplicationContext();
        level = global.currentLevel;
        global.currentHead = global.headerTables.get(level.InspectionID);
        head = global.currentHead;

        if (head.Settings.InspectionNIR)
            initNirRepository();

        String title = global.currentLevel.DoorNumber + ", " + global.currentLevel.Name;
        initializeToolbar(title);
        initialize();

    }

    /**
     * Builds the NIR repository for whichever room is in use: the extra level's ID when
     * RoomData.UseExtraLevel is set, else this level's ID. The extra-room checkbox reruns it so
     * NIR data follows the switch, and _nirNotInspected is refreshed each time.
     */
    private void initNirRepository() {
        _nirRepository = new NIRRepository(
                head.NIRHeader,
                global.level_dbm,
                level.RoomData.UseExtraLevel ?
                        level.ExtraLevel.ID :
                        level.ID,
                head.Inspection.InspectionUniqueID
        );

        if (_nirRepository != null)
            _nirNotInspected = !_nirRepository.getRoomDataNIR(false).isInspected();
    }

    /**
     * Must run before updateTitle or populateInfo, since both go through getSupportActionBar.
     */
    private void initializeToolbar(String title) {
        _toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);
        updateTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Back button
    }

    private void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sets inspectedBefore and decrements the header's statistics for this room on entry.
     * NumberOfRejected drops when the status is 2. NumberOfInspected1 or NumberOfInspected2,
     * chosen by CurrentRound being zero or not, drops when the room or its extra room has a status
     * above zero. Example: a room at status 2 in round 1 loses one from NumberOfRejected and one
     * from NumberOfInspected2.
     */
    private void initStatCounts() {

        // Check if InspectedBefore was true in general or on this level
        if(level.ControlStatus > 0)
            inspectedBefore = true;
        else
            inspectedBefore = false;

        // level.isInspected reflects only this room's own status, because it is set before the
        // extra-room checks below widen inspectedBefore.
        level.isInspected = inspectedBefore;

        if (global.CustomerFile != null) {
            LevelProp prop = global.CustomerFile.LevelPropList.get(global.currentLevel.ID);

            // For an extra level the original room is looked up through OriginalRoomID; for a
            // normal room its ExtraLevel is checked directly. Either one being inspected counts as
            // inspected before.
            if (level.IsExtraLevel) {
                LevelProp extra = global.CustomerFile.LevelPropList.get(prop.OriginalRoomID);
                inspectedBefore = inspectedBefore ||
                        extra.ControlStatus > 0;
            } else {
                if (level.ExtraLevel != null)
                    inspectedBefore = inspectedBefore || level.ExtraLevel.ControlStatus > 0;
            }

        }

        Log.d("InfoForm", "Sat");

        if(global.currentLevel.ControlStatus == 2) {
            global.currentHead.Settings.NumberOfRejected--;
        }

        if (global.currentLevel.ControlStatus > 0 ||
                global.currentLevel.ExtraLevel != null && global.currentLevel.ExtraLevel.ControlStatus > 0) {

            if (global.currentHead.Settings.CurrentRound == 0) {
                global.currentHead.Settings.NumberOfInspected1--;
            } else {
                Log.d("Stats", "NumberOfInspected2 before: " + global.currentHead.Settings.NumberOfInspected2);
                global.currentHead.Settings.NumberOfInspected2--;
                Log.d("Stats", "NumberOfInspected2 after: " + global.currentHead.Settings.NumberOfInspected2);
            }
        }

    }


    /**
     * Order matters here: statistics first, then the label views and ExtraCheckBox that
     * populateInfo writes to, then the module buttons. The module buttons start disabled and are
     * enabled only by the initializers whose inspection setting is on.
     */
    private void initialize() {

        initStatCounts();

        Log.d("InfoForm", "Initializing");
        infoAreaLabelWrite = (TextView) findViewById(R.id.info_AreaLabelWrite);
        infoDoornumberLabelWrite = (TextView) findViewById(R.id.info_DoorNumberLabelWrite);
        infoIDLabelWrite = (TextView) findViewById(R.id.info_IDLabelWrite);
        infoNameLabelWrite = (TextView) findViewById(R.id.info_NameLabelWrite);
        hygieneRoomTypeLabelWrite = (TextView) findViewById(R.id.info_HygieneRoomTypeLabelWrite);
        hygieneLevelLabelWrite = (TextView) findViewById(R.id.info_HygieneLevelLabelWrite);
        hygieneLevelLabel = (TextView) findViewById(R.id.info_HygieneLevelLabel1);
        hygieneRoomTypeLabel = (TextView) findViewById(R.id.info_HygieneRoomTypeLabel1);
        ExtraCheckBox = (CheckBox) findViewById(R.id.info_ExtraCheckBox);
        _noExtraRoomTextView = (TextView)findViewById(R.id.info_noExtraRoom_textView);

        INSTAButton = (Button) findViewById(R.id.info_INSTAButton);

        INSTAButton.setOnClickListener(view -> instaButtonClick());

        HygieneButton = (Button) findViewById(R.id.info_HygieneButton);

        HygieneButton.setOnClickListener(view -> hygieneButtonClick());

        AdditionalButton = (Button) findViewById(R.id.info_AdditionalButton);

        AdditionalButton.setOnClickListener(view -> addReqClick());

        NIRButton = (Button) findViewById(R.id.info_NIRButton);

        NIRButton.setOnClickListener(view -> nirClick());

        populateInfo();

        // Initialize Comment button
        commentText = level.RoomData.Comment;
        // A null comment is turned into an empty string so the equals checks here and in
        // commentResult work; a non-empty comment shows the button as inspected.
        if (commentText == null)
            commentText = "";

        CommentButton = (Button) findViewById(R.id.info_CommentButton);

        CommentButton.setOnClickListener(view -> commentClick());
        if (!commentText.equals(""))
            setButtonInspectedDisplay(CommentButton);

        // Initialize Photo button
        PhotoButton = (Button) findViewById(R.id.info_PhotoButton);

        PhotoButton.setOnClickListener(view -> photoClick());

        PropertiesButton = (Button) findViewById(R.id.info_PropertiesButton);

        PropertiesButton.setOnClickListener(view -> propertiesClick());

        // All four module buttons are disabled first; initializeINSTA, initializeHygiene and the
        // NIR branch re-enable theirs, while initializeAddReq does so only when the header defines
        // at least one requirement.
        INSTAButton.setEnabled(false);
        HygieneButton.setEnabled(false);
        AdditionalButton.setEnabled(false);
        NIRButton.setEnabled(false);

        setPhotoAndPropertiesBackground();
        // Properties need both a customer file and a field layout. When neither properties nor
        // photos are available, both buttons are removed from the layout rather than only
        // disabled.
        if (global.CustomerFile == null || global.currentHead.FieldLayout == null)
            PropertiesButton.setEnabled(false);
        if (!head.Settings.PhotoFunctionsEnabled)
            PhotoButton.setEnabled(false);

        if ((global.CustomerFile == null || global.currentHead.FieldLayout == null) && (!head.Settings.PhotoFunctionsEnabled)) {
            PropertiesButton.setVisibility(View.GONE);
            PhotoButton.setVisibility(View.GONE);
        }

        if (head.Settings.InspectionINSTA800) {
            initializeINSTA();
        }

        if (head.Settings.InspectionDSF2451) {
            initializeHygiene();
        }

        if (head.Settings.InspectionAdditionalRequirements)
            initializeAddReq();

        if (head.Settings.InspectionNIR) {
            NIRButton.setEnabled(true);

            // The NIR button is colored from the repository's inspected state, because NIR data is
            // not held on level like the other modules.
            if (_nirRepository.getRoomDataNIR(false).isInspected())
                setButtonInspectedDisplay(NIRButton);
        }

        setQualityProfileDisplay();
    }

    /**
     * Passes the four INSTA lists to INSTAForm in fresh arrays of length 8. Inventory may have at
     * most 8 entries, and wall, floor and ceiling at least as many as inventory, because all four
     * are copied with inventory's length; unused slots stay null. Example: inventory split from
     * "2,1,0" fills slots 0 to 2 of every array.
     */
    private void instaButtonClick() {

        String[] inv = new String[8];
        String[] wal = new String[8];
        String[] flo = new String[8];
        String[] cei = new String[8];

        for (int i = 0; i < inventory.length; i++) {
            inv[i] = inventory[i];
            wal[i] = wall[i];
            flo[i] = floor[i];
            cei[i] = ceiling[i];
        }

        Intent intent = new Intent(this, INSTAForm.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("Inventory", inv);
        bundle.putStringArray("Wall", wal);
        bundle.putStringArray("Floor", flo);
        bundle.putStringArray("Ceiling", cei);
        intent.putExtras(bundle);
        startActivityForResult(intent, INSTA800_CODE);

    }

    /**
     * Sends the ten hygiene strings to HygieneForm under capitalized keys; hygieneResult reads the
     * answer back under lower-case keys.
     */
    private void hygieneButtonClick() {
        //Start Hygiene form
        Intent intent = new Intent(this, HygieneForm.class);

        Bundle bundle = new Bundle();
        bundle.putString("PatientLight", patientLight);
        bundle.putString("Bedside", bedside);
        bundle.putString("SinkAndFaucet", sinkAndFaucet);
        bundle.putString("Screen", screen);
        bundle.putString("OtherSanitary", otherSanitary);
        bundle.putString("Grip", grip);
        bundle.putString("Table", table);
        bundle.putString("Stands", stands);
        bundle.putString("TechInst", techInst);
        bundle.putString("OtherTechInst", otherTechInst);
        intent.putExtras(bundle);
        startActivityForResult(intent, InfoForm.HYGIENE_CODE);
    }

    /**
     * Sends no extras; addReqResult reads the AdditionalRejected and hasChanged flags from the
     * result.
     */
    private void addReqClick() {
        Intent intent = new Intent(this, AddReqChooseForm.class);
        startActivityForResult(intent, ADD_REQ_CODE);
    }

    /**
     * Picks the NIR profile and input order. With several profiles, NIR not locked and no profile
     * inspected yet, the user picks from a dialog and the chosen bean supplies both. Otherwise the
     * order is the one already inspected, or Primary when none is; the profile is the last bean
     * with that order, falling back to the first bean. Example: beans A as Primary and B as
     * Secondary, with Secondary already inspected, open B as Secondary. A null or empty list only
     * shows a toast.
     */
    private void nirClick() {

        NIRInputOrder order = _nirRepository.getRoomDataNIR(false).getInspectedProfileEnum();
        List<NIRHygieneProfileBean> profileBeans = _nirRepository.getNirHygieneProfiles(level.ID);

        if (profileBeans != null && profileBeans.size() != 0) {
            NIRHygieneProfile chosenProfile;
            NIRInputOrder inputType;

            // Let the user choose a profile if NIR is not locked, no profile has been inspected yet and there are several profiles
            if (!head.Settings.LockedNIR && order == NIRInputOrder.None && profileBeans.size() > 1) {
                TwoLineListDialogFragment dialog = TwoLineListDialogFragment.newInstance(getString(R.string.choose_nir_profile));

                ArrayList<TwoLineBean> beans = new ArrayList<>();
                for (NIRHygieneProfileBean bean: profileBeans)
                    beans.add(new TwoLineBean(bean.NIRHygieneProfile.getName(), bean.NIRHygieneProfile.getInfo()));

                dialog.setData(beans);

                // The callback position indexes profileBeans directly, which works because the
                // dialog rows were built from that list in the same order.
                dialog.setOnClickListener(pos ->
                        startNirActivity(
                                profileBeans.get(pos).NIRHygieneProfile,
                                profileBeans.get(pos).InputOrder
                        ));

                dialog.show(getSupportFragmentManager(), null);

            } else {
                if (order != NIRInputOrder.None)
                    inputType = order;
                else
                    inputType = NIRInputOrder.Primary;

                chosenProfile = profileBeans.get(0).NIRHygieneProfile;
                for (NIRHygieneProfileBean bean : profileBeans)
                    if (bean.InputOrder == inputType)
                        chosenProfile = bean.NIRHygieneProfile;

                startNirActivity(chosenProfile, inputType);
            }
        } else {
            Toast.makeText(this, getString(R.string.no_nir_profiles), Toast.LENGTH_SHORT).show();
        }
    }

    private void commentClick() {
        Intent intent = new Intent(this, CommentForm.class);

        Bundle bundle = new Bundle();
        bundle.putString("Comment", commentText);
        intent.putExtras(bundle);
        startActivityForResult(intent, COMMENT_CODE);
    }

    /**
     * Opens PropertiesForm for this level's ID only when a customer file and a field layout both
     * exist; otherwise shows a non-cancelable notice whose single button only closes it.
     */
    private void propertiesClick() {
        if (global.CustomerFile != null && global.currentHead.FieldLayout != null) {
            Intent intent = new Intent(this, PropertiesForm.class);
            intent.putExtra("ID", level.ID);
            startActivityForResult(intent, PROPERTIES_CODE);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert;
            builder.setMessage("Der er ingen kundefil forbundet med denne inspektionsfil.")
                    .setCancelable(false)
                    .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            alert = builder.create();
            alert.show();
        }
    }

    private void photoClick() {
        Intent intent = new Intent(this, PhotoGallery.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    /**
     * The NIR form gets the profile's id rather than the profile object, and is started for a
     * result handled by nirResult.
     */
    private void startNirActivity(NIRHygieneProfile chosenProfile, NIRInputOrder inputType) {
        Intent intent = new Intent(InfoForm.this, NIRActivity.class);
        intent.putExtra(NIR_HYGIENE_PROFILE, chosenProfile.getId());
        intent.putExtra(NIR_INPUT_TYPE, inputType);
        startActivityForResult(intent, NIR_CODE);
    }

    /**
     * The quality-profile section stays hidden unless the customer file has properties for this
     * level with at least one plan type, and only the first plan type's QualityProfile is shown.
     */
    private void setQualityProfileDisplay() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.info_qualityProfile_layout);
        layout.setVisibility(View.GONE);

        TextView write = (TextView) findViewById(R.id.info_QualityProfileLabelWrite1);

        if (global.CustomerFile != null && global.CustomerFile.LevelPropList != null) {
            LevelProp levelProp = global.CustomerFile.LevelPropList.get(level.ID);

            if (levelProp != null && levelProp.Plantypes != null && levelProp.Plantypes.size() > 0) {
                write.setText(levelProp.Plantypes.get(0).QualityProfile);
                layout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Only ever switches these two buttons to the inspected color, never back: Properties when the
     * customer file lists this ID as changed, Photo when the room has at least one picture path.
     */
    private void setPhotoAndPropertiesBackground() {
        if (global.CustomerFile != null && global.CustomerFile.ChangedIDs != null && global.CustomerFile.ChangedIDs.contains(level.ID))
            setButtonInspectedDisplay(PropertiesButton);

        if (level.RoomData.PicturePaths != null && level.RoomData.PicturePaths.size() > 0)
            setButtonInspectedDisplay(PhotoButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info_menu, menu);

        return true;
    }

    /**
     * Home acts as back so the save logic in onBackPressed runs. Parameters opens PropertiesForm
     * without an ID and without waiting for a result. Accept-all marks every enabled module
     * inspected, saves and finishes; cancel finishes with RESULT_CANCELED without writing the
     * form's fields into the room.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.info_parameters:
                if (global.CustomerFile != null) {
                    Intent intent = new Intent(this, PropertiesForm.class);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    AlertDialog alert;
                    builder.setMessage("Der er ingen kundefil forbundet med denne inspektionsfil.")
                            .setCancelable(false)
                            .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    alert = builder.create();
                    alert.show();
                }
                return true;
            case R.id.info_photos:
                Intent intent = new Intent(this, PhotoGallery.class);
                startActivity(intent);
                return true;
            case R.id.info_acceptAll:

                // Make sure data is saved
                if (head.Settings.InspectionINSTA800) {
                    // Each module is saved and its rejection check rerun before ControlStatus is
                    // set below, because the Rejected flags used there come from those checks.
                    saveINSTA();
                    level.RoomData.Inspected = true;
                }
                if (head.Settings.InspectionDSF2451) {
                    saveHygiene();
                    level.RoomDataHygienic.Inspected = true;
                }
                if (head.Settings.InspectionAdditionalRequirements) {
                    level.RoomDataAdditionalRequirements.Inspected = true;
                    // assignDefaultValueToNotInspectedAddReqs runs over the header and room lists
                    // before checkAdditionalRejected reads the room rows.
                    AddReqChooseForm.assignDefaultValueToNotInspectedAddReqs(head.AdditionalRequirements.List, level.RoomDataAdditionalRequirements.List);

                    level.RoomDataAdditionalRequirements.Rejected = AdditionalRejected = checkAdditionalRejected();
                }

                if (head.Settings.InspectionNIR) {
                    _nirRepository.setInspected(level.ID, true);
                    performNIRControl();
                }

                // Status 1 when no module rejected the room, 2 when any did.
                if (!HygieneRejected && !INSTARejected && !AdditionalRejected && !NIRRejected)
                    level.ControlStatus = 1;
                else
                    level.ControlStatus = 2;

                if (head.Settings.InspectionAdditionalRequirements) {
                    if(level.RoomDataAdditionalRequirements != null)
                    {
                        if (head.AdditionalRequirements.List.size() > 0)
                        {
                            if (level.RoomDataAdditionalRequirements.List != null) {
                                // Any requirement row with a sample taken forces status 1 and
                                // marks the room as awaiting a result, overriding a rejection from
                                // the step above. Example: an INSTA rejection plus one row with
                                // SampleTaken 1 still ends at status 1.
                                for (RoomDataAddReqs addReqsRoom : level.RoomDataAdditionalRequirements.List) {
                                    if (addReqsRoom.SampleTaken > 0) {
                                        level.ControlStatus = 1;
                                        level.AwaitingResult = true;
                                    }
                                }
                            }
                        }
                    }
                }

                level.RoomData.Comment = commentText;

                level.isInspected = true;
                // Accept-all always refreshes the timestamps, whereas onBackPressed moves them
                // only on module or photo changes.
                level.RoomData.InspDateTime = Calendar.getInstance().getTime();
                level.RoomData.InspDateTim = DateNow.now();
                head.State.InspectedData = DateNow.now();
                updateStatsCount();
                setResult(HAS_CHANGED);
                // Resets the stored tab and index in MyPrefsFile to zero before finishing, as
                // onBackPressed also does.
                SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CurrentTab", 0);
                editor.putInt("CurrentIndex", 0);
                editor.commit();
                finish();
                return true;
            case R.id.info_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Only the PhotoGalleryChanged extra counts as a change here; data must be non-null.
     */
    private void photosResult(Intent data) {
        Bundle extras = data.getExtras();
        boolean returnedChanged = extras.getBoolean("dkh.idex.PhotoGalleryChanged", false);
        if (returnedChanged) {
            hasChanged = true;
            _photosChanged = true;
        }
    }

    /**
     * Each returned list replaces its field only when Arrays.equals finds a difference, and any
     * difference sets both change flags. A room not yet inspected counts as changed even when
     * nothing differs, so its first pass moves the timestamp; INSTA then marks the module as
     * visited for onBackPressed.
     */
    private void instaResult(Intent data) {
        Log.d("InfoForm", "Got result!");
        Bundle extras = data.getExtras();
        String[] tempInventory = extras.getStringArray("Inventory");
        String[] tempWall = extras.getStringArray("Wall");
        String[] tempFloor = extras.getStringArray("Floor");
        String[] tempCeiling = extras.getStringArray("Ceiling");

        if (!Arrays.equals(tempInventory, inventory)) {
            inventory = tempInventory;
            hasChanged = true;
            INSTAChanged = true;
        }
        if (!Arrays.equals(tempWall, wall)) {
            wall = tempWall;
            hasChanged = true;
            INSTAChanged = true;
        }
        if (!Arrays.equals(tempFloor, floor)) {
            floor = tempFloor;
            hasChanged = true;
            INSTAChanged = true;
        }
        if (!Arrays.equals(tempCeiling, ceiling)) {
            ceiling = tempCeiling;
            hasChanged = true;
            INSTAChanged = true;
        }

        setButtonInspectedDisplay(INSTAButton);
        if (!level.RoomData.Inspected) {
            hasChanged = true;
            INSTAChanged = true;
        }
        INSTA = true;
    }

    /**
     * The NIR result counts as a change when the NIR form reports one or when the room had no NIR
     * inspection at the time the repository was built.
     */
    private void nirResult(Intent data) {
        setButtonInspectedDisplay(NIRButton);
        updateNirProfileInfo();
        if (data.getExtras().getBoolean("dkh.idex.NirHasChanged", false) ||
                _nirNotInspected) {
            
            _nirChanged = true;
            hasChanged = true;
        }
    }

    /**
     * All ten strings must be present in the result, since equals is called on each returned
     * value. Each difference replaces the field and sets both flags; as with INSTA, a room whose
     * hygiene data was not yet inspected always counts as changed.
     */
    private void hygieneResult(Intent data) {
        Log.d("InfoForm", "Got result from Hygiene!");
        Bundle extras = data.getExtras();
        String temppatientLight = extras.getString("patientLight");
        String tempbedside = extras.getString("bedside");
        String tempsinkAndFaucet = extras.getString("sinkAndFaucet");
        String tempscreen = extras.getString("screen");
        String tempotherSanitary = extras.getString("otherSanitary");
        String tempgrip = extras.getString("grip");
        String temptable = extras.getString("table");
        String tempstands = extras.getString("stands");
        String temptechInst = extras.getString("techInst");
        String tempotherTechInst = extras.getString("otherTechInst");

        if (!temppatientLight.equals(patientLight)) {
            patientLight = temppatientLight;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempbedside.equals(bedside)) {
            bedside = tempbedside;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempsinkAndFaucet.equals(sinkAndFaucet)) {
            sinkAndFaucet = tempsinkAndFaucet;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempscreen.equals(screen)) {
            screen = tempscreen;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempotherSanitary.equals(otherSanitary)) {
            otherSanitary = tempotherSanitary;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempgrip.equals(grip)) {
            grip = tempgrip;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!temptable.equals(table)) {
            table = temptable;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempstands.equals(stands)) {
            stands = tempstands;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!temptechInst.equals(techInst)) {
            techInst = temptechInst;
            hasChanged = true;
            HygieneChanged = true;
        }
        if (!tempotherTechInst.equals(otherTechInst)) {
            otherTechInst = tempotherTechInst;
            hasChanged = true;
            HygieneChanged = true;
        }

        if (!level.RoomDataHygienic.Inspected) {
            hasChanged = true;
            HygieneChanged = true;
        }
        Log.d("InfoForm", patientLight);
        setButtonInspectedDisplay(HygieneButton);
        Hygiene = true;
    }

    /**
     * Always sets hasChanged, whatever the child reports. AdditionalRejected is forced false when
     * the inspection disables add-req influence. AddReqChanged is set by the child's flag or when
     * the room's requirements were not yet inspected.
     */
    private void addReqResult(Intent data) {
        Log.d("InfoForm", "Got result from AddReq");
        setButtonInspectedDisplay(AdditionalButton);
        Additional = true;
        Bundle extras = data.getExtras();
        if (head.Inspection.DisableInfluenceAddReq) {
            AdditionalRejected = false;
        } else {
            AdditionalRejected = extras.getBoolean("AdditionalRejected");
        }

        if (extras.getBoolean("hasChanged"))
            AddReqChanged = true;
        if(!level.RoomDataAdditionalRequirements.Inspected)
            AddReqChanged = true;
        hasChanged = true;
    }

    /**
     * The returned comment must be non-null. An empty comment reverts the button to the grey used
     * for the non-module buttons, not the module grey.
     */
    private void commentResult(Intent data) {
        Log.d("InfoForm", "Got result from Comment!");
        Bundle extras = data.getExtras();
        String newComment = extras.getString("Comment");
        if (!newComment.equals(commentText)) {
            commentText = newComment;
            hasChanged = true;
        }

        if (commentText == null || commentText.equals("")) {
            setButtonNormalDisplayOtherButtons(CommentButton);
        } else {
            setButtonInspectedDisplay(CommentButton);
        }
    }

    /**
     * HAS_CHANGED and RESULT_CANCELED only mark the form as changed, and refresh the properties
     * color for PROPERTIES_CODE, without reading extras. Every other result code, including
     * RESULT_OK, goes to the per-request handler, so those children must return their data extras.
     * Afterwards a ShortcutBar code opens the matching child form at once, and PHOTOS_CHANGED
     * marks photos as changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == HAS_CHANGED || resultCode == Activity.RESULT_CANCELED) {

            hasChanged = true;

            if (requestCode == PROPERTIES_CODE)
                setPhotoAndPropertiesBackground();

        } else {

            switch (requestCode) {
                case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
                    break;
                case COMMENT_CODE:
                    commentResult(data);
                    break;
                case INSTA800_CODE:
                    instaResult(data);
                    break;
                case NIR_CODE:
                    nirResult(data);
                    break;
                case PHOTO_CODE:
                    photosResult(data);
                    hasChanged = true;
                    setPhotoAndPropertiesBackground();
                    break;
                case HYGIENE_CODE:
                    hygieneResult(data);
                    break;
                case ADD_REQ_CODE:
                    addReqResult(data);
                    break;
                case PROPERTIES_CODE:
                    if (resultCode == HAS_CHANGED)
                        hasChanged = true;
                    setPhotoAndPropertiesBackground();
                    setPhotoAndPropertiesBackground();
                    break;
                default:
                    setPhotoAndPropertiesBackground();
            }
        }

        // By this point the returning child's data has already been merged; a ShortcutBar result
        // code then chains straight into the form it names.
        switch (resultCode) {
            case ShortcutBar.ResultCodes.Insta:
                instaButtonClick();
                break;
            case ShortcutBar.ResultCodes.Hygiene:
                hygieneButtonClick();
                break;
            case ShortcutBar.ResultCodes.AddReq:
                addReqClick();
                break;
            case ShortcutBar.ResultCodes.Nir:
                nirClick();
                break;
            case ShortcutBar.ResultCodes.Remarks:
                commentClick();
                break;
            case ShortcutBar.ResultCodes.Photos:
                photoClick();
                break;
        }

        if (resultCode == PhotoGallery.PHOTOS_CHANGED) {

            hasChanged = true;
            _photosChanged = true;
        }

    }

    /**
     * Hides the NIR section when NIR is off. Otherwise the marker of the currently inspected
     * profile slot is shown, and none for None. A slot is shown with its profile name when the
     * room stores a non-empty id that the repository resolves; an empty id hides the slot, while
     * an unresolved id leaves it as it was.
     */
    private void updateNirProfileInfo() {
        if (!head.Settings.InspectionNIR) {
            View infoLayout = findViewById(R.id.info_nirInfoLayout);
            infoLayout.setVisibility(View.GONE);
            return;
        }

        View ac1 = findViewById(R.id.info_nirProfile1Active);
        View ac2 = findViewById(R.id.info_nirProfile2Active);
        View ac3 = findViewById(R.id.info_nirProfile3Active);

        ac1.setVisibility(View.INVISIBLE);
        ac2.setVisibility(View.INVISIBLE);
        ac3.setVisibility(View.INVISIBLE);

        RoomDataNIR room = _nirRepository.getRoomDataNIR(true);

        switch (room.getInspectedProfileEnum()) {
            case Primary:
                ac1.setVisibility(View.VISIBLE);
                break;
            case Secondary:
                ac2.setVisibility(View.VISIBLE);
                break;
            case Tertiary:
                ac3.setVisibility(View.VISIBLE);
        }

        TextView write1 = (TextView)findViewById(R.id.info_NIRProfile1LabelWrite);
        TextView write2 = (TextView)findViewById(R.id.info_NIRProfile2LabelWrite);
        TextView write3 = (TextView)findViewById(R.id.info_NIRProfile3LabelWrite);

        if (room.getNirPrimary() != null && room.getNirPrimary().length() > 0) {
            NIRHygieneProfile profile = _nirRepository.getNIRProfileById(room.getNirPrimary());
            if (profile != null) {
                write1.setText(profile.getName());
                findViewById(R.id.info_nirProfile1Layout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.info_nirProfile1Layout).setVisibility(View.GONE);
        }

        if (room.getNirSecondary() != null && room.getNirSecondary().length() > 0) {
            NIRHygieneProfile profile = _nirRepository.getNIRProfileById(room.getNirSecondary());
            if (profile != null) {
                write2.setText(profile.getName());
                findViewById(R.id.info_nirProfile2Layout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.info_nirProfile2Layout).setVisibility(View.GONE);
        }

        if (room.getNirTertiary() != null && room.getNirTertiary().length() > 0) {
            NIRHygieneProfile profile = _nirRepository.getNIRProfileById(room.getNirTertiary());
            if (profile != null) {
                write3.setText(profile.getName());
                findViewById(R.id.info_nirProfile3Layout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.info_nirProfile3Layout).setVisibility(View.GONE);
        }

        // Unlike setPhotoAndPropertiesBackground, this sets the button color both ways, following
        // the repository's inspected state.
        if (room.isInspected())
            setButtonInspectedDisplay(NIRButton);
        else
            setButtonNormalDisplay(NIRButton);
    }

    /**
     * Fills the labels from the room actually used, the extra level when RoomData.UseExtraLevel is
     * set and otherwise this level, and retitles the toolbar from it. The checkbox listener calls
     * it again after each switch.
     */
    private void populateInfo() {
        Level lev = level;

        // If Extra level should be used
        if (level.RoomData.UseExtraLevel) {
            lev = level.ExtraLevel;
            ExtraCheckBox.setChecked(true);
        }

        //Initialize Labels
        if (global.currentHead.FileInfo.UnitSystem == 0) {
            // UnitSystem 0 shows square metres and any other value converts to square feet. The
            // "#.##" pattern keeps at most two decimals and drops trailing zeros, so 12.5 shows as
            // "12.5 m2" and 20.0 as "20 m2".
            infoAreaLabelWrite.setText(new DecimalFormat("#.##").format(lev.Area) + " m2");
        } else {
            infoAreaLabelWrite.setText(new DecimalFormat("#.##").format(Form2.ConvertM2toSF(lev.Area)) + " sf");
        }

        String title = lev.DoorNumber + ", " + lev.Name;
        updateTitle(title);

        infoDoornumberLabelWrite.setText(lev.DoorNumber);
        infoIDLabelWrite.setText(lev.UserID);
        infoNameLabelWrite.setText(lev.Name);

        // Hygiene room type and level are shown only when the selected room has hygiene reject
        // data; otherwise their layouts and labels are hidden.
        if (lev.RoomRejectDataHygienic != null) {
            hygieneRoomTypeLabelWrite.setText(lev.HygienicRoomTypeName);
            hygieneLevelLabelWrite.setText(lev.HygienicLevel + "");
        } else {
            findViewById(R.id.info_hygieneInfoLayout).setVisibility(View.GONE);
            findViewById(R.id.info_hygieneTypeInfoLayout).setVisibility(View.GONE);

            hygieneLevelLabel.setVisibility(View.GONE);
            hygieneLevelLabelWrite.setVisibility(View.GONE);

            hygieneRoomTypeLabel.setVisibility(View.GONE);
            hygieneRoomTypeLabelWrite.setVisibility(View.GONE);
        }

        updateNirProfileInfo();

        // Without an extra level the checkbox is removed and a notice text is shown in its place.
        if (level.ExtraLevel == null) {
            ExtraCheckBox.setEnabled(false);
            ExtraCheckBox.setVisibility(View.GONE);
            _noExtraRoomTextView.setVisibility(View.VISIBLE);
        }

        // Installed on every populateInfo call, replacing the previous listener. The
        // setChecked(true) above runs before the first listener exists, so opening a room that
        // already uses its extra level does not count as a change. A toggle rebuilds the NIR
        // repository for the new room ID and reruns its check before repopulating, since
        // populateInfo reads the repository; the INSTA and hygiene checks then rerun against the
        // newly selected level.
        ExtraCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            hasChanged = true;
            if (ExtraCheckBox.isChecked()) {
                level.RoomData.UseExtraLevel = true;
            } else {
                level.RoomData.UseExtraLevel = false;
            }
            if (head.Settings.InspectionNIR) {
                initNirRepository();
                performNIRControl();
            }
            populateInfo();
            if (head.Settings.InspectionINSTA800) {
                performINSTAControl();
            }
            if (head.Settings.InspectionDSF2451) {
                performHygieneControl();
            }
        });

    }

    /**
     * Inspected style, a primary tint with white text; the two grey variants below differ only in
     * tint.
     */
    private void setButtonInspectedDisplay(Button butt) {
        ViewCompat.setBackgroundTintList(butt, ContextCompat.getColorStateList(this, R.color.colorPrimary));
        butt.setTextColor(Color.WHITE);
    }

    private void setButtonNormalDisplay(Button butt) {
        ViewCompat.setBackgroundTintList(butt, ContextCompat.getColorStateList(this, R.color.button_grey));
        butt.setTextColor(Color.BLACK);
    }

    /**
     * Grey variant used for the comment button when its text is cleared.
     */
    private void setButtonNormalDisplayOtherButtons(Button butt) {
        ViewCompat.setBackgroundTintList(butt, ContextCompat.getColorStateList(this, R.color.button_grey_other_buttons));
        butt.setTextColor(Color.BLACK);
    }

    /**
     * Splits the four stored comma lists. String.split drops trailing empty entries, so "1,2,,"
     * becomes two elements and saveINSTA later writes back "1,2".
     */
    private void initializeINSTA() {
        INSTAButton.setEnabled(true);
        inventory = level.RoomData.Inventory.split(",");
        wall = level.RoomData.Wall.split(",");
        floor = level.RoomData.Floor.split(",");
        ceiling = level.RoomData.Ceiling.split(",");
        INSTAoriginal = level.RoomData.Inspected;
        if (level.RoomData != null) {
            if (level.RoomData.Inspected)
                setButtonInspectedDisplay(INSTAButton);
        }
    }

    /**
     * Loads the ten hygiene strings and the stored Rejected flag, so HygieneRejected holds the
     * saved result until saveHygiene reruns the check; INSTARejected and NIRRejected stay false
     * until their checks run on save.
     */
    private void initializeHygiene() {
        HygieneButton.setEnabled(true);
        patientLight = level.RoomDataHygienic.Hygienic_PatientLight;
        bedside = level.RoomDataHygienic.Hygienic_Bedside;
        sinkAndFaucet = level.RoomDataHygienic.Hygienic_SinkAndFaucet;
        screen = level.RoomDataHygienic.Hygienic_Screen;
        otherSanitary = level.RoomDataHygienic.Hygienic_OtherSanitary;
        grip = level.RoomDataHygienic.Hygienic_Grip;
        table = level.RoomDataHygienic.Hygienic_Table;
        stands = level.RoomDataHygienic.Hygienic_Stands;
        techInst = level.RoomDataHygienic.Hygienic_TechInst;
        otherTechInst = level.RoomDataHygienic.Hygienic_OtherTechInst;
        HygieneOriginal = level.RoomDataHygienic.Inspected;
        if (level.RoomDataHygienic != null)
            if (level.RoomDataHygienic.Inspected)
                setButtonInspectedDisplay(HygieneButton);
        HygieneRejected = level.RoomDataHygienic.Rejected;
    }

    private void initializeAddReq() {
        // With the setting on but no requirements in the header, the button stays disabled and no
        // snapshot is taken.
        if (head.AdditionalRequirements.List.size() > 0) {
            AdditionalButton.setEnabled(true);

            copyRoomDataAddReqs();

            AdditionalOriginal = level.RoomDataAdditionalRequirements.Inspected;
        }
    }

    private void copyRoomDataAddReqs() {
        if (level.RoomDataAdditionalRequirements != null) {
            CancelRoomDataAddReqs = new LinkedList<>();
            for (RoomDataAddReqs RDAR : level.RoomDataAdditionalRequirements.List) {
                RoomDataAddReqs addReqs = new RoomDataAddReqs();
                addReqs.LotID = RDAR.LotID;
                addReqs.SampleTaken = RDAR.SampleTaken;
                addReqs.Status = RDAR.Status;
                addReqs.Value = RDAR.Value;
                CancelRoomDataAddReqs.add(addReqs);
            }
            if (level.RoomDataAdditionalRequirements.Inspected)
                setButtonInspectedDisplay(AdditionalButton);
        }
    }

    /**
     * Joins each list back with commas, with no comma before the first element, so each list needs
     * at least one element; ["3","0","2"] becomes "3,0,2". The joined values go into RoomData and
     * the INSTA rejection check then reruns on them.
     */
    private void saveINSTA() {
        String temp = "";

        temp += inventory[0];
        for (int x = 1; x < inventory.length; x++)
            temp += "," + inventory[x];

        String wallTemp = "";

        wallTemp += wall[0];
        for (int x = 1; x < wall.length; x++)
            wallTemp += "," + wall[x];

        String floorTemp = "";

        floorTemp += floor[0];
        for (int x = 1; x < floor.length; x++)
            floorTemp += "," + floor[x];

        String ceilingTemp = "";

        ceilingTemp += ceiling[0];
        for (int x = 1; x < ceiling.length; x++)
            ceilingTemp += "," + ceiling[x];

        boolean HygJump = head.Settings.InspectionDSF2451;

        level.RoomData.Inventory = temp;
        level.RoomData.Wall = wallTemp;
        level.RoomData.Floor = floorTemp;
        level.RoomData.Ceiling = ceilingTemp;

        performINSTAControl();
    }

    /**
     * With NIR influence disabled the room never counts as NIR-rejected; otherwise the repository
     * computes it for the room it was built for.
     */
    private void performNIRControl() {
        if (head.Inspection.DisableInfluenceNIR) {
            NIRRejected = false;
            return;
        }

        NIRRejected = _nirRepository.calculateRejection();
    }

    /**
     * Checks against the extra level only when it is selected and exists. When influence is
     * disabled only the field is cleared, and RoomData.Rejected keeps its stored value.
     */
    private void performINSTAControl() {
        if (head.Inspection.DisableInfluenceINSTA800) {
            INSTARejected = false;
        } else {
            INSTAQualityControl instaQualityControl;
            if (level.RoomData.UseExtraLevel && level.ExtraLevel != null) {
                instaQualityControl = new INSTAQualityControl(level.ExtraLevel, level.RoomData);
            } else {
                instaQualityControl = new INSTAQualityControl(level, level.RoomData);
            }
            INSTARejected = instaQualityControl.CalculateReject();
            level.RoomData.Rejected = INSTARejected;
        }
    }

    /**
     * Same pattern as performINSTAControl, applied to RoomDataHygienic and its Rejected flag.
     */
    private void performHygieneControl() {
        if (head.Inspection.DisableInfluenceHygienic) {
            HygieneRejected = false;
        } else {
            HygieneQualityControl hygieneQualityControl;
            if (level.RoomData.UseExtraLevel && level.ExtraLevel != null) {
                hygieneQualityControl = new HygieneQualityControl(level.ExtraLevel, level.RoomDataHygienic);
            } else {
                hygieneQualityControl = new HygieneQualityControl(level, level.RoomDataHygienic);
            }
            HygieneRejected = hygieneQualityControl.CheckHygieneReject();
            level.RoomDataHygienic.Rejected = HygieneRejected;
        }
    }

    /**
     * Every literal "-1" in the item strings becomes "0", so "1,-1,2,-1,0" becomes "1,0,2,0,0".
     * Then, when the selected room has hygiene reject data, each item whose reject value there is
     * 0 is overwritten with five zeros. The ten strings are written to RoomDataHygienic and the
     * rejection check reruns.
     */
    private void saveHygiene() {
        patientLight = patientLight.replace("-1", "0");
        bedside = bedside.replace("-1", "0");
        sinkAndFaucet = sinkAndFaucet.replace("-1", "0");
        screen = screen.replace("-1", "0");
        otherSanitary = otherSanitary.replace("-1", "0");
        grip = grip.replace("-1", "0");
        table = table.replace("-1", "0");
        stands = stands.replace("-1", "0");
        techInst = techInst.replace("-1", "0");
        otherTechInst = otherTechInst.replace("-1", "0");

        // Get RejectRoom
        Level lev = level;
        // The reject data are read from the extra level whenever it is selected.
        if (level.RoomData.UseExtraLevel) {
            lev = level.ExtraLevel;
        }

        // Items with no reject data in the room are reset to zero
        if (lev.RoomRejectDataHygienic != null) {
        if (lev.RoomRejectDataHygienic.Hygienic_PatientLight == 0) {
            patientLight = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_SinkAndFaucet == 0) {
            sinkAndFaucet = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_Bedside == 0) {
            bedside = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_Screen == 0) {
            screen = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_OtherSanitary == 0) {
            otherSanitary = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_Grip == 0) {
            grip = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_Table == 0) {
            table = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_Stands == 0) {
            stands = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_TechInst == 0) {
            techInst = "0,0,0,0,0";
        }
        if (lev.RoomRejectDataHygienic.Hygienic_OtherTechInst == 0) {
            otherTechInst = "0,0,0,0,0";
        }
        }

        level.RoomDataHygienic.Hygienic_PatientLight = patientLight;
        level.RoomDataHygienic.Hygienic_Bedside = bedside;
        level.RoomDataHygienic.Hygienic_SinkAndFaucet = sinkAndFaucet;
        level.RoomDataHygienic.Hygienic_Screen = screen;
        level.RoomDataHygienic.Hygienic_OtherSanitary = otherSanitary;
        level.RoomDataHygienic.Hygienic_Grip = grip;
        level.RoomDataHygienic.Hygienic_Table = table;
        level.RoomDataHygienic.Hygienic_Stands = stands;
        level.RoomDataHygienic.Hygienic_TechInst = techInst;
        level.RoomDataHygienic.Hygienic_OtherTechInst = otherTechInst;

        performHygieneControl();

    }

    /**
     * Walks the header requirements and the room rows in parallel by index, so the room list needs
     * at least as many rows, in the same order. Only rows with Status 1 are tested, and once one
     * fails the result stays true. Example: statuses 1, 0, 1 where only the third row fails
     * returns true; statuses that are all 0 return false.
     */
    private boolean checkAdditionalRejected() {
        boolean reject = false;

        int count = head.AdditionalRequirements.List.size();

        for (int x = 0; x < count; x++) {

            AddReqHelper helper = new AddReqHelper();
            helper.AddReqs = head.AdditionalRequirements.List.get(x);
            helper.RoomDataAddReqs = level.RoomDataAdditionalRequirements.List.get(x);

            if (helper.RoomDataAddReqs.Status == 1) {

                if (!reject) {

                    if (CheckRejected(helper)) {
                        reject = true;
                    } else {
                        reject = false;
                    }

                } else {
                    reject = true;
                }
            }
        }

        return reject;
    }

    /**
     * Delegates to AddReqForm's static check with the room row's Value and the header requirement.
     */
    private boolean CheckRejected(AddReqHelper AddReqInfo) {
        return AddReqForm.CheckRejectedstatic(AddReqInfo.RoomDataAddReqs.Value, AddReqInfo.AddReqs);
    }

    /**
     * Writes the level through level_dbm, then mirrors it into the customer file. The room's
     * property takes UseExtraLevel, AwaitingResult and ControlStatus and is active only when the
     * extra level is not used. The linked extra room is active exactly when it is used and gets
     * the same status.
     */
    private void updateStatsCount() {

        global.level_dbm.updateLevel(global.currentLevel, global.currentHead.Inspection.InspectionUniqueID);

        if (global.CustomerFile != null) {
            LevelProp prop = global.CustomerFile.LevelPropList.get(global.currentLevel.ID);
            if (prop != null) {
                prop.UseExtraLevel = level.RoomData.UseExtraLevel;
                prop.Active = !prop.UseExtraLevel;
                prop.AwaitingResult = level.AwaitingResult;

                prop.setControlStatus(level.ControlStatus);

                if (level.RoomData != null && level.RoomData.ExtraLevelID > 0) {
                    LevelProp extra = global.CustomerFile.LevelPropList.get(level.RoomData.ExtraLevelID);
                    if (extra != null) {
                        Log.d("Extra", "ID: " + extra.ID + ", UserID: " + extra.UserID + ", IsExtraLevel: " + extra.IsExtraLevel + ", UseExtraLevel: " + level.RoomData.UseExtraLevel);
                        extra.Active = level.RoomData.UseExtraLevel;
                        extra.setControlStatus(level.ControlStatus);
                    }
                }
            }
        }

        // The children count is raised only on a room's first inspection, so saving an already
        // inspected room again does not count it twice.
        if (!inspectedBefore && global.currentLevel.ControlStatus > 0) {
            long startTime = new Date().getTime();

            global.level_dbm.updateTotalChildrenCount(global.currentLevel.ID, 0, 1, global.currentHead.Inspection.InspectionUniqueID);

            long endTime = new Date().getTime();
            Log.d("DB Time", "Time to update counts: " + (endTime - startTime) + " ms");
        }

        Log.d("IntentService", "Starting InspectionWriteService from InfoForm<" + global.SaveCount + ">");
        Intent saveIntent = new Intent(this, InspectionWriteService.class);
        saveIntent.putExtra(INSPECTION_ID, head.Inspection.ID);
        // global.SaveCount is post-incremented: the service receives the current value, e.g. 4,
        // and the global moves to 5 for the next save.
        saveIntent.putExtra("SaveCount", global.SaveCount++);
        this.startService(saveIntent);
    }

    /**
     * Only when something changed are the fields saved and the status recomputed; otherwise the
     * result is RESULT_OK and the room is left as it was. Either way the stored tab and index are
     * reset before the activity closes.
     */
    @Override
    public void onBackPressed() {
        Log.d("Afslut", "OnBackPressed");
        if (hasChanged) {
            //If Room got changed info Inspected date

            if (level.RoomData != null) {
                // Comment-only, checkbox-only or property-only changes keep the old inspection
                // timestamp; only module or photo changes move it.
                if (INSTAChanged || AddReqChanged || HygieneChanged || _nirChanged || _photosChanged) {
                    Log.d("InfoForm", "Updating timestamp");
                    level.RoomData.InspDateTim = DateNow.now();
                    level.RoomData.InspDateTime = Calendar.getInstance().getTime();
                } else {
                    Log.d("InfoForm", "Not changing timestamp");
                }
            }

            if (head.Settings.InspectionINSTA800) {
                // Make sure data is saved
                saveINSTA();
                // Inspected is only ever raised here: a module inspected earlier stays inspected,
                // and a module becomes inspected once its form has returned a result this session.
                level.RoomData.Inspected = level.RoomData.Inspected || INSTA;
            }
            if (head.Settings.InspectionDSF2451) {
                saveHygiene();
                level.RoomDataHygienic.Inspected = level.RoomDataHygienic.Inspected || Hygiene;
            }
            if (head.Settings.InspectionNIR) {
                performNIRControl();
            }
            if (head.Settings.InspectionAdditionalRequirements) {
                if(level.RoomDataAdditionalRequirements != null)
                {
                    if (head.AdditionalRequirements.List.size() > 0)
                    {
                        level.RoomDataAdditionalRequirements.Inspected = level.RoomDataAdditionalRequirements.Inspected || Additional;
                        level.RoomDataAdditionalRequirements.Rejected = AdditionalRejected = checkAdditionalRejected();
                        Log.d("Hest", "Hest");
                        Log.d("Rejection", "Reject: " + (AdditionalRejected ? "True" : "False"));
                    }
                }
            }


            level.RoomData.Comment = commentText;

            // For each module the full flag is 1 when the module is off or inspected, and the
            // partial flag is 1 only when it is on and inspected. Example: INSTA and hygiene on
            // with only INSTA inspected gives insta800 1 and hygiene 0, so the room drops to
            // status 0 and is marked partially inspected.
            int insta800 = 1, hygiene = 1, addReqs = 1, NIR = 1;
            int insta800Partial = 0, hygienePartial = 0, addReqsPartial = 0, nirPartial = 0;

             if(head.Settings.InspectionINSTA800)
             {
                 insta800 = level.RoomData.Inspected ? 1 : 0;
                 insta800Partial = level.RoomData.Inspected ? 1 : 0;
             }

             if(head.Settings.InspectionDSF2451)
             {
                 hygiene = hygiene == 1 && level.RoomDataHygienic.Inspected ? 1 : 0;
                 hygienePartial = level.RoomDataHygienic.Inspected ? 1 : 0;
             }


            // Requirements count only when the header defines some; with an empty list the module
            // neither blocks completion nor counts as partial.
            int additionalRequirementsSize = 0;
            if(head.Settings.InspectionAdditionalRequirements)
                if(level.RoomDataAdditionalRequirements != null)
                        additionalRequirementsSize = head.AdditionalRequirements.List.size();

            if(head.Settings.InspectionAdditionalRequirements)
            {
                if(level.RoomDataAdditionalRequirements != null)
                {
                    if(additionalRequirementsSize > 0) {
                        addReqs = addReqs == 1 && level.RoomDataAdditionalRequirements.Inspected ? 1 : 0;
                        addReqsPartial = addReqsPartial == 1 || level.RoomDataAdditionalRequirements.Inspected ? 1 : 0;}
                }
            }

            if(head.Settings.InspectionNIR) {
                // NIR's inspected state comes from the repository rather than from level.
                boolean inspected = _nirRepository.getRoomDataNIR(true).isInspected();
                NIR = (NIR == 1 && inspected) ? 1 : 0;
                nirPartial = inspected ? 1 : 0;
            }

            // A complete room gets status 1 or 2 from the Rejected flags, then is forced to 1 when
            // any requirement row has a sample taken; AwaitingResult is set to true or false to
            // match.
            if (insta800 == 1 && hygiene == 1 && addReqs == 1 && NIR == 1) {
                level.isInspected = true;

                if (!HygieneRejected && !INSTARejected && !AdditionalRejected && !NIRRejected)
                    level.ControlStatus = 1;
                else
                    level.ControlStatus = 2;

                boolean awaitingResults = false;

                if (head.Settings.InspectionAdditionalRequirements) {
                    if(level.RoomDataAdditionalRequirements != null)
                    {
                        if (head.AdditionalRequirements.List.size() > 0) {
                            if (level.RoomDataAdditionalRequirements.List != null) {
                                for (RoomDataAddReqs addReqsRoom : level.RoomDataAdditionalRequirements.List) {
                                    if (addReqsRoom.SampleTaken > 0)
                                        awaitingResults = true;
                                }
                            }
                        }

                        if(awaitingResults)
                            level.ControlStatus = 1;
                    }
                }

                level.AwaitingResult = awaitingResults;


            } else {
                // An incomplete room loses any earlier status, and partiallyInspected records
                // whether at least one enabled module is inspected.
                level.ControlStatus = 0;

                level.partiallyInspected = insta800Partial == 1 ||
                        hygienePartial == 1 ||
                        addReqsPartial == 1 ||
                        nirPartial == 1;
            }

            head.State.InspectedData = DateNow.now();
            updateStatsCount();

            setResult(HAS_CHANGED);


        } else {
            setResult(Activity.RESULT_OK);
        }

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CurrentTab", 0);
        editor.putInt("CurrentIndex", 0);
        editor.commit();

        super.onBackPressed();
    }

}
