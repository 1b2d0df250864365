/*
 * Stores the given code for getErrorCode; the message is used without placeholder substitution.
 */
package ObnoRix.Base;

public class EElValidationFailedInternalError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElValidationFailedInternalError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
