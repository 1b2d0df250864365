/*
 * Public data holder for a scheme: owner, user and inspection ids plus four int sampling-type
 * codes, all zero until set.
 */
package dkh.classes;

import java.util.List;

public class Scheme {
    public int ID;
    public int OwnerID;
    public String UserID;
    public int InspectionID;
    public String Name;
    public int SampleSizeType;
    public int SampleStatisticsType;
    public int SampleStratificationType;
    public int SampleSplittingType;

    public List<String> orderList;
}
