/*
 * Maps an algorithm, given as an id or an OID, to the crypto object for its public-key family,
 * passing on the provider manager and provider set at construction. The OID form resolves to an id
 * and goes through the id form, and anything else raises an unsupported-algorithm error.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Makes the public-key crypto for a certificate algorithm, given by id or OID.
 */
public class TElPublicKeyCryptoFactory extends TObject
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TElCustomCryptoProvider FCryptoProvider;

	public TElPublicKeyCryptoFactory(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		FCryptoProviderManager = manager;
		FCryptoProvider = provider;
	}

	public TElPublicKeyCryptoFactory(TElCustomCryptoProviderManager manager)
	{
		this(manager, null);
	}

	public TElPublicKeyCrypto createInstance(int algorithm)
	{
		// Signature algorithm ids are reduced to their key family first, while the crypto object
		// still receives the original id.
		switch (SBConstants.normalizeAlgorithmConstant(algorithm))
		{
			case SBConstants.SB_ALGORITHM_PK_RSA : return new TElRSAPublicKeyCrypto(algorithm, FCryptoProviderManager, FCryptoProvider);
			case SBConstants.SB_ALGORITHM_PK_DSA : return new TElDSAPublicKeyCrypto(algorithm, FCryptoProviderManager, FCryptoProvider);
			case SBConstants.SB_ALGORITHM_PK_EC : return new TElECDSAPublicKeyCrypto(algorithm, FCryptoProviderManager, FCryptoProvider);
			default : throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		}
	}

	public TElPublicKeyCrypto createInstance(byte[] algOID)
	{
		// The OID is tried as a signature algorithm first, then as a public-key algorithm.
		int a = SBConstants.getSigAlgorithmByOID(algOID);
		if (a == SBConstants.SB_ALGORITHM_UNKNOWN)
			a = SBConstants.idOf(SBConstants.PK_OIDS, algOID);
		if (a == SBConstants.SB_ALGORITHM_UNKNOWN)
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
		return createInstance(a);
	}
}
