/*
 * Pairs an AddReqs object with a RoomDataAddReqs object in one holder.
 */
package dkh.classes;

public class AddReqHelper {

    public AddReqs AddReqs;
    public RoomDataAddReqs RoomDataAddReqs;

}
