package org.freepascal.rtl;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves:
 * AnsistringClass, an 8-bit ("ansi") string held as its bytes. The system code page (code page 0)
 * is UTF-8 here.
 */
public class AnsistringClass
{
	static final Charset ACP = StandardCharsets.UTF_8;

	public byte[] bytes;

	public AnsistringClass(byte[] bytes)
	{
		this.bytes = bytes;
	}

	// A literal whose chars are the string's bytes.
	public static AnsistringClass CreateFromLiteralStringBytes(String s, short codePage)
	{
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		return new AnsistringClass(b);
	}

	public int length()
	{
		return bytes.length;
	}
}
