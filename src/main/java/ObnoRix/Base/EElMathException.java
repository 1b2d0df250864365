/*
 * Wraps a message alone, used verbatim, with code left at zero.
 */
package ObnoRix.Base;

public class EElMathException extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElMathException(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
