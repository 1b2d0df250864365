/*
 * Maps each extension's OID to a bit through the KNOWN table and builds the typed extension object
 * for that bit. It stores that object on the shared extensions object, and sets the bit in its
 * FIncluded mask when loading succeeds. Extensions without a typed class end up in FOthers.
 */
package ObnoRix.Base;

/**
 * Reads certificate extensions into a TElCertificateExtensions. A malformed known extension
 * raises EElCertificateError in strict mode and is kept among the other extensions otherwise.
 */
public class TElExtensionReader extends TSBBaseObject
{
	protected TElCertificateExtensions FExtensions;
	protected boolean FStrictMode;

	// {OID, bit} of the extensions that are recognised
	static final Object[][] KNOWN = {
		{"2.5.29.35", 1}, {"2.5.29.14", 2}, {"2.5.29.15", 4}, {"2.5.29.16", 8}, {"2.5.29.32", 16},
		{"2.5.29.33", 32}, {"2.5.29.17", 64}, {"2.5.29.18", 128}, {"2.5.29.19", 256}, {"2.5.29.30", 512},
		{"2.5.29.36", 1024}, {"2.5.29.37", 2048}, {"2.5.29.31", 4096}, {"1.3.6.1.5.5.7.1.1", 8192},
		{"1.3.6.1.5.5.7.48.1.5", 0x1000000}};

	static {fpc_init_typed_consts_helper();};

	public TElExtensionReader(TElCertificateExtensions extensions, boolean strictMode)
	{
		super();
		FExtensions = extensions;
		FStrictMode = strictMode;
	}

	public void parseExtension(byte[] oid, boolean critical, byte[] value)
	{
		String dotted = SBStrUtils.oidToStr(oid);
		// A dotted OID not in KNOWN leaves bit at 0, so the switch builds a plain extension and
		// the mask does not change.
		int bit = 0;
		for (Object[] k : KNOWN)
			if (k[0].equals(dotted))
				bit = (Integer) k[1];
		TElCertificateExtensions e = FExtensions;
		TElCustomExtension ext;
		switch (bit)
		{
			case 1 : ext = e.FAuthorityKeyIdentifier = new TElKeyIdentifierExtension(); break;
			case 2 : ext = e.FSubjectKeyIdentifier = new TElKeyIdentifierExtension(); break;
			case 4 : ext = e.FKeyUsage = new TElKeyUsageExtension(); break;
			case 64 : ext = e.FSubjectAlternativeName = new TElAlternativeNameExtension(); break;
			case 128 : ext = e.FIssuerAlternativeName = new TElAlternativeNameExtension(); break;
			case 256 : ext = e.FBasicConstraints = new TElBasicConstraintsExtension(); break;
			case 512 : ext = e.FNameConstraints = new TElNameConstraintsExtension(); break;
			case 2048 : ext = e.FExtendedKeyUsage = new TElExtendedKeyUsageExtension(); break;
			case 4096 : ext = e.FCRLDistributionPoints = new TElCRLDistributionPointsExtension(); break;
			case 8192 : ext = e.FAuthorityInformationAccess = new TElAuthorityInformationAccessExtension(); break;
			default : ext = new TElCustomExtension(); break;
		}
		if (ext.load(oid, critical, value))
			e.FIncluded |= bit;
		else if (FStrictMode)
			throw new EElCertificateError(20493, "Invalid certificate data");
		else
			bit = 0;
		// A plain extension always goes into FOthers. A typed one that failed in lax mode is
		// loaded again as a plain extension from the same bytes and added there, while the typed
		// field keeps the failed object.
		if (ext.getClass() == TElCustomExtension.class)
			e.FOthers.add(ext);
		else if (bit == 0)
		{
			TElCustomExtension other = new TElCustomExtension();
			other.load(oid, critical, value);
			e.FOthers.add(other);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
