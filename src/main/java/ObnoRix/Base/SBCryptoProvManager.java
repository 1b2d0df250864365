package ObnoRix.Base;

/**
 * The process-wide crypto provider manager, whose default provider is the built-in one.
 */
public final class SBCryptoProvManager
{
	private static TElCustomCryptoProviderManager G_DefaultManager;

	public static synchronized TElCustomCryptoProviderManager defaultCryptoProviderManager()
	{
		if (G_DefaultManager == null)
		{
			G_DefaultManager = new TElCustomCryptoProviderManager();
			G_DefaultManager.setDefaultCryptoProvider(SBCryptoProvBuiltIn.builtInCryptoProvider());
		}
		return G_DefaultManager;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
