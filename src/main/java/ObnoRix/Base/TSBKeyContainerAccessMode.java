package ObnoRix.Base;

/**
 * How a key container is opened.
 */
public enum TSBKeyContainerAccessMode
{
	kcamReadOnly,
	kcamReadWrite;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBKeyContainerAccessMode fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
