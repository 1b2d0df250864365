/*
 * Tree node holding a name, inspection flags and counts, with child nodes of the same type.
 */
package dkh.beans;

import java.util.ArrayList;

public class IdexHelper {
    public String name;
    public boolean isDone;
    public boolean someInspected;
    public boolean allInspected;
    public int total;
    public int inspected;
    public ArrayList<IdexHelper> children;
}
