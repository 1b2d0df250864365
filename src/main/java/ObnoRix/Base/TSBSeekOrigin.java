package ObnoRix.Base;

/**
 * Origin of a TElStream.seek offset.
 */
public enum TSBSeekOrigin
{
	soFromBeginning,
	soFromCurrent,
	soFromEnd;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
