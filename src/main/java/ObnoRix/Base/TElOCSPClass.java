package ObnoRix.Base;

/**
 * What OCSP clients have in common: the name of the requestor, whether certificates go with a
 * signed request, the certificates to sign with, and the handler asked for the certificate that
 * signed a response.
 */
public class TElOCSPClass extends TSBBaseObject
{
	protected boolean FIncludeCertificates;
	protected TElGeneralName FRequestorName = new TElGeneralName();
	protected TElCustomCertStorage FSigningCertStorage;
	protected TSBOCSPCertificateNeededEvent FOnCertificateNeeded = new TSBOCSPCertificateNeededEvent();

	static {fpc_init_typed_consts_helper();};

	public TElOCSPClass()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FRequestorName};
		SBUtils.freeAndNil(os);
		FRequestorName = (TElGeneralName) os[0];
		FSigningCertStorage = null;
		super.Destroy();
	}

	public boolean getIncludeCertificates()
	{
		return FIncludeCertificates;
	}

	public TElCustomCertStorage getSigningCertStorage()
	{
		return FSigningCertStorage;
	}

	public TSBOCSPCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBOCSPCertificateNeededEvent result = new TSBOCSPCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}

	public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeeded);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
