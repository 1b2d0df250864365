package ObnoRix.Base;

/**
 * A CA certificate found for a certificate, and whether it came from a trusted source.
 */
public class TElX509CACertificateEntry extends TSBBaseObject
{
	protected TElX509Certificate FCertificate;
	protected boolean FTrusted;

	static {fpc_init_typed_consts_helper();};

	public TElX509CACertificateEntry()
	{
		super();
	}

	public TElX509Certificate getCertificate()
	{
		return FCertificate;
	}

	public boolean getTrusted()
	{
		return FTrusted;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
