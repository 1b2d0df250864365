package ObnoRix.Base;

/**
 * What an OCSP check handler is given besides the identifiers and the response.
 */
public class TElCertificateOCSPCheckParams extends TSBBaseObject
{
	static {fpc_init_typed_consts_helper();};

	public TElCertificateOCSPCheckParams()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
