/*
 * Holds only a message, kept as given; its getErrorCode returns zero.
 */
package ObnoRix.Base;

public class EElEncryptionError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElEncryptionError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
