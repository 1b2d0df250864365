/*
 * List of AddReqs entries plus a separate list of order strings.
 */
package dkh.classes;

import java.util.List;

public class AdditionalRequirements {

	public List<AddReqs> List;
	public List<String> orderList;
}
