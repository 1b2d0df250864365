package ObnoRix.Base;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * A charset given by a code table. The tables are the JDK's charsets (java.nio.charset), kept
 * here by the class of each table charset. A table's codes are 1 or 2 bytes; a 94x94 set
 * (GB 2312, KS X 1001, JIS X 0208/0212, a CNS 11643 plane) has codes 0x21..0x7E per byte and
 * is looked up in a JDK EUC charset as the code with the high bit set, after the prefix that
 * charset puts before that set (0x8F for JIS X 0212, 0x8E and the plane for CNS 11643 planes
 * 2 to 7).
 */
public class TPlTableCharset extends TPlCharset
{
	static {fpc_init_typed_consts_helper();};

	static final class Table
	{
		final String charsetName;
		final byte[] prefix;
		final int length;
		final int mask;

		Table(String charsetName, byte[] prefix, int length, int mask)
		{
			this.charsetName = charsetName;
			this.prefix = prefix;
			this.length = length;
			this.mask = mask;
		}
	}

	static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	static
	{
		tables.put(TPlASCII.class, new Table("US-ASCII", new byte[0], 1, 0));
		tables.put(TPlJIS_0201.class, new Table("JIS_X0201", new byte[0], 1, 0));
		tables.put(TPlGBKData.class, new Table("GBK", new byte[0], 2, 0));
		tables.put(TPlGB_2312.class, new Table("GB2312", new byte[0], 2, 0x80));
		tables.put(TPlKS_X_1001.class, new Table("EUC-KR", new byte[0], 2, 0x80));
		tables.put(TPlJIS_0208.class, new Table("EUC-JP", new byte[0], 2, 0x80));
		tables.put(TPlJIS_0212.class, new Table("EUC-JP", new byte[]{(byte) 0x8F}, 2, 0x80));
		tables.put(TPlCNS_11643_1.class, new Table("x-EUC-TW", new byte[0], 2, 0x80));
		tables.put(TPlCNS_11643_2.class, cnsPlane(2));
		tables.put(TPlCNS_11643_3.class, cnsPlane(3));
		tables.put(TPlCNS_11643_4.class, cnsPlane(4));
		tables.put(TPlCNS_11643_5.class, cnsPlane(5));
		tables.put(TPlCNS_11643_6.class, cnsPlane(6));
		tables.put(TPlCNS_11643_7.class, cnsPlane(7));
	}

	static Table cnsPlane(int plane)
	{
		return new Table("x-EUC-TW", new byte[]{(byte) 0x8E, (byte) (0xA0 + plane)}, 2, 0x80);
	}

	protected Table FTable;
	protected CharsetDecoder FDecoder;
	protected CharsetEncoder FEncoder;

	public TPlTableCharset()
	{
		super();
		init();
	}

	public TPlTableCharset(int fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
		init();
	}

	public TPlTableCharset(boolean fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
		init();
	}

	private void init()
	{
		FTable = tables.get(getClass());
		Charset cs = Charset.forName(FTable.charsetName);
		FDecoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
		FEncoder = cs.newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
	}

	protected int readChar(byte[] buffer, int offset, int shift, int[] codePoint)
	{
		if (offset + FTable.length > buffer.length)
			return 0;
		byte[] raw = new byte[FTable.prefix.length + FTable.length];
		System.arraycopy(FTable.prefix, 0, raw, 0, FTable.prefix.length);
		for (int i = 0; i < FTable.length; i++)
		{
			int code = (buffer[offset + i] & 0xFF) - shift;
			if (code < 0 || code > 0xFF)
				return 0;
			if (FTable.mask != 0)
			{
				// a 94x94 set: codes 0x21..0x7E only
				if (code < 0x21 || code > 0x7E)
					return 0;
				code |= FTable.mask;
			}
			raw[FTable.prefix.length + i] = (byte) code;
		}
		String s;
		try
		{
			s = FDecoder.reset().decode(ByteBuffer.wrap(raw)).toString();
		}
		catch (CharacterCodingException e)
		{
			return 0;
		}
		if (s.isEmpty() || s.codePointCount(0, s.length()) != 1)
			return 0;
		codePoint[0] = s.codePointAt(0);
		return FTable.length;
	}

	protected byte[] writeChar(int codePoint, int shift)
	{
		ByteBuffer bb;
		try
		{
			bb = FEncoder.reset().encode(CharBuffer.wrap(Character.toChars(codePoint)));
		}
		catch (CharacterCodingException e)
		{
			return null;
		}
		byte[] raw = new byte[bb.remaining()];
		bb.get(raw);
		if (raw.length != FTable.prefix.length + FTable.length)
			return null;
		for (int i = 0; i < FTable.prefix.length; i++)
			if (raw[i] != FTable.prefix[i])
				return null;
		byte[] result = new byte[FTable.length];
		for (int i = 0; i < FTable.length; i++)
		{
			int code = raw[FTable.prefix.length + i] & 0xFF;
			if (FTable.mask != 0)
			{
				code &= ~FTable.mask;
				if ((raw[FTable.prefix.length + i] & FTable.mask) == 0 || code < 0x21 || code > 0x7E)
					return null;
			}
			code += shift;
			if (code < 0 || code > 0xFF)
				return null;
			result[i] = (byte) code;
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
