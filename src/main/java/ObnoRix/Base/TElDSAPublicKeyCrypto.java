/*
 * Public key crypto for DSA that accepts only DSA key material; the two-argument constructor fixes
 * the algorithm to the DSA identifier.
 */
package ObnoRix.Base;

/**
 * DSA signing and verification.
 */
public class TElDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElDSAPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(SBConstants.SB_CERT_ALGORITHM_ID_DSA, manager, provider);
	}

	public TElDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(algorithm, manager, provider);
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		// Any other material, null included, fails with error 88070 before the base class stores
		// it.
		if (!(value instanceof TElDSAKeyMaterial))
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		super.setKeyMaterial(value);
	}
}
