package ObnoRix.Base;

/**
 * Case applied to target names when files are copied.
 */
public enum TSBCaseConversion
{
	ccNone,
	ccLowerCase,
	ccUpperCase;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
