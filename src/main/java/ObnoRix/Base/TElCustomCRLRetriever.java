package ObnoRix.Base;

/**
 * Fetches CRLs from locations of some kinds (e.g. URLs of one scheme); subclasses do the fetching.
 */
public abstract class TElCustomCRLRetriever extends TSBBaseObject
{
	protected TElX509CertificateValidator FValidator;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCRLRetriever(TElX509CertificateValidator validator)
	{
		super();
		FValidator = validator;
	}

	public abstract boolean supports(TSBGeneralName nameType, String location);

	/** The CRL for certificate (issued by caCertificate) found at the location, or null. */
	public abstract TElAbstractCRL getCRL(TElX509Certificate certificate, TElX509Certificate caCertificate, TSBGeneralName nameType, String location);

	public static void fpc_init_typed_consts_helper()
	{
	}
}
