/*
 * Prepares and compares RDN values held in TElRelativeDistinguishedName objects, each a list of
 * OID, value and tag pairs. Values are normalized by a chain that drops or maps the code points
 * listed in two static tables, lowercases, applies NFKC, runs the prohibited-character and bidi
 * checks, then pads and collapses spaces. The result is cached for each pair on the RDN. The
 * comparison methods look up each pair of the first RDN in the second, either by raw bytes and tag
 * or by normalized string. rdnEncodeSpecialCharacters backslash-escapes a value, and the static
 * IgnoreTagsWhenComparingRDNs flag is shared by every caller of the byte-based comparisons.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRDN {

	/**
	 * Table of code points that mapUnicodeString deletes from a string; it is filled by the static
	 * initializer below.
	 */
	static int[] NullChars =  new int[214];
		static final byte NullCharsCount = (byte) 214;
	/**
	 * Table of code points that mapUnicodeString replaces with a single ASCII space.
	 */
	static int[] SpaceChars =  new int[24];
		static final byte SpaceCharsCount = 24;
	static final String SWrongRdnValue = "";
	/**
	 * Global switch read only by compareRDN and nonstrictCompareRDN: when true, pairs match on OID
	 * and value bytes even if their tag bytes differ. The string-based comparisons never look at
	 * tags.
	 */
	public static boolean IgnoreTagsWhenComparingRDNs = false;
	static
	{
		system.fpc_tcon_cardinal_array_from_string("", NullChars,0,  214);
		system.fpc_tcon_cardinal_array_from_string("", SpaceChars,0,  SpaceCharsCount);

	}
	/**
	 * Walks s with a 1-based position j, reading one code point at j; a surrogate pair gives a
	 * code of 65536 or more and spans two positions. A code point found in NullChars is removed,
	 * and one found in SpaceChars is replaced by one space. Lowercasing runs once, on the whole
	 * mapped string.
	 */
	public static final String mapUnicodeString(String s, boolean applyLowerCase)
	{
		int k, l, j;
		String result;
		j = 1;
		label1:
		while ((s == null? 0 : s.length() ) >= j)
		{
			k = SBChSUnicode.getCharCode((SBStrUtils.stringSubstring(s, j, 2)));
			// characters mapped to nothing
			l = -1;
			{
				int b1 = 1;
				// b1 is only ever 0 or 1, so this is a linear scan of the whole table that stops
				// at the first match.
				while (b1 <= 2 && b1 != 0)
				{
					l++;
					if (NullChars[l] == k)
					{
						if (Integer.compareUnsigned(k, 65536) >= 0)
						{
							s = SBStrUtils.stringRemove(s, j, 2);
						}
						else
							s = SBStrUtils.stringRemove(s, j, 1);
						
						// Skips the space mapping and the advance of j, so the character that
						// shifted into position j is examined next.
						continue label1;
					}
					else
						if (l >= NullChars.length - 1)
						{
							b1 = 0;
						}
						else
							b1 = 1;
				}
			}
			// spaces mapping
			l = -1;
				{
					int b1 = 1;
					while (b1 <= 2 && b1 != 0)
					{
						l++;
						if (SpaceChars[l] == k)
						{
							if (Integer.compareUnsigned(k, 65536) >= 0)
							{
								s = SBStrUtils.stringRemove(s, j, 2);
							}
							else
								s = SBStrUtils.stringRemove(s, j, 1);
							
							// Whatever its width, the matched code point becomes exactly one
							// UTF-16 unit.
							s = SBStrUtils.stringInsert(s, j, ' ');
							b1 = 0;
						}
						else
							if (l >= SpaceChars.length - 1)
							{
								b1 = 0;
							}
							else
								b1 = 1;
					}
				}

			j++;
			// a supplementary character occupies two positions
			if (Integer.compareUnsigned(k, 65536) >= 0)
				j++;
		}
		
		result = s;
		if (applyLowerCase)
			result = SBChSUnicode.wideLowerCase(result);
		
		return result;
	}

	/**
	 * Returns a string that starts and ends with exactly one space and whose inner space runs are
	 * two long; null or empty input is returned unchanged. Example: "a b" is padded to " a b ",
	 * and the inner pass gives " a  b "; "a   b" also gives " a  b "; an all-space input collapses
	 * to " ".
	 */
	public static final String insignificantSpaceHandling(String s)
	{
		String result;
		int i;

		result = s;
		if (( result == null ? 0 : result.length() ) == 0)
		{
			return result;
		}
		i = 2;
		if (result.charAt(0) == ' ')
		{
			// Removing position 2 repeatedly leaves only the leading space at position 1.
			while(result.length() > 1 && result.charAt(i - 1) == ' ')
			{
				result = SBStrUtils.stringRemove(result, i, 1);
			}
		}
		else
		{
			result = " " + result;
		}
		if (result.charAt(( result == null ? 0 : result.length() ) - 1) == ' ')
		{
			// Removes the space just before the last one until a single trailing space remains.
			while (result.length() > 1 && result.charAt(( result == null ? 0 : result.length() ) - 1 - 1) == ' ')
			{
				result = SBStrUtils.stringRemove(result, (( result == null ? 0 : result.length() ) - 1), 1);
			}
		}
		else
		{
			result = result + " ";
		}
		// a single inner space is doubled, runs of more than two spaces are shortened to two
		i = 2;
		{
			int b1 = 0;
			// Positions 1 and length hold the padding spaces and are skipped; b1 counts the spaces
			// of the current inner run.
			while (i <= (( result == null ? 0 : result.length() ) - 1))
			{
				if (result.charAt(i - 1) == ' ')
				{
					if (b1 >= 2)
					{
						// i does not advance because the removal shifts the next character into
						// position i.
						result = SBStrUtils.stringRemove(result, i, 1);
					}
					else
					{
						b1++;
						i++;
					}
				}
				else
				{
					if (b1 == 1)
					{
					  // Inserts before the current non-space character; i is then advanced twice,
					  // past the new space and that character.
					  result = SBStrUtils.stringInsert(result, i, ' ');
					  i++;
					}
					b1 = 0;
					i++;
				}
			}
		}
		return result;
	}

	/**
	 * The normalized value is computed from the decoded value only when the stored one is empty,
	 * then stored on the RDN. Later calls and both string comparisons reuse it, while an empty
	 * normalization result is recomputed on every call.
	 */
	public static final String getNormalizedRDNStringValue(TElRelativeDistinguishedName rdn, int index)
	{
		if (SBStrUtils.stringIsEmpty(rdn.getNormValue(index)))
		{
			rdn.setNormValue(index, getNormalizedRDNString(getRDNStringValue(rdn, index)));
		}

		return rdn.getNormValue(index);
	}

	/**
	 * Lowercase and NFKC run after the table mapping, and space handling runs last so it also sees
	 * spaces produced by the mapping.
	 */
	public static final String getNormalizedRDNString(String s)
	{
		String result;

		s = mapUnicodeString(s, true);
		s = SBChSUnicode.normalize_NFKC(s);
		s = SBChSUnicode.checkProhibit(s);
		s = SBChSUnicode.checkBidi(s);
		s = insignificantSpaceHandling(s);
		result = s;
		return result;
	}

	public static final String getRDNStringValue(TElRelativeDistinguishedName rdn, int index)
	{
		String result;

		// Decodes the raw value bytes according to the low byte of the pair's ASN.1 tag.
		result = SBASN1Tree.asn1ReadString(rdn.getValue(index), (rdn.getTag(index) & 0xff));
		return result;
	}

	/**
	 * Leading and trailing characters at or below the space, and any control character, become a
	 * backslash plus two hex digits. A leading '#' and the characters , = + < > \ ; " get a plain
	 * backslash. Example: " a,b " gives b0 = 1, b1 = 1 and the output "\20a\,b\20".
	 */
	static final String rdnEncodeSpecialCharacters(String s)
	{
		String result;
		int k, i;
		int b0 = 0;
		int b1 = 0;
		// b0 counts leading characters with code at most 32, and b1 below counts trailing ones;
		// for an all-blank string both equal its length, so every character is hex-encoded.
		if (( s == null ? 0 : s.length() ) >= 1)
		{
			k = 0;
			{
				int b2 = 1;
				while (b2 <= ( s == null ? 0 : s.length() )&& b2 != 0)
				{
					k++;
					if (s.charAt(k - 1) > ' ')
					{
						b2 = 0;
					}
					else
					{
						b0++;
						if ( ! (k < (( s == null ? 0 : s.length() ))) )
						{
							b2 = 0;
						}
						else
							b2 = 1;
					}
					
				}
			}
		}
		if (( s == null ? 0 : s.length() ) >= 1)
		{
			i = ( s == null ? 0 : s.length() ) + 1;
			{
				int b2 = 1;
				while (b2 <= ( s == null ? 0 : s.length() )&& b2 != 0)
				{
					i--;
					if (s.charAt(i - 1) > ' ')
					{
						b2 = 0;
					}
					else
					{
						b1++;
						if ( ! (i >= 2) )
						{
							b2 = 0;
						}
						else
							b2 = 1;
					}
					
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		k = 0;
		if (( s == null ? 0 : s.length() ) >= 1)
		{
			{
				int b2 = 1;
				while (b2 <= ( s == null ? 0 : s.length() ) && b2 != 0)
				{
					k++;
					// k is 1-based, so k - 1 < b0 selects the leading run and length - k < b1 the
					// trailing run.
					if ((k - 1 < b0) || ( s == null ? 0 : s.length() ) - k < b1 || (s.charAt(k - 1) < ' '))
					{
						sb.append('\\');
						sb.append(SBUtils.intToHex(s.charAt(k - 1), 2));
					}
					else
					{
						if ((k == 1) && (s.charAt(k - 1) == '#'))
						{
							sb.append('\\');
							sb.append(s.charAt(k - 1));
						}
						else
							if ((s.charAt(k - 1) == ',') || (s.charAt(k - 1) == '=') || (s.charAt(k - 1) == '+') ||
								(s.charAt(k - 1) == '<') || (s.charAt(k - 1) == '>') || (s.charAt(k - 1) == '\\') ||
								(s.charAt(k - 1) == ';') || (s.charAt(k - 1) == '\"'))
							{
								sb.append('\\');
								sb.append(s.charAt(k - 1));
							}
							else
								sb.append(s.charAt(k - 1));
					}
					if ( ! (k < (( s == null ? 0 : s.length() ))) )
					{
						b2 = 0;
					}
					else
						b2 = 1;
				}
			}
		}
		result = sb.toString();
		return result;
	}

	/**
	 * True when both RDNs hold the same number of pairs and each pair of rdn1 has a pair in rdn2
	 * with equal OID bytes, equal value bytes and an equal tag low byte. Order does not matter,
	 * and one pair of rdn2 may match several pairs of rdn1 since matches are not marked. Two empty
	 * RDNs compare equal because b0 starts true.
	 */
	public static final boolean compareRDN(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		boolean result;
		int i, j;
		boolean b0;
		byte[] oid = null;
		byte[] value = null;
		int tag;
		result = false;
		if (rdn2.getCount() != rdn1.getCount())
		{
			return result;
		}
		i = -1;
		b0 = true;
		{
			int b1 = 1;
			while (b1 <= rdn1.getCount() && b1 != 0)
			{
				i++;
				oid = rdn1.getOID(i);
				value = rdn1.getValue(i);
				tag = rdn1.getTag(i) & 0xff;
				// lookup for a similar pair in the second name
				j = -1;
				b0 = false;
					{
						int b3 = 1;
						while (b3 <= rdn2.getCount() && b3 != 0)
						{
							j++;
							if (SBUtils.compareMem(rdn2.getOID(j), oid) &&
								SBUtils.compareMem(rdn2.getValue(j), value) &&
								((rdn2.getTag(j) & 0xff) == tag || IgnoreTagsWhenComparingRDNs))
							{
								b0 = true;
								b3 = 0;
							}
							else
								if (j >= rdn2.getCount() - 1)
							{
								b3 = 0;
							}
							else
								b3 = 1;
						}
					}
				if (b0)
				{
					if (i < (rdn1.getCount() - 1))
						b1 = 1;
					else
						b1 = 0;
					
				}
				else
				{
					// comparison failed
					break;
				}
			}
		}
		result = b0;

		return result;
	}

	/**
	 * Uses the matching scheme of compareRDN, but values are compared in normalized form and tags
	 * are not consulted. Normalized values are cached on both RDNs as a side effect.
	 */
	public static final boolean compareRDNAsStrings(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		boolean result;
		int i, j;
		boolean b0;
		byte[] oid = null;
		String value;

		
		result = false;
		if (rdn2.getCount() != rdn1.getCount())
		{
			result = false;
			return result;
		}
		i = -1;
		b0 = true;
		{
			int b0a = 1;
			while (b0a <= rdn1.getCount() && b0a != 0)
			{
				i++;
				oid = rdn1.getOID(i);
				value = getNormalizedRDNStringValue(rdn1, i);
				// lookup for a similar pair in the second name
				j = -1;
				b0 = false;
					{
						int b0a2 = 1;
						while (b0a2 <= rdn2.getCount() && b0a2 != 0)
						{
							j++;
							if (SBUtils.compareMem(rdn2.getOID(j), oid) &&
								(system.fpc_unicodestr_compare_equal(getNormalizedRDNStringValue(rdn2, j), value) == 0))
							{
								b0 = true;
								b0a2 = 0;
							}
							else if (j >= rdn2.getCount() - 1)
								b0a2 = 0;
							else
								b0a2 = 1;
						}
					}
				if (b0)
				{
					if (i < rdn1.getCount() - 1)
						b0a = 1;
					else
						b0a = 0;
					
				}
				else
				{
					// comparison failed
					break;
				}
			}
		}
		result = b0;
		return result;
	}

	/**
	 * Subset test with no count check: true when each pair of rdn1 has a byte- and tag-matching
	 * pair in rdn2. An empty rdn1 always matches, and a non-empty rdn1 never matches an empty
	 * rdn2.
	 */
	public static final boolean nonstrictCompareRDN(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		boolean result;
		int i, j;
		boolean b0;
		byte[] oid = null;
		byte[] value = null;
		int tag;

		
		result = true;
		i = -1;
		// every pair of the first name must be present in the second one
				int b1 = 1;
		while (b1 <= rdn1.getCount() && b1 != 0)
		{
			i++;
			oid = rdn1.getOID(i);
			value = rdn1.getValue(i);
			tag = rdn1.getTag(i) & 0xff;
			// lookup for a similar pair in the second name
			j = -1;
			b0 = false;
				int b2 = 1;
			while (b2 <= rdn2.getCount() && b2 != 0)
			{
				j++;
				if (SBUtils.compareMem(rdn2.getOID(j), oid) &&
					SBUtils.compareMem(rdn2.getValue(j), value) &&
					((rdn2.getTag(j) & 0xff) == tag || IgnoreTagsWhenComparingRDNs))
				{
					b0 = true;
					b2 = 0;
				}
				else
					if (j >= rdn2.getCount() - 1)
				{
					b2 = 0;
				}
				else
					b2 = 1;
			}
			if (b0)
			{
				if (i < rdn1.getCount() - 1)
					b1 = 1;
				else
					b1 = 0;
				
			}
			else
			{
				// comparison failed
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * String-based counterpart of nonstrictCompareRDN: OIDs are matched by bytes and values by
	 * their cached normalized forms.
	 */
	public static final boolean nonstrictCompareRDNAsStrings(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		boolean result;
		int i, j;
		boolean b0;
		byte[] oid = null;
		String value;

		value = "";
		result = true;
		i = -1;
		// every pair of the first name must be present in the second one
				int b1 = 1;
		while (b1 <= rdn1.getCount() && b1 != 0)
		{
			i++;
			oid = rdn1.getOID(i);
			value = getNormalizedRDNStringValue(rdn1, i);
			// lookup for a similar pair in the second name
			j = -1;
			b0 = false;
				int b2 = 1;
			while (b2 <= rdn2.getCount() && b2 != 0)
			{
				j++;
				if (SBUtils.compareMem(rdn2.getOID(j), oid) &&
					(system.fpc_unicodestr_compare_equal(getNormalizedRDNStringValue(rdn2, j), value) == 0))
				{
					b0 = true;
					b2 = 0;
				}
				else
					if (j >= rdn2.getCount() - 1)
				{
					b2 = 0;
				}
				else
					b2 = 1;
			}
			if (b0)
			{
				if (i < rdn1.getCount() - 1)
					b1 = 1;
				else
					b1 = 0;
				
			}
			else
			{
				// comparison failed
				result = false;
				break;
			}
		}
		return result;
	}

}
