/*
 * Plain data holder for a risk point, with an id, name and note. NIRHygieneProfile.addRiskRow
 * matches risk points by id and, for an unknown id, builds one with this three-argument
 * constructor and a null note.
 */
package dkh.classes.nir;

/**
* Represents a risk point of a hygiene profile.
*
*/
public class NIRRiskPoint {

    private String _id;
    private String _name;
    private String _note;

    public NIRRiskPoint() {
    }

    public NIRRiskPoint(String id, String name, String note) {
        _id = id;
        _name = name;
        _note = note;
    }

    public String getId() {
        return _id;
    }

    public void setId(String value) {
        _id = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String value) {
        _note = value;
    }
}
