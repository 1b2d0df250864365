/*
 * Recovery entry naming customer, scheme, inspection and inspection file, plus a normalIsGone
 * flag.
 */
package dkh.beans;

public class RecoverBean {
    public String customerName;
    public String schemeName;
    public String inspectionName;
    public String inspectionFile;
    public boolean normalIsGone;
}
