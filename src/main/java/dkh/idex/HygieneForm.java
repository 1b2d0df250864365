/*
 * Lets an inspector record counts for ten room-hygiene rows, each a row of five SelectButtons, and
 * hands the counts and a rejection verdict back to the calling activity. onCreate reads ten
 * comma-separated five-value strings from the launching intent and builds the view id lists.
 * disableHygieneFields then hides rows that the level's RoomRejectDataHygienic turns off and fills
 * the remaining buttons from those strings. A tap adds one to a button, a long press opens a
 * number picker, and reset returns every button to its placeholder. On leaving, writeHygiene turns
 * button text back into strings, checkHygieneReject judges the buttons against each row's check
 * type, and both go into the result intent.
 */
package dkh.idex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.RoomRejectDataHygienic;
import dkh.custom.SelectButton;
import dkh.views.custom.ShortcutBar;
import dkh.views.fragments.NumberPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and long-click listener. disableHygieneFields registers this activity only
 * on enabled buttons in shown rows, so onClick and onLongClick receive only those buttons.
 */
public class HygieneForm extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    private Toolbar _toolbar;
    /**
     * Row containers looked up in initComponents. disableHygieneFields sets a row to GONE when its
     * Hygienic_ flag on the level's reject data is 0, which hides the row's five buttons.
     */
    LinearLayout PatientLightPanel;
    LinearLayout BedsidePanel;
    LinearLayout SinkAndFaucetPanel;
    LinearLayout ScreenPanel;
    LinearLayout OtherSanitaryPanel;
    LinearLayout GripPanel;
    LinearLayout TablePanel;
    LinearLayout StandsPanel;
    LinearLayout TechInstPanel;
    LinearLayout OtherTechInstPanel;

    /**
     * Holds the first (HB) button id of every row, ordered row 0 to 9. The same views also sit at
     * index 0 of each per-row list below. checkHygieneReject scans this list first, and
     * disableHygieneFields can disable the whole column through it.
     */
    List<Integer> humanBioList;
    /**
     * Each per-row list stores five view ids in the fixed order HB, ST, SS, AT, AS. Index parity
     * picks the placeholder text: even indices use R.string.stg and odd ones R.string.tg.
     * checkHygiene splits the same indices into its two sums, so the order must match each value's
     * position in the row string.
     */
    List<Integer> patientLightList;
    List<Integer> bedsideList;
    List<Integer> sinkAndFaucetList;
    List<Integer> screenList;
    List<Integer> otherSanitaryList;
    List<Integer> gripList;
    List<Integer> tableList;
    List<Integer> standsList;
    List<Integer> techInstList;
    List<Integer> otherTechInstList;

    /**
     * Label for the HB column, greyed by disableHygieneFields when that column is turned off.
     */
    private TextView _humBiolTextView;

    /**
     * Button tapped most recently. changeButton restores the previous button's stored background
     * when a different button is tapped, and reset gives it standardBackground and clears it.
     */
    SelectButton ActiveButton;
    /**
     * Chooses between adding one and taking one away in inputButton. initialize sets it to true,
     * and inputButton sets it to true again whenever the tapped button changes.
     */
    private boolean plusInput;
    /**
     * Background captured from the H9AT button in initComponents, before any tint is applied.
     * reset puts it back on the active button.
     */
    private Drawable standardBackground;

    String inputMethod;
    String configFile;

    /**
     * Per-row counts as five comma-separated values in HB, ST, SS, AT, AS order, for example
     * "0,2,0,1,0". They start from the intent extras, are split in disableHygieneFields to fill
     * the buttons, and are rebuilt by writeHygiene before being returned.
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
     * Verdict from the last setActivityResult call: true when checkHygieneReject found a count
     * outside its row's limits.
     */
    boolean HygieneRejected;

    /**
     * Placeholder text colour for empty buttons: an opaque grey with each channel at 175 of 255.
     */
    int grey = 175;
    int greyColor = Color.argb(255, grey, grey, grey);

    //GLOBAL
    private MyApp global;
    /**
     * Header and level are captured once in onCreate from the application object. The level is
     * either the current level or, when its RoomData asks for it, that level's ExtraLevel. Every
     * reject flag is read from this level.
     */
    Header head;
    Level level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("InfoForm", "Entering infoForm");
        setContentView(R.layout.hygiene2);
        Log.d("InfoForm", "Contentview is set");

        //GLOBAL
        global = (MyApp) getApplicationContext();
        head = global.currentHead;
        // The level backing this screen is chosen here, once. The toolbar title and every later
        // read of RoomRejectDataHygienic use this choice.
        if (global.currentLevel.RoomData.UseExtraLevel) {
            level = global.currentLevel.ExtraLevel;
        } else {
            level = global.currentLevel;
        }

        // The ten row strings arrive under capitalised keys such as "PatientLight".
        // setActivityResult returns them under lowerCamel keys such as "patientLight", so callers
        // must read the two sets of keys differently.
        Bundle extras = getIntent().getExtras();
        patientLight = getDataString(extras, "PatientLight");
        bedside = getDataString(extras, "Bedside");
        sinkAndFaucet = getDataString(extras, "SinkAndFaucet");
        screen = getDataString(extras, "Screen");
        otherSanitary = getDataString(extras, "OtherSanitary");
        grip = getDataString(extras, "Grip");
        table = getDataString(extras, "Table");
        stands = getDataString(extras, "Stands");
        techInst = getDataString(extras, "TechInst");
        otherTechInst = getDataString(extras, "OtherTechInst");

        // initialize must run after the row strings are loaded, because disableHygieneFields
        // splits them to fill the buttons.
        initializeToolbar(level.DoorNumber + ", " + level.Name);
        initialize();

        // The shortcut bar is set up last, from the header settings and the Hygiene screen type.
        setupShortcuts();
    }

    private void setupShortcuts() {
        ShortcutBar shortcutBar = findViewById(R.id.hygiene_shortcut_bar);
        // Every shortcut ends the screen the same way. setActivityResult saves the counts and
        // verdict under that shortcut's result code, then finish closes the activity so the caller
        // can act on the code.
        shortcutBar.initializeWithHeader(global.currentHead.Settings, ShortcutBar.ScreenType.Hygiene, new ShortcutBar.ShortcutCallback() {
            @Override
            public void onInstaClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Insta);
                finish();
            }

            @Override
            public void onHygieneClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Hygiene);
                finish();
            }

            @Override
            public void onAddReqClicked() {
                setActivityResult(ShortcutBar.ResultCodes.AddReq);
                finish();
            }

            @Override
            public void onNirClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Nir);
                finish();
            }

            @Override
            public void onRemarksClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Remarks);
                finish();
            }

            @Override
            public void onPhotosClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Photos);
                finish();
            }
        });
    }

    //HYGIENE IMPLEMENTATION
    //----------------------
    private String getDataString(Bundle extras, String dataString) {
        // A value that is missing or shorter than nine characters falls back to five zeros. Nine
        // is the length of the shortest five-value string, "0,0,0,0,0", so anything shorter cannot
        // hold five parts. disableHygieneFields later indexes the split result from 0 to 4.
        String dataStringResult = extras.getString(dataString);
        if (dataStringResult != null && dataStringResult.length() >= 9) {
            return dataStringResult;
        }
        return "0,0,0,0,0";
    }

    private void initializeToolbar(String title) {
        _toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it. The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.insta_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset changes the buttons and stays on screen. Cancel returns RESULT_CANCELED with no
        // extras, so nothing entered here reaches the caller. Home goes through onBackPressed and
        // therefore saves, like the back key.
        switch (item.getItemId()) {

            case R.id.insta_menu_reset:
                reset();
                return true;
            case R.id.insta_menu_cancel:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears all fifty buttons, including those in hidden rows, to the placeholder text and grey
     * colour that disableHygieneFields uses for a zero, so writeHygiene then reads every row as
     * zeros. Even indices (HB, SS, AS) get R.string.stg and odd ones (ST, AT) get R.string.tg.
     * Individual button backgrounds are left alone; only the active button gets standardBackground
     * back.
     */
    private void reset() {
        for (int i = 0; i < 5; i++) {
            boolean even = i % 2 == 0;
            SelectButton but = (SelectButton) findViewById(bedsideList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(patientLightList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(sinkAndFaucetList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(screenList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(otherSanitaryList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(gripList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(tableList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(standsList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(techInstList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);

            but = (SelectButton) findViewById(otherTechInstList.get(i));
            but.setText(even ? R.string.stg : R.string.tg);
            but.setTextColor(greyColor);
        }
        // Clearing ActiveButton means the next tap has no previous button to restore.
        if (ActiveButton != null) {
            ActiveButton.setBackgroundDrawable(standardBackground);
            ActiveButton = null;
        }

    }

    /**
     * Switches the active button. The previous button first gets back the drawable stored in its
     * extra field, which disableHygieneFields set to the background the button had when its row
     * was filled.
     */
    private void changeButton(SelectButton sbut) {
        if (ActiveButton == null) {
            ActiveButton = sbut;
        } else {
            //TAG - Original backgrounddrawable gemt i "extra"-variablen i knappen
            ActiveButton.setBackgroundDrawable((Drawable) ActiveButton.extra);
            ActiveButton = sbut;
        }

    }

    /**
     * Handles a tap. The button text turns black, then, because plusInput is true after
     * initialize, the number goes up by one. Placeholder text fails to parse and counts as 0, so
     * the first tap on an empty button shows "1" and the next shows "2". In the other branch the
     * number drops by one but not below 0, and at 0 the placeholder, the stored background and the
     * grey colour come back.
     */
    private void inputButton(View v) {
        SelectButton sbut = (SelectButton) v;
        sbut.setTextColor(Color.BLACK);

        // A tap on a different button than the last one goes through changeButton and forces
        // adding mode. A repeat tap on the same button, or the very first tap, simply becomes the
        // active button.
        if (ActiveButton != null && ActiveButton.getId() != sbut.getId()) {
            changeButton(sbut);
            plusInput = true;
        } else {
            ActiveButton = sbut;
        }

        int value = 0;
        if (plusInput) {
            try {
                // If parsing fails, value stays 0.
                value = Integer.parseInt(sbut.getText().toString());
            } catch (Exception ex) {
            }
            value++;
            sbut.setText(value + "");
        } else {
            try {
                value = Integer.parseInt(sbut.getText().toString());
            } catch (Exception ex) {
            }
            if (value >= 1) {
                value--;
            }
            // The placeholder is chosen by name: names ending in "T" (ST, AT) get R.string.tg and
            // the rest get R.string.stg. This matches the index parity used when filling and
            // resetting.
            sbut.setText(value == 0 ? (sbut.Name.endsWith("T") ? getResources().getString(R.string.tg) : getResources().getString(R.string.stg)) : value + "");
            if (value == 0) {
                sbut.setBackgroundDrawable((Drawable) sbut.extra);
                sbut.setTextColor(greyColor);
            }
        }
    }

    private void initComponents() {
        // This runs before disableHygieneFields applies the light tint, so standardBackground
        // holds the drawable as the layout created it.
        standardBackground = ((SelectButton) findViewById(R.id.hygiene_H9AT)).getBackground();

        PatientLightPanel = (LinearLayout) findViewById(R.id.hygiene_PatientLightPanel);
        BedsidePanel = (LinearLayout) findViewById(R.id.hygiene_BedsidePanel);
        SinkAndFaucetPanel = (LinearLayout) findViewById(R.id.hygiene_SinkAndFaucetPanel);
        ScreenPanel = (LinearLayout) findViewById(R.id.hygiene_ScreenPanel);
        OtherSanitaryPanel = (LinearLayout) findViewById(R.id.hygiene_OtherSanitaryPanel);
        GripPanel = (LinearLayout) findViewById(R.id.hygiene_GripPanel);
        TablePanel = (LinearLayout) findViewById(R.id.hygiene_TablePanel);
        StandsPanel = (LinearLayout) findViewById(R.id.hygiene_StandsPanel);
        TechInstPanel = (LinearLayout) findViewById(R.id.hygiene_TechInstPanel);
        OtherTechInstPanel = (LinearLayout) findViewById(R.id.hygiene_OtherTechInstPanel);

        _humBiolTextView = findViewById(R.id.hygiene_hum_biol_textView);

    }

    /**
     * Components come first, then the id lists, then disableHygieneFields, which needs both the
     * panels and the lists.
     */
    private void initialize() {
        initComponents();

        plusInput = true;

        organizeHygieneButtons();
        disableHygieneFields();
    }

    /**
     * Only ids are stored; views are found with findViewById each time they are used. Each HB id
     * is added twice, once to this column list and once as index 0 of its row list.
     */
    private void organizeHygieneButtons() {
        humanBioList = new ArrayList<>();
        humanBioList.add(R.id.hygiene_H0HB);
        humanBioList.add(R.id.hygiene_H1HB);
        humanBioList.add(R.id.hygiene_H2HB);
        humanBioList.add(R.id.hygiene_H3HB);
        humanBioList.add(R.id.hygiene_H4HB);
        humanBioList.add(R.id.hygiene_H5HB);
        humanBioList.add(R.id.hygiene_H6HB);
        humanBioList.add(R.id.hygiene_H7HB);
        humanBioList.add(R.id.hygiene_H8HB);
        humanBioList.add(R.id.hygiene_H9HB);

        patientLightList = new ArrayList<>();
        patientLightList.add(R.id.hygiene_H0HB);
        patientLightList.add(R.id.hygiene_H0ST);
        patientLightList.add(R.id.hygiene_H0SS);
        patientLightList.add(R.id.hygiene_H0AT);
        patientLightList.add(R.id.hygiene_H0AS);

        bedsideList = new ArrayList<>();
        bedsideList.add(R.id.hygiene_H1HB);
        bedsideList.add(R.id.hygiene_H1ST);
        bedsideList.add(R.id.hygiene_H1SS);
        bedsideList.add(R.id.hygiene_H1AT);
        bedsideList.add(R.id.hygiene_H1AS);

        sinkAndFaucetList = new ArrayList<>();
        sinkAndFaucetList.add(R.id.hygiene_H2HB);
        sinkAndFaucetList.add(R.id.hygiene_H2ST);
        sinkAndFaucetList.add(R.id.hygiene_H2SS);
        sinkAndFaucetList.add(R.id.hygiene_H2AT);
        sinkAndFaucetList.add(R.id.hygiene_H2AS);

        screenList = new ArrayList<>();
        screenList.add(R.id.hygiene_H3HB);
        screenList.add(R.id.hygiene_H3ST);
        screenList.add(R.id.hygiene_H3SS);
        screenList.add(R.id.hygiene_H3AT);
        screenList.add(R.id.hygiene_H3AS);

        otherSanitaryList = new ArrayList<>();
        otherSanitaryList.add(R.id.hygiene_H4HB);
        otherSanitaryList.add(R.id.hygiene_H4ST);
        otherSanitaryList.add(R.id.hygiene_H4SS);
        otherSanitaryList.add(R.id.hygiene_H4AT);
        otherSanitaryList.add(R.id.hygiene_H4AS);

        gripList = new ArrayList<>();
        gripList.add(R.id.hygiene_H5HB);
        gripList.add(R.id.hygiene_H5ST);
        gripList.add(R.id.hygiene_H5SS);
        gripList.add(R.id.hygiene_H5AT);
        gripList.add(R.id.hygiene_H5AS);

        tableList = new ArrayList<>();
        tableList.add(R.id.hygiene_H6HB);
        tableList.add(R.id.hygiene_H6ST);
        tableList.add(R.id.hygiene_H6SS);
        tableList.add(R.id.hygiene_H6AT);
        tableList.add(R.id.hygiene_H6AS);

        standsList = new ArrayList<>();
        standsList.add(R.id.hygiene_H7HB);
        standsList.add(R.id.hygiene_H7ST);
        standsList.add(R.id.hygiene_H7SS);
        standsList.add(R.id.hygiene_H7AT);
        standsList.add(R.id.hygiene_H7AS);

        techInstList = new ArrayList<>();
        techInstList.add(R.id.hygiene_H8HB);
        techInstList.add(R.id.hygiene_H8ST);
        techInstList.add(R.id.hygiene_H8SS);
        techInstList.add(R.id.hygiene_H8AT);
        techInstList.add(R.id.hygiene_H8AS);

        otherTechInstList = new ArrayList<>();
        otherTechInstList.add(R.id.hygiene_H9HB);
        otherTechInstList.add(R.id.hygiene_H9ST);
        otherTechInstList.add(R.id.hygiene_H9SS);
        otherTechInstList.add(R.id.hygiene_H9AT);
        otherTechInstList.add(R.id.hygiene_H9AS);
    }

    /**
     * Runs only when the header's InspectionDSF2451 setting is on. Otherwise no button gets a
     * name, a stored background or listeners, and every row stays visible with the text the layout
     * gives it. Missing reject data is replaced by a new RoomRejectDataHygienic, whose flags
     * decide which rows show.
     */
    private void disableHygieneFields() {
        if (head.Settings.InspectionDSF2451) {
            RoomRejectDataHygienic hyData = level.RoomRejectDataHygienic != null ? level.RoomRejectDataHygienic : new RoomRejectDataHygienic();

            //TODO: REFACTOR

            String[] array;
            SelectButton but;
            int i;

            // A flag of 0 hides the row. Any other value shows the row and fills its five buttons
            // from the row string, which must split into at least five parts.
            if (hyData.Hygienic_PatientLight == 0) {
                PatientLightPanel.setVisibility(View.GONE);
            } else {
                array = patientLight.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(patientLightList.get(i));
                    // Every button in a shown row gets the light grey tint and a name made of "H",
                    // the row digit and the column code, such as "H0SS" for index 2 of row 0.
                    // getButtonName and the zero-placeholder choice both read this name.
                    setButtonLightDisplay(but);
                    but.Name = "H" + 0;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        // The background is saved before any further change, so that zero values,
                        // changeButton and the number picker can restore it later. A "0" part
                        // shows the placeholder in grey, and any other part is shown as given. For
                        // example, "1,0,3,0,0" shows 1 on HB and 3 on SS.
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        // Only enabled buttons get listeners, so a button the layout disables does
                        // not respond.
                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //BEDSIDE
            if (hyData.Hygienic_Bedside == 0) {
                BedsidePanel.setVisibility(View.GONE);
            } else {
                // The bedside row and each later row repeat the patient-light steps, each with its
                // own flag, string, id list and row digit in the name.
                array = bedside.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(bedsideList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 1;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //SINKANDFAUCET
            if (hyData.Hygienic_SinkAndFaucet == 0) {
                SinkAndFaucetPanel.setVisibility(View.GONE);
            } else {
                array = sinkAndFaucet.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(sinkAndFaucetList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 2;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //SCREEN
            if (hyData.Hygienic_Screen == 0) {
                ScreenPanel.setVisibility(View.GONE);
            } else {
                array = screen.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(screenList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 3;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //OTHERSANITARY
            if (hyData.Hygienic_OtherSanitary == 0) {
                OtherSanitaryPanel.setVisibility(View.GONE);
            } else {
                array = otherSanitary.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(otherSanitaryList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 4;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //GRIP
            if (hyData.Hygienic_Grip == 0) {
                GripPanel.setVisibility(View.GONE);
            } else {
                array = grip.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(gripList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 5;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //TABLE
            if (hyData.Hygienic_Table == 0) {
                TablePanel.setVisibility(View.GONE);
            } else {
                array = table.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(tableList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 6;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //STANDS
            if (hyData.Hygienic_Stands == 0) {
                StandsPanel.setVisibility(View.GONE);
            } else {
                array = stands.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(standsList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 7;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //TECHINST
            if (hyData.Hygienic_TechInst == 0) {
                TechInstPanel.setVisibility(View.GONE);
            } else {
                array = techInst.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(techInstList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 8;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            //OTHERTECHINST
            if (hyData.Hygienic_OtherTechInst == 0) {
                OtherTechInstPanel.setVisibility(View.GONE);
            } else {
                array = otherTechInst.split(",");
                for (i = 0; i < 5; i++) {
                    but = (SelectButton) findViewById(otherTechInstList.get(i));
                    setButtonLightDisplay(but);
                    but.Name = "H" + 9;
                    switch (i) {
                        case 0:
                            but.Name += "HB";
                            break;
                        case 1:
                            but.Name += "ST";
                            break;
                        case 2:
                            but.Name += "SS";
                            break;
                        case 3:
                            but.Name += "AT";
                            break;
                        case 4:
                            but.Name += "AS";
                            break;
                    }

                    if (but.isEnabled()) {
                        but.extra = but.getBackground();

                        if (array[i].equals("0")) {
                            but.setText(i % 2 == 0 ? R.string.stg : R.string.tg);
                            but.setTextColor(greyColor);
                        } else {
                            but.setText(array[i]);
                        }

                        but.setOnClickListener(this);
                        but.setOnLongClickListener(this);
                    }
                }
            }

            // The HB column is handled last and separately. When its flag is 0, the label is
            // greyed and all ten HB buttons are disabled with a grey tint. Because this comes
            // after the rows are filled, those buttons may already have text and listeners, but a
            // disabled view no longer fires clicks.
            if (hyData.Hygienic_HumanBio == 0) {
                _humBiolTextView.setTextColor(getResources().getColor(R.color.button_disabled_grey));
                for (int id : humanBioList) {
                    but = (SelectButton) findViewById(id);
                    but.setEnabled(false);
                    ViewCompat.setBackgroundTintList(but, ContextCompat.getColorStateList(this, R.color.button_disabled_grey));
                }
            }
        }
    }

    /**
     * Rebuilds each row string from button text, in list order. Text equal to either placeholder
     * becomes "0" and any other text is copied as shown, so a row showing placeholder, 2,
     * placeholder, placeholder, 1 becomes "0,2,0,0,1". Rows whose flag is 0 are set to "0,0,0,0,0"
     * whatever their buttons show. Missing reject data is replaced by a new object, as in
     * disableHygieneFields.
     */
    private void writeHygiene() {
        RoomRejectDataHygienic hf = level.RoomRejectDataHygienic != null ? level.RoomRejectDataHygienic : new RoomRejectDataHygienic();
        String temp;
        SelectButton but;

        if (hf.Hygienic_PatientLight == 0) {
            patientLight = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(patientLightList.get(0));
            // The first value has no leading comma; the loop from index 1 puts a comma before each
            // later value.
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(patientLightList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            patientLight = temp;
        }

        // Each remaining row repeats the same build with its own flag and list.
        if (hf.Hygienic_Bedside == 0) {
            bedside = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(bedsideList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(bedsideList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            bedside = temp;
        }

        if (hf.Hygienic_SinkAndFaucet == 0) {
            sinkAndFaucet = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(sinkAndFaucetList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(sinkAndFaucetList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            sinkAndFaucet = temp;
        }

        if (hf.Hygienic_Screen == 0) {
            screen = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(screenList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(screenList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            screen = temp;
        }

        if (hf.Hygienic_OtherSanitary == 0) {
            otherSanitary = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(otherSanitaryList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(otherSanitaryList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            otherSanitary = temp;
        }

        if (hf.Hygienic_Grip == 0) {
            grip = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(gripList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(gripList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            grip = temp;
        }

        if (hf.Hygienic_Table == 0) {
            table = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(tableList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(tableList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            table = temp;
        }

        if (hf.Hygienic_Stands == 0) {
            stands = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(standsList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(standsList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            stands = temp;
        }

        if (hf.Hygienic_TechInst == 0) {
            techInst = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(techInstList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(techInstList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            techInst = temp;
        }

        if (hf.Hygienic_OtherTechInst == 0) {
            otherTechInst = "0,0,0,0,0";
        } else {
            but = (SelectButton) findViewById(otherTechInstList.get(0));
            temp = (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? "0" : but.getText().toString();
            for (int i = 1; i < 5; i++) {
                but = (SelectButton) findViewById(otherTechInstList.get(i));
                temp += (but.getText().toString().equals(getResources().getString(R.string.tg)) || but.getText().toString().equals(getResources().getString(R.string.stg))) ? ",0" : "," + but.getText().toString();
            }
            otherTechInst = temp;
        }
    }

    /**
     * A tap changes the count only through inputButton; nothing is written until the screen is
     * left.
     */
    @Override
    public void onClick(View view) {
        inputButton(view);
    }

    /**
     * Returning true consumes the long press, so the same press is not also delivered as a click.
     */
    @Override
    public boolean onLongClick(View view) {
        showFragmentDialog((SelectButton) view);
        return true;
    }

    /**
     * Builds the dialog title from a button name such as "H2AT". The digit at index 1 picks the
     * row label. An 'A' or 'S' at index 2 adds R.string.Affald or R.string.Stoev, and an 'S' or
     * 'T' at index 3 adds R.string.Svaert_tilgaengelig or R.string.Tilgaengelig, each after ", ".
     * "H2AT" therefore gives the Haandvask_og_armatur text, then Affald, then Tilgaengelig. HB
     * names match no case after the digit, so they get the row label alone.
     */
    private String getButtonName(String buttonName) {
        String ret = "";
        // The name needs at least four characters; every name built in disableHygieneFields has
        // exactly four.
        switch (buttonName.charAt(1)) {
            case '0':
                ret += getResources().getString(R.string.Belysning_naer_patient);
                break;
            case '1':
                ret += getResources().getString(R.string.Leje);
                break;
            case '2':
                ret += getResources().getString(R.string.Haandvask_og_armatur);
                break;
            case '3':
                ret += getResources().getString(R.string.Afskaermingsudstyr);
                break;
            case '4':
                ret += getResources().getString(R.string.Anden_sanitet);
                break;
            case '5':
                ret += getResources().getString(R.string.Greb);
                break;
            case '6':
                ret += getResources().getString(R.string.Bord);
                break;
            case '7':
                ret += getResources().getString(R.string.Stativer);
                break;
            case '8':
                ret += getResources().getString(R.string.Tekn_inst_naer_patient);
                break;
            case '9':
                ret += getResources().getString(R.string.oevrige_tekn_installationer);
                break;
        }

        switch (buttonName.charAt(2)) {
            case 'A':
                ret += ", " + getResources().getString(R.string.Affald);
                break;
            case 'S':
                ret += ", " + getResources().getString(R.string.Stoev);
                break;
        }

        switch (buttonName.charAt(3)) {
            case 'S':
                ret += ", " + getResources().getString(R.string.Svaert_tilgaengelig);
                break;
            case 'T':
                ret += ", " + getResources().getString(R.string.Tilgaengelig);
                break;
        }

        return ret;
    }

    /**
     * Sets a light grey background tint without replacing the background drawable itself.
     */
    private void setButtonLightDisplay(Button but) {
        ViewCompat.setBackgroundTintList(but, ContextCompat.getColorStateList(this, R.color.button_light_grey));
    }

    /**
     * Opens a number picker seeded with the button's current count. Placeholder text fails to
     * parse and starts the picker at 0, while text such as "3" starts it at 3. Parsing as a double
     * and then casting truncates any fraction.
     */
    protected void showFragmentDialog(final SelectButton but) {
        int value = 0;
        try {
            value = (int) Double.parseDouble(but.getText().toString());
        } catch (Exception e) {
        }
        NumberPickerDialogFragment dialogFragment =
                NumberPickerDialogFragment.newInstance(getButtonName(but.Name), null,
                        getResources().getString(R.string.OK), getResources().getString(R.string.Annuller), value, false);

        dialogFragment.setOnClickListener(new NumberPickerDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked(float value) {
                // The picked float is truncated, so 2.9 becomes 2. A 0 brings back the
                // placeholder, the stored background and the grey text, and any other value is
                // shown in black. The first setText is always overwritten by the second.
                int intValue = (int) value;
                but.setText(intValue + "");
                but.setText(intValue == 0 ? (but.Name.endsWith("T") ? getResources().getString(R.string.tg) : getResources().getString(R.string.stg)) : intValue + "");

                if (intValue == 0) {
                    but.setBackgroundDrawable((Drawable) but.extra);
                    but.setTextColor(greyColor);
                } else {
                    but.setTextColor(Color.BLACK);
                }
            }

            // Cancelling leaves the button unchanged.
            @Override
            public void onNegativeButtonClicked() {
            }
        });
        // The tag identifies the dialog in the support fragment manager.
        dialogFragment.show(getSupportFragmentManager(), "NumberPickerDialogFragment");
    }

    /**
     * Returns true when the counts pass and false when they fail; setActivityResult stores the
     * negation as HygieneRejected. Any HB count above 0 fails at once, before any row flag is
     * read. If the level has no reject data, only the HB check applies. Otherwise each row whose
     * flag is above 0 goes through checkHygiene in turn, and the first failing row ends the scan.
     */
    private boolean checkHygieneReject() {
        SelectButton but;
        for (int id : humanBioList) {
            but = (SelectButton) findViewById(id);
            int value = 0;
            try {
                value = Integer.parseInt(but.getText().toString());
            } catch (Exception e) {
            }

            if (value > 0) {
                return false;
            }
        }

        // Without reject data no row has a rule, so passing the HB check is enough to pass.
        if (level.RoomRejectDataHygienic == null)
            return true;

        // The row's flag value is passed on as the check type, so it chooses which rule
        // checkHygiene applies.
        if (level.RoomRejectDataHygienic.Hygienic_PatientLight > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_PatientLight, patientLightList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_Bedside > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Bedside, bedsideList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_SinkAndFaucet > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_SinkAndFaucet, sinkAndFaucetList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_Screen > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Screen, screenList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_OtherSanitary > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_OtherSanitary, otherSanitaryList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_Grip > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Grip, gripList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_Table > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Table, tableList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_Stands > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_Stands, standsList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_TechInst > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_TechInst, techInstList)) {
            return false;
        }
        if (level.RoomRejectDataHygienic.Hygienic_OtherTechInst > 0 && !checkHygiene(level.RoomRejectDataHygienic.Hygienic_OtherTechInst, otherTechInstList)) {
            return false;
        }

        return true;
    }

    /**
     * Applies one row's rule to its five buttons, reading each as a number; placeholders count as
     * 0. Type 1 sums indices 0 to 2 (HB, ST, SS) and indices 3 to 4 (AT, AS) and fails if either
     * sum is above 2. Counts 0,1,2,0,0 give 3 and fail, while 0,1,1,1,1 give 2 and 2 and pass.
     * Type 2 fails on any count in ST or AT and caps the remaining sums the same way. Type 3 fails
     * on any count. Any other type passes.
     */
    private boolean checkHygiene(int checkType, List<Integer> mList) {
        int size = mList.size();
        SelectButton but;
        int value1 = 0;
        int value2 = 0;
        int value;

        switch (checkType) {
            case 1:
                for (int i = 0; i < size; i++) {
                    but = (SelectButton) findViewById(mList.get(i));
                    value = 0;
                    try {
                        value = Integer.parseInt(but.getText().toString());
                    } catch (Exception e) {
                    }

                    // Indices below 3 go into the first sum and the rest into the second.
                    if (i < 3) {
                        value1 += value;
                    } else {
                        value2 += value;
                    }
                }

                // The limit is inclusive: a sum of exactly 2 still passes.
                if (value1 > 2 || value2 > 2) {
                    return false;
                }
                break;
            case 2:
                for (int i = 0; i < size; i++) {
                    but = (SelectButton) findViewById(mList.get(i));
                    value = 0;
                    try {
                        value = Integer.parseInt(but.getText().toString());
                    } catch (Exception e) {
                    }

                    // Type 2 sums only even indices: 0 and 2 go into value1 and 4 into value2, so
                    // AS on its own may hold up to 2. Any count on an odd index fails at once.
                    if (i % 2 == 0) {
                        if (i < 3) {
                            value1 += value;
                        } else {
                            value2 += value;
                        }
                    } else {
                        if (value > 0) {
                            return false;
                        }
                    }
                }

                if (value1 > 2 || value2 > 2) {
                    return false;
                }
                break;
            case 3:
                for (int i = 0; i < size; i++) {
                    but = (SelectButton) findViewById(mList.get(i));
                    value = 0;
                    try {
                        value = Integer.parseInt(but.getText().toString());
                    } catch (Exception e) {
                    }
                    // Type 3 allows no counts, so a single count above 0 fails the row.
                    if (value > 0) {
                        return false;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Packs the result. writeHygiene must run first so the row strings match the buttons, then the
     * ten strings and the HygieneRejected verdict go into a new intent under the given result
     * code. This sets the result but does not finish; callers do that.
     */
    private void setActivityResult(int resultCode) {
        writeHygiene();
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("patientLight", patientLight);
        extras.putString("bedside", bedside);
        extras.putString("sinkAndFaucet", sinkAndFaucet);
        extras.putString("screen", screen);
        extras.putString("otherSanitary", otherSanitary);
        extras.putString("grip", grip);
        extras.putString("table", table);
        extras.putString("stands", stands);
        extras.putString("techInst", techInst);
        extras.putString("otherTechInst", otherTechInst);
        // checkHygieneReject reads the buttons directly, not the strings just written. A row
        // hidden by a 0 flag is therefore not judged even if its buttons hold counts, except for
        // its HB button.
        HygieneRejected = !checkHygieneReject();
        extras.putBoolean("HygieneRejected", HygieneRejected);
        intent.putExtras(extras);
        setResult(resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the counts.
        setActivityResult(RESULT_OK);
        super.onBackPressed();
    }
}
