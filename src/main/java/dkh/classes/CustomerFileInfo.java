/*
 * File date-time and date-code strings for a customer file.
 */
package dkh.classes;

public class CustomerFileInfo {

	public String FileDateTime;
	public String FileDateCode;
}
