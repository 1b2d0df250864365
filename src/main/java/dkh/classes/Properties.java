/*
 * Maps string keys to Property definitions, alongside an orderList of strings.
 */
package dkh.classes;

import java.util.HashMap;
import java.util.List;

public class Properties {
    public List<String> orderList;
    public HashMap<String, Property> PropertyDictionary;
}
