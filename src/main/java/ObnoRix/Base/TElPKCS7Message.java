/*
 * Parses a CMS message from a buffer or a stream, and writes a signed data message back.
 * loadFromBuffer reads the outer ContentInfo, sets FContentType from its OID and passes the inner
 * SEQUENCE to the reader for that type; plain data is collected straight into FData. When the
 * input is the bare content, the content type and the no-outer-ContentInfo flag must be set before
 * loading.
 */
package ObnoRix.Base;

/**
 * A PKCS#7/CMS message: ContentInfo { contentType OID, [0] EXPLICIT content }, or, with no outer
 * content info, the content alone of the type set beforehand.
 */
public class TElPKCS7Message extends TSBBaseObject
{
	protected TSBPKCS7ContentType FContentType = TSBPKCS7ContentType.ctData;
	protected boolean FNoOuterContentInfo;
	protected byte[] FData = new byte[0];
	protected TElPKCS7SignedData FSignedData = new TElPKCS7SignedData();
	protected TElPKCS7EnvelopedData FEnvelopedData = new TElPKCS7EnvelopedData();
	protected TElPKCS7EncryptedData FEncryptedData = new TElPKCS7EncryptedData();
	protected TElPKCS7AuthEnvelopedData FAuthEnvelopedData = new TElPKCS7AuthEnvelopedData();
	protected TElPKCS7AuthenticatedData FAuthenticatedData = new TElPKCS7AuthenticatedData();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7Message()
	{
		super();
	}

	public TSBPKCS7ContentType getContentType()
	{
		return FContentType;
	}

	public void setContentType(TSBPKCS7ContentType value)
	{
		FContentType = value;
	}

	public void setNoOuterContentInfo(boolean value)
	{
		FNoOuterContentInfo = value;
	}

	public TElPKCS7SignedData getSignedData()
	{
		return FSignedData;
	}

	public TElPKCS7EnvelopedData getEnvelopedData()
	{
		return FEnvelopedData;
	}

	public TElPKCS7EncryptedData getEncryptedData()
	{
		return FEncryptedData;
	}

	public TElPKCS7AuthEnvelopedData getAuthEnvelopedData()
	{
		return FAuthEnvelopedData;
	}

	/** Reads the message; 0 or an SBPKCS7 error code. */
	public int loadFromBuffer(byte[] buffer)
	{
		if (buffer == null || buffer.length == 0)
			return SBPKCS7.SB_PKCS7_ERROR_NO_DATA;
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		if (root.loadFromBufferSingle(buffer) < 0 || !root.getField(0).checkType((byte) 0x30, true))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_ASN_DATA;
		TElASN1ConstrainedTag content = (TElASN1ConstrainedTag) root.getField(0);
		if (!FNoOuterContentInfo)
		{
			if (content.getCount() < 1 || !content.getField(0).checkType((byte) 0x06, false))
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
			String oid = SBStrUtils.oidToStr(((TElASN1SimpleTag) content.getField(0)).getContent());
			// The index found in CONTENT_TYPE_OIDS is used as an ordinal of TSBPKCS7ContentType,
			// both here and when saving, so the two must list the types in the same order.
			int type = java.util.Arrays.asList(SBPKCS7.CONTENT_TYPE_OIDS).indexOf(oid);
			if (type < 0)
				return SBPKCS7.SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE;
			FContentType = TSBPKCS7ContentType.values()[type];
			if (content.getCount() != 2 || !content.getField(1).checkType((byte) 0xA0, true) || ((TElASN1ConstrainedTag) content.getField(1)).getCount() != 1)
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO;
			TElASN1CustomTag inner = ((TElASN1ConstrainedTag) content.getField(1)).getField(0);
			if (FContentType == TSBPKCS7ContentType.ctData)
			{
				java.util.ArrayList<byte[]> parts = new java.util.ArrayList<byte[]>();
				// Masking with 0xDF accepts both a primitive (0x04) and a constructed (0x24) OCTET
				// STRING; the pieces of a constructed one are joined in order.
				if ((inner.getTagId() & 0xDF) != 0x04 || !TElPKCS7EncryptedContent.collectParts(inner, parts))
					return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
				FData = SBUtils.sbConcatMultipleArrays(parts.toArray(new byte[0][]));
				return 0;
			}
			if (!inner.checkType((byte) 0x30, true))
				return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
			content = (TElASN1ConstrainedTag) inner;
		}
		// Without an outer ContentInfo, ctData and any other type with no case below reach the
		// default and are reported as unknown.
		switch (FContentType)
		{
			case ctSignedData :
				return FSignedData.loadFromTag(content);
			case ctEnvelopedData :
				return FEnvelopedData.loadFromTag(content);
			case ctEncryptedData :
				return FEncryptedData.loadFromTag(content);
			case ctAuthEnvelopedData :
				return FAuthEnvelopedData.loadFromTag(content);
			case ctAuthenticatedData :
				return FAuthenticatedData.loadFromTag(content);
			default :
				return SBPKCS7.SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE;
		}
	}

	/** Reads count bytes of the stream (all that is left for 0) as a message. */
	public int loadFromStream(TElStream stream, int count)
	{
		long left = stream.getLength() - stream.getPosition();
		// For example, a stream of length 100 at position 40 gives n = 60 for count 0 and also for
		// count 80, and n = 20 for count 20.
		int n = count > 0 ? (int) Math.min(count, left) : (int) left;
		byte[] buf = new byte[n];
		int done = 0;
		while (done < n)
		{
			int r = stream.read(buf, done, n - done);
			// A read that returns zero or less stops the loop, and only the bytes read so far are
			// parsed.
			if (r <= 0)
				break;
			done += r;
		}
		return loadFromBuffer(SBUtils.cloneArray(buf, 0, done));
	}

	/**
	 * Writes a signed data message (the type that can be written) into buffer[0]; size[0] in: its
	 * room, out: the length. False when the room is too small or the type cannot be written.
	 */
	public boolean saveToBuffer(byte[][] buffer, int[] size)
	{
		if (FContentType != TSBPKCS7ContentType.ctSignedData)
			return false;
		byte[] out = FSignedData.saveToBuffer();
		if (!FNoOuterContentInfo)
			out = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID(SBPKCS7.CONTENT_TYPE_OIDS[FContentType.ordinal()])), SBASN1.writeExplicit(out)});
		// Passing size[0] = 0 returns false along with the needed length, so a caller can size its
		// buffer first.
		if (size[0] < out.length)
		{
			size[0] = out.length;
			return false;
		}
		// A missing or too short buffer[0] is replaced by a new array of the exact length, which
		// the caller receives through buffer[0].
		if (buffer[0] == null || buffer[0].length < out.length)
			buffer[0] = new byte[out.length];
		SBUtils.sbMove(out, 0, buffer[0], 0, out.length);
		size[0] = out.length;
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
