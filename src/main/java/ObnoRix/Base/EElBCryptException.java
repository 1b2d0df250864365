/*
 * Carries only a message, unformatted; getErrorCode and getSupplErrorCode both return zero.
 */
package ObnoRix.Base;

public class EElBCryptException extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElBCryptException(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
