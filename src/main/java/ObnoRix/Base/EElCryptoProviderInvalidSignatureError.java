/*
 * Carries only a message, used as given, so getErrorCode on it returns zero.
 */
package ObnoRix.Base;

public class EElCryptoProviderInvalidSignatureError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElCryptoProviderInvalidSignatureError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
