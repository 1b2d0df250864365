/*
 * Public holder of an inspected flag, its data string and an order list.
 */
package dkh.classes;

import java.util.List;

public class State {
    public boolean Inspected;
    public String InspectedData;

    public List<String> orderList;
}
