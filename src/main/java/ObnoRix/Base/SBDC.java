package ObnoRix.Base;

/**
 * Distributed signing unit: booleans as the one-byte values of its parameters.
 */
public final class SBDC
{
	static {fpc_init_typed_consts_helper();};

	public static byte[] dcBoolToByteArray(boolean value)
	{
		return new byte[]{(byte) (value ? 1 : 0)};
	}

	/** A nonzero first byte is true; an empty value gives the default. */
	public static boolean dcByteArrayToBool(byte[] value, boolean defaultValue)
	{
		return value == null || value.length == 0 ? defaultValue : value[0] != 0;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
