package ObnoRix.Base;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Unicode string preparation as LDAP uses it for comparing names (RFC 4518, with the tables of
 * RFC 3454): code points, case folding, NFKC, prohibited characters and the bidi rule. A
 * string that fails the prohibit or bidi check is invalid and comes back empty.
 */
public final class SBChSUnicode
{
	static {fpc_init_typed_consts_helper();};

	// The code point that starts s (a surrogate pair gives its supplementary code point), 0 for
	// an empty string.
	public static int getCharCode(String s)
	{
		return s == null || s.isEmpty() ? 0 : s.codePointAt(0);
	}

	public static String wideLowerCase(String s)
	{
		return s.toLowerCase(Locale.ROOT);
	}

	public static String normalize_NFKC(String s)
	{
		return Normalizer.normalize(s, Normalizer.Form.NFKC);
	}

	// RFC 4518 2.4: unassigned code points, private use (C.3), non-characters (C.4), surrogates
	// (C.5), characters that change display properties or are deprecated (C.8) and U+FFFD.
	public static String checkProhibit(String s)
	{
		for (int i = 0; i < s.length(); )
		{
			int c = s.codePointAt(i);
			i += Character.charCount(c);
			int t = Character.getType(c);
			if (t == Character.UNASSIGNED || t == Character.PRIVATE_USE || t == Character.SURROGATE || c == 0xFFFD
				|| (c & 0xFFFE) == 0xFFFE || (c >= 0xFDD0 && c <= 0xFDEF)
				|| c == 0x0340 || c == 0x0341 || c == 0x200E || c == 0x200F || (c >= 0x202A && c <= 0x202E) || (c >= 0x206A && c <= 0x206F))
				return "";
		}
		return s;
	}

	// RFC 3454 6: a string with right-to-left characters must hold no left-to-right ones and
	// must start and end with a right-to-left character.
	public static String checkBidi(String s)
	{
		boolean rtl = false;
		boolean ltr = false;
		for (int i = 0; i < s.length(); )
		{
			int c = s.codePointAt(i);
			i += Character.charCount(c);
			rtl |= isRtl(c);
			ltr |= Character.getDirectionality(c) == Character.DIRECTIONALITY_LEFT_TO_RIGHT;
		}
		if (!rtl)
			return s;
		if (ltr || !isRtl(s.codePointAt(0)) || !isRtl(s.codePointBefore(s.length())))
			return "";
		return s;
	}

	private static boolean isRtl(int c)
	{
		byte d = Character.getDirectionality(c);
		return d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
