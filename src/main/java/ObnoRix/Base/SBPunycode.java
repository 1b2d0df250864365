package ObnoRix.Base;

import java.net.IDN;

/**
 * Internationalized domain names (RFC 3490): the ASCII (Punycode) form of a host name.
 */
public final class SBPunycode
{
	public static String toASCII(String name)
	{
		try
		{
			return IDN.toASCII(name, IDN.ALLOW_UNASSIGNED);
		}
		catch (IllegalArgumentException e)
		{
			return name;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
