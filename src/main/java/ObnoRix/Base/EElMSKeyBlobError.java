/*
 * A message-only error; both getErrorCode and getSupplErrorCode give zero for it.
 */
package ObnoRix.Base;

public class EElMSKeyBlobError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElMSKeyBlobError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
