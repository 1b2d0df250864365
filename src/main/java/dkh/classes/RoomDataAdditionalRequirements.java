/*
 * Holds a room's list of additional-requirement entries, with inspected and rejected flags.
 */
package dkh.classes;

import java.util.List;

public class RoomDataAdditionalRequirements {

    public int ID;
    public boolean Inspected, Rejected;
    public List<RoomDataAddReqs> List;
    public List<String> orderList;

    public RoomDataAdditionalRequirements() {

    }
}
