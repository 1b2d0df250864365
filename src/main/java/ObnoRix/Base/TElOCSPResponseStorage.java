package ObnoRix.Base;

/**
 * A set of OCSP responses handed to a certificate validation handler.
 */
public class TElOCSPResponseStorage extends TSBBaseObject
{
	static {fpc_init_typed_consts_helper();};

	public TElOCSPResponseStorage()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
