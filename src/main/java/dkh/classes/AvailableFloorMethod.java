/*
 * A Models subtype that adds a single int WorkType field.
 */
package dkh.classes;

public class AvailableFloorMethod extends Models {

	public int WorkType;
}
