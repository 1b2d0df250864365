package ObnoRix.Base;

/**
 * The OCSP clients a validator can use, each asked in turn whether it serves a responder location.
 */
public class TElOCSPClientManager extends TSBBaseObject
{
	protected ArrayList FClients = new ArrayList();

	static {fpc_init_typed_consts_helper();};

	public TElOCSPClientManager()
	{
		super();
	}

	/** The first client that serves the location, or null when none does. */
	public TElOCSPClient findOCSPClientByLocation(String location, TElX509CertificateValidator validator)
	{
		for (int i = 0; i < FClients.getCount(); i++)
			if (((TElOCSPClient) FClients.getItem(i)).supportsLocation(location))
				return (TElOCSPClient) FClients.getItem(i);
		return null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
