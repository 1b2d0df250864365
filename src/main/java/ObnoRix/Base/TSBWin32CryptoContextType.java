package ObnoRix.Base;

/**
 * What a Win32 crypto context works on.
 */
public enum TSBWin32CryptoContextType
{
	cctUndefined,
	cctSymCrypto,
	cctPKICrypto,
	cctHash;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBWin32CryptoContextType fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
