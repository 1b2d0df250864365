/*
 * Public holder of an ID, a UserID, a name and an Inspektion list.
 */
package dkh.classes;

import java.util.List;

public class Skema {
    public int ID;
    public String UserID;
    public String Navn;
    public List<Inspektion> InspektionList;
}
