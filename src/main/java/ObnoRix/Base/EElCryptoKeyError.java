/*
 * Holds a code and a message; no placeholders are filled in it.
 */
package ObnoRix.Base;

public class EElCryptoKeyError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElCryptoKeyError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
