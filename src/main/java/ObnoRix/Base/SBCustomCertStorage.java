package ObnoRix.Base;

/**
 * Certificate storage unit: whether one certificate issued another.
 */
public final class SBCustomCertStorage
{
	static {fpc_init_typed_consts_helper();};

	/**
	 * True when issuer's subject is certificate's issuer name and, if useKeyIdentifiers and both
	 * carry them, certificate's authority key id is issuer's subject key id.
	 */
	public static boolean isIssuerCertificate(TElX509Certificate certificate, TElX509Certificate issuer, boolean useKeyIdentifiers)
	{
		if (!SBRDN.compareRDN(certificate.getIssuerRDN(), issuer.getSubjectRDN()))
			return false;
		if (useKeyIdentifiers && (certificate.getExtensions().getIncluded() & 1) != 0 && (issuer.getExtensions().getIncluded() & 2) != 0)
		{
			byte[] aki = certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier();
			if (aki.length > 0)
				return SBUtils.compareContent(aki, issuer.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
