/*
 * Level record compared by Name, ID and LevelType; InspectionUniqueID is ignored by equals but
 * printed by toString.
 */
package dkh.beans;

public class LevelCompareBean {
    public int ID;
    public String Name;
    public int LevelType;
    public String InspectionUniqueID;

    @Override
    public boolean equals(Object o) {
        LevelCompareBean other = (LevelCompareBean) o;
        // A null Name on either side gives false, even when an object is compared with itself.
        if (Name == null || other.Name == null) return false;
        return Name.equals(other.Name) && ID == other.ID && LevelType == other.LevelType;
    }

    @Override
    public String toString() {
        return Name + "; " + ID + "; " + LevelType + "; " + InspectionUniqueID;
    }
}
