package ObnoRix.Base;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * String helpers. Positions in strings count from 1, as in Pascal (0 means "not found");
 * positions in byte arrays count from 0 (-1 means "not found"). A null string counts as ''.
 */
public final class SBStrUtils
{
	static {fpc_init_typed_consts_helper();};
	public static String EmptyString = "";

	private static String str(String s)
	{
		return s == null ? "" : s;
	}

	// count bytes of the array from start on (fewer where the array ends first).
	public static byte[] copy(byte[] arr, int start, int count)
	{
		return SBUtils.cloneArray(arr, start, count);
	}

	public static byte[] sbCopy(byte[] arr)
	{
		return SBUtils.cloneArray(arr);
	}

	public static byte[] sbCopy(byte[] arr, int start, int count)
	{
		return SBUtils.cloneArray(arr, start, count);
	}

	// Index of sub in arr at or after start, or -1.
	public static int sbPos(byte[] sub, byte[] arr, int start)
	{
		int n = sub == null ? 0 : sub.length;
		int len = arr == null ? 0 : arr.length;
		if (n == 0)
			return -1;
		for (int i = Math.max(start, 0); i + n <= len; i++)
			if (SBUtils.compareMem(arr, i, sub, 0, n))
				return i;
		return -1;
	}

	// Pascal-style Format: %d, %s, %x ... filled from args; a string that does not fit its
	// values is returned as it is.
	public static String format(String fmt, Object[] args)
	{
		try
		{
			return String.format(Locale.ROOT, str(fmt), args);
		}
		catch (IllegalFormatException e)
		{
			return fmt;
		}
	}

	public static String intToStr(int value)
	{
		return Integer.toString(value);
	}

	// Decimal, or hexadecimal after '$' (up to 8 digits, read as 32 bits), as Pascal reads it.
	public static int strToInt(String s)
	{
		String t = str(s).trim();
		if (t.startsWith("$"))
			return (int) Long.parseLong(t.substring(1), 16);
		return Integer.parseInt(t);
	}

	public static int strToIntDef(String s, int defValue)
	{
		try
		{
			return strToInt(s);
		}
		catch (NumberFormatException e)
		{
			return defValue;
		}
	}

	public static String lowerCase(String s)
	{
		return str(s).toLowerCase(Locale.ROOT);
	}

	public static String upperCase(String s)
	{
		return str(s).toUpperCase(Locale.ROOT);
	}

	public static String stringToLower(String s)
	{
		return lowerCase(s);
	}

	public static String stringToUpper(String s)
	{
		return upperCase(s);
	}

	public static boolean sameText(String a, String b)
	{
		return str(a).equalsIgnoreCase(str(b));
	}

	public static boolean stringEquals(String a, String b)
	{
		return str(a).equals(str(b));
	}

	// Whether count chars of a from index aIndex equal those of b from bIndex (both 1-based).
	public static boolean stringEquals(String a, int aIndex, String b, int bIndex, int count)
	{
		a = str(a);
		b = str(b);
		if (aIndex < 1 || bIndex < 1 || aIndex - 1 + count > a.length() || bIndex - 1 + count > b.length())
			return false;
		return a.regionMatches(aIndex - 1, b, bIndex - 1, count);
	}

	public static boolean stringIsEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static String stringTrim(String s)
	{
		return str(s).trim();
	}

	// 1-based position of sub in s, 0 when absent.
	public static int stringIndexOf(String s, String sub)
	{
		if (stringIsEmpty(sub))
			return 0;
		return str(s).indexOf(sub) + 1;
	}

	public static int stringIndexOf(String s, char c)
	{
		return str(s).indexOf(c) + 1;
	}

