/*
 * Holds a certificate's extensions: one decoded object per well-known extension, a bit set in
 * FIncluded telling which were present, and a list of the others. clearExtensions runs from the
 * constructor, giving every typed field a new empty object and zeroing the bits, so after
 * construction each typed getter returns an object. Callers test getIncluded before relying on an
 * object's content, as TElCertificateLookup does for the subject key identifier before comparing
 * it.
 */
package ObnoRix.Base;

/**
 * A certificate's extensions. getIncluded tells which are present, one bit each: 1 authority key
 * id, 2 subject key id, 4 key usage, 8 private key usage period, 16 certificate policies, 32 policy
 * mappings, 64 subject alternative name, 128 issuer alternative name, 256 basic constraints, 512
 * name constraints, 1024 policy constraints, 2048 extended key usage, 4096 CRL distribution
 * points, 8192 authority information access, 0x1000000 OCSP no-check. Others are kept as they are.
 */
public class TElCertificateExtensions extends TSBBaseObject
{
	protected int FIncluded;
	protected TElKeyIdentifierExtension FAuthorityKeyIdentifier;
	protected TElKeyIdentifierExtension FSubjectKeyIdentifier;
	protected TElKeyUsageExtension FKeyUsage;
	protected TElAlternativeNameExtension FSubjectAlternativeName;
	protected TElAlternativeNameExtension FIssuerAlternativeName;
	protected TElBasicConstraintsExtension FBasicConstraints;
	protected TElNameConstraintsExtension FNameConstraints;
	protected TElExtendedKeyUsageExtension FExtendedKeyUsage;
	protected TElCRLDistributionPointsExtension FCRLDistributionPoints;
	protected TElAuthorityInformationAccessExtension FAuthorityInformationAccess;
	protected java.util.ArrayList<TElCustomExtension> FOthers = new java.util.ArrayList<TElCustomExtension>();

	static {fpc_init_typed_consts_helper();};

	public TElCertificateExtensions()
	{
		super();
		clearExtensions();
	}

	/**
	 * Each typed extension is replaced rather than emptied, so objects handed out earlier by the
	 * getters keep their old content and are no longer part of this set. Resetting FIncluded to 0
	 * makes every extension read as absent until loaded again.
	 */
	public void clearExtensions()
	{
		FIncluded = 0;
		FAuthorityKeyIdentifier = new TElKeyIdentifierExtension();
		FSubjectKeyIdentifier = new TElKeyIdentifierExtension();
		FKeyUsage = new TElKeyUsageExtension();
		FSubjectAlternativeName = new TElAlternativeNameExtension();
		FIssuerAlternativeName = new TElAlternativeNameExtension();
		FBasicConstraints = new TElBasicConstraintsExtension();
		FNameConstraints = new TElNameConstraintsExtension();
		FExtendedKeyUsage = new TElExtendedKeyUsageExtension();
		FCRLDistributionPoints = new TElCRLDistributionPointsExtension();
		FAuthorityInformationAccess = new TElAuthorityInformationAccessExtension();
		FOthers.clear();
	}

	public int getIncluded()
	{
		return FIncluded;
	}

	public TElKeyIdentifierExtension getAuthorityKeyIdentifier()
	{
		return FAuthorityKeyIdentifier;
	}

	public TElKeyIdentifierExtension getSubjectKeyIdentifier()
	{
		return FSubjectKeyIdentifier;
	}

	public TElKeyUsageExtension getKeyUsage()
	{
		return FKeyUsage;
	}

	public TElAlternativeNameExtension getSubjectAlternativeName()
	{
		return FSubjectAlternativeName;
	}

	public TElAlternativeNameExtension getIssuerAlternativeName()
	{
		return FIssuerAlternativeName;
	}

	public TElBasicConstraintsExtension getBasicConstraints()
	{
		return FBasicConstraints;
	}

	public TElNameConstraintsExtension getNameConstraints()
	{
		return FNameConstraints;
	}

	public TElExtendedKeyUsageExtension getExtendedKeyUsage()
	{
		return FExtendedKeyUsage;
	}

	public TElCRLDistributionPointsExtension getCRLDistributionPoints()
	{
		return FCRLDistributionPoints;
	}

	public TElAuthorityInformationAccessExtension getAuthorityInformationAccess()
	{
		return FAuthorityInformationAccess;
	}

	/**
	 * Counts only the extensions that have no typed field here.
	 */
	public int getOtherCount()
	{
		return FOthers.size();
	}

	public TElCustomExtension getOtherExtension(int index)
	{
		return FOthers.get(index);
	}

	/**
	 * Empty; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
