/*
 * Makes sure ECDSA operations only get EC key material, and picks the hash from the signature
 * algorithm given to the constructor.
 */
package ObnoRix.Base;

/**
 * ECDSA signing and verification; the hash is the algorithm's (SHA-1 unless set).
 */
public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElECDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(algorithm, manager, provider);
		int hash = SBConstants.getHashAlgorithmBySigAlgorithm(algorithm);
		// An algorithm with no mapped hash keeps the inherited default hash.
		if (hash != SBConstants.SB_ALGORITHM_UNKNOWN)
			FHashAlgorithm = hash;
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (!(value instanceof TElECKeyMaterial))
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		super.setKeyMaterial(value);
	}
}
