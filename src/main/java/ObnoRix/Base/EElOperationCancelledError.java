package ObnoRix.Base;

/**
 * Raised when the user cancels an operation.
 */
public class EElOperationCancelledError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElOperationCancelledError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
