package ObnoRix.Base;

/**
 * Writes certificate extensions from a TElCertificateExtensions as Extension elements
 * (SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }).
 */
public class TElExtensionWriter extends TSBBaseObject
{
	protected TElCertificateExtensions FExtensions;
	protected boolean FCertificateExtensions;

	static {fpc_init_typed_consts_helper();};

	public TElExtensionWriter(TElCertificateExtensions extensions, boolean certificateExtensions)
	{
		super();
		FExtensions = extensions;
		FCertificateExtensions = certificateExtensions;
	}

	/** The subject key identifier extension (2.5.29.14), its value an OCTET STRING of the key id. */
	public byte[] writeExtensionSubjectKeyIdentifier()
	{
		TElKeyIdentifierExtension ski = FExtensions.getSubjectKeyIdentifier();
		byte[] value = SBASN1.writeOctetString(ski.getKeyIdentifier());
		byte[][] parts = ski.getCritical()
			? new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID("2.5.29.14")), SBASN1.writePrimitive((byte) 0x01, new byte[]{(byte) 0xFF}), SBASN1.writeOctetString(value)}
			: new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID("2.5.29.14")), SBASN1.writeOctetString(value)};
		return SBASN1.writeArraySequence(parts);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
