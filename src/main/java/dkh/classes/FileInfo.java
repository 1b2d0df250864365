/*
 * File header data: date strings, format version, revision numbers, unit system, customer info
 * filename and an order list.
 */
package dkh.classes;

import java.util.List;

public class FileInfo {

	public String FileDateTime;
	public String FileDateCode;
	public int FileFormatVersion;
	public int RevisionNo;
	public int NIRRevisionNo;
	public int UnitSystem;
	public String CustomerInfoFilename;
	public List<String> orderList;
}
