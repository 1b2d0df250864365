package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The base of the charsets: converts between Unicode text and the charset's bytes one character
 * at a time through readChar and writeChar. A shift is added to every byte a character takes on
 * the wire, so one table serves both its 7-bit form (shift 0) and its form in the upper half of
 * the byte range (shift 0x80), as EUC charsets place their double-byte sets. Bytes that are no
 * character of the charset become U+FFFD, and characters the charset lacks become '?', as with
 * TPlConverter.
 */
public abstract class TPlCharset extends TObject
{
	static {fpc_init_typed_consts_helper();};

	public TPlCharset()
	{
		super();
	}

	// The int and boolean forms are the constructors the descendants' own variants pass on to;
	// they set up the charset just as the plain one does.
	public TPlCharset(int fakeDescendantParameter)
	{
		this();
	}

	public TPlCharset(boolean fakeDescendantParameter)
	{
		this();
	}

	/**
	 * Reads the character at buffer[offset], whose bytes are the charset's codes plus shift.
	 * Stores its code point in codePoint[0] and returns the number of bytes it took, or returns
	 * 0 when the bytes there are no character of this charset.
	 */
	protected abstract int readChar(byte[] buffer, int offset, int shift, int[] codePoint);

	/**
	 * Returns the bytes of the code point with shift added to each, or null when the charset has
	 * no such character (or a shifted byte would leave the byte range).
	 */
	protected abstract byte[] writeChar(int codePoint, int shift);

	public String convertToUnicode(byte[] buffer)
	{
		StringBuilder sb = new StringBuilder();
		int[] cp = new int[1];
		int i = 0;
		while (i < buffer.length)
		{
			int k = readChar(buffer, i, 0, cp);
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

	public byte[] convertFromUnicode(String text)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int i = 0;
		while (i < text.length())
		{
			int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			byte[] b = writeChar(cp, 0);
			if (b == null)
				b = writeChar('?', 0);
			if (b != null)
				out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * Whether the class keeps charset table data of its own (the table charsets do; the others
	 * are made of table charsets). aSelf is the class asked about. It is typed Object because
	 * the descendants declare their own forms with a Class of their type, which would clash with
	 * a Class parameter here.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Object aSelf)
	{
		return TPlTableCharset.class.isAssignableFrom((Class<?>) aSelf);
	}

	protected static boolean allowSerializationData(Object aSelf)
	{
		return allowSerializationData__fpcvirtualclassmethod__(aSelf);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
