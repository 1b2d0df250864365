package ObnoRix.Base;

/**
 * Helpers of the bzip2 units: a choice between two values (Pascal's IfThen) for int and for
 * unsigned 32-bit values.
 */
public final class SBBzip2Utils
{
	static {fpc_init_typed_consts_helper();};

	public static int ifThenInt(boolean condition, int ifTrue, int ifFalse)
	{
		return condition ? ifTrue : ifFalse;
	}

	public static int ifThenUInt32(boolean condition, int ifTrue, int ifFalse)
	{
		return condition ? ifTrue : ifFalse;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
