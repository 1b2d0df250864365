/*
 * Named tab holding properties, attribute IDs as strings and an order list.
 */
package dkh.classes;

import java.util.List;

public class FieldTab {

	public String Name;
	public List<Property> PropertiesOnTab;
	public List<String> AttributesOnTabIDs;
	public List<String> orderList;
}
