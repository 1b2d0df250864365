/*
 * Raised with a message, or a code and message; the three-argument form substitutes its int into
 * the message's first placeholder.
 */
package ObnoRix.Base;

public class EElCertStorageError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElCertStorageError(String message)
	{
		super(message);
	}

	public EElCertStorageError(int code, String message)
	{
		super(code, message);
	}

	public EElCertStorageError(int code, String message, int arg1)
	{
		super(code, message, arg1);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
