/*
 * Takes a message only; text is stored as given, the code stays zero.
 */
package ObnoRix.Base;

public class EElPublicKeyAsyncCalculatorError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElPublicKeyAsyncCalculatorError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
