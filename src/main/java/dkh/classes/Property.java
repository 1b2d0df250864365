/*
 * Defines one property: its id, name, mode, read-only flag, input type, list reference ID,
 * attribute list and area type names keyed by integer.
 */
package dkh.classes;

import java.util.HashMap;
import java.util.List;

public class Property {

    public String ID;
    public String Name;
    public ATTRIBUTE_MODE Mode;
    public boolean ReadOnly;
    public INPUT_TYPE InputType;
    public int ListRefID;
    public PropertyList AttributeList;
    public HashMap<Integer, String> AreaTypeNames;
    public List<String> orderList;
}
