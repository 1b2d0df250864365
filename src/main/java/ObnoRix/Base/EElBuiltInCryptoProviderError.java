/*
 * Raised with a message, or with a code and a message; the code-and-value forms fill the message's
 * placeholder.
 */
package ObnoRix.Base;

public class EElBuiltInCryptoProviderError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElBuiltInCryptoProviderError(String message)
	{
		super(message);
	}

	public EElBuiltInCryptoProviderError(int code, String message)
	{
		super(code, message);
	}

	public EElBuiltInCryptoProviderError(int code, String message, String arg1)
	{
		super(code, message, arg1);
	}

	/**
	 * For example "size %d" with 3 gives "size 3".
	 */
	public EElBuiltInCryptoProviderError(int code, String message, int arg1)
	{
		super(code, message, arg1);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
