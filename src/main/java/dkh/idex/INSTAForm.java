/*
 * Shows an editing screen for four groups of string counts: inventory, wall, floor and ceiling.
 * The first three hold eight values each and ceiling holds four, and each value is tied to one
 * SelectButton. onCreate copies the four arrays from the launching intent into static fields,
 * binds the 28 buttons, and writes each value or a grey placeholder onto its button. It then
 * disables whole groups, based on the head's Plan and the level's RoomRejectData. A tap steps a
 * value and a long press opens a number picker; both write back into the arrays through
 * buttonMappings. Back, Up or a shortcut returns the arrays with a result code, while the cancel
 * menu item returns RESULT_CANCELED with no data.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.Plan;
import dkh.classes.RoomRejectData;
import dkh.custom.SelectButton;
import dkh.views.custom.ShortcutBar;
import dkh.views.fragments.NumberPickerDialogFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance serves as click and long-click listener for every button, so onClick and
 * onLongClick tell buttons apart only by the SelectButton's Name.
 */
public class INSTAForm extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    public static final String INPUT_NAME = "InputMethod";
    /**
     * Filled by assignNumbers. It maps a button Name to "category letter,index", for example "SVS"
     * to "w,3", and updateNumber uses it to find the array slot a button edits.
     */
    HashMap<String, String> buttonMappings = new HashMap<String, String>();
    Level level;
    Header head;
    private MyApp global;
    /**
     * These four lists are rebuilt on each assignNumbers call, in the same order as the array
     * indices. That order drives the even/odd placeholder choice and the group-wide loops in
     * disableFields and updateButton.
     */
    List<SelectButton> inventoryList;
    List<SelectButton> wallList;
    List<SelectButton> floorList;
    List<SelectButton> ceilingList;
    int grey = 175;
    /**
     * Opaque grey (175,175,175) marks placeholder text on zero-valued buttons; a nonzero value is
     * drawn in black instead.
     */
    int color = Color.argb(255, grey, grey, grey);
    /**
     * Selects the add or subtract branch in inputButton; initialize sets it to true before any
     * button is bound.
     */
    boolean plusInput;
    boolean numInput;

    /**
     * The working values, which the buttons edit and setActivityResult returns. They are static,
     * so they belong to the class rather than to one activity instance. Valid indices are 0 to 7
     * for the first three arrays and 0 to 3 for ceiling.
     */
    public static String[] inventory;
    public static String[] wall;
    public static String[] floor;
    public static String[] ceiling;

    public static String[] origInventory;
    public static String[] origWall;
    public static String[] origFloor;
    public static String[] origCeiling;

    public static String inventoryChange;
    public static String wallChange;
    public static String floorChange;
    public static String ceilingChange;

    private TextView inventoryLabelBottom;
    private TextView inventoryLabelTop;

    private TextView wallLabelBottom;
    private TextView wallLabelTop;

    private TextView floorLabelBottom;
    private TextView floorLabelTop;

    private TextView ceilingLabelBottom;
    private TextView ceilingLabelTop;

    private SelectButton
            AIT, AIS,
            SIT, SIS,
            PIT, PIS,
            FIT, FIS,
            AVT, AVS,
            SVT, SVS,
            PVT, PVS,
            FVT, FVS,
            AGT, AGS,
            SGT, SGS,
            PGT, PGS,
            FGT, FGS,
            ALS, SLS,
            PLS, FLS;


    private Drawable standardBackground;

    private Toolbar _toolbar;

    String configFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initComponents calls findViewById, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        Log.d("InstaForm", "Entering InstaForm");
        setContentView(R.layout.insta3);

        // The application object supplies the current Level and Header; level and head are read
        // later by the title code, disableFields and reset.
        global = (MyApp) getApplicationContext();
        level = global.currentLevel;
        head = global.currentHead;

        // Precondition: the extras carry all four arrays, with at least eight entries for
        // inventory, wall and floor and four for ceiling. A missing array is null and fails in the
        // logging loop or in assignNumbers; a short array throws ArrayIndexOutOfBoundsException
        // there.
        Bundle extras = getIntent().getExtras();
        inventory = extras.getStringArray("Inventory");
        origInventory = extras.getStringArray("Inventory");

        wall = extras.getStringArray("Wall");
        origWall = extras.getStringArray("Wall");

        floor = extras.getStringArray("Floor");
        origFloor = extras.getStringArray("Floor");

        ceiling = extras.getStringArray("Ceiling");
        origCeiling = extras.getStringArray("Ceiling");

        for (String aInventory : inventory) {
            Log.d("InstaForm", "Inventory: " + aInventory);
        }

        // The toolbar must be installed before initialize, because updateTitle goes through
        // getSupportActionBar. initialize may then replace this title with the ExtraLevel's.
        initializeToolbar(level.DoorNumber + ", " + level.Name);

        initialize();
        setupShortcuts();
    }

    private void setupShortcuts() {
        ShortcutBar shortcutBar = (ShortcutBar) findViewById(R.id.insta_shortcut_bar);


        // Each callback packs the current arrays with its own ShortcutBar result code and then
        // finishes. The caller gets the edits and the chosen destination in one result.
        shortcutBar.initializeWithHeader(global.currentHead.Settings, ShortcutBar.ScreenType.Insta, new ShortcutBar.ShortcutCallback() {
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

    private void initializeToolbar(String title) {
        _toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        setSupportActionBar(_toolbar);
        updateTitle(title);
        // Enabling Up makes the toolbar arrow send android.R.id.home, which onOptionsItemSelected
        // handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insta_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                // Up goes through onBackPressed, so it returns the edited arrays with RESULT_OK
                // exactly like the hardware back key.
                onBackPressed();

                return true;

            case R.id.insta_menu_cancel:
                // Cancel sets no result intent, so the edits are not handed back through the
                // result.
                setResult(RESULT_CANCELED);
                finish();
                return true;

            case R.id.insta_menu_reset:
                reset();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets every slot to "0", eight in each of the first three arrays and four in ceiling. It then
     * redraws through assignNumbers, which turns each zero into a grey placeholder, and applies
     * disableFields again.
     */
    private void reset() {

        for (int i = 0; i < 8; i++) {
            inventory[i] = "0";
            wall[i] = "0";
            floor[i] = "0";
            if (i < 4) {
                ceiling[i] = "0";
            }
        }

        assignNumbers();
        disableFields(head.Plan);
    }

    /**
     * Binds the eight labels and all 28 buttons and registers this activity as their click and
     * long-click listener. The buttons must exist before assignNumbers or disableFields touch
     * them.
     */
    private void initComponents() {
        inventoryLabelBottom = (TextView) findViewById(R.id.insta_inventoryLabelBottom);
        inventoryLabelTop = (TextView) findViewById(R.id.insta_inventoryLabelTop);

        wallLabelBottom = (TextView) findViewById(R.id.insta_wallLabelBottom);
        wallLabelTop = (TextView) findViewById(R.id.insta_wallLabelTop);

        floorLabelBottom = (TextView) findViewById(R.id.insta_floorLabelBottom);
        floorLabelTop = (TextView) findViewById(R.id.insta_floorLabelTop);

        ceilingLabelBottom = (TextView) findViewById(R.id.insta_ceilingLabelBottom);
        ceilingLabelTop = (TextView) findViewById(R.id.insta_ceilingLabelTop);

        Log.d("InstaForm", "Sat TextViews");

        AIT = (SelectButton) findViewById(R.id.insta_AIT);
        AIT.setOnClickListener(this);
        AIT.setOnLongClickListener(this);

        AIS = (SelectButton) findViewById(R.id.insta_AIS);
        AIS.setOnClickListener(this);
        AIS.setOnLongClickListener(this);

        SIT = (SelectButton) findViewById(R.id.insta_SIT);
        SIT.setOnClickListener(this);
        SIT.setOnLongClickListener(this);

        SIS = (SelectButton) findViewById(R.id.insta_SIS);
        SIS.setOnClickListener(this);
        SIS.setOnLongClickListener(this);

        PIT = (SelectButton) findViewById(R.id.insta_PIT);
        PIT.setOnClickListener(this);
        PIT.setOnLongClickListener(this);

        PIS = (SelectButton) findViewById(R.id.insta_PIS);
        PIS.setOnClickListener(this);
        PIS.setOnLongClickListener(this);

        FIT = (SelectButton) findViewById(R.id.insta_FIT);
        FIT.setOnClickListener(this);
        FIT.setOnLongClickListener(this);

        FIS = (SelectButton) findViewById(R.id.insta_FIS);
        FIS.setOnClickListener(this);
        FIS.setOnLongClickListener(this);

        /* WALL */

        AVT = (SelectButton) findViewById(R.id.insta_AVT);
        AVT.setOnClickListener(this);
        AVT.setOnLongClickListener(this);

        AVS = (SelectButton) findViewById(R.id.insta_AVS);
        AVS.setOnClickListener(this);
        AVS.setOnLongClickListener(this);

        SVT = (SelectButton) findViewById(R.id.insta_SVT);
        SVT.setOnClickListener(this);
        SVT.setOnLongClickListener(this);

        SVS = (SelectButton) findViewById(R.id.insta_SVS);
        SVS.setOnClickListener(this);
        SVS.setOnLongClickListener(this);

        PVT = (SelectButton) findViewById(R.id.insta_PVT);
        PVT.setOnClickListener(this);
        PVT.setOnLongClickListener(this);

        PVS = (SelectButton) findViewById(R.id.insta_PVS);
        PVS.setOnClickListener(this);
        PVS.setOnLongClickListener(this);

        FVT = (SelectButton) findViewById(R.id.insta_FVT);
        FVT.setOnClickListener(this);
        FVT.setOnLongClickListener(this);

        FVS = (SelectButton) findViewById(R.id.insta_FVS);
        FVS.setOnClickListener(this);
        FVS.setOnLongClickListener(this);

        /* FLOOR */

        AGT = (SelectButton) findViewById(R.id.insta_AGT);
        AGT.setOnClickListener(this);
        AGT.setOnLongClickListener(this);

        AGS = (SelectButton) findViewById(R.id.insta_AGS);
        AGS.setOnClickListener(this);
        AGS.setOnLongClickListener(this);

        SGT = (SelectButton) findViewById(R.id.insta_SGT);
        SGT.setOnClickListener(this);
        SGT.setOnLongClickListener(this);

        SGS = (SelectButton) findViewById(R.id.insta_SGS);
        SGS.setOnClickListener(this);
        SGS.setOnLongClickListener(this);

        PGT = (SelectButton) findViewById(R.id.insta_PGT);
        PGT.setOnClickListener(this);
        PGT.setOnLongClickListener(this);

        PGS = (SelectButton) findViewById(R.id.insta_PGS);
        PGS.setOnClickListener(this);
        PGS.setOnLongClickListener(this);

        FGT = (SelectButton) findViewById(R.id.insta_FGT);
        FGT.setOnClickListener(this);
        FGT.setOnLongClickListener(this);

        FGS = (SelectButton) findViewById(R.id.insta_FGS);
        FGS.setOnClickListener(this);
        FGS.setOnLongClickListener(this);

			/* CEILING */

        ALS = (SelectButton) findViewById(R.id.insta_ALS);
        ALS.setOnClickListener(this);
        ALS.setOnLongClickListener(this);

        SLS = (SelectButton) findViewById(R.id.insta_SLS);
        SLS.setOnClickListener(this);
        SLS.setOnLongClickListener(this);

        PLS = (SelectButton) findViewById(R.id.insta_PLS);
        PLS.setOnClickListener(this);
        PLS.setOnLongClickListener(this);

        FLS = (SelectButton) findViewById(R.id.insta_FLS);
        FLS.setOnClickListener(this);
        FLS.setOnLongClickListener(this);

        Log.d("InstaForm", "Sat Buttons");

        // Keeps FLS's background as it was after inflation, before assignNumbers applies any tint.
        standardBackground = FLS.getBackground();

        Log.d("InstaForm", "Sat Background");

    }

    private void initialize() {
        plusInput = true;
        // Order matters: initComponents creates the buttons, assignNumbers fills the group lists,
        // and disableFields loops over those lists, so the calls cannot be reordered.
        initComponents();

        // When RoomData.UseExtraLevel is set, the title shows the ExtraLevel's door number and
        // name instead of the level's own.
        if (level.RoomData.UseExtraLevel == true) {
            updateTitle(level.ExtraLevel.DoorNumber + ", " + level.ExtraLevel.Name);
        } else {
            updateTitle(level.DoorNumber + ", " + level.Name);
        }

        assignNumbers();
        disableFields(head.Plan);
    }

    /**
     * Builds all state that ties buttons to data: text from the array slot, the buttonMappings
     * entry, group list membership and the Name. inputButton, updateNumber, getButtonName and
     * onLongClick all rely on that Name. A second pass tints each button, stores its background in
     * extra, and replaces a "0" with a grey placeholder.
     */
    private void assignNumbers() {
        inventoryList = new LinkedList<SelectButton>();
        wallList = new LinkedList<SelectButton>();
        floorList = new LinkedList<SelectButton>();
        ceilingList = new LinkedList<SelectButton>();

        // Array index i goes to the i-th button of its group, and the same index is stored in the
        // mapping, so the text shown and the slot written back always match.
        AIT.setText(inventory[0]);
        buttonMappings.put("AIT", "i,0");
        inventoryList.add(AIT);
        AIT.Name = "AIT";

        AIS.setText(inventory[1]);
        buttonMappings.put("AIS", "i,1");
        inventoryList.add(AIS);
        AIS.Name = "AIS";

        SIT.setText(inventory[2]);
        buttonMappings.put("SIT", "i,2");
        inventoryList.add(SIT);
        SIT.Name = "SIT";

        SIS.setText(inventory[3]);
        buttonMappings.put("SIS", "i,3");
        inventoryList.add(SIS);
        SIS.Name = "SIS";

        PIT.setText(inventory[4]);
        buttonMappings.put("PIT", "i,4");
        inventoryList.add(PIT);
        PIT.Name = "PIT";

        PIS.setText(inventory[5]);
        buttonMappings.put("PIS", "i,5");
        inventoryList.add(PIS);
        PIS.Name = "PIS";

        FIT.setText(inventory[6]);
        buttonMappings.put("FIT", "i,6");
        inventoryList.add(FIT);
        FIT.Name = "FIT";

        FIS.setText(inventory[7]);
        buttonMappings.put("FIS", "i,7");
        inventoryList.add(FIS);
        FIS.Name = "FIS";

				/* WALL */

        AVT.setText(wall[0]);
        buttonMappings.put("AVT", "w,0");
        wallList.add(AVT);
        AVT.Name = "AVT";

        AVS.setText(wall[1]);
        buttonMappings.put("AVS", "w,1");
        wallList.add(AVS);
        AVS.Name = "AVS";

        SVT.setText(wall[2]);
        buttonMappings.put("SVT", "w,2");
        wallList.add(SVT);
        SVT.Name = "SVT";

        SVS.setText(wall[3]);
        buttonMappings.put("SVS", "w,3");
        wallList.add(SVS);
        SVS.Name = "SVS";

        PVT.setText(wall[4]);
        buttonMappings.put("PVT", "w,4");
        wallList.add(PVT);
        PVT.Name = "PVT";

        PVS.setText(wall[5]);
        buttonMappings.put("PVS", "w,5");
        wallList.add(PVS);
        PVS.Name = "PVS";

        FVT.setText(wall[6]);
        buttonMappings.put("FVT", "w,6");
        wallList.add(FVT);
        FVT.Name = "FVT";

        FVS.setText(wall[7]);
        buttonMappings.put("FVS", "w,7");
        wallList.add(FVS);
        FVS.Name = "FVS";

				/* FLOOR */

        AGT.setText(floor[0]);
        buttonMappings.put("AGT", "f,0");
        floorList.add(AGT);
        AGT.Name = "AGT";

        AGS.setText(floor[1]);
        buttonMappings.put("AGS", "f,1");
        floorList.add(AGS);
        AGS.Name = "AGS";

        SGT.setText(floor[2]);
        buttonMappings.put("SGT", "f,2");
        floorList.add(SGT);
        SGT.Name = "SGT";

        SGS.setText(floor[3]);
        buttonMappings.put("SGS", "f,3");
        floorList.add(SGS);
        SGS.Name = "SGS";

        PGT.setText(floor[4]);
        buttonMappings.put("PGT", "f,4");
        floorList.add(PGT);
        PGT.Name = "PGT";

        PGS.setText(floor[5]);
        buttonMappings.put("PGS", "f,5");
        floorList.add(PGS);
        PGS.Name = "PGS";

        FGT.setText(floor[6]);
        buttonMappings.put("FGT", "f,6");
        floorList.add(FGT);
        FGT.Name = "FGT";

        FGS.setText(floor[7]);
        buttonMappings.put("FGS", "f,7");
        floorList.add(FGS);
        FGS.Name = "FGS";

			/* CEILING */

        ALS.setText(ceiling[0]);
        buttonMappings.put("ALS", "c,0");
        ceilingList.add(ALS);
        ALS.Name = "ALS";

        SLS.setText(ceiling[1]);
        buttonMappings.put("SLS", "c,1");
        ceilingList.add(SLS);
        SLS.Name = "SLS";

        PLS.setText(ceiling[2]);
        buttonMappings.put("PLS", "c,2");
        ceilingList.add(PLS);
        PLS.Name = "PLS";

        FLS.setText(ceiling[3]);
        buttonMappings.put("FLS", "c,3");
        ceilingList.add(FLS);
        FLS.Name = "FLS";


        // The placeholder depends on position. Index 0 (AIT) is even and gets R.string.tg, index 1
        // (AIS) is odd and gets R.string.stg, and so on. Even positions hold the names ending in
        // "T", which matches the suffix test inputButton uses for zero.
        int cnt = 0;
        for (SelectButton b : inventoryList) {
            setButtonLightDisplay(b);
            b.extra = b.getBackground();
            // Only an exact "0" is replaced; any other text, including an empty string, is shown
            // as it stands.
            if (b.getText().equals("0")) {
                b.setText("");

                if (cnt % 2 == 0) {
                    b.setText(R.string.tg);
                } else {
                    b.setText(R.string.stg);
                }
                b.setTextColor(color);
            }
            cnt++;
        }

        cnt = 0;
        for (SelectButton b : wallList) {
            setButtonLightDisplay(b);
            b.extra = b.getBackground();
            if (b.getText().equals("0")) {
                b.setText("");

                if (cnt % 2 == 0) {
                    b.setText(R.string.tg);
                } else {
                    b.setText(R.string.stg);
                }
                b.setTextColor(color);
            }
            cnt++;
        }

        cnt = 0;
        for (SelectButton b : floorList) {
            setButtonLightDisplay(b);
            b.extra = b.getBackground();
            if (b.getText().equals("0")) {
                b.setText("");

                if (cnt % 2 == 0) {
                    b.setText(R.string.tg);
                } else {
                    b.setText(R.string.stg);
                }
                b.setTextColor(color);
            }
            cnt++;
        }

        // No counter is kept here because all four ceiling names end in "S", so every zero gets
        // R.string.stg.
        for (SelectButton b : ceilingList) {
            setButtonLightDisplay(b);
            b.extra = b.getBackground();
            if (b.getText().equals("0")) {
                b.setText(R.string.stg);
                b.setTextColor(color);
            }
        }
    }

    /**
     * Returns true unless part splits on commas into exactly two pieces and at least one of them
     * is 0 or more. For example, "-1,-1" gives true, "-1,3" gives false and "4" gives true. A
     * piece that is not an integer throws NumberFormatException, and a null part throws
     * NullPointerException.
     */
    private boolean checkRejectParts(String part) {
        String[] rejectData;
        int fra;
        int til;
        boolean foundReject = true;

        rejectData = part.split(",");

        if (rejectData.length == 2) {
            fra = Integer.parseInt(rejectData[0]);
            til = Integer.parseInt(rejectData[1]);

            if (fra >= 0 || til >= 0) {
                foundReject = false;
            }
        }

        return foundReject;
    }

    private void setButtonLightDisplay(Button button) {
        // Tints the button light grey through ViewCompat, so the tint works across platform
        // versions without replacing the background drawable.
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, R.color.button_light_grey));
    }

    /**
     * Disables a whole group when its Plan flag is false or when checkRejectParts returns true for
     * that group's reject string. The group's two labels turn magenta and every button in its list
     * is disabled. With no RoomRejectData it returns before looking at the plan, and it never
     * re-enables anything, so after reset a disabled group stays disabled.
     */
    private void disableFields(Plan plan) {
        RoomRejectData rejectData = level.RoomRejectData;

        if (rejectData == null) {
            return;
        }

        if (plan.Inventory == false || checkRejectParts(rejectData.Inventory)) {
            inventoryLabelBottom.setTextColor(Color.MAGENTA);
            inventoryLabelTop.setTextColor(Color.MAGENTA);

            for (SelectButton b : inventoryList) {
                b.setEnabled(false);
            }
        }

        if (plan.Wall == false || checkRejectParts(rejectData.Wall)) {
            wallLabelBottom.setTextColor(Color.MAGENTA);
            wallLabelTop.setTextColor(Color.MAGENTA);

            for (SelectButton b : wallList) {
                b.setEnabled(false);
            }
        }

        if (plan.Floor == false || checkRejectParts(rejectData.Floor)) {
            floorLabelBottom.setTextColor(Color.MAGENTA);
            floorLabelTop.setTextColor(Color.MAGENTA);

            for (SelectButton b : floorList) {
                b.setEnabled(false);
            }
        }

        if (plan.Ceiling == false || checkRejectParts(rejectData.Ceiling)) {
            ceilingLabelBottom.setTextColor(Color.MAGENTA);
            ceilingLabelTop.setTextColor(Color.MAGENTA);

            for (SelectButton b : ceilingList) {
                b.setEnabled(false);
            }
        }
    }

    /**
     * Steps a button's value by one tap. The first letter of Name picks the step size, and the
     * result is drawn, stored through updateNumber, and then given focus.
     */
    private void inputButton(View button) {
        SelectButton selectBtn = (SelectButton) button;

        int number = 0;
        String which;
        String value;

        // Text turns black before the step; a result of zero turns it grey again further down.
        selectBtn.setTextColor(Color.argb(255, 0, 0, 0));

        if (plusInput == true) {        // Add ...
            which = selectBtn.Name.substring(0, 1);
            Log.d("InstaForm", which);

            try {
                // Placeholder text does not parse, so number stays 0. A first tap then gives 5 on
                // an F-prefixed button and 1 on the others.
                number = Integer.parseInt(selectBtn.getText().toString());
            } catch (Exception e) {

            }

            // F-prefixed buttons step by 5 up to 100. From 95 a tap gives 100, and from 100 the
            // value stays 100. Other buttons have no upper limit.
            if (which.equals("F")) {
                if (number < 100) {
                    number += 5;
                }
            } else {
                number++;
            }

            Log.d("InstaForm", "" + number);

            value = "" + number;

            selectBtn.setText(value);

        } else {        // Subtract ...
            which = selectBtn.Name.substring(0, 1);
            Log.d("InstaForm", which);

            try {
                number = Integer.parseInt(selectBtn.getText().toString());
            } catch (Exception e) {

            }

            // Subtraction never goes below zero. An F-prefixed value under 5, such as 3, is left
            // unchanged, and other buttons stop at 0.
            if (which.equals("F")) {
                if (number >= 5) {
                    number -= 5;
                }
            } else {
                if (number >= 1) {
                    number--;
                }
            }

            Log.d("InstaForm", "" + number);

            // Zero is drawn as a placeholder chosen by the Name's last letter, "T" or not, just as
            // assignNumbers does.
            if (number == 0) {

                if (selectBtn.Name.endsWith("T")) {
                    value = getResources().getString(R.string.tg);
                } else {
                    value = getResources().getString(R.string.stg);
                }

            } else {
                value = "" + number;
            }

            selectBtn.setText(value);

            if (number == 0) {
                selectBtn.setTextColor(color);
            }

        }

        // updateNumber copies the button's current text into the array, so it must run after
        // setText. For zero it stores "0" rather than the placeholder text.
        updateNumber(selectBtn, number);
        updateButton(selectBtn);
    }

    /**
     * Clears the pressed state of every button in all four groups and moves focus to the given
     * button, so only the last edited button looks active.
     */
    private void updateButton(SelectButton buttonPressed) {
        for (SelectButton b : inventoryList) {
            b.setPressed(false);
        }

        for (SelectButton b : wallList) {
            b.setPressed(false);
        }

        for (SelectButton b : floorList) {
            b.setPressed(false);
        }

        for (SelectButton b : ceilingList) {
            b.setPressed(false);
        }

        buttonPressed.requestFocus();
    }

    /**
     * Writes a button's value into its array slot. The Name is looked up in buttonMappings, for
     * example "PGS" gives "f,5" and so floor[5]. A zero is stored as "0" and anything else as the
     * button's text. A Name with no mapping throws NullPointerException on split, and a category
     * letter other than i, w, f or c is ignored.
     */
    private void updateNumber(SelectButton buttonPressed, int number) {
        String value = buttonMappings.get(buttonPressed.Name);
        String[] parts = value.split(",");
        int pos = Integer.parseInt(parts[1]);

        switch (parts[0].charAt(0)) {
            case 'i':
                if (number == 0) {
                    inventory[pos] = String.valueOf(0);
                } else {
                    inventory[pos] = buttonPressed.getText().toString();
                }
                break;
            case 'w':
                if (number == 0) {
                    wall[pos] = String.valueOf(0);
                } else {
                    wall[pos] = buttonPressed.getText().toString();
                    Log.d("InstaForm", "Wall: " + buttonPressed.getText().toString());
                }
                break;
            case 'f':
                if (number == 0) {
                    floor[pos] = String.valueOf(0);
                } else {
                    floor[pos] = buttonPressed.getText().toString();
                }
                break;
            case 'c':
                if (number == 0) {
                    ceiling[pos] = String.valueOf(0);
                } else {
                    ceiling[pos] = buttonPressed.getText().toString();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        inputButton(v);
    }

    /**
     * Builds a readable title from the three letters of a button Name, each turned into a resource
     * string and joined with ", ". For example, "AIT" gives Affald, Inventar and Tilgaengelig. An
     * unmatched letter adds nothing, and a Name shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getButtonName(String ID) {
        String name = "";

        switch (ID.charAt(0)) {
            case 'A':
                name += getResources().getString(R.string.Affald);
                break;

            case 'S':
                name += getResources().getString(R.string.Stoev);
                break;

            case 'P':
                name += getResources().getString(R.string.Pletter);
                break;

            case 'F':
                name += getResources().getString(R.string.Fladesnavs);
                break;
        }

        switch (ID.charAt(1)) {
            case 'I':
                name += ", " + getResources().getString(R.string.Inventar);

                break;

            case 'V':
                name += ", " + getResources().getString(R.string.Vaeg);

                break;

            case 'G':
                name += ", " + getResources().getString(R.string.Gulv);

                break;

            case 'L':
                name += ", " + getResources().getString(R.string.Loft);

                break;
        }


        switch (ID.charAt(2)) {
            case 'T':
                name += ", " + getResources().getString(R.string.Tilgaengelig);
                break;

            case 'S':
                name += ", " + getResources().getString(R.string.Svaert_tilgaengelig);
                break;
        }

        return name;
    }

    /**
     * Opens a number picker titled by getButtonName and starts it at the button's current value.
     * Text is parsed as a double and truncated, so a placeholder or other non-number starts at 0.
     */
    protected void showFragmentDialog(final SelectButton but, boolean isFloor) {
        int val = 0;

        try {
            val = (int) Double.parseDouble(but.getText().toString());
        } catch (Exception e) {
            val = 0;
        }

        NumberPickerDialogFragment fragment = NumberPickerDialogFragment.newInstance(getButtonName(but.Name), null,
                getResources().getString(R.string.OK),
                getResources().getString(R.string.Annuller), val, isFloor);

        fragment.setOnClickListener(new NumberPickerDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked(float resultValue) {
                // The picker returns a float, and the cast truncates toward zero, so 4.9 becomes
                // 4.
                int num = (int) resultValue;

                // The number is written as text first because updateNumber reads the text into the
                // array. Only afterwards is zero swapped for a placeholder.
                but.setText("" + num);
                String value;

                updateNumber(but, num);

                if (num == 0) {

                    if (but.Name.endsWith("T")) {
                        value = getResources().getString(R.string.tg);
                    } else {
                        value = getResources().getString(R.string.stg);
                    }

                } else {
                    value = "" + num;
                }

                but.setText(value);

                if (num == 0) {
                    but.setTextColor(color);
                } else {
                    but.setTextColor(Color.argb(255, 0, 0, 0));
                }

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });

        fragment.show(getSupportFragmentManager(), "NumberPickerDialogFragment");

    }

    @Override
    public boolean onLongClick(View view) {
        SelectButton but = (SelectButton) view;

        // The second argument is true for F-prefixed names, the same group that steps by 5 in
        // inputButton.
        showFragmentDialog(but, but.Name.startsWith("F"));

        // This runs as soon as the dialog is shown, before any value is picked; the picked value
        // is applied later in onPositiveButtonClicked.
        updateButton(but);

        // Returning true consumes the long press, so the button does not also receive a click and
        // inputButton does not step the value.
        return true;
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("Stop", "Stopped!");
    }

    /**
     * Callers call finish() or super.onBackPressed() themselves. The four arrays are sent back
     * under the same keys they arrived with.
     */
    private void setActivityResult(int resultCode) {
        // The bundle keys match the ones onCreate reads, so a caller can read the result the same
        // way it filled the request.
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putStringArray("Inventory", inventory);
        bundle.putStringArray("Wall", wall);

        for (String aWall : wall) {
            Log.d("InstaForm", "Wall: " + aWall);
        }

        bundle.putStringArray("Floor", floor);
        bundle.putStringArray("Ceiling", ceiling);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // receives no data.
        setActivityResult(RESULT_OK);
        super.onBackPressed();
    }
}
