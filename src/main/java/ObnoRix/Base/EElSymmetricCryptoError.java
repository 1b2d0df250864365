/*
 * Created from a message alone, unformatted, leaving both error codes at zero.
 */
package ObnoRix.Base;

public class EElSymmetricCryptoError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElSymmetricCryptoError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
