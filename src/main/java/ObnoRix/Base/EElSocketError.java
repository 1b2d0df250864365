package ObnoRix.Base;

/**
 * A socket error: the code, and the message with its values filled in.
 */
public class EElSocketError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElSocketError(int code, String message)
	{
		super(code, message);
	}

	public EElSocketError(int code, String message, int arg1)
	{
		super(code, message, arg1);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
