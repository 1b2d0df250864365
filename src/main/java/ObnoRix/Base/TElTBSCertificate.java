package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The to-be-signed part of a certificate as read: version (1..3), serial number, the signature
 * algorithm named inside it, validity, subject public key info and unique IDs.
 */
public class TElTBSCertificate extends TObject
{
	protected int FVersion = 1;
	protected byte[] FSerialNumber = new byte[0];
	protected TElAlgorithmIdentifier FSignatureIdentifier;
	protected TElStringList FIssuer = new TElStringList();
	protected TElStringList FSubject = new TElStringList();
	protected TValidity FValidity = new TValidity();
	protected TElSubjectPublicKeyInfo FSubjectPublicKeyInfo = new TElSubjectPublicKeyInfo();
	protected byte[] FIssuerUniqueID = new byte[0];
	protected byte[] FSubjectUniqueID = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElTBSCertificate()
	{
		super();
	}

	public void clear()
	{
		FVersion = 1;
		FSerialNumber = new byte[0];
		FSignatureIdentifier = null;
		FIssuer.clear();
		FSubject.clear();
		FValidity = new TValidity();
		FSubjectPublicKeyInfo.clear();
		FIssuerUniqueID = new byte[0];
		FSubjectUniqueID = new byte[0];
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public TElSubjectPublicKeyInfo getSubjectPublicKeyInfo()
	{
		return FSubjectPublicKeyInfo;
	}

	/** A copy of the validity period. */
	public TValidity getValidity()
	{
		TValidity result = new TValidity();
		FValidity.fpcDeepCopy(result);
		return result;
	}

	public void setValidity(TValidity value)
	{
		value.fpcDeepCopy(FValidity);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
