package ObnoRix.Base;

/**
 * The Windows cryptographic provider a storage uses for private keys: the default one or a named
 * provider (base DSS/DH, base DSS, base, RSA SChannel, RSA signature, enhanced DSS/DH, enhanced
 * RSA/AES, enhanced, base smart card, strong, GOST R 34.10-94, GOST R 34.10-2001).
 */
public enum TSBStorageProviderType
{
	ptDefault,
	ptBaseDSSDH,
	ptBaseDSS,
	ptBase,
	ptRSASchannel,
	ptRSASignature,
	ptEnhancedDSSDH,
	ptEnhancedRSAAES,
	ptEnhanced,
	ptBaseSmartCard,
	ptStrong,
	ptCryptoProGOST94,
	ptCryptoProGOST2001;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
