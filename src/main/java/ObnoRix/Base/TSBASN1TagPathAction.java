package ObnoRix.Base;

/**
 * What a path handler decides for a tag: go on into its content, skip the content, or stop the
 * whole parse.
 */
public enum TSBASN1TagPathAction
{
	tpaContinue,
	tpaSkip,
	tpaAbort;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBASN1TagPathAction fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
