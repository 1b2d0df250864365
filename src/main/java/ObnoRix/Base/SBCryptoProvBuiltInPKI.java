package ObnoRix.Base;

/**
 * Built-in public-key keys: the RSA key formats (values of SB_KEYPROP_KEYFORMAT) and the mask
 * generation check of PSS and OAEP.
 */
public final class SBCryptoProvBuiltInPKI
{
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = SBCryptoProv.name("pkcs1");
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_OAEP = SBCryptoProv.name("oaep");
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PSS = SBCryptoProv.name("pss");

	/** True when the mask generation function fits the hash: MGF1 goes with any hash. */
	public static boolean isConsistentMGF(int mgfAlgorithm, int hashAlgorithm)
	{
		return mgfAlgorithm == SBConstants.SB_ALGORITHM_MGF1 && SBConstants.isHashAlgorithm(hashAlgorithm);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
