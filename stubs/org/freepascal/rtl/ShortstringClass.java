package org.freepascal.rtl;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves:
 * ShortstringClass, a Pascal shortstring of at most maxLength (at most 255) one-byte chars.
 */
public class ShortstringClass
{
	byte[] bytes;
	final int maxLength;

	ShortstringClass(byte[] bytes, int maxLength)
	{
		this.bytes = bytes;
		this.maxLength = maxLength;
	}

	// maxLen is the declared length as a byte: (byte)-1 is string[255].
	public static ShortstringClass CreateEmpty(byte maxLen)
	{
		return new ShortstringClass(new byte[0], maxLen & 0xff);
	}

	// A literal whose chars are the string's bytes.
	public static ShortstringClass CreateFromLiteralStringBytes(String s)
	{
		return new ShortstringClass(AnsistringClass.CreateFromLiteralStringBytes(s, (short) 0).bytes, 255);
	}

	// The char at the 0-based index, as its byte value.
	public int charAt(int index)
	{
		return bytes[index] & 0xff;
	}
}
