/*
 * Selectable floor entry holding ID, OwnerID, Name, LevelType and UserID as public fields.
 */
package dkh.beans;

public class FloorSelectBean {
    public int ID;
    public int OwnerID;
    public String Name;
    public int LevelType;
    public String UserID;
}
