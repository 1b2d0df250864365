package ObnoRix.Base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PEM (RFC 1421 / RFC 7468) encoding: a "-----BEGIN label-----" line, optional "Proc-Type" and
 * "DEK-Info" headers of a block encrypted with a passphrase (key from the passphrase and the first
 * 8 IV bytes by the MD5 scheme OpenSSL uses), the Base64 body, and the END line.
 */
public final class SBPEM
{
	public static final int PEM_DECODE_RESULT_OK = 0;
	public static final int PEM_DECODE_RESULT_INVALID_FORMAT = 7425;
	public static final int PEM_DECODE_RESULT_INVALID_PASSPHRASE = 7426;
	public static final int PEM_DECODE_RESULT_NOT_ENOUGH_SPACE = 7427;
	public static final int PEM_DECODE_RESULT_UNKNOWN_CIPHER = 7428;

	static {fpc_init_typed_consts_helper();};

	/** Throws EObnoRixError for a nonzero decode result. */
	public static void raisePEMError(int code)
	{
		switch (code)
		{
			case PEM_DECODE_RESULT_OK :
				return;
			case PEM_DECODE_RESULT_INVALID_FORMAT :
				throw new EObnoRixError(code, "Invalid PEM format");
			case PEM_DECODE_RESULT_INVALID_PASSPHRASE :
				throw new EObnoRixError(code, "Invalid passphrase");
			case PEM_DECODE_RESULT_NOT_ENOUGH_SPACE :
				throw new EObnoRixError(code, "Not enough space");
			case PEM_DECODE_RESULT_UNKNOWN_CIPHER :
				throw new EObnoRixError(code, "Unknown cipher");
			default :
				throw new EObnoRixError(code, "PEM error " + code);
		}
	}

	static boolean isBase64Char(int c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=';
	}

	/** True when buffer[offset..offset+size) is nothing but Base64 text (and line breaks, spaces). */
	public static boolean isBase64Sequence(byte[] buffer, int offset, int size)
	{
		int count = 0;
		for (int i = offset; i < offset + size; i++)
		{
			int c = buffer[i] & 0xFF;
			if (isBase64Char(c))
				count++;
			else if (c != '\r' && c != '\n' && c != ' ' && c != '\t')
				return false;
		}
		return count > 0 && count % 4 == 0;
	}

	/** The same for Base64 text written in UTF-16LE. */
	public static boolean isBase64UnicodeSequence(byte[] buffer, int offset, int size)
	{
		if (size < 2 || size % 2 != 0)
			return false;
		int count = 0;
		for (int i = offset; i < offset + size; i += 2)
		{
			int c = (buffer[i] & 0xFF) | (buffer[i + 1] & 0xFF) << 8;
			if (isBase64Char(c))
				count++;
			else if (c != '\r' && c != '\n' && c != ' ' && c != '\t')
				return false;
		}
		return count > 0 && count % 4 == 0;
	}

	/** True when the buffer holds a PEM BEGIN line. */
	public static boolean isPEMSequence(byte[] buffer)
	{
		return buffer != null && new String(buffer, StandardCharsets.ISO_8859_1).contains("-----BEGIN ");
	}

	// {JDK cipher, PEM cipher name, key length} by algorithm id
	static final Object[][] CIPHERS = {
		{SBConstants.SB_ALGORITHM_CNT_3DES, "DESede", "DES-EDE3-CBC", 24},
		{SBConstants.SB_ALGORITHM_CNT_DES, "DES", "DES-CBC", 8},
		{SBConstants.SB_ALGORITHM_CNT_AES128, "AES", "AES-128-CBC", 16},
		{SBConstants.SB_ALGORITHM_CNT_AES192, "AES", "AES-192-CBC", 24},
		{SBConstants.SB_ALGORITHM_CNT_AES256, "AES", "AES-256-CBC", 32}};

	static Object[] cipherByName(String name)
	{
		for (Object[] c : CIPHERS)
			if (((String) c[2]).equalsIgnoreCase(name))
				return c;
		return null;
	}

	static Object[] cipherById(int id)
	{
		for (Object[] c : CIPHERS)
			if ((Integer) c[0] == id)
				return c;
		return null;
	}

