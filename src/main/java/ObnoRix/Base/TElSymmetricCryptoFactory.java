/*
 * Maps an algorithm id, or an OID looked up into one, to a crypto object: 3DES, GOST and
 * ChaCha20-Poly1305 have their own classes, six other ids share the generic one, and every
 * instance gets this factory's provider manager.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Makes the symmetric crypto for an algorithm, given by id or OID.
 */
public class TElSymmetricCryptoFactory extends TObject
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	public TElSymmetricCryptoFactory()
	{
		super();
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public TElSymmetricCrypto createInstance(int algorithm, TSBSymmetricCryptoMode mode)
	{
		TElSymmetricCrypto r;
		switch (algorithm)
		{
			case SBConstants.SB_ALGORITHM_CNT_3DES : r = new TEl3DESSymmetricCrypto(mode); break;
			case SBConstants.SB_ALGORITHM_CNT_GOST_28147_1989 : r = new TElGOST28147SymmetricCrypto(mode); break;
			case SBConstants.SB_ALGORITHM_AEAD_CHACHA20_POLY1305 : r = new TElAEADChaCha20Poly1305SymmetricCrypto(); break;
			case SBConstants.SB_ALGORITHM_CNT_RC4 :
			case SBConstants.SB_ALGORITHM_CNT_DES :
			case SBConstants.SB_ALGORITHM_CNT_RC2 :
			case SBConstants.SB_ALGORITHM_CNT_AES128 :
			case SBConstants.SB_ALGORITHM_CNT_AES192 :
			case SBConstants.SB_ALGORITHM_CNT_AES256 : r = new TElSymmetricCrypto(algorithm, mode); break;
			// Any id outside these nine cases throws, so the OID overload fails the same way for
			// an OID that maps to none of them.
			default : throw new EElSymmetricCryptoError("Unsupported algorithm");
		}
		// Copied at creation, so a manager set later does not reach instances already made.
		r.FCryptoProviderManager = FCryptoProviderManager;
		return r;
	}

	public TElSymmetricCrypto createInstance(byte[] algOID, TSBSymmetricCryptoMode mode)
	{
		return createInstance(SBConstants.getAlgorithmByOID(algOID, false), mode);
	}
}
