package ObnoRix.Base;

/**
 * Certificate retriever unit: the shared retriever manager, made on first use and freed with its last user.
 */
public final class SBCertRetriever
{
	static TElCertificateRetrieverManager G_Manager;
	static int G_RefCount;

	static {fpc_init_typed_consts_helper();};

	public static synchronized TElCertificateRetrieverManager certificateRetrieverManagerAddRef()
	{
		if (G_Manager == null)
			G_Manager = new TElCertificateRetrieverManager();
		G_RefCount++;
		return G_Manager;
	}

	public static synchronized void certificateRetrieverManagerRelease()
	{
		if (G_RefCount > 0 && --G_RefCount == 0)
		{
			G_Manager.Free();
			G_Manager = null;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
