package dkh.classes;

public class Customer extends Models {

	public String ShortName;
	public int LevelType;
	public String Comment;
	public String Consultant;
	public String BasisSetUserID;
	public String BasisModelUserID;
	public String ISOName1;
	public String ISOName2;
	public String ISOName3;
	public String ISOName4;
	public String ISOName5;
	public String ISOName6;
	public String UserNumber;
	public String PlanTypeAmountUsed;
	/**
	 * Kept apart from ActivePlanType, the name; nothing here keeps the number and the name in
	 * step.
	 */
	public int ActivePlanTypeNumber;
	/**
	 * Ten header texts, A to J, one per letter of the ten department lists in BasisSet.
	 */
	public String GridHDTxtDepartmentA;
	public String GridHDTxtDepartmentB;
	public String GridHDTxtDepartmentC;
	public String GridHDTxtDepartmentD;
	public String GridHDTxtDepartmentE;
	public String GridHDTxtDepartmentF;
	public String GridHDTxtDepartmentG;
	public String GridHDTxtDepartmentH;
	public String GridHDTxtDepartmentI;
	public String GridHDTxtDepartmentJ;
	public String CurrentStatus;
	/** Holds the name of the current selected Plan type */
	public String ActivePlanType;
	/** Holds the name of the Plan type 0 */
	public String PlanTypeName0;
	/** Holds the name of the Plan type 1 */
	public String PlanTypeName1;
	/** Holds the name of the Plan type 2 */
	public String PlanTypeName2;
	/** Holds the name of the Plan type 3 */
	public String PlanTypeName3;
	/** Holds the name of the Plan type 4 */
	public String PlanTypeName4;
}
