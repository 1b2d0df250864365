package ObnoRix.Base;

/**
 * What to look for in a certificate storage. Criteria bits: 1 issuer name, 2 subject name, 0x80
 * subject key identifier, 0x800 public key hash. Option bits: 1 every criterion must match (else
 * any one), 2 names compare by their normalized strings (else by encoding).
 */
public class TElCertificateLookup extends TSBBaseObject
{
	protected int FCriteria;
	protected int FOptions;
	protected TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
	protected TElRelativeDistinguishedName FSubjectRDN = new TElRelativeDistinguishedName();
	protected byte[] FSubjectKeyIdentifier = new byte[0];
	protected byte[] FPublicKeyHash = new byte[0];
	protected int FPublicKeyHashAlgorithm = SBConstants.SB_ALGORITHM_DGST_SHA1;

	static {fpc_init_typed_consts_helper();};

	public TElCertificateLookup(Object owner)
	{
		super();
	}

	public int getCriteria()
	{
		return FCriteria;
	}

	public void setCriteria(int value)
	{
		FCriteria = value;
	}

	public int getOptions()
	{
		return FOptions;
	}

	public void setOptions(short value)
	{
		FOptions = value;
	}

	public TElRelativeDistinguishedName getIssuerRDN()
	{
		return FIssuerRDN;
	}

	public TElRelativeDistinguishedName getSubjectRDN()
	{
		return FSubjectRDN;
	}

	public void setSubjectKeyIdentifier(byte[] value)
	{
		FSubjectKeyIdentifier = SBUtils.cloneArray(value);
	}

	public void setPublicKeyHash(byte[] value)
	{
		FPublicKeyHash = SBUtils.cloneArray(value);
	}

	public void setPublicKeyHashAlgorithm(int value)
	{
		FPublicKeyHashAlgorithm = value;
	}

	protected final boolean sameName(TElRelativeDistinguishedName a, TElRelativeDistinguishedName b)
	{
		return (FOptions & 2) != 0 ? SBRDN.compareRDNAsStrings(a, b) : SBRDN.compareRDN(a, b);
	}

	/** Whether the certificate meets the criteria (no criteria: every certificate does). */
	public boolean matches(TElX509Certificate cert)
	{
		boolean all = (FOptions & 1) != 0;
		int tested = 0;
		int met = 0;
		if ((FCriteria & 1) != 0)
		{
			tested++;
			if (sameName(FIssuerRDN, cert.getIssuerRDN()))
				met++;
		}
		if ((FCriteria & 2) != 0)
		{
			tested++;
			if (sameName(FSubjectRDN, cert.getSubjectRDN()))
				met++;
		}
		if ((FCriteria & 0x80) != 0)
		{
			tested++;
			if ((cert.getExtensions().getIncluded() & 2) != 0 && SBUtils.compareContent(FSubjectKeyIdentifier, cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier()))
				met++;
		}
		if ((FCriteria & 0x800) != 0)
		{
			tested++;
			byte[][] blob = new byte[1][];
			cert.getPublicKeyBlob(blob);
			if (SBUtils.compareContent(FPublicKeyHash, TElHashFunction.hash(TElHashFunction.class, FPublicKeyHashAlgorithm, blob[0], 0, blob[0].length)))
				met++;
		}
		return tested == 0 || (all ? met == tested : met > 0);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
