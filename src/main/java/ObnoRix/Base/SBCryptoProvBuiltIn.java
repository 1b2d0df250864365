/*
 * Creates the built-in provider on the first request, registers it globally, and returns that same
 * instance afterwards; synchronized keeps two concurrent first calls from creating two instances.
 */
package ObnoRix.Base;

/**
 * The shared instance of the built-in crypto provider.
 */
public final class SBCryptoProvBuiltIn
{
	static TElBuiltInCryptoProvider BuiltInCryptoProv;

	public static synchronized TElCustomCryptoProvider builtInCryptoProvider()
	{
		if (BuiltInCryptoProv == null)
		{
			BuiltInCryptoProv = new TElBuiltInCryptoProvider();
			SBUtils.registerGlobalObject(BuiltInCryptoProv);
		}
		return BuiltInCryptoProv;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
