package ObnoRix.Base;

/**
 * The RSA scheme of an RSA public-key crypto: PKCS#1 v1.5, OAEP, PSS, or PKCS#1 signatures without
 * the hash algorithm prefix (SSL3).
 */
public enum TSBRSAPublicKeyCryptoType
{
	rsapktPKCS1,
	rsapktOAEP,
	rsapktPSS,
	rsapktSSL3;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBRSAPublicKeyCryptoType fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
