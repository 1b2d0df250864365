/*
 * Holds a customer's ID, name, user ID and list of Skema objects.
 */
package dkh.classes;

import java.util.List;

public class Kunde {
    public int ID;
    public String Navn;
    public List<Skema> SkemaList;
    public String UserID;
}
