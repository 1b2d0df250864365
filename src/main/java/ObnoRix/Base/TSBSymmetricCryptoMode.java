package ObnoRix.Base;

/**
 * The block cipher mode of a symmetric crypto; cmDefault is the algorithm's usual one (CBC for
 * block ciphers).
 */
public enum TSBSymmetricCryptoMode
{
	cmDefault,
	cmECB,
	cmCBC,
	cmCTR,
	cmCFB8,
	cmGCM,
	cmCCM,
	cmAEADChaCha20Poly1305;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBSymmetricCryptoMode fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
