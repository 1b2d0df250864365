package ObnoRix.Base;

/**
 * What a certificate validation handler is given besides the certificate and its storage.
 */
public class TElCertificateValidationEventParams extends TSBBaseObject
{
	static {fpc_init_typed_consts_helper();};

	public TElCertificateValidationEventParams()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
