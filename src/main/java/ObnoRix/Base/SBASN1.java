package ObnoRix.Base;

import java.nio.charset.StandardCharsets;

/**
 * ASN.1 unit: the parser's limits and switches, the parser factory, and DER writers that return
 * one whole element (identifier, definite length, content).
 */
public final class SBASN1
{
	/** Block size in which the parser streams primitive content in async data mode. */
	public static final int SB_DEF_ASN1_DATA_BLOCK_SIZE = 65536;
	/** Deepest nesting the parser accepts. */
	public static final int SB_MAX_ASN1_DEPTH = 256;
	/** Whether the parser stores INTEGER content least significant byte first (DER is big-endian). */
	public static boolean asn1RevertReadInts = false;
	/** Whether high tag numbers are decoded straight into the parser's buffer. */
	public static boolean asn1RevertTagBytes = false;

	private static final TElASN1ParserFactory G_ParserFactory = new TElASN1ParserFactory();

	static {fpc_init_typed_consts_helper();};

	public static TElASN1ParserFactory asn1ParserFactory()
	{
		return G_ParserFactory;
	}

	/** True for the universal (class 0) tag with number type. */
	public static boolean isUniType(short tagClass, int tagNumber, byte type)
	{
		return tagClass == 0 && tagNumber == (type & 0xFF);
	}

	/** tag, the DER length of data, data. */
	public static byte[] writePrimitive(byte tag, byte[] data)
	{
		if (data == null)
			data = SBUtils.emptyArray();
		return SBUtils.sbConcatArrays(SBUtils.sbConcatArrays(tag, TElASN1CustomTag.encodeLength(data.length)), data);
	}

	/** SEQUENCE of the given encoded elements. */
	public static byte[] writeArraySequence(byte[][] values)
	{
		return writePrimitive((byte) 0x30, SBUtils.sbConcatMultipleArrays(values));
	}

	/** SET of the given encoded elements, in the order given. */
	public static byte[] writeSet(byte[][] values)
	{
		return writePrimitive((byte) 0x31, SBUtils.sbConcatMultipleArrays(values));
	}

	/** [0] EXPLICIT around an encoded element. */
	public static byte[] writeExplicit(byte[] data)
	{
		return writePrimitive((byte) 0xA0, data);
	}

	/** OBJECT IDENTIFIER with the given encoded content. */
	public static byte[] writeOID(byte[] oid)
	{
		return writePrimitive((byte) 0x06, oid);
	}

	public static byte[] writeOctetString(byte[] data)
	{
		return writePrimitive((byte) 0x04, data);
	}

	/** INTEGER (under the given tag) in the fewest two's complement octets. */
	public static byte[] writeInteger(int value, byte tag)
	{
		return writePrimitive(tag, java.math.BigInteger.valueOf(value).toByteArray());
	}

	/** INTEGER (under the given tag) of the unsigned big-endian value; a set top bit gets a 00 in front. */
	public static byte[] writeInteger(byte[] value, byte tag)
	{
		if (value == null || value.length == 0)
			value = new byte[]{0};
		else if ((value[0] & 0x80) != 0)
			value = SBUtils.sbConcatArrays((byte) 0, value);
		return writePrimitive(tag, value);
	}

	public static byte[] writePrintableString(String s)
	{
		return writePrimitive((byte) 0x13, s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static byte[] writePrintableString(byte[] s)
	{
		return writePrimitive((byte) 0x13, s);
	}

	public static byte[] writeIA5String(String s)
	{
		return writePrimitive((byte) 0x16, s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static byte[] writeIA5String(byte[] s)
	{
		return writePrimitive((byte) 0x16, s);
	}

	public static byte[] writeUTF8String(String s)
	{
		return writePrimitive((byte) 0x0C, s.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] writeUTF8String(byte[] s)
	{
		return writePrimitive((byte) 0x0C, s);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
