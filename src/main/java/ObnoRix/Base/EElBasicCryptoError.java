/*
 * A message-only error whose code and supplementary code both stay zero.
 */
package ObnoRix.Base;

public class EElBasicCryptoError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElBasicCryptoError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
