/*
 * Counts for Total, Inspected, Accepted and Rejected, plus the BlueBoxShow and AcceptRejectShow
 * flags.
 */
package dkh.beans;

public class StatisticsBean {
    public int Total;
    public int Inspected;
    public int Accepted;
    public int Rejected;
    public boolean BlueBoxShow;
    public boolean AcceptRejectShow;
}
