/*
 * Reads an AuthEnvelopedData element using the EnvelopedData reader. It checks the version, then
 * lets the inherited readCommon take the originator info, recipients and content. After that it
 * reads the optional authenticated attributes, the required MAC and the optional unauthenticated
 * attributes, in that order. The unauthenticated attributes and the encrypted content are kept in
 * inherited fields, which the getters here expose under their RFC 5083 names.
 */
package ObnoRix.Base;

/**
 * AuthEnvelopedData (RFC 5083): enveloped data encrypted with an authenticating cipher, its MAC,
 * and authenticated and unauthenticated attributes.
 */
public class TElPKCS7AuthEnvelopedData extends TElPKCS7EnvelopedData
{
	protected TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	protected byte[] FAuthenticatedAttributesPlain = new byte[0];
	protected byte[] FMac = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7AuthEnvelopedData()
	{
		super();
	}

	public TElPKCS7EncryptedContent getAuthEncryptedContent()
	{
		return FEncryptedContent;
	}

	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	/** The authenticated attributes as the MAC covers them: their DER as a SET (tag 31). */
	public byte[] getAuthenticatedAttributesPlain()
	{
		return FAuthenticatedAttributesPlain;
	}

	public byte[] getMac()
	{
		return FMac;
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnprotectedAttributes;
	}

	@Override
	int loadFromTag(TElASN1ConstrainedTag t)
	{
		// At least four elements are needed: version, recipientInfos, authEncryptedContentInfo and
		// mac.
		if (t.getCount() < 4 || !t.getField(0).checkType((byte) 0x02, false))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) t.getField(0));
		if (FVersion != 0)
			return SBPKCS7.SB_PKCS7_ERROR_UNSUPPORTED_VERSION;
		int i = readCommon(t);
		if (i < 0)
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		if (i < t.getCount() && t.getField(i).checkType((byte) 0xA1, true))
		{
			TElASN1ConstrainedTag attrs = (TElASN1ConstrainedTag) t.getField(i++);
			if (!FAuthenticatedAttributes.loadFromTag(attrs))
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
			byte[] enc = attrs.saveToBuffer();
			// The [1] IMPLICIT tag byte is replaced by the SET tag so that the stored bytes match
			// what the MAC is computed over; the rest of the encoding is kept as read.
			enc[0] = 0x31;
			FAuthenticatedAttributesPlain = enc;
		}
		if (i >= t.getCount() || !t.getField(i).checkType((byte) 0x04, false))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		// The mac is required: if it is absent, or the element here is not an OCTET STRING, the
		// whole element is invalid.
		FMac = ((TElASN1SimpleTag) t.getField(i++)).getContent();
		if (i < t.getCount() && t.getField(i).checkType((byte) 0xA2, true) && !FUnprotectedAttributes.loadFromTag((TElASN1ConstrainedTag) t.getField(i)))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		return 0;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
