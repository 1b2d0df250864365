/*
 * Holds the editable properties of one room on a floor plan, together with the Android Path and
 * Paint used to draw it. InitDrawing must run first: it makes the Path and Paint, copies
 * coordinateSet into coordinateSetCopy and picks a fill color from Active, ShowResults,
 * ControlStatus and Warning. ScaleRoom then scales the copied points in place, and
 * setControlStatus recolors the room when its status changes. SetColor is the only place in the
 * class where the paint color is actually set.
 */
package dkh.classes;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import dkh.drawing.ExtPointF;
import dkh.drawing.FloorPlan;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The ID inherited from Models is what InitDrawing logs when coordinates are missing.
 */
public class LevelProp extends Models {

    /**
     * InitDrawing replaces both Path and Paint with new instances on every call, so any earlier
     * drawing state is dropped.
     */
    public Path path;
    public Paint paint;

    /**
     * Boxed, so it stays null until ScaleRoom records the last factor applied.
     */
    public Float scale;
    /**
     * InitDrawing deep-copies each entry of this list into coordinateSetCopy, so ScaleRoom and
     * edits never touch these originals; a null list leaves the copy empty.
     */
    public ArrayList<Coordinates> coordinateSet; // Backup list of coords
    public ArrayList<Coordinates> coordinateSetCopy; // List to use in edits
    /**
     * Read by InitDrawing and setControlStatus to choose between status colors and the inactive
     * colors; InitDrawing clears it when Warning is set.
     */
    public boolean Active;
    public double Area;
    public double Perimeter;
    public boolean CalcSimpleBasedTime;
    public boolean CalcObjectBasedTime;
    public boolean InclDailyFreqInPeriod1;
    public boolean InclDailyFreqInPeriod2;
    public boolean InclDailyFreqInPeriod3;
    public boolean InActive;
    public String FloorType;
    public int ControlStatus;
    public double WallPercentage;
    public double WindowPercentage;
    public boolean CalcAreaBasedTime;
    public double Height;
    public String ShortName;
    public String InspectionUniqueID;
    public List<Plantype> Plantypes;
    public String BasisModelUserID;
    /**
     * When true, both coloring methods end with the warning color, whatever the status.
     */
    public boolean Warning;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    public int SampleRound = -1;

    public String FreqProfileCeiling;
    public String FreqProfileFloor;
    public String FreqProfileInventory;
    public String FreqProfileWall;
    public String FreqProfileWindow;
    public String FreqProfileOutdoor;
    public String FreqProfileSupplementaryTime;
    /**
     * Fifty numbered double parameters, each 0.0 until assigned; the WP series below has the same
     * shape.
     */
    public double Parameter1Value;
    public double Parameter2Value;
    public double Parameter3Value;
    public double Parameter4Value;
    public double Parameter5Value;
    public double Parameter6Value;
    public double Parameter7Value;
    public double Parameter8Value;
    public double Parameter9Value;
    public double Parameter10Value;
    public double Parameter11Value;
    public double Parameter12Value;
    public double Parameter13Value;
    public double Parameter14Value;
    public double Parameter15Value;
    public double Parameter16Value;
    public double Parameter17Value;
    public double Parameter18Value;
    public double Parameter19Value;
    public double Parameter20Value;
    public double Parameter21Value;
    public double Parameter22Value;
    public double Parameter23Value;
    public double Parameter24Value;
    public double Parameter25Value;
    public double Parameter26Value;
    public double Parameter27Value;
    public double Parameter28Value;
    public double Parameter29Value;
    public double Parameter30Value;
    public double Parameter31Value;
    public double Parameter32Value;
    public double Parameter33Value;
    public double Parameter34Value;
    public double Parameter35Value;
    public double Parameter36Value;
    public double Parameter37Value;
    public double Parameter38Value;
    public double Parameter39Value;
    public double Parameter40Value;
    public double Parameter41Value;
    public double Parameter42Value;
    public double Parameter43Value;
    public double Parameter44Value;
    public double Parameter45Value;
    public double Parameter46Value;
    public double Parameter47Value;
    public double Parameter48Value;
    public double Parameter49Value;
    public double Parameter50Value;

