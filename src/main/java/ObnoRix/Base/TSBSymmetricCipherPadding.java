package ObnoRix.Base;

/**
 * The padding of a block cipher's last block.
 */
public enum TSBSymmetricCipherPadding
{
	cpNone,
	cpPKCS5;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBSymmetricCipherPadding fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
