package ObnoRix.Base;

/**
 * The operation a built-in public-key crypto estimates its output for.
 */
public enum TSBBuiltInPublicKeyOperation
{
	pkoEncrypt,
	pkoDecrypt,
	pkoSign,
	pkoSignDetached,
	pkoVerify,
	pkoVerifyDetached;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBBuiltInPublicKeyOperation fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