    public double WPParameter1Value;
    public double WPParameter2Value;
    public double WPParameter3Value;
    public double WPParameter4Value;
    public double WPParameter5Value;
    public double WPParameter6Value;
    public double WPParameter7Value;
    public double WPParameter8Value;
    public double WPParameter9Value;
    public double WPParameter10Value;
    public double WPParameter11Value;
    public double WPParameter12Value;
    public double WPParameter13Value;
    public double WPParameter14Value;
    public double WPParameter15Value;
    public double WPParameter16Value;
    public double WPParameter17Value;
    public double WPParameter18Value;
    public double WPParameter19Value;
    public double WPParameter20Value;
    public double WPParameter21Value;
    public double WPParameter22Value;
    public double WPParameter23Value;
    public double WPParameter24Value;
    public double WPParameter25Value;
    public double WPParameter26Value;
    public double WPParameter27Value;
    public double WPParameter28Value;
    public double WPParameter29Value;
    public double WPParameter30Value;
    public double WPParameter31Value;
    public double WPParameter32Value;
    public double WPParameter33Value;
    public double WPParameter34Value;
    public double WPParameter35Value;
    public double WPParameter36Value;
    public double WPParameter37Value;
    public double WPParameter38Value;
    public double WPParameter39Value;
    public double WPParameter40Value;
    public double WPParameter41Value;
    public double WPParameter42Value;
    public double WPParameter43Value;
    public double WPParameter44Value;
    public double WPParameter45Value;
    public double WPParameter46Value;
    public double WPParameter47Value;
    public double WPParameter48Value;
    public double WPParameter49Value;
    public double WPParameter50Value;

    public String ISOCode1;
    public String ISOCode2;
    public String ISOCode3;
    public String ISOCode4;
    public String ISOCode5;
    public String ISOCode6;
    public String DepartmentA;
    public String DepartmentB;
    public String DepartmentC;
    public String DepartmentD;
    public String DepartmentE;
    public String DepartmentF;
    public String DepartmentG;
    public String DepartmentH;
    public String DepartmentI;
    public String DepartmentJ;
    public String HygienicRoomType;

    public int FurnishLevel;

    public int OriginalRoomID;

    public int LevelType;

    public boolean ShowResults;

    public float movedX;
    public float movedY;

    /**
     * Initial text size; InitDrawing restores it to 50.
     */
    public float TextSize = 50;

    public String UniqueID;
    public String InspectionLevelName;

    public int ExtraLevelID;
    public boolean AwaitingResult;

    public boolean IsExtraLevel;
    public boolean UseExtraLevel;

    public String UserNumber;

    /**
     * Holds java.lang.reflect.Field objects; null until a list is assigned.
     */
    public List<Field> ChangedFields;

    /**
     * Prepares the room for drawing and must come before ScaleRoom, which iterates
     * coordinateSetCopy. Calling it again discards any scaling, because the copy is rebuilt from
     * the unscaled coordinateSet.
     */
    public void InitDrawing() {
        path = new Path();
        paint = new Paint();
        TextSize = 50;

        coordinateSetCopy = new ArrayList<>();
        // A null coordinate list is only logged; the copy stays empty, so the room has no points
        // to scale.
        if (coordinateSet == null) {
            Log.d("IncLoadError", "null coordinates on ID: " + ID);
        } else {
            for (Coordinates coord :
                    coordinateSet) {
                // Deep copies keep later scaling from changing the backup points in coordinateSet.
                coordinateSetCopy.add(coord.DeepCopy());
            }
        }

        if (Active) {
            if (ShowResults) {
                // Status 0 gives yellow, 1 green, 2 red and 3 light gray; any other value keeps
                // the freshly created Paint's initial color.
                switch (ControlStatus) {
                    case 0:
                        this.SetColor(Color.YELLOW);
                        break;
                    case 1:
                        this.SetColor(Color.GREEN);
                        break;
                    case 2:
                        this.SetColor(Color.RED);
                        break;
                    case 3:
                        this.SetColor(Color.LTGRAY);
                        break;
                }
            } else {
                // Without results, any positive status, for example 2, shows the same blue, while
                // 0 or a negative status shows yellow.
                if (this.ControlStatus > 0) {
                    this.SetColor(Color.rgb(86, 117, 255));
                } else {
                    this.SetColor(Color.YELLOW);
                }
            }
        } else {
            this.SetColor(Color.WHITE);
        }

        // Checked last, so the warning color overrides every choice above; clearing Active also
        // means that if Warning is later turned off, setControlStatus treats the room as inactive.
        if (Warning) {
            Log.d("Warning", "Setting warning on " + UserNumber);
            this.SetColor(FloorPlan.WARNING_COLOR);
            Active = false;
        }
    }

