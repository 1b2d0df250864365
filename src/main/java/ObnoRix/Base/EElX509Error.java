/*
 * Raised with a code and a message; forms with one or two values fill its placeholders, a failing
 * format leaving the message text as given.
 */
package ObnoRix.Base;

public class EElX509Error extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElX509Error(int code, String message)
	{
		super(code, message);
	}

	public EElX509Error(int code, String message, int arg1)
	{
		super(code, message, arg1);
	}

	public EElX509Error(int code, String message, String arg1)
	{
		super(code, message, arg1);
	}

	public EElX509Error(int code, String message, String arg1, String arg2)
	{
		super(code, message, arg1, arg2);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
