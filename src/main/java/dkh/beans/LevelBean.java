/*
 * Level reference holding ID, OwnerID, LevelType and UniqueID; CustomerFile maps unique-ID strings
 * to it.
 */
package dkh.beans;

public class LevelBean {
    public int ID;
    public int OwnerID;
    public int LevelType;
    public String UniqueID;
}
