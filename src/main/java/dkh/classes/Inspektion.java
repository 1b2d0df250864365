/*
 * Records an inspection's name, file name, user ID, date and inspected flag.
 */
package dkh.classes;

import java.util.Date;

public class Inspektion {
    public String Navn;
    public String FilNavn;
    public String UserID;
    public Date Date;
    public boolean inspiceret;
}
