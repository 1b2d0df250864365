/*
 * Holds a code and a message; any placeholders in the message stay unfilled.
 */
package ObnoRix.Base;

public class EElMessageUserCancelledError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElMessageUserCancelledError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
