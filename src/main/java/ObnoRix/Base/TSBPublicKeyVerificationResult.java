/*
 * Outcomes are numbered by declaration order, which fpcOrdinal and fpcValueOf rely on.
 */
package ObnoRix.Base;

/**
 * The outcome of a signature verification.
 */
public enum TSBPublicKeyVerificationResult
{
	pkvrSuccess,
	pkvrInvalidSignature,
	pkvrKeyNotFound,
	pkvrFailure;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	/**
	 * Ordinals outside 0..3 throw ArrayIndexOutOfBoundsException.
	 */
	public static TSBPublicKeyVerificationResult fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
