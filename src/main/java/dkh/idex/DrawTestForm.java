/*
 * Shows the current owner's levels in a FloorPlan view, colours them by a chosen color code, and
 * shows a matching legend list. It also drives the sampling rounds of an inspection. Setup runs in
 * init on creation and again in resume after a configuration change. Both read shared state from
 * the MyApp application object and from the "MyPrefsFile" preferences. The plan receives this
 * activity through registerCallingActivity, and the public startActivityFromFloorPlan and
 * startActivityForProperties open InfoForm and PropertiesForm; their results return through
 * onActivityResult, where checkForInspectionEnd updates counters in the current header's Settings
 * and posts to doneHandler. doneHandler opens an accept, reject, second-round or quit dialog;
 * accepting a final dialog saves on a background thread, and dialogHandler then finishes with
 * Form2.ALL_DONE once every header is inspected.
 */
package dkh.idex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.beans.LegendBean;
import dkh.classes.Header;
import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.classes.Settings;
import dkh.drawing.FloorPlan;
import dkh.drawing.TEXT_SELECTION;
import dkh.views.fragments.ConfigurableDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DrawTestForm extends AppCompatActivity {
    /**
     * Result code set by the change_to_list menu item, so the caller can tell a switch to the list
     * apart from a normal return with RESULT_OK.
     */
    public static final int CHANGE_CODE = 35;
    /**
     * Preference key for the chosen color code; the code reads and writes the same literal
     * "CurrentColorCode" directly.
     */
    public static final String CURRENT_COLOR_CODE = "CurrentColorCode";
    /**
     * The color-code constants 0 to 16 are indexes into colorCodeNames and colorCodeNames2 in the
     * same order; for example, DEPARTMENT_A is 8, and both arrays hold the department A label at
     * index 8.
     */
    public static final int DEPARTMENT_A = 8;
    public static final int DEPARTMENT_B = 9;
    public static final int DEPARTMENT_C = 10;
    public static final int DEPARTMENT_D = 11;
    public static final int DEPARTMENT_E = 12;
    public static final int DEPARTMENT_F = 13;
    public static final int DEPARTMENT_G = 14;
    public static final int DEPARTMENT_H = 15;
    public static final int DEPARTMENT_I = 16;
    public static final int FLOORTYPE = 7;
    public static final int HYGIENIC_LEVEL = 5;
    public static final int PROGRAM_CODE_1 = 2;
    public static final int PROGRAM_CODE_2 = 3;
    public static final int PROGRAM_CODE_3 = 4;
    /**
     * Request code for PropertiesForm; onActivityResult recolours the plan for it instead of
     * counting the result toward the end of the inspection.
     */
    static final int PROPERTIES_CODE = 16;
    public static final int PROPERTY_INSPECTION = 17;
    public static final int QUALITY_CONTROL = 0;
    public static final int QUALITY_PROFILE = 1;
    public static final int SERVICE_PROFILE = 6;
    /**
     * Request code for FTPForm, opened from the draw_settings menu item; a successful result
     * reloads the text selections and redraws the plan.
     */
    private static final int SETTINGS = 9;
    public static final String SOME_INSPECTIONS_DONE = "SomeInspectionsDone";
    /**
     * TEXT_1 to TEXT_3B match the preference keys that setTextSelections reads, each holding a
     * TEXT_SELECTION ordinal.
     */
    public static final String TEXT_1 = "DrawText1";
    public static final String TEXT_2 = "DrawText2";
    public static final String TEXT_3A = "DrawText3A";
    public static final String TEXT_3B = "DrawText3B";
    /**
     * Fixed labels with 17 entries at indexes 0 to 16, one for each color-code constant; unlike
     * colorCodeNames, it has no eighteenth entry for changed rooms.
     */
    public static final String[] colorCodeNames2 = {"Kvalitetskontrol", "Kvalitetsprofil", "Programkode, Periode 1", "Programkode, Periode 2", "Programkode, Periode 3", "Hygiejneniveau", "Serviceprofil", "Gulvtype", "Afdeling A", "Afdeling B", "Afdeling C", "Afdeling D", "Afdeling E", "Afdeling F", "Afdeling G", "Afdeling H", "Afdeling I"};
    /**
     * Saved and restored through the instance state under the key "WarningDismissed"; set when the
     * user confirms the warning dialog or taps the warning box.
     */
    private boolean WarningDismissed;
    private boolean _isLegendShowing;
    private Toolbar _toolbar;
    /**
     * Eighteen localized names, built in init and resume; the choice dialog lists them, so the
     * tapped position is the color code passed to SetColorCode, and index 17 is the changed-rooms
     * entry beyond the constants.
     */
    public String[] colorCodeNames;
    /**
     * Shared between endInspection, which creates and shows it, and dialogHandler, which dismisses
     * it after the save thread is done.
     */
    ProgressDialog dialog;
    FloorPlan fp;
    MyApp global;
    boolean inspectedBefore;
    LinearLayout legend;
    ListView legend_list;
    TextView legend_name;
    /**
     * Becomes true once a final dialog is accepted; it is returned to the caller as the
     * "SomeInspectionsDone" extra from both onBackPressed and change_to_list.
     */
    boolean someInspectionsDone;
    /**
     * Must stay within 0 to 17 because it indexes colorCodeNames; init loads it from preferences,
     * and chooseColorCodeAlert stores only dialog positions, which keeps it in range.
     */
    private int currentColorCode = 0;
    /**
     * Computed once in init; when no level of the current owner is active, onPrepareOptionsMenu
     * hides the third menu item.
     */
    boolean anyActive = false;
    /**
     * Set by init when an active level has no coordinates; the user is warned once per init, not
     * once per level.
     */
    boolean activeRoomsWithoutDrawing = false;
    // 0: first round complete, 1: second round complete, 2: quit because of rejections
    private Handler doneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Settings settings = DrawTestForm.this.global.currentHead.Settings;
            switch (msg.what) {
                case 0:
                    // Only sample size type 2 checks first-round thresholds; types 1 and 3 and any
                    // other value end the inspection normally after the first round.
                    switch (settings.SampleSizeType) {
                        case 1:
                            DrawTestForm.this.endNormalInspection();
                            return;
                        case 2:
                            // Example: with SampleAcceptanceValue0 = 1 and SampleRejectionValue0 =
                            // 4, zero or one rejection accepts, two or three start the second
                            // sample, and four or more reject.
                            if (settings.NumberOfRejected <= settings.SampleAcceptanceValue0) {
                                DrawTestForm.this.acceptOnFirstSample();
                                Log.d("Sample", "Accept on first sample");
                                return;
                            } else if (settings.NumberOfRejected < settings.SampleRejectionValue0) {
                                DrawTestForm.this.startSecondSample(settings);
                                Log.d("Sample", "Start second sample");
                                return;
                            } else {
                                DrawTestForm.this.rejectOnFirstSample();
                                Log.d("Sample", "Reject on first sample");
                                return;
                            }
                        case 3:
                            DrawTestForm.this.endNormalInspection();
                            return;
                        default:
                            DrawTestForm.this.endNormalInspection();
                            return;
                    }
                case 1:
                    // Second-round rule: rejections strictly below SampleRejectionValue1 accept,
                    // using the first-sample acceptance dialog; with a value of 5, four rejections
                    // accept and five reject.
                    if (settings.NumberOfRejected < settings.SampleRejectionValue1) {
                        DrawTestForm.this.acceptOnFirstSample();
                        return;
                    } else {
                        DrawTestForm.this.rejectOnSecondSample();
                        return;
                    }
                case 2:
                    DrawTestForm.this.quitOnRejection();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Receives the single message from the save thread in endInspection; dismissing the dialog and
     * possibly finishing the activity are done here because they belong on the main thread.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DrawTestForm.this.dialog.dismiss();
            DrawTestForm.this.checkAllInspectionsDone();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DrawTestForm", "Well, this is new");
        setContentView(R.layout.drawing_test);
        // Runs after setContentView because the toolbar lives in that layout, and before init
        // because init's updateTitle needs the support action bar.
        initializeToolbar();
        init();
    }

    private void initializeToolbar() {
        this._toolbar = (Toolbar) findViewById(R.id.drawing_toolbar);
        setSupportActionBar(this._toolbar);
        // The up arrow is routed through onOptionsItemSelected to onBackPressed, which stores the
        // plan's matrix before leaving.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateTitle(String titlePrefix) {
        getSupportActionBar().setTitle(titlePrefix);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity handles the change itself instead of being recreated; the layout
        // is inflated again, so resume rebinds every view and the toolbar is rebuilt and retitled;
        // the legend flag is reset so the next toggle press shows the legend.
        super.onConfigurationChanged(newConfig);
        Log.d("Configure", newConfig.orientation == 2 ? "Landscape" : "Portrait");
        setContentView(R.layout.drawing_test);
        this._isLegendShowing = false;
        resume();
        initializeToolbar();
        updateTitle(this.global.level_dbm.getNameOfLevel(this.global.CurrentOwnerID));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("Configure", "Instance saved!");
        // Keeps the dismissal across recreation so the warning dialog is not offered again.
        savedInstanceState.putBoolean("WarningDismissed", this.WarningDismissed);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("Configure", "Instance restored!");
        // Reads back the flag stored in onSaveInstanceState; a missing key yields false.
        this.WarningDismissed = savedInstanceState.getBoolean("WarningDismissed");
    }

    /**
     * Both buttons come from the current layout, which is why resume calls this again after a new
     * layout is set.
     */
    private void initLegendButtons(final View legendView) {
        final Button toggleLegend = (Button) findViewById(R.id.drawing_toggleLegend_button);
        toggleLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DrawTestForm.this.onToggleLegendClicked(legendView, toggleLegend, view);
            }
        });
        Button changeColorCode = (Button) findViewById(R.id.drawing_changeColorCode_button);
        changeColorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawTestForm.this.chooseColorCodeAlert();
            }
        });
    }

    /**
     * Switches the legend list between GONE (8) and VISIBLE (0) and labels the button with the
     * action its next press will take.
     */
    private void onToggleLegendClicked(View legendView, Button toggleLegend, View v) {
        if (this._isLegendShowing) {
            this._isLegendShowing = false;
            legendView.setVisibility(8);
            toggleLegend.setText("SHOW");
            return;
        }
        this._isLegendShowing = true;
        legendView.setVisibility(0);
        toggleLegend.setText("HIDE");
    }

    /**
     * A null listener leaves the fragment's own button handling in place; the title also serves as
     * the fragment tag.
     */
    private void showDialogFragment(String title, String text, String positiveButton, String negativeButton, ConfigurableDialogFragment.OnClickListener onClickListener) {
        ConfigurableDialogFragment configurableDialog = ConfigurableDialogFragment.newInstance(title, text, positiveButton, negativeButton);
        if (onClickListener != null) {
            configurableDialog.setOnClickListener(onClickListener);
        }
        configurableDialog.show(getSupportFragmentManager(), title);
    }

    /**
     * Rebinds the views after onConfigurationChanged. Unlike init, it keeps the in-memory
     * currentColorCode instead of reading preferences, does not pass the stored matrix to fp.init,
     * and does not recompute anyActive or the missing-drawing warning.
     */
    private void resume() {
        this.global = (MyApp) getApplicationContext();
        setTextSelections();
        boolean warning = false;
        if (getIntent().getExtras() != null) {
            warning = getIntent().getExtras().getBoolean("Warning");
        }
        showWarning(warning);
        this.global.level_dbm.getNameOfLevel(this.global.CurrentOwnerID);
        this.fp = (FloorPlan) findViewById(R.id.floorPlan1);
        this.colorCodeNames = new String[]{getResources().getString(R.string.quality_control), getResources().getString(R.string.quality_profile), getResources().getString(R.string.cleaning_code_period_1), getResources().getString(R.string.cleaning_code_period_2), getResources().getString(R.string.cleaning_code_period_3), getResources().getString(R.string.hygienic_level), getResources().getString(R.string.service_profile), getResources().getString(R.string.floor_type), getResources().getString(R.string.department_a), getResources().getString(R.string.department_b), getResources().getString(R.string.department_c), getResources().getString(R.string.department_d), getResources().getString(R.string.department_e), getResources().getString(R.string.department_f), getResources().getString(R.string.department_g), getResources().getString(R.string.department_h), getResources().getString(R.string.department_i), getResources().getString(R.string.changed_rooms)};
        this.legend_name = (TextView) findViewById(R.id.legend_name);
        this.legend_name.setText(this.colorCodeNames[0]);
        this.legend = (LinearLayout) findViewById(R.id.legendImage);
        this.legend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == 0) {
                    Log.d("Touch", "e.x=" + e.getX() + ", e.y=" + e.getY());
                    DrawTestForm.this.chooseColorCodeAlert();
                }
                return true;
            }
        });
        this.legend_list = (ListView) findViewById(R.id.legend_list);
        this.legend_list.setClickable(false);
        initLegendButtons(this.legend_list);
        // Each non-null level prepares its drawing before the list is handed to the plan; null
        // entries are only logged and stay in the list given to setLevels.
        Iterator<LevelProp> it = this.global.CustomerFile.DrawList.get(this.global.CurrentOwnerID).iterator();
        while (it.hasNext()) {
            LevelProp levelP = it.next();
            if (levelP == null) {
                Log.d("IncLoad", "Null level");
            } else {
                levelP.InitDrawing();
            }
        }
        this.fp.setLevels(this.global.CustomerFile.DrawList.get(this.global.CurrentOwnerID));
        this.fp.registerCallingActivity(this);
        this.fp.setGlobal(this.global);
        // SetColorCode recolours the plan and returns the legend rows; each row is an array whose
        // first two beans LegendAdapter shows side by side.
        ArrayList<LegendBean[]> rc = this.fp.SetColorCode(this.currentColorCode);
        this.legend_name.setText(this.colorCodeNames[this.currentColorCode]);
        LegendAdapter consAdapter = new LegendAdapter(this, R.layout.legend_row, rc);
        this.legend_list.setAdapter(consAdapter);
    }

    private void showMessageAboutActiveRoomsWithoutDrawing() {
        showDialogFragment(getResources().getString(R.string.warning), getString(R.string.one_or_more_rooms_in_inspection_has_no_drawing), getResources().getString(R.string.OK), null, null);
    }

    /**
     * The dialog appears only when the "Warning" extra is true and the user has not yet confirmed
     * it; confirming or tapping the box sets WarningDismissed. Whatever the branches do, the final
     * line leaves the box hidden.
     */
    private void showWarning(boolean Warning) {
        if (Warning && !this.WarningDismissed) {
            showDialogFragment(getResources().getString(R.string.warning), getResources().getString(R.string.warning_box), getResources().getString(R.string.OK), null, new ConfigurableDialogFragment.OnClickListener() {
                @Override
                public void onPositiveButtonClicked() {
                    DrawTestForm.this.WarningDismissed = true;
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            ((LinearLayout) findViewById(R.id.warning_box)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawTestForm.this.WarningDismissed = true;
                    ((LinearLayout) DrawTestForm.this.findViewById(R.id.warning_box)).setVisibility(8);
                }
            });
        } else {
            ((LinearLayout) findViewById(R.id.warning_box)).setVisibility(8);
        }
        if (this.WarningDismissed) {
            ((LinearLayout) findViewById(R.id.warning_box)).setVisibility(8);
        }
        ((LinearLayout) findViewById(R.id.warning_box)).setVisibility(8);
    }

    private void setTextSelections() {
        // Mode 0 is the private mode. Each stored int is used as an index into
        // TEXT_SELECTION.values(), with the listed defaults when a key is missing, so a stored
        // value outside the enum's range throws ArrayIndexOutOfBoundsException. The choices are
        // written into global, where the plan can read them when it redraws.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
        this.global.text1 = TEXT_SELECTION.values()[prefs.getInt("DrawText1", TEXT_SELECTION.USER_NUMBER.ordinal())];
        this.global.text2 = TEXT_SELECTION.values()[prefs.getInt("DrawText2", TEXT_SELECTION.SHORT_NAME.ordinal())];
        this.global.text3a = TEXT_SELECTION.values()[prefs.getInt("DrawText3A", TEXT_SELECTION.FLOOR_TYPE.ordinal())];
        this.global.text3b = TEXT_SELECTION.values()[prefs.getInt("DrawText3B", TEXT_SELECTION.FLOOR_TYPE.ordinal())];
    }

    /**
     * Full setup on creation. It scans the levels, warns about active levels without drawings,
     * binds views and the legend, then restores the stored matrix and color code before the first
     * colouring.
     */
    private void init() {
        boolean warning = false;
        if (getIntent().getExtras() != null) {
            warning = getIntent().getExtras().getBoolean("Warning");
        }
        showWarning(warning);
        this.global = (MyApp) getApplicationContext();
        List<LevelProp> props = this.global.CustomerFile.DrawList.get(this.global.CurrentOwnerID);
        Iterator<LevelProp> it = props.iterator();
        // Stops at the first active level, since one is enough to set anyActive.
        while (true) {
            if (it.hasNext()) {
                LevelProp prop = it.next();
                if (prop.Active) {
                    this.anyActive = true;
                    break;
                }
            } else {
                break;
            }
        }
        Iterator<LevelProp> it2 = props.iterator();
        // A level counts as lacking a drawing when its coordinateSet is null or empty; the loop
        // stops at the first one so the message is shown only once.
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            LevelProp prop2 = it2.next();
            if (prop2.Active && (prop2.coordinateSet == null || prop2.coordinateSet.size() == 0)) {
                this.activeRoomsWithoutDrawing = true;
                showMessageAboutActiveRoomsWithoutDrawing();
                break;
            }
        }
        setTextSelections();
        String CurrentLevelName = this.global.level_dbm.getNameOfLevel(this.global.CurrentOwnerID);
        updateTitle(CurrentLevelName);
        this.fp = (FloorPlan) findViewById(R.id.floorPlan1);
        this.colorCodeNames = new String[]{getResources().getString(R.string.quality_control), getResources().getString(R.string.quality_profile), getResources().getString(R.string.cleaning_code_period_1), getResources().getString(R.string.cleaning_code_period_2), getResources().getString(R.string.cleaning_code_period_3), getResources().getString(R.string.hygienic_level), getResources().getString(R.string.service_profile), getResources().getString(R.string.floor_type), getResources().getString(R.string.department_a), getResources().getString(R.string.department_b), getResources().getString(R.string.department_c), getResources().getString(R.string.department_d), getResources().getString(R.string.department_e), getResources().getString(R.string.department_f), getResources().getString(R.string.department_g), getResources().getString(R.string.department_h), getResources().getString(R.string.department_i), getResources().getString(R.string.changed_rooms)};
        this.legend_name = (TextView) findViewById(R.id.legend_name);
        this.legend_name.setText(this.colorCodeNames[0]);
        this.legend = (LinearLayout) findViewById(R.id.legendImage);
        this.legend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == 0) {
                    Log.d("Touch", "e.x=" + e.getX() + ", e.y=" + e.getY());
                    DrawTestForm.this.chooseColorCodeAlert();
                }
                return true;
            }
        });
        this.legend_list = (ListView) findViewById(R.id.legend_list);
        this.legend_list.setClickable(false);
        initLegendButtons(this.legend_list);
        Iterator<LevelProp> it3 = this.global.CustomerFile.DrawList.get(this.global.CurrentOwnerID).iterator();
        while (it3.hasNext()) {
            LevelProp levelP = it3.next();
            if (levelP == null) {
                Log.d("IncLoad", "Null level");
            } else {
                levelP.InitDrawing();
            }
        }
        this.fp.setLevels(this.global.CustomerFile.DrawList.get(this.global.CurrentOwnerID));
        this.fp.registerCallingActivity(this);
        this.fp.setGlobal(this.global);
        // The matrix stored by onBackPressed for this owner ID, so returning to the plan restores
        // the previous view transform; it goes to fp.init before SetColorCode colours the plan.
        Matrix m = this.global.CustomerFile.FloorMatrixList.get(this.global.CurrentOwnerID);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
        // Read from preferences so the last chosen color code persists across visits; both the
        // title and the colouring use it.
        this.currentColorCode = prefs.getInt("CurrentColorCode", 0);
        this.legend_name.setText(this.colorCodeNames[this.currentColorCode]);
        this.fp.init(m);
        ArrayList<LegendBean[]> rc = this.fp.SetColorCode(this.currentColorCode);
        LegendAdapter consAdapter = new LegendAdapter(this, R.layout.legend_row, rc);
        this.legend_list.setAdapter(consAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Test", "ResultCode: " + (resultCode == RESULT_OK ? "RESULT_OK" : "NOT_OK"));
        // -1 is RESULT_OK, and 5 is HAS_CHANGED, which InfoForm and PropertiesForm return when
        // something changed. Any other result code is ignored.
        if (resultCode == RESULT_OK || resultCode == InfoForm.HAS_CHANGED) {
            // SETTINGS reloads text choices and forces a redraw; every other request falls through
            // to the default branch.
            switch (requestCode) {
                case SETTINGS:
                    setTextSelections();
                    this.fp.invalidate();
                    return;
                default:
                    Log.d("Return", "ResultCode: " + (resultCode == RESULT_OK ? " RESULT_OK" : "HAS_CHANGED"));
                    if (requestCode == PROPERTIES_CODE) {
                        Log.d("Return", "Request is properties");
                        this.fp.SetColorCode(this.currentColorCode);
                        return;
                    }
                    // Every other successful request, including InfoForm's request code 1, is
                    // counted toward the end of the inspection for global.currentLevel.
                    checkForInspectionEnd();
                    return;
            }
        }
    }

    /**
     * Updates the round counters from global.currentLevel, then decides whether a sampling round
     * is finished or the inspection should stop on rejections, and posts message 0, 1 or 2 to
     * doneHandler. It counts once per call, so each successful return from InfoForm adds to the
     * counters.
     */
    private void checkForInspectionEnd() {
        // A level counts as inspected if it or its ExtraLevel is inspected; round 0 adds to
        // NumberOfInspected1 and any other round adds to NumberOfInspected2.
        if (this.global.currentLevel.isInspected || (this.global.currentLevel.ExtraLevel != null && this.global.currentLevel.ExtraLevel.isInspected)) {
            if (this.global.currentHead.Settings.CurrentRound == 0) {
                this.global.currentHead.Settings.NumberOfInspected1++;
            } else {
                this.global.currentHead.Settings.NumberOfInspected2++;
            }
        }
        // A ControlStatus of 2 adds a rejection, whatever the round; the total runs across both
        // rounds.
        if (this.global.currentLevel.ControlStatus == 2) {
            this.global.currentHead.Settings.NumberOfRejected++;
            Log.d("Test", "NumberOfRejected: " + this.global.currentHead.Settings.NumberOfRejected);
        }
        Log.d("Test", String.format("NumberOfInspected1: %s / %s, NumberOfInspected2: %s, NumberOfRejected %s", Integer.valueOf(this.global.currentHead.Settings.NumberOfInspected1), Integer.valueOf(this.global.currentHead.Settings.FirstRoundSize), Integer.valueOf(this.global.currentHead.Settings.NumberOfInspected2), Integer.valueOf(this.global.currentHead.Settings.NumberOfRejected)));
        Log.d("Test", String.format("FirstRoundSize: %s, SampleRejectionValue0: %s, SampleRejectionValue1: %s, levelsToInspect: %s", Integer.valueOf(this.global.currentHead.Settings.FirstRoundSize), Integer.valueOf(this.global.currentHead.Settings.SampleRejectionValue0), Integer.valueOf(this.global.currentHead.Settings.SampleRejectionValue1), Integer.valueOf(this.global.currentHead.Inspection.levelsToInspect)));
        Log.d("Test", String.format("SampleAcceptanceValue0: %s, SampleAcceptanceValue1: %s", Integer.valueOf(this.global.currentHead.Settings.SampleAcceptanceValue0), Integer.valueOf(this.global.currentHead.Settings.SampleAcceptanceValue1)));
        // Once the header is marked inspected, no further end-of-round messages are posted.
        if (!this.global.currentHead.State.Inspected) {
            if (this.global.currentHead.Settings.CurrentRound == 0) {
                // The comparison is exact: with FirstRoundSize 8, message 0 is posted only on the
                // call that brings the count to 8.
                if (this.global.currentHead.Settings.NumberOfInspected1 == this.global.currentHead.Settings.FirstRoundSize) {
                    this.doneHandler.sendEmptyMessage(0);
                } else if (this.global.currentHead.Settings.QuitWhenRejected) {
                    Log.d("Quit", "1. NumberOfRected: " + this.global.currentHead.Settings.NumberOfRejected + " / " + this.global.currentHead.Settings.SampleRejectionValue0);
                    if (this.global.currentHead.Settings.NumberOfRejected >= this.global.currentHead.Settings.SampleRejectionValue0) {
                        this.doneHandler.sendEmptyMessage(2);
                    }
                }
            } else if (this.global.currentHead.Settings.NumberOfInspected1 + this.global.currentHead.Settings.NumberOfInspected2 == this.global.currentHead.Inspection.levelsToInspect) {
                this.doneHandler.sendEmptyMessage(1);
            } else if (this.global.currentHead.Settings.QuitWhenRejected) {
                Log.d("Quit", "2. NumberOfRected: " + this.global.currentHead.Settings.NumberOfRejected + " / " + this.global.currentHead.Settings.SampleRejectionValue1);
                if (this.global.currentHead.Settings.NumberOfRejected >= this.global.currentHead.Settings.SampleRejectionValue1) {
                    this.doneHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Offers to end the inspection because of rejections; accepting marks the header inspected,
     * records the quit in the database, then saves as a normal end.
     */
    private void quitOnRejection() {
        showDialogFragment(getResources().getString(R.string.afvist), String.format(getResources().getString(R.string.quit_on_reject), this.global.currentHead.Inspection.Name), getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd), new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                DrawTestForm.this.global.currentHead.Inspection.Inspected = true;
                DrawTestForm.this.global.currentHead.State.Inspected = true;
                DrawTestForm.this.someInspectionsDone = true;
                // Runs synchronously before endInspection starts its thread, so the quit update is
                // made before the inspection file is written.
                DrawTestForm.this.completeInspectionOnQuit();
                DrawTestForm.this.endInspection();
            }

            @Override
            public void onNegativeButtonClicked() {
                DrawTestForm.this.endNegativeButton();
            }
        });
    }

    private void completeInspectionOnQuit() {
        Log.d("Test", "InspectionUniqueID: " + this.global.currentHead.Inspection.InspectionUniqueID);
        this.global.level_dbm.updateOnQuitWhenRejected(this.global.currentHead.Inspection.InspectionUniqueID);
    }

    /**
     * Declining leaves the header uninspected, so later results keep reaching
     * checkForInspectionEnd and can bring the dialog back.
     */
    private void endNegativeButton() {
        this.global.currentHead.Inspection.doneNotAccepted = true;
    }

    /**
     * Shows a progress dialog, then marks the inspection done in the database and writes the
     * inspection file on a worker thread so the UI is not blocked; the dialog is cancelable.
     */
    private void endInspection() {
        this.dialog = new ProgressDialog(this);
        this.dialog.setCancelable(true);
        this.dialog.setMessage(getResources().getString(R.string.please_wait_data_is_saving));
        this.dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DrawTestForm.this.global.level_dbm.setInfoInspectedAndDate(DrawTestForm.this.global.currentHead.Inspection.ID, DrawTestForm.this.global.currentHead.Inspection.UserID, 1, DrawTestForm.this.global.currentHead.Inspection.InspectionUniqueID);
                long s = new Date().getTime();
                // The file name comes from the stored "Name" preference, defaulting to "Default",
                // with each ':' replaced by '_'.
                String IDEK_NAME = DrawTestForm.this.getSharedPreferences("MyPrefsFile", 0).getString("Name", "Default").replace(":", "_");
                DrawTestForm.this.global.level_dbm.WriteInspectionFile(DrawTestForm.this.global.currentHead, IDEK_NAME);
                long e = new Date().getTime();
                long t = e - s;
                Log.d("DB Time", "Time to write: " + t + " ms");
                // Hands control back to the main thread, where dialogHandler dismisses the
                // progress dialog and checks all headers.
                DrawTestForm.this.dialogHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Returns at the first header whose Inspection or State is not yet inspected; when all are
     * done, or the map is empty, the activity ends with Form2.ALL_DONE.
     */
    private void checkAllInspectionsDone() {
        for (Header h : this.global.headerTables.values()) {
            if (!h.Inspection.Inspected || !h.State.Inspected) {
                return;
            }
        }
        setResult(Form2.ALL_DONE);
        // Calls the superclass directly, bypassing this class's onBackPressed, so ALL_DONE is not
        // overwritten by RESULT_OK and no matrix is stored.
        super.onBackPressed();
    }

    /**
     * Ends the inspection for sample types with no thresholds; the body format gets the inspection
     * name.
     */
    private void endNormalInspection() {
        showDialogFragment(getResources().getString(R.string.done), String.format(getResources().getString(R.string.end_normal_inspection), this.global.currentHead.Inspection.Name), getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd), new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                DrawTestForm.this.global.currentHead.Inspection.Inspected = true;
                DrawTestForm.this.global.currentHead.State.Inspected = true;
                DrawTestForm.this.someInspectionsDone = true;
                DrawTestForm.this.endInspection();
            }

            @Override
            public void onNegativeButtonClicked() {
                DrawTestForm.this.endNegativeButton();
            }
        });
    }

    private void rejectOnSecondSample() {
        showDialogFragment(getResources().getString(R.string.afvist), String.format(getResources().getString(R.string.reject_on_second_sample), this.global.currentHead.Inspection.Name, Integer.valueOf(this.global.currentHead.Settings.NumberOfRejected)), getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd), new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                DrawTestForm.this.global.currentHead.Inspection.Inspected = true;
                DrawTestForm.this.global.currentHead.State.Inspected = true;
                DrawTestForm.this.endInspection();
                // The flag is set after endInspection only starts the thread; the save's message
                // is handled later on the main thread, so the flag is already true by then.
                DrawTestForm.this.someInspectionsDone = true;
            }

            @Override
            public void onNegativeButtonClicked() {
                DrawTestForm.this.endNegativeButton();
            }
        });
    }

    private void rejectOnFirstSample() {
        showDialogFragment(getResources().getString(R.string.afvist), String.format(getResources().getString(R.string.reject_on_first_sample), this.global.currentHead.Inspection.Name, Integer.valueOf(this.global.currentHead.Settings.NumberOfRejected)), getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd), new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                DrawTestForm.this.global.currentHead.Inspection.Inspected = true;
                DrawTestForm.this.global.currentHead.State.Inspected = true;
                DrawTestForm.this.endInspection();
                DrawTestForm.this.someInspectionsDone = true;
            }

            @Override
            public void onNegativeButtonClicked() {
                DrawTestForm.this.endNegativeButton();
            }
        });
    }

    /**
     * The positive button moves to round 1: it updates the active drawing levels, recolours the
     * plan with color code 0, stores the round, and refreshes the child counts; the negative
     * button keeps round 0 and stores it.
     */
    private void startSecondSample(Settings settings) {
        showDialogFragment(getResources().getString(R.string.Continue), String.format(getResources().getString(R.string.start_second_sample), this.global.currentHead.Inspection.Name, Integer.valueOf(this.global.currentHead.Settings.NumberOfRejected)), getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd), new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                DrawTestForm.this.global.currentHead.Settings.CurrentRound = 1;
                DrawTestForm.this.global.level_dbm.updateActiveDrawingLevels(DrawTestForm.this.global);
                DrawTestForm.this.fp.SetColorCode(0);
                DrawTestForm.this.global.level_dbm.setCurrentRound(DrawTestForm.this.global.currentHead.Inspection.ID, DrawTestForm.this.global.currentHead.Inspection.UserID, 1);
                DrawTestForm.this.global.level_dbm.updateAllChildrenCount(DrawTestForm.this.global.headerTables);
            }

            @Override
            public void onNegativeButtonClicked() {
                DrawTestForm.this.global.currentHead.Settings.CurrentRound = 0;
                DrawTestForm.this.global.level_dbm.setCurrentRound(DrawTestForm.this.global.currentHead.Inspection.ID, DrawTestForm.this.global.currentHead.Inspection.UserID, 0);
            }
        });
    }

    private void acceptOnFirstSample() {
        showDialogFragment(getResources().getString(R.string.godkendt), String.format(getResources().getString(R.string.accept_on_first_sample), this.global.currentHead.Inspection.Name), getResources().getString(R.string.Accepter), getResources().getString(R.string.Fortryd), new ConfigurableDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                DrawTestForm.this.global.currentHead.Inspection.Inspected = true;
                DrawTestForm.this.global.currentHead.State.Inspected = true;
                DrawTestForm.this.endInspection();
                DrawTestForm.this.someInspectionsDone = true;
            }

            @Override
            public void onNegativeButtonClicked() {
                DrawTestForm.this.endNegativeButton();
            }
        });
    }

    /**
     * Sets global.currentLevel before starting InfoForm with request code 1; the result comes back
     * through onActivityResult's default branch, which runs checkForInspectionEnd on that same
     * level.
     */
    public void startActivityFromFloorPlan(int roomID, String InspectionUniqueID) {
        Log.d("InfoForm", "Setting currentLevel and currentHead");
        Log.d("DrawTest", InspectionUniqueID);
        this.global.currentLevel = this.global.level_dbm.getLevelFromID(roomID, InspectionUniqueID, true);
        Intent myIntent = new Intent(this, InfoForm.class);
        Log.d("InfoForm", "Starting InfoForm");
        startActivityForResult(myIntent, 1);
    }

    public void startActivityForProperties(LevelProp room) {
        // Only opens PropertiesForm when the first header in headerTables has a FieldLayout; an
        // empty map makes next() throw NoSuchElementException.
        if (this.global.headerTables.entrySet().iterator().next().getValue().FieldLayout != null) {
            Intent myIntent = new Intent(this, PropertiesForm.class);
            Bundle extras = new Bundle();
            extras.putInt("ID", room.ID);
            myIntent.putExtras(extras);
            startActivityForResult(myIntent, PROPERTIES_CODE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the item by position, so it depends on the item order in draw_menu.
        if (!this.anyActive) {
            menu.getItem(2).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_menu, menu);
        return true;
    }

    private void chooseColorCodeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_color_code));
        builder.setItems(this.colorCodeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped position is both the color code passed to SetColorCode and the index
                // of the legend title; the legend adapter is rebuilt from the returned rows.
                DrawTestForm.this.currentColorCode = item;
                ArrayList<LegendBean[]> rc = DrawTestForm.this.fp.SetColorCode(DrawTestForm.this.currentColorCode);
                DrawTestForm.this.legend_list.setAdapter(new LegendAdapter(DrawTestForm.this, R.layout.legend_row, rc));
                DrawTestForm.this.legend_name.setText(DrawTestForm.this.colorCodeNames[DrawTestForm.this.currentColorCode]);
                SharedPreferences.Editor prefsEditor = DrawTestForm.this.getSharedPreferences("MyPrefsFile", 0).edit();
                prefsEditor.putInt("CurrentColorCode", DrawTestForm.this.currentColorCode);
                // commit writes synchronously, so init reads the new value on the next visit.
                prefsEditor.commit();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_to_list:
                // Unlike onBackPressed, this path does not store the plan's matrix before
                // finishing.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SomeInspectionsDone", this.someInspectionsDone);
                setResult(CHANGE_CODE, returnIntent);
                finish();
                return true;
            case R.id.draw_settings:
                Intent intent = new Intent(this, FTPForm.class);
                startActivityForResult(intent, SETTINGS);
                return true;
            case R.id.skraveringstype:
                chooseColorCodeAlert();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Stores the current view transform under the owner ID so init can restore it through
        // fp.init on the next visit.
        this.global.CustomerFile.FloorMatrixList.put(this.global.CurrentOwnerID, this.fp.GetMatrix());
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SomeInspectionsDone", this.someInspectionsDone);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Shows legend rows, each an array of two LegendBeans drawn as two colour swatches with
     * labels.
     */
    private class LegendAdapter extends ArrayAdapter<LegendBean[]> {
        private ArrayList<LegendBean[]> items;

        public LegendAdapter(Context context, int textViewResourceId, ArrayList<LegendBean[]> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses convertView when the list passes one in, and inflates legend_row only when
            // there is nothing to recycle.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) DrawTestForm.this.getSystemService("layout_inflater");
                v = vi.inflate(R.layout.legend_row, null);
            }
            // Each item must hold at least two elements, since indexes 0 and 1 are read directly.
            LegendBean bean1 = this.items.get(position)[0];
            LegendBean bean2 = this.items.get(position)[1];
            if (bean1 != null) {
                View color1 = v.findViewById(R.id.legend_row_color1);
                View color2 = v.findViewById(R.id.legend_row_color2);
                TextView text1 = (TextView) v.findViewById(R.id.legend_row_text1);
                TextView text2 = (TextView) v.findViewById(R.id.legend_row_text2);
                color1.setBackgroundColor(bean1.color);
                text1.setText(bean1.text);
                // The second swatch is hidden first because a recycled row may still show one; it
                // is shown again only when bean2 is present.
                color2.setVisibility(8);
                text2.setVisibility(8);
                if (bean2 != null) {
                    color2.setBackgroundColor(bean2.color);
                    text2.setText(bean2.text);
                    color2.setVisibility(0);
                    text2.setVisibility(0);
                }
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every row makes the legend entries unselectable, matching
            // setClickable(false) on the list.
            return false;
        }
    }
}
