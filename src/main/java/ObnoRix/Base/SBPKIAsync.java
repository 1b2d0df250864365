package ObnoRix.Base;

/**
 * The shared calculator of public-key operations prepared ahead of time.
 */
public final class SBPKIAsync
{
	private static TElPublicKeyAsyncCalculator G_Calculator;

	public static synchronized TElPublicKeyAsyncCalculator getGlobalAsyncCalculator()
	{
		if (G_Calculator == null)
			G_Calculator = new TElPublicKeyAsyncCalculator();
		return G_Calculator;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
