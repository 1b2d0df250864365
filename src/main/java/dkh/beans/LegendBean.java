/*
 * Legend entry pairing an int color with its text and a UserID.
 */
package dkh.beans;

public class LegendBean {
    public int color;
    public String text;
    public String UserID;
}
