/*
 * Holds one additional-requirement entry under a long nid: status, value, local interest, lot ID
 * and SampleTaken value.
 */
package dkh.classes;

public class RoomDataAddReqs {
    public long nid;
    public int Status;
    public double Value;
    public int LocalInterest;
    public String LotID;
    public int SampleTaken;
}
