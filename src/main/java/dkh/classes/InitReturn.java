/*
 * Pairs a customer's inspections with that customer's name and numeric ID.
 */
package dkh.classes;

public class InitReturn {
    public CustomerInspections Inspections;
    public String name;
    public int ID;
}
