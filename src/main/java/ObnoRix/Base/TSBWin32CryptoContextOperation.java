package ObnoRix.Base;

/**
 * The operation a Win32 crypto context runs.
 */
public enum TSBWin32CryptoContextOperation
{
	ccoEncrypt,
	ccoDecrypt,
	ccoSign,
	ccoVerify,
	ccoHash,
	ccoSignDetached,	// with a hash context of its own
	ccoVerifyDetached;	// with a hash context of its own

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBWin32CryptoContextOperation fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
