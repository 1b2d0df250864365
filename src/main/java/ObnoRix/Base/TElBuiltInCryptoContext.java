package ObnoRix.Base;

/**
 * An operation of the built-in provider: a public-key operation run by a built-in public-key
 * crypto, or a hash.
 */
public class TElBuiltInCryptoContext extends TElCustomCryptoContext
{
	protected int FAlgorithm;
	protected TElBuiltInPublicKeyCrypto FCrypto;
	protected TElBuiltInHashFunction FHash;

	public TElBuiltInCryptoContext(TElCustomCryptoProvider provider, int algorithm, TElBuiltInPublicKeyCrypto crypto, TElBuiltInHashFunction hash)
	{
		super();
		FProvider = provider;
		FAlgorithm = algorithm;
		FCrypto = crypto;
		FHash = hash;
	}

	@Override
	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	@Override
	public void Destroy()
	{
		if (FCrypto != null)
			FCrypto.Destroy();
		FCrypto = null;
		FHash = null;
		super.Destroy();
	}
}
