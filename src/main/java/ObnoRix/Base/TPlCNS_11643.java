package ObnoRix.Base;

/**
 * All seven planes of CNS 11643 in their four-byte form: 0x8E, 0xA0 plus the plane number, and
 * the plane's code with the high bit set on both bytes (EUC-TW's form for any plane).
 */
public class TPlCNS_11643 extends TPlMixedCharset
{
	static Class[] planes = {TPlCNS_11643_1.class, TPlCNS_11643_2.class, TPlCNS_11643_3.class, TPlCNS_11643_4.class, TPlCNS_11643_5.class, TPlCNS_11643_6.class, TPlCNS_11643_7.class};

	public TPlCNS_11643()
	{
		super();
	}

	protected int getCharsetsCount()
	{
		return planes.length;
	}

	protected Class getCharsetClass(int n)
	{
		return planes[n];
	}

	protected int readChar(byte[] buffer, int offset, int shift, int[] codePoint)
	{
		if (offset + 4 > buffer.length || (buffer[offset] & 0xFF) - shift != 0x8E)
			return 0;
		int plane = (buffer[offset + 1] & 0xFF) - shift - 0xA0;
		if (plane < 1 || plane > planes.length)
			return 0;
		return getCharset(plane - 1).readChar(buffer, offset + 2, shift + 0x80, codePoint) > 0 ? 4 : 0;
	}

	protected byte[] writeChar(int codePoint, int shift)
	{
		if (0x8E + shift > 0xFF || 0xA0 + planes.length + shift > 0xFF)
			return null;
		for (int n = 0; n < planes.length; n++)
		{
			byte[] b = getCharset(n).writeChar(codePoint, shift + 0x80);
			if (b != null)
				return new byte[]{(byte) (0x8E + shift), (byte) (0xA1 + n + shift), b[0], b[1]};
		}
		return null;
	}
}
