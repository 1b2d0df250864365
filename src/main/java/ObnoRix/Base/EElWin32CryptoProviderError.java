/*
 * Raised with a message, or a code, an optional supplementary code and a message whose
 * placeholders take any trailing values; getSupplErrorCode returns zero unless a supplementary
 * code is passed.
 */
package ObnoRix.Base;

public class EElWin32CryptoProviderError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElWin32CryptoProviderError(String message)
	{
		super(message);
	}

	public EElWin32CryptoProviderError(int code, String message)
	{
		super(code, message);
	}

	public EElWin32CryptoProviderError(int code, String message, int arg1)
	{
		super(code, message, arg1);
	}

	public EElWin32CryptoProviderError(int code, String message, String arg1)
	{
		super(code, message, arg1);
	}

	public EElWin32CryptoProviderError(int code, int supplCode, String message, int arg1)
	{
		super(code, supplCode, message, arg1);
	}

	/**
	 * Values fill placeholders in order, e.g. "%d: %s" with 5 and "bad" reads "5: bad".
	 */
	public EElWin32CryptoProviderError(int code, String message, int arg1, String arg2)
	{
		super(code, message, arg1, arg2);
	}

	public EElWin32CryptoProviderError(int code, int supplCode, String message, String arg1)
	{
		super(code, supplCode, message, arg1);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