	public static boolean stringStartsWith(String s, String prefix, boolean ignoreCase)
	{
		s = str(s);
		prefix = str(prefix);
		return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean stringEndsWith(String s, String suffix)
	{
		return str(s).endsWith(str(suffix));
	}

	// The rest of s from the 1-based index on.
	public static String stringSubstring(String s, int index)
	{
		s = str(s);
		return stringSubstring(s, index, s.length());
	}

	// count chars of s from the 1-based index (fewer where s ends first).
	public static String stringSubstring(String s, int index, int count)
	{
		s = str(s);
		int from = Math.max(index, 1) - 1;
		if (from >= s.length() || count <= 0)
			return "";
		return s.substring(from, Math.min(s.length(), from + count));
	}

	// s without count chars from the 1-based index.
	public static String stringRemove(String s, int index, int count)
	{
		s = str(s);
		if (index < 1 || index > s.length() || count <= 0)
			return s;
		return s.substring(0, index - 1) + s.substring(Math.min(s.length(), index - 1 + count));
	}

	// s with c inserted so that it stands at the 1-based index.
	public static String stringInsert(String s, int index, char c)
	{
		s = str(s);
		int at = Math.min(Math.max(index, 1) - 1, s.length());
		return s.substring(0, at) + c + s.substring(at);
	}

	// Every occurrence of what replaced by with.
	public static String stringReplace(String s, String what, String with)
	{
		if (stringIsEmpty(what))
			return str(s);
		return str(s).replace(what, str(with));
	}

	// The parts of s between separators; "" gives no parts.
	public static String[] stringSplit(String s, char separator)
	{
		s = str(s);
		if (s.isEmpty())
			return new String[0];
		return s.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
	}

	// The last part of a '/'-separated path.
	public static String sbExtractFileName(String path)
	{
		path = str(path);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// The path up to and including its last '/'.
	public static String sbExtractFilePath(String path)
	{
		path = str(path);
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	// Whether name matches mask, where '*' stands for any run of chars and '?' for one char.
	public static boolean filenameMatchesMask(String name, String mask, boolean caseSensitive)
	{
		name = str(name);
		mask = str(mask);
		if (!caseSensitive)
		{
			name = name.toLowerCase(Locale.ROOT);
			mask = mask.toLowerCase(Locale.ROOT);
		}
		int n = 0, m = 0, starM = -1, starN = 0;
		while (n < name.length())
		{
			if (m < mask.length() && (mask.charAt(m) == '?' || mask.charAt(m) == name.charAt(n)))
			{
				n++;
				m++;
			}
			else if (m < mask.length() && mask.charAt(m) == '*')
			{
				starM = m++;
				starN = n;
			}
			else if (starM >= 0)
			{
				m = starM + 1;
				n = ++starN;
			}
			else
				return false;
		}
		while (m < mask.length() && mask.charAt(m) == '*')
			m++;
		return m == mask.length();
	}

	// Whether a host name matches a certificate's name, which may start with a "*." wildcard
	// standing for exactly one leading label. Case is ignored.
	public static boolean domainNameMatchesCertSN(String domainName, String certName)
	{
		String d = lowerCase(domainName);
		String c = lowerCase(certName);
		if (c.startsWith("*."))
		{
			int dot = d.indexOf('.');
			return dot > 0 && d.substring(dot).equals(c.substring(1));
		}
		return d.equals(c);
	}

	// The dotted form of an OID's encoded content bytes, e.g. "1.2.840.113549".
	public static String oidToStr(byte[] oid)
	{
		if (oid == null || oid.length == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		java.math.BigInteger v = java.math.BigInteger.ZERO;
		boolean first = true;
		for (byte b : oid)
		{
			v = v.shiftLeft(7).or(java.math.BigInteger.valueOf(b & 0x7f));
			if ((b & 0x80) != 0)
				continue;
			if (first)
			{
				int x = v.compareTo(java.math.BigInteger.valueOf(80)) >= 0 ? 2 : v.intValue() / 40;
				sb.append(x).append('.').append(v.subtract(java.math.BigInteger.valueOf(40L * x)));
				first = false;
			}
			else
				sb.append('.').append(v);
			v = java.math.BigInteger.ZERO;
		}
		return sb.toString();
	}

	// The encoded content bytes of a dotted OID.
	public static byte[] strToOID(String s)
	{
		String[] parts = stringTrim(s).split("\\.");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.math.BigInteger first = new java.math.BigInteger(parts[0]).multiply(java.math.BigInteger.valueOf(40));
		for (int i = 1; i < parts.length; i++)
		{
			java.math.BigInteger v = new java.math.BigInteger(parts[i]);
			if (i == 1)
				v = v.add(first);
			int groups = Math.max(1, (v.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--)
				out.write(v.shiftRight(7 * g).intValue() & 0x7f | (g > 0 ? 0x80 : 0));
		}
		return out.toByteArray();
	}

	public static byte[] strToUTF8(String s)
	{
		return str(s).getBytes(StandardCharsets.UTF_8);
	}

	public static String utf8ToStr(byte[] data)
	{
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	// The platform's default encoding.
	public static byte[] strToDefEncoding(String s)
	{
		return str(s).getBytes(Charset.defaultCharset());
	}

	public static String defEncodingToStr(byte[] data)
	{
		return data == null ? "" : new String(data, Charset.defaultCharset());
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
