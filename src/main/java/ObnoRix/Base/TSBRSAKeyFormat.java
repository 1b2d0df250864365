package ObnoRix.Base;

/**
 * The scheme an RSA key is meant for: PKCS#1, OAEP or PSS.
 */
public enum TSBRSAKeyFormat
{
	rsaPKCS1,
	rsaOAEP,
	rsaPSS;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBRSAKeyFormat fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
