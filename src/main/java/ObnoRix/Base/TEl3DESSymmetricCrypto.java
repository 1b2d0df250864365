/*
 * Triple DES crypto; both constructors leave the algorithm set to 3DES, using the mode given.
 */
package ObnoRix.Base;

/**
 * Triple DES (DES-EDE3), CBC by default.
 */
public class TEl3DESSymmetricCrypto extends TElSymmetricCrypto
{
	public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode mode)
	{
		super(SBConstants.SB_ALGORITHM_CNT_3DES, mode);
	}

	public TEl3DESSymmetricCrypto(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager)
	{
		super(algOID, mode, manager);
		// Sets the algorithm to 3DES again after the superclass has taken the OID.
		FAlgorithm = SBConstants.SB_ALGORITHM_CNT_3DES;
	}
}
