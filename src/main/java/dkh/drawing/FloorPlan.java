/*
 * Draws a floor plan as an Android view: each LevelProp room is filled with a color chosen by the
 * active color code, outlined, and labelled with up to three text lines, all placed through one
 * shared Matrix that drag and pinch gestures edit. setLevels must come first so the model bounds
 * exist. The first onDraw then calls init, which fits those bounds into the view as a translation
 * and keeps a fit scale; the next onDraw bakes that scale into room coordinates, anchors and text
 * sizes. SetColorCode recolors the rooms and returns legend rows of left/right pairs. A single tap
 * opens a form for the touched room through the registered DrawTestForm, and a double tap refits
 * the plan.
 */
package dkh.drawing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import dkh.beans.LegendBean;
import dkh.classes.Coordinates;
import dkh.classes.Header;
import dkh.classes.HygienicRoomType;
import dkh.classes.LevelProp;
import dkh.classes.Models;
import dkh.classes.MyApp;
import dkh.idex.DrawTestForm;
import dkh.idex.Form2;
import dkh.idex.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FloorPlan extends View {

    //region hidden
    private Paint linePaint;
    private Paint textPaint;
    /**
     * Rooms to draw; setLevels must supply them before the first onDraw, because init, drawing and
     * touch handling all iterate this list.
     */
    List<LevelProp> levels;
    /**
     * Model-space bounds from calculateBoundings; mTop holds the largest y and mBottom the
     * smallest, so mTop minus mBottom is the plan height init fits.
     */
    float mRight, mLeft, mTop, mBottom;
    /**
     * The first non-null LevelProp.scale found by init; drawPolygon multiplies it by the matrix's
     * current x scale to give each level its scale.
     */
    float origScale;
    /**
     * While true, the next onDraw only runs init and draws nothing; setFirst sets it again to
     * force a refit.
     */
    boolean first = true;
    /**
     * Set by init so the following onDraw folds the fit scale into room coordinates, text anchors,
     * text sizes and textSpacing, then cleared.
     */
    boolean isInit = true;
    float[] matrixVal = new float[9];
    float[] oldMatrixVal = new float[9];
    /**
     * Touch states: CLICK is a finger down that has not yet moved more than 5 px, DRAG pans, ZOOM
     * pinches.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;
    int mode = NONE;
    /**
     * Becomes ZOOM when one finger of a pinch lifts, which stops the remaining finger from panning
     * until a fresh ACTION_DOWN resets it to NONE.
     */
    int oldMode = NONE;
    /**
     * Finger distance when the second pointer came down; each zoom move divides the new distance
     * by it.
     */
    Float oldDist;
    /**
     * Model-unit gap between the three label lines before fitting; onDraw multiplies it by the fit
     * scale into textSpacing, so a fit of 0.5 gives 30.
     */
    static final float _textSpacing = 60;
    float textSpacing = _textSpacing;
    /**
     * Pinch center in view pixels, the fixed point of every zoom step.
     */
    ExtPointF mid;
    /**
     * View-pixel position of the latest ACTION_DOWN, used as the drag origin and as the tap point
     * for hit testing.
     */
    ExtPointF fingerDown;
    GestureDetector gestureScanner;
    DrawTestForm callingActivity;
    /**
     * Holds the fit scale from init until onDraw bakes it in, then the live pinch factor during a
     * zoom; after each use it is reset to 1.
     */
    Float scale;
    /**
     * Color code last passed to SetColorCode; 0 is also the only state in which a tap on an active
     * room opens the room form rather than the properties form.
     */
    public int CodeState = 0;
    /**
     * Maximum gap in milliseconds between two taps for the second to count as a double tap.
     */
    private static final int DOUBLE_TAP_TIME = 300;
    /**
     * Wall-clock time of the previous tap; it is updated on every tap, including a double tap, so
     * a third quick tap counts as a double tap again.
     */
    long lastClickTime;
    boolean zoomIn = true;
    public static String newline = System.getProperty("line.separator");
    /**
     * Fixed legend colors shared by the legend builders and SetColorCode, so room fills match
     * their legend entries.
     */
    public static final int EXTRA_COLOR = Color.rgb(255, 180, 0);
    public static final int WARNING_COLOR = Color.rgb(239,191,222);
    public static final int ORIGINAL_COLOR = Color.rgb(255,255,210);
    public static final int AWAITING_RESULT_COLOR = Color.rgb(201,255,201);
    public static final int PROPERTY_INSPECTED_COLOR = Color.rgb(94,156,255);
    MyApp global;
    float totalScale;
    //endregion

    public FloorPlan(Context context, AttributeSet attrs) {
        // Paints, matrices and the fit are not built here; init creates them, and the first onDraw
        // calls it.
        super(context, attrs);
    }

    public FloorPlan(Context context) {
        super(context);
    }

    /**
     * Replacing the list recomputes the bounds at once, so init always fits the current rooms.
     */
    public void setLevels(List<LevelProp> l) {
        levels = l;
        calculateBoundings();
    }

    /**
     * The customer data behind SetColorCode, retrieveText and drawText comes from this object; it
     * must be set before the first onDraw, since init calls SetColorCode.
     */
    public void setGlobal(MyApp g) {
        global = g;
    }

    /**
     * onTouchEvent forwards taps on rooms to this activity, so it must be registered before the
     * view is touched.
     */
    public void registerCallingActivity(DrawTestForm act) {
        callingActivity = act;
    }

    /**
     * Scans only the CoordsPlus points of every coordinate set, so CoordsMinus and line points
     * never widen the bounds. Sets without CoordsPlus are skipped, and with no points at all the
     * four values stay at their starting extremes.
     */
    private void calculateBoundings() {
        // Start from extreme values so the first point replaces all four; the int literal is
        // widened to float.
        mLeft = 2147483647;
        mBottom = 2147483647;
        mRight = -2147483647;
        mTop = -2147483647;
        for (LevelProp lp : levels) {
            for (Coordinates c : lp.coordinateSetCopy) {
                if (c.CoordsPlus == null) {
                    continue;
                }
                for (ExtPointF cp : c.CoordsPlus) {
                    mLeft = Math.min(mLeft, cp.x);
                    mRight = Math.max(mRight, cp.x);
                    mBottom = Math.min(mBottom, cp.y);
                    mTop = Math.max(mTop, cp.y);
                }
            }
        }
    }

    /**
     * Builds legend rows two entries at a time, spreading hues evenly round the color wheel by
     * index. With 5 types f is 72, giving rows (0, 72), (144, 216) and (288, null); left entries
     * use full saturation, right entries 0.75, and an odd count leaves the last right slot null.
     */
    private ArrayList<LegendBean[]> createColorList(List<Models> types) {
        ArrayList<LegendBean[]> rows = new ArrayList<LegendBean[]>();
        int max = types.size();
        if (max > 0) {
            for (int i = 0; i < max; i += 2) {
                LegendBean left = new LegendBean();
                float f = 360 / (float) max;
                left.color = Color.HSVToColor(new float[]{i * f, 1, 1});
                left.text = types.get(i).Name;
                // A left entry with no name is shown grey under the none label from resources;
                // right entries get no such fallback.
                if (left.text == null || left.text.equals(""))
                {
                    left.text = getResources().getString(R.string.none_clamp);
                    left.color = Color.rgb(200,200,200);
                }
                // UserID is the key SetColorCode compares against each room's stored value.
                left.UserID = types.get(i).UserID;
                if (left.UserID != null && left.UserID.equals("")) { }
                LegendBean right = null;
                if (i + 1 < max) {
                    right = new LegendBean();
                    right.color = Color.HSVToColor(new float[]{(i + 1) * f, 0.75f, 1});
                    right.text = types.get(i + 1).Name;
                    right.UserID = types.get(i + 1).UserID;
                }
                rows.add(new LegendBean[]{left, right});
            }
        }
        return rows;
    }

    /**
     * Same pairing and hue spread as createColorList, but for plain code strings: each string is
     * both label and match key, both columns use full saturation, and empty codes get no grey
     * fallback.
     */
    private ArrayList<LegendBean[]> createCleaningCodeColorList(List<String> types) {
        ArrayList<LegendBean[]> rows = new ArrayList<LegendBean[]>();
        int max = types.size();
        if (max > 0) {
            for (int i = 0; i < max; i += 2) {
                LegendBean left = new LegendBean();
                float f = 360 / (float) max;
                left.color = Color.HSVToColor(new float[]{i * f, 1, 1});
                left.text = types.get(i);
                left.UserID = types.get(i);
                LegendBean right = null;
                if (i + 1 < max) {
                    right = new LegendBean();
                    right.color = Color.HSVToColor(new float[]{(i + 1) * f, 1, 1});
                    right.text = types.get(i + 1);
                    right.UserID = types.get(i + 1);
                }
                rows.add(new LegendBean[]{left, right});
            }
        }
        return rows;
    }

    /**
     * Two fixed entries for color code 17: white for rooms with no changed fields,
     * PROPERTY_INSPECTED_COLOR for rooms with some.
     */
    private ArrayList<LegendBean[]> createPropertyInspectionColorList() {
        ArrayList<LegendBean[]> rows = new ArrayList<LegendBean[]>();
        LegendBean left = new LegendBean();
        left.color = Color.WHITE;
        left.text = "Not changed";
        LegendBean right = new LegendBean();
        right.color = PROPERTY_INSPECTED_COLOR;
        right.text = "Changed";
        rows.add(new LegendBean[]{left, right});
        return rows;
    }


    /**
     * Fixed legend for color code 0, five rows with the last right slot null; SetColorCode leaves
     * the room fills in this mode to setControlStatus.
     */
    private ArrayList<LegendBean[]> createQualityControlColorList() {
        ArrayList<LegendBean[]> rows = new ArrayList<LegendBean[]>();
        LegendBean in = new LegendBean();
        in.color = Color.WHITE;
        in.text = getResources().getString(R.string.not_in_inspection);
        LegendBean out = new LegendBean();
        out.color = Color.YELLOW;
        out.text = getResources().getString(R.string.to_inspect);
        rows.add(new LegendBean[]{in, out});
        LegendBean extra = new LegendBean();
        extra.color =  EXTRA_COLOR;
        extra.text = getResources().getString(R.string.extra_level);

        LegendBean orig = new LegendBean();
        orig.color =  ORIGINAL_COLOR;
        orig.text = getResources().getString(R.string.original_level);
        rows.add(new LegendBean[]{extra, orig});

        LegendBean left = new LegendBean();
        left.color = Color.rgb(86,117,255);
        left.text = getResources().getString(R.string.inspected_drawing);

        LegendBean right = new LegendBean();
        right.color = Color.GREEN;
        right.text = getResources().getString(R.string.godkendt);
        rows.add(new LegendBean[]{left, right});

        LegendBean warn = new LegendBean();
        warn.color =  WARNING_COLOR;
        warn.text = getResources().getString(R.string.in_multiple_inspections);

        LegendBean left2 = new LegendBean();
        left2.color = Color.RED;
        left2.text = getResources().getString(R.string.afvist);
        rows.add(new LegendBean[]{left2, warn});

        LegendBean left3 = new LegendBean();
        left3.color = AWAITING_RESULT_COLOR;
        left3.text = getResources().getString(R.string.Afventer_resultat);
        rows.add(new LegendBean[]{left3, null});

        return rows;
    }

    /**
     * Six entries in three rows indexed by hygienic level: entry k sits at row k / 2, column k %
     * 2, so level 0 is the white none entry and levels 1 to 5 follow. The colors reuse the
     * quality-control palette.
     */
    private ArrayList<LegendBean[]> createQualityHygienicLevelList() {
        ArrayList<LegendBean[]> rows = new ArrayList<LegendBean[]>();
        LegendBean in = new LegendBean();
        in.color = Color.WHITE;
        in.text =  getResources().getString(R.string.none_clamp);
        LegendBean out = new LegendBean();
        out.color = Color.YELLOW;
        out.text = "Level 1";
        rows.add(new LegendBean[]{in, out});
        LegendBean extra = new LegendBean();
        extra.color =  EXTRA_COLOR;
        extra.text = "Level 2";

        LegendBean orig = new LegendBean();
        orig.color =  ORIGINAL_COLOR;
        orig.text = "Level 3";
        rows.add(new LegendBean[]{extra, orig});

        LegendBean left = new LegendBean();
        left.color = Color.rgb(86,117,255);
        left.text = "Level 4";

        LegendBean right = new LegendBean();
        right.color = Color.GREEN;
        right.text = "Level 5";
        rows.add(new LegendBean[]{left, right});



        return rows;
    }


    /**
     * Stores the code, builds the matching legend, recolors the rooms and returns the legend rows
     * for display. A room whose value matches no entry keeps its previous color, and an unknown
     * code returns an empty list without recoloring but still records the code and redraws.
     */
    public ArrayList<LegendBean[]> SetColorCode(int code) {
        ArrayList<LegendBean[]> colorList = new ArrayList<LegendBean[]>();
        CodeState = code;
        // Read up front for cases 1 and 7; the other cases look their lists up directly.
        ArrayList<Models> types = global.CustomerFile.BasisSet.FloorTypes;
        ArrayList<Models> profiles = global.CustomerFile.BasisSet.QualityProfiles;

        switch (code) {
            case 0:
                colorList = createQualityControlColorList();
                // Each room reapplies its own ControlStatus through setControlStatus; no legend
                // matching happens in this mode.
                for (LevelProp lp : levels) {
                    lp.setControlStatus(lp.ControlStatus);
                }
                break;
            case 1:
                colorList = createColorList(profiles);
                for (LevelProp lp : levels) {
                    // safety :)
                    if(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile == null)
                        lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile = "";
                    // Every row is checked, so a later match overwrites an earlier one, and within
                    // a row the left entry is tested first. A profile that was null has been set
                    // to an empty string above, so it only matches an entry whose UserID is also
                    // empty.
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 2:
                // Cases 2, 3 and 4 share the cleaning-code legend and differ only in which of the
                // three program-code texts of the active plan type they compare.
                colorList = createCleaningCodeColorList(global.CustomerFile.CleaningCodes);
                for (LevelProp lp : levels) {
                    if(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText == null)
                        lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 3:
                colorList = createCleaningCodeColorList(global.CustomerFile.CleaningCodes);
                for (LevelProp lp : levels) {
                    if(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode2AsText == null)
                        lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode2AsText = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode2AsText)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode2AsText)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 4:
                colorList = createCleaningCodeColorList(global.CustomerFile.CleaningCodes);
                for (LevelProp lp : levels) {
                    // just in case!
                    if(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode3AsText == null)
                        lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode3AsText = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode3AsText)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode3AsText)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }

                }
                break;
            case 5:
                colorList = createQualityHygienicLevelList();
                for (LevelProp lp : levels) {
				// A room type missing from the map counts as level 0. The lookup is row hLevel /
				// 2, column hLevel % 2: level 3 gives row 1, column 1, which is ORIGINAL_COLOR.
				// Levels 0 to 5 map onto the six entries.
				HygienicRoomType hyRoom = global.CustomerFile.HygienicRoomTypeMap.get(lp.HygienicRoomType);
                int hLevel = (hyRoom != null) ? hyRoom.HygienicLevel : 0;
				LegendBean[] cList = colorList.get(hLevel / 2);
				lp.SetColor(cList[hLevel % 2].color);
                }
                break;
            case 6:
                // Service profiles of the active plan type, matched the same way as quality
                // profiles in case 1.
                colorList = createColorList(global.CustomerFile.BasisSet.ServiceProfiles);
                for (LevelProp lp : levels) {
                    // just in case!
                    if(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ServiceProfile == null)
                        lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ServiceProfile = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ServiceProfile)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(lp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ServiceProfile)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }

                }
                break;
            case 7:
                // Cases 7 to 16 normalise the live room's field but compare the copy stored in
                // global LevelPropList under the same ID, so the color reflects the stored value.
                colorList = createColorList(types);
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.FloorType == null) lp.FloorType = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.FloorType)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.FloorType)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 8:
                // Cases 8 to 16 each take the department list under one map key, A to I, and
                // compare the matching DepartmentA to DepartmentI field.
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("A"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentA == null) lp.DepartmentA = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentA)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentA)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 9:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("B"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentB == null) lp.DepartmentB = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentB)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentB)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 10:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("C"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentC == null) lp.DepartmentC = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentC)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentC)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 11:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("D"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentD == null) lp.DepartmentD = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentD)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentD)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 12:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("E"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentE == null) lp.DepartmentE = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentE)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentE)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 13:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("F"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentF == null) lp.DepartmentF = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentF)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentF)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 14:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("G"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentG == null) lp.DepartmentG = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentG)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentG)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 15:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("H"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentH == null) lp.DepartmentH = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentH)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentH)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;
            case 16:
                colorList = createColorList(global.CustomerFile.BasisSet.DepartmentMap.get("I"));
                for (LevelProp lp : levels) {
                    LevelProp savedLp = global.CustomerFile.LevelPropList.get(lp.ID);
                    if (lp.DepartmentI == null) lp.DepartmentI = "";
                    for (LegendBean[] leftright : colorList) {
                        if (leftright[0] != null && leftright[0].UserID.equals(savedLp.DepartmentI)) {
                            lp.SetColor(leftright[0].color);
                        } else if (leftright[1] != null && leftright[1].UserID.equals(savedLp.DepartmentI)) {
                            lp.SetColor(leftright[1].color);
                        }
                    }
                }
                break;

            case 17: // Property Inspection
                colorList = createPropertyInspectionColorList();
                for (LevelProp lp : levels) {
                    // Any recorded changed field marks the room; a null or empty list leaves it
                    // white.
                    if(lp.ChangedFields != null && lp.ChangedFields.size() > 0)
                        lp.SetColor(PROPERTY_INSPECTED_COLOR);
                    else
                        lp.SetColor(Color.WHITE);
                }
                break;
            default:
                break;
        }
        // Redraw so the new fills show even if nothing else changed.
        invalidate();
        return colorList;
    }



    //region Draw Room & Text
    public float[] GetMatrixPosition()
    {
        // Returns only the pan, the x and y translation of the live matrix in view pixels; its
        // scale is not included.
        float[] values = new float[9];
        sampleMatrix.getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]} ;
    }

    public Matrix GetMatrix()
    {
        // Returns the live matrix itself, so changes made by the caller move the plan directly.
        return this.sampleMatrix;
    }

     public void setFirst()
    {
        // Makes the next onDraw rerun init, refitting the plan from the current bounds and
        // startMatrix.
        this.first = true;
    }

    public void init()
    {
        // Refits with color code 0 and the computed centering.
        init(0, null);
    }

    public void init(Matrix in)
    {
        // Refits with color code 0, taking only the translation from the given matrix.
        init(0, in);
    }

    /**
     * Builds paints and a fresh matrix, fits the plan into the view and applies the color code.
     * The matrix receives only a translation; the fit factor stays in scale for the next onDraw to
     * multiply into room coordinates, which is why the centering below multiplies mLeft and the
     * bounds by scale.
     */
    public void init(int code, Matrix in) {
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        oldDist = 1f;
        mid = new ExtPointF( 100, 100);
        fingerDown = new ExtPointF( 0, 0);
        // The flag is true in landscape orientation, where scalew takes the larger view side and
        // scaleh the smaller.
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
        sampleMatrix = new Matrix();
        savedSampleMatrix = new Matrix();
        measure(0 - 1, 0 - 1);
        // View size from the last layout; init first runs from onDraw, when the view has already
        // been laid out.
        float myWidth = getWidth();
        float myHeight = getHeight();
        float scalew;
        float scaleh;
        if (isPortrait) {
            scalew = Math.max(myWidth, myHeight);
            scaleh = Math.min(myWidth, myHeight);
        } else {
            scalew = Math.min(myWidth, myHeight);
            scaleh = Math.max(myWidth, myHeight);
        }
        float lh = mTop - mBottom;
        float lw = mRight - mLeft;
        // Fit with a 5% margin on the tighter axis. For a 1000 by 600 landscape view and a plan
        // 2000 wide and 800 high, 600/800 is 0.75 and 1000/2000 is 0.5, so scale is 0.95 × 0.5 =
        // 0.475.
        scale = 0.95f * Math.min(scaleh / lh, scalew / lw);
        float textSize = 1;
        // The first room with a saved scale supplies the multiplier; rooms scanned before it with
        // no scale are given 1, and if none has one the multiplier stays 1.
        for (LevelProp lp : levels) {
            if (lp == null) continue;
            if (lp.scale != null) {
                textSize = lp.scale;
                break;
            } else
                lp.scale = 1f;
        }
        scale *= textSize;
        origScale = textSize;
        // Centers horizontally: with the numbers above, 1000/2 − 2000 × 0.475 / 2 = 25, and the
        // translation then subtracts mLeft × scale so the plan's left edge lands at 25.
        float fx = scalew / 2f - lw * scale / 2;
        sampleMatrix.postScale(1, 1);
        if(in == null) {
            // Vertical centering puts the middle of mBottom..mTop at half of scaleh.
            sampleMatrix.postTranslate(fx - mLeft * scale, scaleh / 2 - (mTop + mBottom) /2* scale);
        }
        else
        {
            float[] m = new float[9];
            in.getValues(m);
            // setTranslate discards any scale in the given matrix and keeps only its pan.
            sampleMatrix.setTranslate(m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
        }
        // Kept so a later onDraw after setFirst reapplies the same pan.
        startMatrix = in;

        isInit = true;
        // Applied once the matrix exists, so fills and legend are ready before the next draw.
        SetColorCode(code);
        invalidate();
    }

    /**
     * Pan source for init; null means center the plan.
     */
    Matrix startMatrix;

    /**
     * Three passes so every fill lies under every outline and all labels lie on top, even where
     * rooms overlap.
     */
    private void drawRoom(Canvas canvas) {
        for (LevelProp levelProp : levels) {
            drawPolygon(canvas, levelProp);
        }
        for (LevelProp levelProp : levels) {
            drawLines(canvas, levelProp);
        }
        for (LevelProp levelProp : levels) {
            drawText(canvas, levelProp);
        }
    }

    /**
     * Strokes the CoordsLine points of a level: LINE_NORMAL points extend the current stroke and
     * any other type starts a new one. Points are in model coordinates, and the finished path is
     * moved into view space by the matrix.
     */
    private void drawLines(Canvas canvas, LevelProp levelProp) {
        Path path = new Path();

        path.rewind();

        for (Coordinates c : levelProp.coordinateSetCopy) {
            if (c.CoordsLine == null) {
                continue;
            }
            for (ExtPointF cp : c.CoordsLine) {
                if (cp.dType == DRAW_POINT_TYPE.LINE_NORMAL) {
                    path.lineTo(cp.x, cp.y);
                } else {
                    path.moveTo(cp.x, cp.y);
                }
            }
        }
        path.close();

        path.transform(sampleMatrix);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Rebuilds the level's stored path from CoordsPlus and then CoordsMinus. A point that is not
     * NORMAL starts a new subpath, first drawing back to the start of the previous one kept in
     * lastPoint, which carries over between lists and coordinate sets. After the transform the
     * stored path is in view pixels, which is what checkIfPointInRoom tests taps against.
     */
    private void drawPolygon(Canvas canvas, LevelProp levelProp) {

        levelProp.path.rewind();
        ExtPointF lastPoint = null;
        for (Coordinates c : levelProp.coordinateSetCopy) {

            if (c.CoordsPlus != null) {
                for (ExtPointF cp : c.CoordsPlus) {
                    if (cp.pType == POINT_TYPE.NORMAL) {
                        levelProp.path.lineTo(cp.x, cp.y);
                    } else {
                        if (lastPoint != null)
                            levelProp.path.lineTo(lastPoint.x, lastPoint.y);
                        levelProp.path.moveTo(cp.x, cp.y);
                        lastPoint = cp;
                    }
                }
            }
            if (c.CoordsMinus != null) {
                for (ExtPointF cp : c.CoordsMinus) {
                    if (cp.pType == POINT_TYPE.NORMAL) {
                        levelProp.path.lineTo(cp.x, cp.y);
                    } else {
                        if (lastPoint != null)
                            levelProp.path.lineTo(lastPoint.x, lastPoint.y);
                        levelProp.path.moveTo(cp.x, cp.y);
                        lastPoint = cp;
                    }
                }

            }
        }
        levelProp.path.close();
        levelProp.path.transform(sampleMatrix);
        float[] values = new float[9];
        sampleMatrix.getValues(values);
        // The level scale follows the zoom: origScale times the matrix's x scale, so 1 × 2 after
        // the plan is pinched to double size.
        levelProp.scale = origScale*values[Matrix.MSCALE_X];

        // Even-odd fill lets CoordsMinus outlines cut holes where they lie inside CoordsPlus
        // outlines.
        levelProp.path.setFillType(Path.FillType.EVEN_ODD);

        // Fill with the level's own paint, whose color SetColorCode sets, then outline it in
        // black.
        canvas.drawPath(levelProp.path, levelProp.paint);
        canvas.drawPath(levelProp.path, linePaint);

    }

    /**
     * Maps a text selection to the string shown for a level; a null result becomes empty, and when
     * anychange is set a non-empty result gets a "* " prefix.
     */
    private String retrieveText(TEXT_SELECTION toshow, LevelProp levelProp, boolean anychange) {
        String s;
        switch (toshow) {
            case FULL_NAME:
                s = "";
                boolean here = true;
                // A changed Name is shown in brackets, such as "[Kitchen]", and takes precedence
                // over InspectionLevelName.
                if (levelProp.ChangedFields != null) {
                    s = "";
                    for (Field field : levelProp.ChangedFields) {
                        if (field.getName().equals("Name")) {
                            here = false;
                            s = "[" + levelProp.Name + "]";
                        }
                    }
                }
                // Otherwise a non-empty InspectionLevelName takes precedence over Name.
                if (here) {
                    if(levelProp.InspectionLevelName != null && levelProp.InspectionLevelName.length() > 0)
                        s = levelProp.InspectionLevelName;
                    else
                    s = levelProp.Name;
                }

                break;
            case SHORT_NAME:
                // An empty ShortName falls back to Name.
                s = (levelProp.ShortName.equals("")) ? levelProp.Name : levelProp.ShortName;
                break;

            case USER_ID:
                s = levelProp.UserID;
                break;

            case FLOOR_TYPE:
                s = levelProp.FloorType;
                break;

            case USER_NUMBER:
                s = levelProp.UserNumber;
                break;

            case QUALITY_PROFILE:
                // Plan-type values come from the entry for the customer's active plan type number.
                s = levelProp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile;
                break;

            case PROGRAM_CODE:
                s = levelProp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText;
                break;

            case ALT_PROGRAM_CODE:
                s = levelProp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoAltPgmP1;
                break;

            case AREA:
                DecimalFormat df = new DecimalFormat("#.##");
                // Without a current header, the first entry of headerTables decides the unit
                // system.
                Header head = this.global.currentHead;
                if (head == null) {
                    head = this.global.headerTables.entrySet().iterator().next().getValue();
                }
                // UnitSystem 1 converts square meters to square feet. The "#.##" pattern keeps at
                // most two decimals and drops trailing zeros, so an area of 20.0 shows as "20 m2".
                if(head.FileInfo.UnitSystem == 1) {
                    s = df.format(Form2.ConvertM2toSF(levelProp.Area)) +" sf";
                }
                else
                    s = df.format(levelProp.Area)+ " m2";
                break;
            default:
                s = "";
                break;

        }
		if (s == null) {
            s = "";
        }
        if(anychange && s.length() > 0)
            s = "* " + s;
		return s;
    }


    /**
     * Draws up to three label lines at each text anchor of a level. Each line runs along a
     * 5000-unit horizontal path in model space, transformed by the matrix so it pans and zooms
     * with the plan; that transform does not scale the text itself, so the size comes from
     * TextSize times the current scale. The vertical offset equals the text size, so each line
     * hangs below its path.
     */
    private void drawText(Canvas canvas, LevelProp levelProp) {
        for (Coordinates c : levelProp.coordinateSetCopy) {
            ExtPointF cp;
            if (c.CoordsTextAnchor != null) {
                cp = c.CoordsTextAnchor;
                textPaint.setTextSize((levelProp.TextSize) * scale);
                textPaint.setColor(Color.rgb(0, 0, 0));
                Path path = new Path();
                path.rewind();
                path.moveTo(cp.x, cp.y);
                path.lineTo(cp.x + 5000, cp.y);
                path.transform(sampleMatrix);

                // Bold italic marks a level with changed fields on itself or on its active plan
                // type.
                boolean anychange =  (levelProp.ChangedFields != null && levelProp.ChangedFields.size() > 0);
                anychange = anychange || (levelProp.Plantypes != null &&
                                   levelProp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null &&
                                   levelProp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields != null &&
                                   levelProp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields.size() > 0);
                if(anychange)
                    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                else
                    textPaint.setTypeface(Typeface.DEFAULT);

                String s = retrieveText(global.text1, levelProp,false);
                float offset = 0;
                if (s.length() > 0) {
                    canvas.drawTextOnPath(s, path, 0, offset + textPaint.getTextSize(), textPaint);
                    offset += 0;
                }
                // The second line sits textSpacing lower in model units and is drawn in dark grey.
                textPaint.setColor(Color.rgb(50, 50, 50));

                path = new Path();
                path.rewind();
                path.moveTo(cp.x, cp.y + textSpacing);
                path.lineTo(cp.x + 5000, cp.y + textSpacing);

                path.transform(sampleMatrix);
                String s2 = retrieveText(global.text2, levelProp,false);
                if (s2.length() > 0) {
                    canvas.drawTextOnPath(s2, path, 0, offset + textPaint.getTextSize(), textPaint);
                    offset += 0;
                }
                // The third line is lighter grey, two spacings below the anchor.
                textPaint.setColor(Color.rgb(100, 100, 100));
                path = new Path();
                path.rewind();
                path.moveTo(cp.x, cp.y + textSpacing * 2);
                path.lineTo(cp.x + 5000, cp.y + textSpacing * 2);
                path.transform(sampleMatrix);
                String s3a = retrieveText(global.text3a, levelProp,false);
                String s3b = retrieveText(global.text3b, levelProp,false);
                String dash = "";
                // without a first part, the second part is shown on its own
                if (!s3a.equals("")) {
                    if (!s3b.equals("")) dash = " - ";
                    // The two parts are joined with " - " only when both exist: "A" and "B" give
                    // "A - B", while "A" and "" give "A".
                    s3a += dash + s3b;
                    s3b = s3a;
                }
                if (s3b.length() > 0) {
                    canvas.drawTextOnPath(s3b, path, 0, offset + textPaint.getTextSize(), textPaint);
                }

            }
        }
    }
    //endregion

    //region Zoom
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than two pointers are skipped, yet still reported as handled, since
        // true is returned for every event.
        if(event.getPointerCount() <= 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Snapshot the matrix so every move is applied to the state at touch-down, not
                // added on top of the previous move.
                case MotionEvent.ACTION_DOWN:
                    fingerDown.set(event.getX(), event.getY());
                    mode = CLICK;
                    oldMode = NONE;
                    savedSampleMatrix.set(sampleMatrix);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only fingers more than 10 px apart start a pinch; closer fingers leave the
                    // mode unchanged.
                    oldDist = spacing(event);
                    if (oldDist > 10f) {
                        midPoint(mid, event);
                        mode = ZOOM;
                        savedSampleMatrix.set(sampleMatrix);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 1f) {
                            // The scale is the ratio to the starting distance, applied to the
                            // snapshot around the pinch center: fingers moving from 200 to 300 px
                            // apart give 1.5.
                            float tempScale = newDist / oldDist;
                            scale = tempScale;
                            sampleMatrix.set(savedSampleMatrix);
                            sampleMatrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    } else {
                        // Movement is measured from touch-down; more than 5 px on either axis
                        // turns a click into a drag, and the drag mode then persists.
                        ExtPointF mov = new ExtPointF( event.getX() - fingerDown.x, event.getY() - fingerDown.y);
                        if (mode == DRAG || Math.abs(mov.x) > 5 || Math.abs(mov.y) > 5)
                            mode = DRAG;
                        // After one pinch finger lifts, the remaining finger does not pan.
                        if (oldMode != ZOOM && mode == DRAG) {
                            sampleMatrix.set(savedSampleMatrix);
                            sampleMatrix.postTranslate(mov.x, mov.y);
                        }
                    }

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger of a pinch ends the zoom and shares the finishing steps
                    // below.
                    oldMode = ZOOM;
                    // fall through
                case MotionEvent.ACTION_UP:
                    // Fold the pinch factor into the text sizes so labels keep their zoomed size
                    // once scale returns to 1; after a drag or a tap, scale is already 1.
                    for (LevelProp levelProp : levels) {
                        levelProp.TextSize *= scale;
                    }
                    scale = 1f;
                    if (mode == CLICK) {
                        long millisOfDay = Calendar.getInstance().getTimeInMillis();
                        // Taps at 1000 ms and 1200 ms: 1200 is below 1000 + 300, so the second is
                        // a double tap, which resets every level's drawing and refits from
                        // scratch.
                        if (millisOfDay < lastClickTime + DOUBLE_TAP_TIME) {
                            for (LevelProp lp : levels) {
                                if (lp == null) continue;
                                lp.InitDrawing();
                                lp.scale = 1f;
                            }
                            // Passing null drops any start pan and recenters the plan.
                            init(CodeState, null);

                        } else {
                            // The tap point is tested in view pixels against each level's
                            // transformed path; every level containing the point gets a callback,
                            // so each of several overlapping rooms opens.
                            for (LevelProp l : levels) {
                                if (checkIfPointInRoom(l, fingerDown)) {
                                    if (l.Active && CodeState == 0) {
                                        // In color code 0 an active level opens the inspection
                                        // form; an extra level with an original room ID above 0
                                        // opens under that original ID. Otherwise the level's
                                        // properties form opens.
                                        if (l.IsExtraLevel && l.OriginalRoomID > 0)
                                            callingActivity.startActivityFromFloorPlan(l.OriginalRoomID, l.InspectionUniqueID);
                                        else
                                            callingActivity.startActivityFromFloorPlan(l.ID, l.InspectionUniqueID);
                                    } else {
                                        callingActivity.startActivityForProperties(l);
                                    }
                                }
                            }
                        }
                        lastClickTime = millisOfDay;
                    }
                    mode = NONE;
                    break;
            }
        }
        invalidate();
        return true; // indicate event was handled

    }

    /**
     * Converts the path to a Region clipped to its bounds, truncated to ints, and tests the
     * integer point. Any exception is printed and counted as a miss.
     */
    private boolean checkIfPointInRoom(LevelProp l, ExtPointF point) {
        try {
            RectF bounds = new RectF();
            l.path.computeBounds(bounds, true);
            Region region = new Region();
            region.setPath(l.path, new Region((int) bounds.left, (int) bounds.top,
                    (int) bounds.right, (int) bounds.bottom));
            return region.contains((int) point.x, (int) point.y);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
	    return false;
    }

    /**
     * Distance between the first two pointers; offsets of 30 and 40 px give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the first two pointer positions into point, reusing the caller's
     * object.
     */
    private void midPoint(ExtPointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Matrix state at the start of the current gesture; each move rebuilds sampleMatrix from it.
     */
    Matrix savedSampleMatrix;
    /**
     * Model-to-view transform shared by drawing, labels and hit testing, and edited by gestures.
     */
    Matrix sampleMatrix;

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw only runs init, which reads the view size, and draws nothing; the
        // invalidate inside init schedules the next draw.
        if (first) {
            first = false;
            init(CodeState,startMatrix);
        } else {
            super.onDraw(canvas);
            textPaint.setAntiAlias(true);
            drawRoom(canvas);
            // Once after each init, bake the fit scale into room geometry through ScaleRoom, into
            // text sizes and anchors, and into textSpacing, matching the translation init computed
            // with coordinates multiplied by scale. Then reset scale and redraw, since this frame
            // was drawn before the scaling.
            if (isInit) {
                sampleMatrix.postTranslate(0, 0);
                for (LevelProp levelProp : levels) {
                    textPaint.setTextSize((levelProp.TextSize) * scale);
                    levelProp.ScaleRoom(scale);
                    levelProp.TextSize *= scale;
                    for (Coordinates c : levelProp.coordinateSetCopy) {
                        if (c.CoordsTextAnchor == null) continue;
                        c.CoordsTextAnchor.x *= scale;
                        c.CoordsTextAnchor.y *= scale;
                    }
                }
                textSpacing = scale * _textSpacing;
                scale = 1f;
                totalScale = 1;
                isInit = false;
                invalidate();
            }
        }
    }
    //endregion


}
