package ObnoRix.Base;

/**
 * What a validator does on a weak algorithm: nothing, mark the result (reason bit), or also make the certificate invalid.
 */
public enum TSBWeakAlgorithmHandlingMode
{
	wahIgnore,
	wahReport,
	wahTreatAsInvalid;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
