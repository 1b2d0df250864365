/*
 * Plain data holder for one impurity, with an id, name, short name and note, each a string.
 * NIRHygieneProfile.addColumnIds matches impurities by getId(), so any impurity placed in a
 * header's list needs a non-null id.
 */
package dkh.classes.nir;

/**
* Represents the impurity of a hygiene profile.
*
*/
public class NIRImpurity {

    private String _id;
    private String _name;
    private String _shortName;
    private String _note;

    /**
     * Leaves every field null so the object can be filled in through its setters.
     */
    public NIRImpurity() {
    }

    public NIRImpurity(String id, String name, String shortName, String note) {
        _id = id;
        _name = name;
        _shortName = shortName;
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

    public String getShortName() {
        return _shortName;
    }

    public void setShortName(String value) {
        _shortName = value;
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String value) {
        _note = value;
    }
}
