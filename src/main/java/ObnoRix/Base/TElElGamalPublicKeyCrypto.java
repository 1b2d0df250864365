/*
 * Declares ElGamal public-key operations that add nothing to the inherited behaviour.
 */
package ObnoRix.Base;

/**
 * ElGamal public-key operations.
 */
public class TElElGamalPublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElElGamalPublicKeyCrypto()
	{
		super();
	}
}
