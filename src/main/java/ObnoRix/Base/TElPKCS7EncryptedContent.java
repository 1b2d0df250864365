package ObnoRix.Base;

/**
 * EncryptedContentInfo { contentType, contentEncryptionAlgorithm, [0] encryptedContent }: the
 * encrypted content is kept in the parts it was written in (one part for a primitive [0], one
 * per OCTET STRING of a constructed one).
 */
public class TElPKCS7EncryptedContent extends TSBBaseObject
{
	protected byte[] FContentType = new byte[0];
	protected byte[] FContentEncryptionAlgorithm = new byte[0];
	protected byte[] FContentEncryptionAlgorithmParams = new byte[0];
	protected java.util.ArrayList<byte[]> FParts = new java.util.ArrayList<byte[]>();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7EncryptedContent()
	{
		super();
	}

	public byte[] getContentType()
	{
		return FContentType;
	}

	public byte[] getContentEncryptionAlgorithm()
	{
		return FContentEncryptionAlgorithm;
	}

	/** The encoded parameters element of the algorithm (empty when absent). */
	public byte[] getContentEncryptionAlgorithmParams()
	{
		return FContentEncryptionAlgorithmParams;
	}

	public byte[] getEncryptedContent()
	{
		return SBUtils.sbConcatMultipleArrays(FParts.toArray(new byte[0][]));
	}

	public int getEncryptedContentPartCount()
	{
		return FParts.size();
	}

	public TElASN1DataSource getEncryptedContentPart(int index)
	{
		byte[] part = FParts.get(index);
		return new TElASN1DataSource(part, 0, part.length);
	}

	/** The content octets of an OCTET STRING, primitive or constructed (BER), in parts. */
	static boolean collectParts(TElASN1CustomTag tag, java.util.ArrayList<byte[]> parts)
	{
		if (!tag.getIsConstrained())
		{
			parts.add(((TElASN1SimpleTag) tag).getContent());
			return true;
		}
		TElASN1ConstrainedTag c = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < c.getCount(); i++)
			if (!collectParts(c.getField(i), parts))
				return false;
		return true;
	}

	final boolean loadFromTag(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) tag).getCount() < 2)
			return false;
		TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) tag;
		if (!t.getField(0).checkType((byte) 0x06, false) || !t.getField(1).checkType((byte) 0x30, true))
			return false;
		FContentType = ((TElASN1SimpleTag) t.getField(0)).getContent();
		TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) t.getField(1);
		if (alg.getCount() < 1 || !alg.getField(0).checkType((byte) 0x06, false))
			return false;
		FContentEncryptionAlgorithm = ((TElASN1SimpleTag) alg.getField(0)).getContent();
		FContentEncryptionAlgorithmParams = alg.getCount() > 1 ? alg.getField(1).saveToBuffer() : SBUtils.emptyArray();
		FParts.clear();
		if (t.getCount() > 2)
		{
			if ((t.getField(2).getTagId() & 0xDF) != 0x80)
				return false;
			return collectParts(t.getField(2), FParts);
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
