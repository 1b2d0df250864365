package ObnoRix.Base;

/**
 * The form a public-key material saves its secret key in: PKCS#8 (the default) or the raw key.
 */
public enum TSBKeyStoreFormat
{
	ksfRaw,
	ksfPKCS8;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBKeyStoreFormat fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
