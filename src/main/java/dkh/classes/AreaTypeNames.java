/*
 * Holds only an order list of area type name strings.
 */
package dkh.classes;

import java.util.List;

public class AreaTypeNames {
	public List<String> orderlist;
}
