package ObnoRix.Base;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 (RFC 4648) decoding of 8-bit text and of UTF-16LE text; characters outside the alphabet
 * (line breaks, spaces) are skipped. Outputs are sized as in SBRSA.
 */
public final class SBEncoding
{
	static byte[] decode(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=')
				sb.append(c);
		}
		try
		{
			return Base64.getMimeDecoder().decode(sb.toString());
		}
		catch (IllegalArgumentException e)
		{
			return new byte[0];
		}
	}

	public static void base64Decode(byte[] data, byte[][] out, int[] outSize)
	{
		SBRSA.put(decode(new String(data == null ? new byte[0] : data, StandardCharsets.ISO_8859_1)), out, 0, outSize);
	}

	public static void base64UnicodeDecode(byte[] data, byte[][] out, int[] outSize)
	{
		SBRSA.put(decode(new String(data == null ? new byte[0] : data, StandardCharsets.UTF_16LE)), out, 0, outSize);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
