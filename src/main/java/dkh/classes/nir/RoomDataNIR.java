/*
 * Holds the NIR state of one room: its id, the inspected and rejected flags, and the inspected
 * profile as an int code. It also holds a value and an info string for each of the primary,
 * secondary and tertiary slots. getInspectedProfileEnum turns the int code into an NIRInputOrder
 * for callers that work with the enum.
 */
package dkh.classes.nir;

/**
* Contains the NIR room data.
*
*/
public class RoomDataNIR {

    private int _id;
    private boolean _inspected;
    /**
     * Codes 0, 1, 2 and 3 stand for None, Primary, Secondary and Tertiary. Since this is an int
     * field, it starts at 0, which means None.
     */
    private int _inspectedProfile;
    private String _nirPrimary;
    private String _nirPrimaryInfo;
    private String _nirSecondary;
    private String _nirSecondaryInfo;
    private String _nirTertiary;
    private String _nirTertiaryInfo;
    private boolean _rejected;

    public int getId() {
        return _id;
    }

    public void setId(int value) {
        this._id = value;
    }

    public String getNirPrimary() {
        return _nirPrimary;
    }

    public void setNirPrimary(String value) {
        _nirPrimary = value;
    }

    public String getNirSecondary() {
        return _nirSecondary;
    }

    public void setNirSecondary(String value) {
        _nirSecondary = value;
    }

    public String getNirTertiary() {
        return _nirTertiary;
    }

    public void setNirTertiary(String value) {
        _nirTertiary = value;
    }

    public String getNirPrimaryInfo() {
        return _nirPrimaryInfo;
    }

    public void setNirPrimaryInfo(String value) {
        _nirPrimaryInfo = value;
    }

    public String getNirSecondaryInfo() {
        return _nirSecondaryInfo;
    }

    public void setNirSecondaryInfo(String value) {
        _nirSecondaryInfo = value;
    }

    public String getNirTertiaryInfo() {
        return _nirTertiaryInfo;
    }

    public void setNirTertiaryInfo(String value) {
        _nirTertiaryInfo = value;
    }
    
    public int getInspectedProfile() {
        return _inspectedProfile;
    }
    
    /**
     * Any code outside 0 to 3, such as -1 or 4, skips every case and also returns None. The result
     * therefore cannot tell a real None from an invalid code.
     */
    public NIRInputOrder getInspectedProfileEnum() {
        switch (_inspectedProfile) {
            case 0:
                return NIRInputOrder.None;
            case 1:
                return NIRInputOrder.Primary;
            case 2: 
                return NIRInputOrder.Secondary;
            case 3:
                return NIRInputOrder.Tertiary;
        }
        return NIRInputOrder.None;
    }
    
    /**
     * Stores the value without a range check; out-of-range codes only show up as None when read
     * through getInspectedProfileEnum.
     */
    public void setInspectedProfile(int value) {
        _inspectedProfile = value;
    }
    
    public boolean isInspected() {
        return _inspected;
    }
    
    public void setInspected(boolean value) {
        _inspected = value;
    }
    
    public boolean isRejected() {
        return _rejected;
    }
    
    public void setRejected(boolean value) {
        _rejected = value;
    }
}
