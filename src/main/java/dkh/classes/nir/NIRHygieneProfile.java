/*
 * Builds one hygiene profile table whose columns are impurities and whose rows are risk points
 * with reject values, both resolved by id against a shared NIRHeader. addColumnIds fills
 * _columnIds and _columns together, putting a null column where an id has no match. addRiskRow
 * adds a row, and when the id is unknown it creates a placeholder risk point and appends it to the
 * header. Both methods therefore change or depend on the header passed in, so callers should use
 * the same header for one profile.
 */
package dkh.classes.nir;

import java.util.ArrayList;
import java.util.List;

public class NIRHygieneProfile {
    
    private String _id;
    private String _name;
    private String _info;
    
    /**
     * Unlike the other lists, this one has no initializer and is null until setColumnNames is
     * called.
     */
    private List<String> _columnNames;
    private List<NIRImpurity> _columns = new ArrayList<NIRImpurity>();
    private List<String> _columnIds = new ArrayList<String>();
    private List<NIRRow> _nirRows = new ArrayList<NIRRow>();
    
    /**
     * For each id in turn, the first header impurity with an equal id becomes the column. For
     * example, ids "a","x" with only "a" in the header give columns [impurityA, null], which keeps
     * both lists the same length. Every header impurity needs a non-null id, because equals is
     * called on it.
     */
    public void addColumnIds(NIRHeader header, String... ids) {
        
        for (String id : ids) {
            _columnIds.add(id);
            boolean found = false;
            for (NIRImpurity nirImpurity : header.NIRImpurities) {
                if (nirImpurity.getId().equals(id)) {
                    found = true;
                    _columns.add(nirImpurity);
                    break;
                }
            }
            if (!found) {
                _columns.add(null);
            }
        }
    }
    /**
     * Only the first matching risk point is used. rejectValues is stored by reference, not copied.
     * Every header risk point needs a non-null id.
     */
    public void addRiskRow(NIRHeader header, String riskPointId, int[] rejectValues) {
        boolean found = false;
        for (NIRRiskPoint riskPoint : header.NIRRiskPoints) {
            if (riskPoint.getId().equals(riskPointId)) {
                found = true;
                _nirRows.add(new NIRRow(riskPoint, rejectValues));
                break;
            }
        }
        if (!found) {
            // The unknown id gets the name id + " - ?" and a null note. Appending it to the header
            // lets a later call with the same id find it instead of creating a duplicate.
            NIRRiskPoint riskPoint = new NIRRiskPoint(riskPointId, riskPointId + " - ?", null);
            header.NIRRiskPoints.add(riskPoint);
            _nirRows.add(new NIRRow(riskPoint, rejectValues));
        }
    }
    
    public String getId() {
        return _id;
    }
    
    public void setId(String value) {
        this._id = value;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String value) {
        _name = value;
    }
    
    public String getInfo() {
        return _info;
    }
    
    public void setInfo(String value) {
        _info = value;
    }
    
    public List<String> getColumnIds() {
        return _columnIds;
    }
    
    public void setColumnIds(List<String> value) {
        _columnIds = value;
    }
    
    public List<NIRImpurity> getColumns() {
        return _columns;
    }
    
    public void setColumns(List<NIRImpurity> value) {
        _columns = value;
    }
    
    
    public List<String> getColumnNames() {
        return _columnNames;
    }
    
    public void setColumnNames(List<String> value) {
        _columnNames = value;
    }
    
    public List<NIRRow> getNirRows() {
        return _nirRows;
    }
    
    public void setNirRows(List<NIRRow> value) {
        this._nirRows = value;
    }
}
