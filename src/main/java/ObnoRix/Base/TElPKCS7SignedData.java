/*
 * Parses a SignedData element and writes one back from its fields. loadFromTag checks the fixed
 * leading elements and the final signerInfos SET, and resets the content, storages and signer
 * list. It then reads the content parts, any [0] certificates and [1] CRLs in between, and each
 * signer. saveToBuffer joins the stored content parts and re-encodes the same layout, taking the
 * certificates, CRLs and signers from their own encodings.
 */
package ObnoRix.Base;

/**
 * SignedData { version, digestAlgorithms, encapContentInfo, [0] certificates, [1] crls,
 * signerInfos } (RFC 5652): the certificates and CRLs carried, the signed content in the parts it
 * was written in, and the signers.
 */
public class TElPKCS7SignedData extends TSBBaseObject
{
	protected int FVersion = 1;
	/**
	 * Holds the content of the digestAlgorithms SET without its tag and length; saveToBuffer wraps
	 * it in a SET again.
	 */
	protected byte[] FDigestAlgorithms = new byte[0];
	protected byte[] FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
	protected java.util.ArrayList<byte[]> FContentParts = new java.util.ArrayList<byte[]>();
	protected TElMemoryCertStorage FCertificates = new TElMemoryCertStorage();
	protected TElMemoryCRLStorage FCRLs = new TElMemoryCRLStorage();
	protected java.util.ArrayList<TElPKCS7Signer> FSigners = new java.util.ArrayList<TElPKCS7Signer>();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7SignedData()
	{
		super();
	}

	public void setVersion(int value)
	{
		FVersion = value;
	}

	public TElMemoryCertStorage getCertificates()
	{
		return FCertificates;
	}

	public int getContentPartCount()
	{
		return FContentParts.size();
	}

	public TElASN1DataSource getContentPart(int index)
	{
		byte[] part = FContentParts.get(index);
		return new TElASN1DataSource(part, 0, part.length);
	}

	int loadFromTag(TElASN1ConstrainedTag t)
	{
		// At least four elements are needed, and signerInfos is always taken from the last one.
		if (t.getCount() < 4 || !t.getField(0).checkType((byte) 0x02, false) || !t.getField(1).checkType((byte) 0x31, true)
			|| !t.getField(2).checkType((byte) 0x30, true) || !t.getField(t.getCount() - 1).checkType((byte) 0x31, true))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) t.getField(0));
		if (FVersion < 1 || FVersion > 5)
			return SBPKCS7.SB_PKCS7_ERROR_UNSUPPORTED_VERSION;
		FDigestAlgorithms = ((TElASN1ConstrainedTag) t.getField(1)).encodeContent();
		TElASN1ConstrainedTag eci = (TElASN1ConstrainedTag) t.getField(2);
		if (eci.getCount() < 1 || !eci.getField(0).checkType((byte) 0x06, false))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		FContentType = ((TElASN1SimpleTag) eci.getField(0)).getContent();
		FContentParts.clear();
		// New storages replace the old ones, so a storage obtained from getCertificates before
		// loading is not the one that gets filled.
		FCertificates = new TElMemoryCertStorage();
		FCRLs = new TElMemoryCRLStorage();
		FSigners.clear();
		if (eci.getCount() > 1)
		{
			if (!eci.getField(1).checkType((byte) 0xA0, true) || ((TElASN1ConstrainedTag) eci.getField(1)).getCount() != 1
				|| !TElPKCS7EncryptedContent.collectParts(((TElASN1ConstrainedTag) eci.getField(1)).getField(0), FContentParts))
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		}
		// Only [0] certificates and [1] CRLs may sit between the content info and the signers; any
		// other element fails the load.
		for (int i = 3; i < t.getCount() - 1; i++)
		{
			TElASN1CustomTag f = t.getField(i);
			if (f.checkType((byte) 0xA0, true) || f.checkType((byte) 0xA1, true))
			{
				if (TElPKCS7EnvelopedData.readCertificatesAndCRLs((TElASN1ConstrainedTag) f, FCertificates, FCRLs, f.checkType((byte) 0xA0, true)) != 0)
					return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
			}
			else
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		}
		TElASN1ConstrainedTag signers = (TElASN1ConstrainedTag) t.getField(t.getCount() - 1);
		for (int i = 0; i < signers.getCount(); i++)
		{
			TElPKCS7Signer s = new TElPKCS7Signer();
			// A single signer that fails to load fails the whole element, and the fields already
			// read keep their new values.
			if (!s.loadFromTag(signers.getField(i)))
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
			FSigners.add(s);
		}
		return 0;
	}

	/** The SignedData element. */
	byte[] saveToBuffer()
	{
		byte[] content = SBUtils.sbConcatMultipleArrays(FContentParts.toArray(new byte[0][]));
		// With no content parts the content is left out (detached); otherwise all parts are
		// written as one primitive OCTET STRING, so content read in several parts is saved as one.
		byte[] eci = FContentParts.isEmpty()
			? SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(FContentType)})
			: SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(FContentType), SBASN1.writeExplicit(SBASN1.writeOctetString(content))});
		byte[][] certs = new byte[FCertificates.getCount()][];
		for (int i = 0; i < certs.length; i++)
			certs[i] = FCertificates.getCertificate(i).getCertificateBinary();
		byte[][] crls = new byte[FCRLs.getCount()][];
		for (int i = 0; i < crls.length; i++)
			crls[i] = ((TElCertificateRevocationList) FCRLs.getCRL(i)).FEncoded;
		byte[][] signers = new byte[FSigners.size()][];
		for (int i = 0; i < signers.length; i++)
			signers[i] = FSigners.get(i).FEncoded;
		java.util.ArrayList<byte[]> parts = new java.util.ArrayList<byte[]>();
		parts.add(SBASN1.writeInteger(FVersion, (byte) 0x02));
		parts.add(SBASN1.writePrimitive((byte) 0x31, FDigestAlgorithms));
		parts.add(eci);
		// The certificate and CRL fields are written only when their storage is not empty.
		if (certs.length > 0)
			parts.add(SBASN1.writePrimitive((byte) 0xA0, SBUtils.sbConcatMultipleArrays(certs)));
		if (crls.length > 0)
			parts.add(SBASN1.writePrimitive((byte) 0xA1, SBUtils.sbConcatMultipleArrays(crls)));
		parts.add(SBASN1.writeSet(signers));
		return SBASN1.writeArraySequence(parts.toArray(new byte[0][]));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
