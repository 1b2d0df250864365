/*
 * Names up to three periods, each with a flag marking it active, under a profile ID and name.
 */
package dkh.classes;

public class PeriodProfile {
    public int ID;
    public String Name;
    public String PeriodName1;
    public boolean P1Active;
    public String PeriodName2;
    public boolean P2Active;
    public String PeriodName3;
    public boolean P3Active;
}
