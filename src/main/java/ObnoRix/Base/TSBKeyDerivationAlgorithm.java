package ObnoRix.Base;

/**
 * How a key is derived from a password: PKCS#5 v2 (PBKDF2), bcrypt or scrypt.
 */
public enum TSBKeyDerivationAlgorithm
{
	kdaPKCS5v2,
	kdaBCrypt,
	kdaScrypt;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBKeyDerivationAlgorithm fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
