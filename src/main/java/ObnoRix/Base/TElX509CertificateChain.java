package ObnoRix.Base;

/**
 * A certificate chain: the certificates from the end entity up towards the root, in order.
 */
public class TElX509CertificateChain extends TSBBaseObject
{
	protected java.util.ArrayList<TElX509Certificate> FCertificates = new java.util.ArrayList<TElX509Certificate>();

	static {fpc_init_typed_consts_helper();};

	public TElX509CertificateChain()
	{
		super();
	}

	public int getCount()
	{
		return FCertificates.size();
	}

	public TElX509Certificate getCertificate(int index)
	{
		return FCertificates.get(index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
