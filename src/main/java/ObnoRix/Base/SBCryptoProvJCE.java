package ObnoRix.Base;

/**
 * The shared instance of the Java security API crypto provider.
 */
public final class SBCryptoProvJCE
{
	private static TElJCECryptoProvider JCECryptoProv;

	public static synchronized TElCustomCryptoProvider jceCryptoProvider()
	{
		if (JCECryptoProv == null)
		{
			JCECryptoProv = new TElJCECryptoProvider();
			SBUtils.registerGlobalObject(JCECryptoProv);
		}
		return JCECryptoProv;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