    /**
     * Creates the Paint on demand, so this can be called before InitDrawing without hitting a null
     * Paint.
     */
    public void SetColor(int pColor) {
        if (paint == null)
            paint = new Paint();

        paint.setColor(pColor);
    }

    /**
     * Multiplies every point of each CoordsPlus, CoordsMinus and CoordsLine list in
     * coordinateSetCopy by the factor, in place. Repeated calls compound: scaling by 2 and then by
     * 2 again moves a point at x 10 to x 40. Null point lists are skipped, but coordinateSetCopy
     * itself must already exist.
     */
    public void ScaleRoom(float scale) {
        this.scale = scale;
        for (Coordinates coords :
                coordinateSetCopy) {
            if (coords.CoordsPlus != null) {
                for (ExtPointF pointF :
                        coords.CoordsPlus) {
                    pointF.x = pointF.x * scale;
                    pointF.y = pointF.y * scale;
                }
            }

            if (coords.CoordsMinus != null) {
                for (ExtPointF pointF :
                        coords.CoordsMinus) {
                    pointF.x = pointF.x * scale;
                    pointF.y = pointF.y * scale;
                }
            }

            if (coords.CoordsLine != null) {
                for (ExtPointF pointF :
                        coords.CoordsLine) {
                    pointF.x = pointF.x * scale;
                    pointF.y = pointF.y * scale;
                }
            }
        }
    }

    /**
     * Stores the new status and recolors the room. Warning wins outright; otherwise an active room
     * gets a status color and an inactive room gets the original color or white.
     */
    public void setControlStatus(int status) {
        ControlStatus = status;

        if (Warning) {
            this.SetColor(FloorPlan.WARNING_COLOR);
        } else {
            if (Active) {
                if (ShowResults) {
                    // Status 1 gives green and 2 red; status 0 gives yellow, or the extra color
                    // for extra levels; any other value, including 3, leaves the current color
                    // unchanged.
                    switch (status) {
                        case 0:
                            if (IsExtraLevel) {
                                this.SetColor(FloorPlan.EXTRA_COLOR);
                            } else {
                                this.SetColor(Color.YELLOW);
                            }
                            break;
                        case 1:
                            this.SetColor(Color.GREEN);
                            break;
                        case 2:
                            this.SetColor(Color.RED);
                            break;
                    }
                } else {
                    if (this.ControlStatus > 0) {
                        this.SetColor(Color.rgb(86, 117, 255));
                    } else {
                        if (IsExtraLevel) {
                            this.SetColor(FloorPlan.EXTRA_COLOR);
                        } else {
                            this.SetColor(Color.YELLOW);
                        }
                    }
                }
                // Applied after the status color, so an active room that is awaiting a result
                // always shows the awaiting color.
                if (AwaitingResult) {
                    this.SetColor(FloorPlan.AWAITING_RESULT_COLOR);
                }
            } else {
                // Inactive rooms that use an extra level are marked with the original color
                // instead of white.
                if (UseExtraLevel) {
                    this.SetColor(FloorPlan.ORIGINAL_COLOR);
                } else {
                    this.SetColor(Color.WHITE);
                }
            }
        }
    }
}
