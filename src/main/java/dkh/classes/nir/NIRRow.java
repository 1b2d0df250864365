/*
 * Pairs a risk point with its reject values, one per column of a profile. The array is kept by
 * reference, so later changes the caller makes to it are visible here.
 */
package dkh.classes.nir;

/**
 * Represents a row of a hygiene profile table: a risk point with its reject value per column.
 */
public class NIRRow {
    
    private NIRRiskPoint _nirRiskPoint;
    private int[] _rejectValuesPerColumn;
    
    public NIRRow(NIRRiskPoint nirRiskPoint, int[] values) {
        _rejectValuesPerColumn = values;
        _nirRiskPoint = nirRiskPoint;
    }
    
    public NIRRiskPoint getNirRiskPoint() {
        return _nirRiskPoint;
    }
    
    public void setNirRiskPoint(NIRRiskPoint value) {
        this._nirRiskPoint = value;
    }
    
    /**
     * Delegates to the risk point, so it throws NullPointerException if no risk point is set.
     */
    public String getName() {
        return _nirRiskPoint.getName();
    }
    
    
    public int[] getRejectValuesPerColumn() {
        return _rejectValuesPerColumn;
    }
    
    public void setRejectValuesPerColumn(int[] value) {
        _rejectValuesPerColumn = value;
    }
    
    /**
     * indexColumn is a column position; an index below zero or at or past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getRejectValue(int indexColumn) {
        
        return _rejectValuesPerColumn[indexColumn];
    }

}
