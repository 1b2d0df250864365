package ObnoRix.Base;

/**
 * Certificate validator unit: the shared validation cache and texts for the validation log.
 */
public final class SBCertValidator
{
	static final TElCacheCertStorage G_CertificateCache = new TElCacheCertStorage(null);

	static {fpc_init_typed_consts_helper();};

	public static TElCacheCertStorage getCertificateCache()
	{
		return G_CertificateCache;
	}

	/** "true"/"false", or "yes"/"no" when not asBoolean. */
	public static String boolToStr(boolean value, boolean asBoolean)
	{
		return asBoolean ? (value ? "true" : "false") : (value ? "yes" : "no");
	}

	public static String crossCertificationValidationStrategyToStr(TSBX509CrossCertificationValidationStrategy strategy)
	{
		switch (strategy)
		{
			case csvsOptimistic : return "optimistic";
			case csvsPessimistic : return "pessimistic";
			case csvsSmart : return "smart";
			default : return "no cross certification";
		}
	}

	/** How the log names a certificate: its subject, issuer and serial number. */
	public static String getCertIdentifierForLogger(TElX509Certificate certificate)
	{
		if (certificate == null)
			return "none";
		return "subject: " + certificate.getSubjectRDN().saveToDNString() + ", issuer: " + certificate.getIssuerRDN().saveToDNString()
			+ ", S/N: " + SBUtils.binaryToString(SBX509.getOriginalSerialNumber(certificate));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
