package ObnoRix.Base;

/**
 * A certificate's validation outcome: valid, self-signed, invalid, not decidable for a storage error, or valid as far as the chain could be built.
 */
public enum TSBCertificateValidity
{
	cvOk,
	cvSelfSigned,
	cvInvalid,
	cvStorageError,
	cvChainUnvalidated;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBCertificateValidity fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
