/*
 * A coded error: getErrorCode returns the code, the message text is unformatted.
 */
package ObnoRix.Base;

public class EElDNSSECError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElDNSSECError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