	// OpenSSL's EVP_BytesToKey with MD5 and one round: D_i = MD5(D_(i-1) || passphrase || salt).
	static byte[] deriveKey(String passphrase, byte[] iv, int keyLen) throws Exception
	{
		byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);
		byte[] salt = SBUtils.cloneArray(iv, 0, 8);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] key = new byte[0];
		byte[] d = new byte[0];
		while (key.length < keyLen)
		{
			md5.update(d);
			md5.update(pass);
			md5.update(salt);
			d = md5.digest();
			key = SBUtils.sbConcatArrays(key, d);
		}
		return SBUtils.cloneArray(key, 0, keyLen);
	}

	static byte[] crypt(Object[] cipher, int mode, String passphrase, byte[] iv, byte[] data) throws Exception
	{
		Cipher c = Cipher.getInstance(cipher[1] + "/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(deriveKey(passphrase, iv, (Integer) cipher[3]), (String) cipher[1]), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/**
	 * Decodes the first PEM block of buffer into output[0] (size[0] in: its room, out: the decoded
	 * length) and sets header[0] to the block's label. The body ends at the END line, or at the
	 * first "-----" after the BEGIN line.
	 */
	public static int decode(byte[] buffer, byte[][] output, String passphrase, int[] size, String[] header)
	{
		String text = new String(buffer == null ? new byte[0] : buffer, StandardCharsets.ISO_8859_1);
		int begin = text.indexOf("-----BEGIN ");
		if (begin < 0)
			return PEM_DECODE_RESULT_INVALID_FORMAT;
		int labelEnd = text.indexOf("-----", begin + 11);
		if (labelEnd < 0)
			return PEM_DECODE_RESULT_INVALID_FORMAT;
		header[0] = text.substring(begin + 11, labelEnd);
		int bodyStart = labelEnd + 5;
		int bodyEnd = text.indexOf("-----", bodyStart);
		if (bodyEnd < 0)
			return PEM_DECODE_RESULT_INVALID_FORMAT;
		String procType = null;
		String dekInfo = null;
		StringBuilder b64 = new StringBuilder();
		for (String line : text.substring(bodyStart, bodyEnd).split("\r\n|\r|\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
			{
				String name = line.substring(0, colon).trim();
				if (name.equalsIgnoreCase("Proc-Type"))
					procType = line.substring(colon + 1).trim();
				else if (name.equalsIgnoreCase("DEK-Info"))
					dekInfo = line.substring(colon + 1).trim();
				continue;
			}
			for (int i = 0; i < line.length(); i++)
			{
				char c = line.charAt(i);
				if (isBase64Char(c))
					b64.append(c);
				else if (c != ' ' && c != '\t')
					return PEM_DECODE_RESULT_INVALID_FORMAT;
			}
		}
		byte[] data;
		try
		{
			data = java.util.Base64.getDecoder().decode(b64.toString());
		}
		catch (IllegalArgumentException e)
		{
			return PEM_DECODE_RESULT_INVALID_FORMAT;
		}
		if (procType != null && procType.toUpperCase().contains("ENCRYPTED"))
		{
			if (dekInfo == null || dekInfo.indexOf(',') < 0)
				return PEM_DECODE_RESULT_INVALID_FORMAT;
			Object[] cipher = cipherByName(dekInfo.substring(0, dekInfo.indexOf(',')).trim());
			if (cipher == null)
				return PEM_DECODE_RESULT_UNKNOWN_CIPHER;
			byte[] iv;
			try
			{
				iv = java.util.HexFormat.of().parseHex(dekInfo.substring(dekInfo.indexOf(',') + 1).trim());
				data = crypt(cipher, Cipher.DECRYPT_MODE, passphrase == null ? "" : passphrase, iv, data);
			}
			catch (IllegalArgumentException e)
			{
				return PEM_DECODE_RESULT_INVALID_FORMAT;
			}
			catch (Exception e)
			{
				return PEM_DECODE_RESULT_INVALID_PASSPHRASE;
			}
		}
		if (size[0] < data.length)
		{
			size[0] = data.length;
			return PEM_DECODE_RESULT_NOT_ENOUGH_SPACE;
		}
		if (output[0] == null || output[0].length < data.length)
			output[0] = new byte[data.length];
		SBUtils.sbMove(data, 0, output[0], 0, data.length);
		size[0] = data.length;
		return PEM_DECODE_RESULT_OK;
	}

	/** Encodes under header; encrypted with the passphrase by 3DES-CBC when encrypt is set. */
	public static boolean encode(byte[] input, byte[][] output, int[] size, String header, boolean encrypt, String passphrase)
	{
		return encodeEx(input, output, size, header, encrypt ? SBConstants.SB_ALGORITHM_CNT_3DES : SBConstants.SB_ALGORITHM_CNT_IDENTITY, TSBSymmetricCryptoMode.cmCBC, passphrase);
	}

	/**
	 * Encodes under header, encrypted with the given cipher (CBC) unless it is the identity
	 * algorithm or the passphrase is empty. When size[0] is less than the text's length, only
	 * size[0] is set and the result is false.
	 */
	public static boolean encodeEx(byte[] input, byte[][] output, int[] size, String header, int algorithm, TSBSymmetricCryptoMode mode, String passphrase)
	{
		byte[] data = input == null ? SBUtils.emptyArray() : input;
		StringBuilder sb = new StringBuilder();
		sb.append("-----BEGIN ").append(header).append("-----\n");
		if (algorithm != SBConstants.SB_ALGORITHM_CNT_IDENTITY && !SBStrUtils.stringIsEmpty(passphrase))
		{
			Object[] cipher = cipherById(algorithm);
			if (cipher == null || (mode != TSBSymmetricCryptoMode.cmCBC && mode != TSBSymmetricCryptoMode.cmDefault))
				return false;
			byte[] iv = new byte[(Integer) cipher[0] == SBConstants.SB_ALGORITHM_CNT_3DES || (Integer) cipher[0] == SBConstants.SB_ALGORITHM_CNT_DES ? 8 : 16];
			SBRandom.sbRndGenerate(iv, iv.length);
			try
			{
				data = crypt(cipher, Cipher.ENCRYPT_MODE, passphrase, iv, data);
			}
			catch (Exception e)
			{
				return false;
			}
			sb.append("Proc-Type: 4,ENCRYPTED\n");
			sb.append("DEK-Info: ").append(cipher[2]).append(',').append(java.util.HexFormat.of().withUpperCase().formatHex(iv)).append("\n\n");
		}
		String b64 = java.util.Base64.getEncoder().encodeToString(data);
		for (int i = 0; i < b64.length(); i += 64)
			sb.append(b64, i, Math.min(b64.length(), i + 64)).append('\n');
		sb.append("-----END ").append(header).append("-----\n");
		byte[] text = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		if (size[0] < text.length)
		{
			size[0] = text.length;
			return false;
		}
		if (output[0] == null || output[0].length < text.length)
			output[0] = new byte[text.length];
		SBUtils.sbMove(text, 0, output[0], 0, text.length);
		size[0] = text.length;
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
