package ObnoRix.Base;

/**
 * An expression that does not parse: the message with its values filled in. The position (where
 * parsing stopped) is one of the values, used by messages that show it.
 */
public class EElExprParsingError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElExprParsingError(Object evaluator, String message, String arg1, int position)
	{
		super(message, new Object[]{arg1, position});
	}

	public EElExprParsingError(Object evaluator, String message, String arg1, String arg2, int position)
	{
		super(message, new Object[]{arg1, arg2, position});
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
