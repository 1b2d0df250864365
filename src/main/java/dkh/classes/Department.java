/*
 * A Models subtype that adds a string Index field.
 */
package dkh.classes;

public class Department extends Models {

	public String Index;
}
