package ObnoRix.Base;

/**
 * The common part of CRL storages: whether the storage is in use, and finding the CRLs that may
 * cover a certificate.
 */
public abstract class TElCustomCRLStorage extends TSBBaseObject
{
	protected boolean FEnabled = true;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCRLStorage()
	{
		super();
	}

	public abstract int getCount();

	public abstract TElAbstractCRL getCRL(int index);

	public abstract void add(TElAbstractCRL crl);

	public boolean getEnabled()
	{
		return FEnabled;
	}

	/**
	 * Appends the CRLs issued by the certificate's issuer or, when the distribution point names its
	 * CRL issuer, by that issuer.
	 */
	public void findMatchingCRLs(TElX509Certificate certificate, TElDistributionPoint distributionPoint, ArrayList list)
	{
		for (int i = 0; i < getCount(); i++)
		{
			TElAbstractCRL crl = getCRL(i);
			boolean match = SBRDN.compareRDN(crl.getIssuer(), certificate.getIssuerRDN());
			if (!match && distributionPoint != null)
				for (int j = 0; j < distributionPoint.getCRLIssuer().getCount() && !match; j++)
					match = distributionPoint.getCRLIssuer().getName(j).getNameType() == TSBGeneralName.gnDirectoryName
						&& SBRDN.compareRDN(crl.getIssuer(), distributionPoint.getCRLIssuer().getName(j).getDirectoryName());
			if (match)
				list.add_2(crl);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
