/*
 * Records one room's inspection result: its date as a Date and as text, picture paths, inspected
 * and rejected flags, ceiling, floor, inventory and wall values, and a comment.
 */
package dkh.classes;

import java.util.Date;
import java.util.List;

public class RoomData {

    public int ID;
    public int ExtraLevelID;
    public Date InspDateTime;

    public List<String> PicturePaths;
    public String InspDateTim;

    public boolean Inspected, Rejected;
    public String Ceiling;
    public String Floor;
    public String Inventory;
    public String Wall;
    public String Comment;
    public List<String> orderList;

    public boolean UseExtraLevel;

}
