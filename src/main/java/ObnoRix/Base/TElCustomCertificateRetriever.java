package ObnoRix.Base;

/**
 * Fetches CA certificates from locations of some kinds (e.g. URLs of one scheme); subclasses do
 * the fetching.
 */
public abstract class TElCustomCertificateRetriever extends TSBBaseObject
{
	protected TElX509CertificateValidator FValidator;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCertificateRetriever(TElX509CertificateValidator validator)
	{
		super();
		FValidator = validator;
	}

	public abstract boolean supportsLocation(TSBGeneralName nameType, String location);

	/** The CA certificate of certificate found at the location, or null. */
	public abstract TElX509Certificate retrieveCertificate(TElX509Certificate certificate, TSBGeneralName nameType, String location);

	public static void fpc_init_typed_consts_helper()
	{
	}
}
