/*
 * Public fields describing one additional requirement: texts, value limits, acceptance and
 * rejection settings and display options.
 */
package dkh.classes;

public class AddReqs {

	public String Text;
	public String Comment;
	/**
	 * Only the default-value flag is private, read through hasDefaultValue and written through
	 * setHasDefaultValue; DefaultValue itself is public and stays 0.0 when unset.
	 */
	private boolean _hasDefaultValue;
	public boolean hasDefaultValue() { return _hasDefaultValue; }
	public void setHasDefaultValue(boolean _HasDefaultValue) { _hasDefaultValue = _HasDefaultValue; }
	public double DefaultValue;
	public double MaxValue;
	public double MinValue;
	public boolean AutomaticallyAssignDefaultIfNotOpened;
	public int ImpactType;
	public int UseSample;
	public int RejectionPoint;
	public int RejectionCheckPoints;
	public int RejectionType;
	public String CheckPoints;
	public double AcceptanceValueMax;
	public double AcceptanceValueMin;
	public boolean CheckPointsAsAcceptance;
	public boolean AcceptanceOutside;
	public String UserID; 
	public int QuestionType;
	public int Decimals;

}
