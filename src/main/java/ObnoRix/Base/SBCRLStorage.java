package ObnoRix.Base;

/**
 * CRL storage unit: the shared CRL manager, made on first use and freed with its last user.
 */
public final class SBCRLStorage
{
	static TElCRLManager G_Manager;
	static int G_RefCount;

	static {fpc_init_typed_consts_helper();};

	public static synchronized TElCRLManager crlManagerAddRef()
	{
		if (G_Manager == null)
			G_Manager = new TElCRLManager();
		G_RefCount++;
		return G_Manager;
	}

	public static synchronized void crlManagerRelease()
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
