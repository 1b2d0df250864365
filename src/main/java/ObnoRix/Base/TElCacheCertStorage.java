package ObnoRix.Base;

import java.util.Date;

/**
 * The validation cache: cached certificates (copies) with their validation results, read and
 * written under the storage's lock.
 */
public class TElCacheCertStorage extends TElCustomCertStorage
{
	protected ArrayList FCertificates = new ArrayList();

	static {fpc_init_typed_consts_helper();};

	public TElCacheCertStorage(Object owner)
	{
		super(owner instanceof org.freepascal.rtl.TObject ? (org.freepascal.rtl.TObject) owner : null);
	}

	public void beginWrite()
	{
		FSharedResource.waitToWrite();
	}

	public void endWrite()
	{
		FSharedResource.done();
	}

	@Override
	public int getCount()
	{
		return FCertificates.getCount();
	}

	@Override
	public TElX509Certificate getCertificate(int index)
	{
		return (TElX509CachedCertificate) FCertificates.getItem(index);
	}

	/** Caches a copy of the certificate (without its private key). */
	@Override
	public void add(TElX509Certificate certificate, boolean copyPrivateKey)
	{
		TElX509CachedCertificate c = new TElX509CachedCertificate();
		certificate.clone(c, false);
		c.setCertStorage(this);
		FCertificates.add_2(c);
		FRebuildChains = true;
	}

	/** Caches a copy of the certificate with its first validation result. */
	public void add(TElX509Certificate certificate, Date timestamp, TSBCertificateValidity validity, int reason, TElX509CertificateValidator validator)
	{
		add(certificate, false);
		TElX509CertificateValidationResult r = new TElX509CertificateValidationResult(validator);
		r.setLastValidatedTime(timestamp);
		r.setValidity(validity);
		r.setReason(reason);
		((TElX509CachedCertificate) getCertificate(getCount() - 1)).addValidationResult(r);
	}

	@Override
	public void remove(int index)
	{
		TElX509Certificate c = getCertificate(index);
		FCertificates.removeAt(index);
		FRebuildChains = true;
		c.Free();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
