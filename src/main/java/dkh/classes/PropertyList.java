/*
 * Maps strings to integer values under one property id.
 */
package dkh.classes;

import java.util.HashMap;

public class PropertyList {

    public String propID;

    public HashMap<String, Integer> Dictionary;
}
