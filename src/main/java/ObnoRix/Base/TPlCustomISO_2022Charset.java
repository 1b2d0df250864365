package ObnoRix.Base;

import java.io.ByteArrayOutputStream;

/**
 * An ISO 2022 charset (7-bit): its charsets are designated into groups G0..G3 by escape
 * sequences and used by shifting into a group. Each charset i has a group, a designation
 * sequence (none where the group's shift sequence designates as well, as ISO-2022-JP's escapes
 * do) and a shift; each group has a locking shift sequence, or a single-shift sequence that
 * applies to the next character only. Group 0 with the first charset is the state at the start
 * and the one the text returns to before control characters and at its end. Character bytes
 * are 0x21..0x7E; control characters and the space stand for themselves in any state.
 */
public abstract class TPlCustomISO_2022Charset extends TPlMixedCharset
{
	static {fpc_init_typed_consts_helper();};

	public TPlCustomISO_2022Charset()
	{
		super();
	}

	public TPlCustomISO_2022Charset(int fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
	}

	public TPlCustomISO_2022Charset(boolean fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
	}

	protected abstract int getGroupsCount();

	protected abstract int getCharsetGroup(int charsetIndex);

	protected abstract byte[] getGroupShiftString(int groupIndex);

	protected byte[] getCharsetDesignationString(int charsetIndex)
	{
		return new byte[0];
	}

	protected byte[] getGroupSingleShiftString(int groupIndex)
	{
		return new byte[0];
	}

	// The designations at the start of the text and of each line: the first charset in its
	// group, no charset in the others.
	private int[] initialDesignations()
	{
		int[] d = new int[getGroupsCount()];
		java.util.Arrays.fill(d, -1);
		d[getCharsetGroup(0)] = 0;
		return d;
	}

	// The first charset of the group, or -1.
	private int firstCharsetOf(int groupIndex)
	{
		for (int n = 0; n < getCharsetsCount(); n++)
			if (getCharsetGroup(n) == groupIndex)
				return n;
		return -1;
	}

	private static boolean startsWith(byte[] buffer, int offset, byte[] s)
	{
		if (s.length == 0 || offset + s.length > buffer.length)
			return false;
		for (int i = 0; i < s.length; i++)
			if (buffer[offset + i] != s[i])
				return false;
		return true;
	}

	private static boolean isControl(int c)
	{
		return c <= 0x20 || c == 0x7F;
	}

	public String convertToUnicode(byte[] buffer)
	{
		StringBuilder sb = new StringBuilder();
		int[] designated = initialDesignations();
		int active = 0;
		int[] cp = new int[1];
		int i = 0;
		scan:
		while (i < buffer.length)
		{
			int single = -1;
			for (int g = 0; g < getGroupsCount(); g++)
				if (startsWith(buffer, i, getGroupSingleShiftString(g)))
				{
					i += getGroupSingleShiftString(g).length;
					single = g;
					break;
				}
			if (single < 0)
			{
				for (int n = 0; n < getCharsetsCount(); n++)
					if (startsWith(buffer, i, getCharsetDesignationString(n)))
					{
						designated[getCharsetGroup(n)] = n;
						i += getCharsetDesignationString(n).length;
						continue scan;
					}
				for (int g = 0; g < getGroupsCount(); g++)
					if (startsWith(buffer, i, getGroupShiftString(g)))
					{
						active = g;
						// a shift sequence that also designates, or one before any designation
						if (designated[g] < 0)
							designated[g] = firstCharsetOf(g);
						i += getGroupShiftString(g).length;
						continue scan;
					}
				if (isControl(buffer[i] & 0xFF))
				{
					sb.append((char) (buffer[i] & 0xFF));
					i++;
					continue;
				}
			}
			int n = designated[single >= 0 ? single : active];
			int k = n < 0 ? 0 : getCharset(n).readChar(buffer, i, getCharsetShift(n), cp);
			if (k > 0)
			{
				sb.appendCodePoint(cp[0]);
				i += k;
			}
			else
			{
				sb.append('\uFFFD');
				i++;
			}
		}
		return sb.toString();
	}

	// The charset index and bytes of the code point in the first charset that has it in 7 bits.
	private byte[] encodeIn(int codePoint, int[] charset)
	{
		for (int n = 0; n < getCharsetsCount(); n++)
		{
			byte[] b = getCharset(n).writeChar(codePoint, getCharsetShift(n));
			if (b == null)
				continue;
			boolean gl = true;
			for (byte x : b)
				gl &= (x & 0xFF) >= 0x21 && (x & 0xFF) <= 0x7E;
			if (gl)
			{
				charset[0] = n;
				return b;
			}
		}
		return null;
	}

	public byte[] convertFromUnicode(String text)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] designated = initialDesignations();
		int active = 0;
		int[] charset = new int[1];
		int i = 0;
		while (i < text.length())
		{
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			if (isControl(c))
			{
				if (active != 0)
				{
					out.writeBytes(getGroupShiftString(0));
					active = 0;
				}
				out.write(c);
				// a new line starts with the designations of the start of the text
				if (c == '\n' || c == '\r')
					designated = initialDesignations();
				continue;
			}
			byte[] b = encodeIn(c, charset);
			if (b == null)
				b = encodeIn('?', charset);
			if (b == null)
				continue;
			int n = charset[0];
			int g = getCharsetGroup(n);
			if (designated[g] != n)
			{
				out.writeBytes(getCharsetDesignationString(n));
				designated[g] = n;
				// without a designation sequence of its own, the group's shift sequence designates
				if (getCharsetDesignationString(n).length == 0)
					active = -1;
			}
			if (getGroupSingleShiftString(g).length > 0)
				out.writeBytes(getGroupSingleShiftString(g));
			else if (active != g)
			{
				out.writeBytes(getGroupShiftString(g));
				active = g;
			}
			out.writeBytes(b);
		}
		if (active != 0)
			out.writeBytes(getGroupShiftString(0));
		return out.toByteArray();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
