/*
 * Describes one inspection: owner and user identifiers, name, start date as text, two
 * acceptance/rejection number pairs, completion flags, and switches that turn off hygienic,
 * additional-requirement, NIR and INSTA800 influence.
 */
package dkh.classes;

import java.util.List;

public class Inspection {
    public int ID;
    public int OwnerID;
    public List<String> orderList;
    public String UserID;
    public String Name;
    public boolean UseComments;
    public String InspectionUniqueID;
    public String StartDate;
    public int AcceptanceNo1;
    public int RejectionNo1;
    public int AcceptanceNo2;
    public int RejectionNo2;
    public boolean Inspected;
    public boolean doneNotAccepted;
    public int originalID;
    public boolean useOtherID;
    public boolean DisableInfluenceHygienic;
    public boolean DisableInfluenceAddReq;

    public boolean DisableInfluenceNIR;
    public boolean DisableInfluenceINSTA800;

    /**
     * Both counters start at 0 until something sets them.
     */
    public int levelsToInspect, levelsInspected;
}
