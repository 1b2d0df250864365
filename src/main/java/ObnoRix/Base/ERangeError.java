package ObnoRix.Base;

/**
 * An index or value out of range.
 */
public class ERangeError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public ERangeError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
