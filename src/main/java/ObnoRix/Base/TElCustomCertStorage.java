package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The common part of certificate storages: reading and writing under a shared lock, searching
 * with a lookup, finding issuers, exporting, and the chains of the certificates held (each chain
 * named by the index of its end-entity certificate, one not issuing any other held certificate).
 */
public abstract class TElCustomCertStorage extends TElBaseCertStorage
{
	protected TElSharedResource FSharedResource = new TElSharedResource();
	protected boolean FRebuildChains = true;
	protected java.util.ArrayList<Integer> FChains = new java.util.ArrayList<Integer>();

	static {fpc_init_typed_consts_helper();};

	public TElCustomCertStorage(TObject owner)
	{
		super(owner);
	}

	public abstract int getCount();

	public abstract TElX509Certificate getCertificate(int index);

	/** Adds the certificate (a copy of it, with its private key when copyPrivateKey is set). */
	public abstract void add(TElX509Certificate certificate, boolean copyPrivateKey);

	public abstract void remove(int index);

	public void beginRead()
	{
		FSharedResource.waitToRead();
	}

	public void endRead()
	{
		FSharedResource.done();
	}

	public void clear()
	{
		for (int i = getCount() - 1; i >= 0; i--)
			remove(i);
	}

	/** The index of the first certificate meeting the lookup, or -1. */
	public int findFirst(TElCertificateLookup lookup)
	{
		beginRead();
		try
		{
			for (int i = 0; i < getCount(); i++)
				if (lookup.matches(getCertificate(i)))
					return i;
			return -1;
		}
		finally
		{
			endRead();
		}
	}

	/** The index of a certificate with the same encoding, or -1. */
	public int indexOf(TElX509Certificate certificate)
	{
		beginRead();
		try
		{
			for (int i = 0; i < getCount(); i++)
				if (getCertificate(i).sameCertificate(certificate))
					return i;
			return -1;
		}
		finally
		{
			endRead();
		}
	}

	/** Adds a copy of every certificate, with its private key, to the other storage. */
	public void exportTo(TElCustomCertStorage storage)
	{
		beginRead();
		try
		{
			for (int i = 0; i < getCount(); i++)
				storage.add(getCertificate(i), true);
		}
		finally
		{
			endRead();
		}
	}

	/** Appends the held certificates that issued the given one (see SBCustomCertStorage.isIssuerCertificate). */
	public void getIssuerCertificates(TElX509Certificate certificate, ArrayList list, boolean useKeyIdentifiers)
	{
		for (int i = 0; i < getCount(); i++)
			if (SBCustomCertStorage.isIssuerCertificate(certificate, getCertificate(i), useKeyIdentifiers))
				list.add_2(getCertificate(i));
	}

	protected final void rebuildChainsIfNeeded()
	{
		if (!FRebuildChains)
			return;
		FChains.clear();
		for (int i = 0; i < getCount(); i++)
		{
			boolean issuesOther = false;
			for (int j = 0; j < getCount() && !issuesOther; j++)
				issuesOther = j != i && !getCertificate(j).getSelfSigned() && SBCustomCertStorage.isIssuerCertificate(getCertificate(j), getCertificate(i), true);
			if (!issuesOther)
				FChains.add(i);
		}
		FRebuildChains = false;
	}

	public int getChainCount()
	{
		rebuildChainsIfNeeded();
		return FChains.size();
	}

	/** The index of the end-entity certificate of chain index. */
	public int getChain(int index)
	{
		rebuildChainsIfNeeded();
		return FChains.get(index);
	}

	public static boolean isReadOnly(Class<? extends TElCustomCertStorage> storage)
	{
		return isReadOnly__fpcvirtualclassmethod__(storage);
	}

	public static boolean isReadOnly__fpcvirtualclassmethod__(Class<? extends TElCustomCertStorage> storage)
	{
		return false;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
