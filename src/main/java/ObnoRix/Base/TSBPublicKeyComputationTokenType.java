package ObnoRix.Base;

/**
 * The computation a public-key computation token runs ahead of time.
 */
public enum TSBPublicKeyComputationTokenType
{
	pctElgamalEncrypt,
	pctElgamalSign,
	pctDSASign,
	pctPrimeGeneration,
	pctDSAGeneration,
	pctRSAGeneration,
	pctElgamalGeneration;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBPublicKeyComputationTokenType fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
