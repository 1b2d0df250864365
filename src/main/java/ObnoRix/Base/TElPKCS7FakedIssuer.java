package ObnoRix.Base;

/**
 * An issuer copied out of a message for the caller (a recipient's id), not part of a message.
 */
public class TElPKCS7FakedIssuer extends TElPKCS7Issuer
{
	static {fpc_init_typed_consts_helper();};

	public TElPKCS7FakedIssuer()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
