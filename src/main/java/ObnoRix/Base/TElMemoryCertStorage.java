/*
 * Keeps certificates in a list it owns. add stores a fresh clone bound to this storage, and remove
 * frees the stored object. Both change the list under the shared resource's write lock and flag
 * the chains for rebuilding.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A certificate storage in memory: it holds its own copies of the certificates added.
 */
public class TElMemoryCertStorage extends TElCustomCertStorage
{
	protected ArrayList FCertificateList = new ArrayList();

	static {fpc_init_typed_consts_helper();};

	public TElMemoryCertStorage()
	{
		this(null);
	}

	public TElMemoryCertStorage(Object owner)
	{
		// An owner that is not a TObject is dropped, and null is passed on instead.
		super(owner instanceof TObject ? (TObject) owner : null);
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	@Override
	public int getCount()
	{
		return FCertificateList.getCount();
	}

	@Override
	public TElX509Certificate getCertificate(int index)
	{
		return (TElX509Certificate) FCertificateList.getItem(index);
	}

	public ArrayList getCertificateList()
	{
		return FCertificateList;
	}

	@Override
	public void add(TElX509Certificate certificate, boolean copyPrivateKey)
	{
		TElX509Certificate copy = new TElX509Certificate(null);
		// The caller's certificate stays with the caller; only the clone, with or without its
		// private key, joins the list.
		certificate.clone(copy, copyPrivateKey);
		copy.setCertStorage(this);
		FSharedResource.waitToWrite();
		try
		{
			FCertificateList.add_2(copy);
			FRebuildChains = true;
		}
		finally
		{
			FSharedResource.done();
		}
	}

	@Override
	public void remove(int index)
	{
		FSharedResource.waitToWrite();
		try
		{
			TElX509Certificate c = getCertificate(index);
			FCertificateList.removeAt(index);
			FRebuildChains = true;
			// The certificate is freed only after it has left the list, so the list never holds a
			// freed certificate.
			c.Free();
		}
		finally
		{
			FSharedResource.done();
		}
	}

	/** Adds copies of the chain's certificates. */
	public void importFrom(TElX509CertificateChain chain, boolean copyPrivateKey)
	{
		// A null chain adds nothing.
		if (chain != null)
			for (int i = 0; i < chain.getCount(); i++)
				add(chain.getCertificate(i), copyPrivateKey);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
