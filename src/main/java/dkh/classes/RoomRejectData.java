/*
 * Public data holder with an ID, four surface strings and an order list that starts unset.
 */
package dkh.classes;

import java.util.List;

public class RoomRejectData {
    public int ID;
    public String Floor;
    public String Wall;
    public String Ceiling;
    public String Inventory;

    public List<String> orderList;
}
