/*
 * Parses an EnvelopedData element into originator certificates and CRLs, key transport recipients,
 * the encrypted content and unprotected attributes. loadFromTag checks the version and then calls
 * readCommon, which walks the elements from index 1 and returns the index after the encrypted
 * content. The AuthEnvelopedData subclass reuses readCommon and reads its own trailing elements
 * from that index. readCertificatesAndCRLs is also called by the SignedData reader.
 */
package ObnoRix.Base;

/**
 * EnvelopedData { version, [0] originatorInfo, recipientInfos, encryptedContentInfo, [1]
 * unprotectedAttrs } (RFC 5652), and the AuthEnvelopedData of RFC 5083 ({ version, [0]
 * originatorInfo, recipientInfos, authEncryptedContentInfo, [1] authAttrs, mac, [2] unauthAttrs })
 * read as its subclass.
 */
public class TElPKCS7EnvelopedData extends TSBBaseObject
{
	protected int FVersion;
	protected TElMemoryCertStorage FOriginatorCertificates = new TElMemoryCertStorage();
	protected TElMemoryCRLStorage FOriginatorCRLs = new TElMemoryCRLStorage();
	protected java.util.ArrayList<TElPKCS7Recipient> FRecipients = new java.util.ArrayList<TElPKCS7Recipient>();
	protected TElPKCS7EncryptedContent FEncryptedContent = new TElPKCS7EncryptedContent();
	/**
	 * Holds the unprotectedAttrs here, and the unauthAttrs when the subclass reads an
	 * AuthEnvelopedData.
	 */
	protected TElPKCS7Attributes FUnprotectedAttributes = new TElPKCS7Attributes();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7EnvelopedData()
	{
		super();
	}

	public TElMemoryCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}

	public TElMemoryCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}

	public int getRecipientCount()
	{
		return FRecipients.size();
	}

	public TElPKCS7Recipient getRecipient(int index)
	{
		return FRecipients.get(index);
	}

	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}

	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}

	/** Reads certificates ([0]) and CRLs ([1]) of an OriginatorInfo or SignedData into the storages. */
	static int readCertificatesAndCRLs(TElASN1ConstrainedTag set, TElMemoryCertStorage certs, TElMemoryCRLStorage crls, boolean certificates)
	{
		for (int i = 0; i < set.getCount(); i++)
		{
			TElASN1CustomTag f = set.getField(i);
			// Elements that are not SEQUENCEs, such as certificates or revocation data of other
			// formats under an implicit tag, are passed over without an error.
			if (!f.checkType((byte) 0x30, true))
				continue;
			byte[] enc = f.saveToBuffer();
			if (certificates)
			{
				TElX509Certificate c = new TElX509Certificate(null);
				try
				{
					c.loadFromBuffer(enc);
					certs.add(c, true);
				}
				finally
				{
					// The temporary certificate is freed in finally, whether or not loading or
					// adding succeeded.
					c.Free();
				}
			}
			else
			{
				TElCertificateRevocationList crl = new TElCertificateRevocationList();
				if (crl.loadFromBuffer(enc) != 0)
					return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
				crls.add(crl);
			}
		}
		return 0;
	}

	/** Reads the originator info, recipients and encrypted content from index 1 on; the next index, or -1. */
	protected final int readCommon(TElASN1ConstrainedTag t)
	{
		int i = 1;
		if (i < t.getCount() && t.getField(i).checkType((byte) 0xA0, true))
		{
			TElASN1ConstrainedTag oi = (TElASN1ConstrainedTag) t.getField(i++);
			// Masking with 0xDF clears the constructed bit, so 0xA0 and 0x80 both count as [0]
			// certificates and 0xA1 and 0x81 both count as [1] CRLs; other fields of the
			// originator info are ignored.
			for (int j = 0; j < oi.getCount(); j++)
				if (oi.getField(j).getIsConstrained() && ((oi.getField(j).getTagId() & 0xDF) == 0x80 || (oi.getField(j).getTagId() & 0xDF) == 0x81)
					&& readCertificatesAndCRLs((TElASN1ConstrainedTag) oi.getField(j), FOriginatorCertificates, FOriginatorCRLs, (oi.getField(j).getTagId() & 0xDF) == 0x80) != 0)
					return -1;
		}
		if (i >= t.getCount() || !t.getField(i).checkType((byte) 0x31, true))
			return -1;
		TElASN1ConstrainedTag ris = (TElASN1ConstrainedTag) t.getField(i++);
		for (int j = 0; j < ris.getCount(); j++)
		{
			TElPKCS7Recipient r = new TElPKCS7Recipient();
			// recipients of other kinds (key agreement, KEK, password) are passed over
			if (r.loadFromTag(ris.getField(j)))
				FRecipients.add(r);
		}
		if (i >= t.getCount() || !FEncryptedContent.loadFromTag(t.getField(i)))
			return -1;
		// Without originator info, version, recipientInfos and encryptedContentInfo sit at indexes
		// 0 to 2, so 3 is returned; with originator info, 4 is returned.
		return i + 1;
	}

	/** Reads the EnvelopedData element; 0 or an SBPKCS7 error code. */
	int loadFromTag(TElASN1ConstrainedTag t)
	{
		if (t.getCount() < 3 || !t.getField(0).checkType((byte) 0x02, false))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) t.getField(0));
		// Only versions 0 to 4 pass; any other version is rejected before the rest of the element
		// is read.
		if (FVersion < 0 || FVersion > 4)
			return SBPKCS7.SB_PKCS7_ERROR_UNSUPPORTED_VERSION;
		int i = readCommon(t);
		if (i < 0)
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		if (i < t.getCount() && t.getField(i).checkType((byte) 0xA1, true) && !FUnprotectedAttributes.loadFromTag((TElASN1ConstrainedTag) t.getField(i)))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		return 0;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
