/*
 * Field layout as a list of FieldTab entries plus an order list.
 */
package dkh.classes;

import java.util.List;

public class FieldLayout {

	public List<FieldTab> Tabs;
	public List<String> orderList;
}
