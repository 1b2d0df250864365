package ObnoRix.Base;

/**
 * The CA certificates found for a certificate (null stands for "no CA").
 */
public class TElX509CACertificateList extends TSBBaseObject
{
	protected java.util.ArrayList<TElX509CACertificateEntry> FEntries = new java.util.ArrayList<TElX509CACertificateEntry>();

	static {fpc_init_typed_consts_helper();};

	public TElX509CACertificateList()
	{
		super();
	}

	/**
	 * Adds the CA; with skipDuplicates a certificate already listed is not added again (a trusted
	 * source then marks the listed one trusted).
	 */
	public void add(TElX509Certificate certificate, boolean trusted, boolean skipDuplicates)
	{
		if (skipDuplicates && certificate != null)
			for (TElX509CACertificateEntry e : FEntries)
				if (e.FCertificate != null && e.FCertificate.sameCertificate(certificate))
				{
					e.FTrusted = e.FTrusted || trusted;
					return;
				}
		TElX509CACertificateEntry e = new TElX509CACertificateEntry();
		e.FCertificate = certificate;
		e.FTrusted = trusted;
		FEntries.add(e);
	}

	public int getCount()
	{
		return FEntries.size();
	}

	public TElX509CACertificateEntry getEntries(int index)
	{
		return FEntries.get(index);
	}

	public void remove(int index)
	{
		FEntries.remove(index);
	}

	public void clear()
	{
		FEntries.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
