/*
 * Names a customer, a scheme, an inspection and its file path, with an inspected flag.
 */
package dkh.classes;

public class InspectionChangeHelper {

    public String CustomerName;
    public String SchemeName;
    public String InspectionName;
    public String InspectionFilePath;
    public boolean Inspected;
}
