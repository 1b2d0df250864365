/*
 * Carries an error code, read back by getErrorCode; the message stays unformatted.
 */
package ObnoRix.Base;

public class EElASN1PathError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElASN1PathError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
