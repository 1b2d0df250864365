package ObnoRix.Base;

/**
 * The crypto provider for keys that come from the Java security API (java.security KeyPairs):
 * it holds and uses them as the built-in provider does, on java.security/javax.crypto.
 */
public class TElJCECryptoProvider extends TElBuiltInCryptoProvider
{
	public TElJCECryptoProvider()
	{
		super();
	}

	@Override
	public TElCustomCryptoProvider getDefaultInstance()
	{
		return SBCryptoProvJCE.jceCryptoProvider();
	}
}
