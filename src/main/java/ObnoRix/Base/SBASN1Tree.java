package ObnoRix.Base;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 tree unit: the stream processor's buffer size and length limit, the tag info pool, and
 * readers/writers for the values of simple tags.
 */
public final class SBASN1Tree
{
	/** Block size in which a stream processor hands on the content of a tag. */
	public static final int SB_ASN1SP_TMP_BUFFER_LENGTH = 4096;
	/** The length limit that stands for "no limit". */
	public static final long SB_ASN1_MAXINT64 = Long.MAX_VALUE;

	private static final TElASN1TagInfoFactory G_TagInfoFactory = new TElASN1TagInfoFactory();

	static {fpc_init_typed_consts_helper();};

	public static TElASN1TagInfoFactory asn1TagInfoFactory()
	{
		return G_TagInfoFactory;
	}

	/** The tag's content read as a big-endian two's complement INTEGER. */
	public static int asn1ReadInteger(TElASN1SimpleTag tag)
	{
		byte[] c = tag.getContent();
		if (c.length == 0)
			return 0;
		return new java.math.BigInteger(c).intValue();
	}

	/** Sets the tag to an INTEGER holding value. */
	public static void asn1WriteInteger(TElASN1SimpleTag tag, int value)
	{
		tag.setTagId((byte) 0x02);
		tag.setContent(java.math.BigInteger.valueOf(value).toByteArray());
	}

	/**
	 * Reads the element at buffer[offset[0]] and returns its content; offset[0] moves past it. An
	 * element that does not fit the buffer raises EElASN1ReadError.
	 */
	public static byte[] asn1ReadSimpleValue(byte[] buffer, int[] offset)
	{
		int pos = offset[0];
		int end = buffer != null ? buffer.length : 0;
		if (pos + 2 > end)
			throw new EElASN1ReadError(513, "Invalid ASN1 sequence");
		pos++;
		int len = buffer[pos++] & 0xFF;
		if (len >= 0x80)
		{
			int n = len & 0x7F;
			if (n == 0 || n > 4 || pos + n > end)
				throw new EElASN1ReadError(513, "Invalid ASN1 sequence");
			len = 0;
			for (int i = 0; i < n; i++)
				len = len << 8 | buffer[pos++] & 0xFF;
		}
		if (len < 0 || len > end - pos)
			throw new EElASN1ReadError(513, "Invalid ASN1 sequence");
		offset[0] = pos + len;
		return SBUtils.cloneArray(buffer, pos, len);
	}

	/**
	 * The text of a string value by its universal tag: UTF8String as UTF-8, BMPString as UTF-16,
	 * UniversalString as UTF-32, the others (Printable, IA5, T61, Visible, Numeric...) as Latin-1.
	 */
	public static String asn1ReadString(byte[] data, int tag)
	{
		if (data == null)
			return "";
		Charset cs;
		switch (tag)
		{
			case 0x0C :
				cs = StandardCharsets.UTF_8;
				break;
			case 0x1E :
				cs = StandardCharsets.UTF_16BE;
				break;
			case 0x1C :
				cs = Charset.forName("UTF-32BE");
				break;
			default :
				cs = StandardCharsets.ISO_8859_1;
				break;
		}
		return new String(data, cs);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
