/*
 * Converts between a relative distinguished name object and a text form such as /C=US/CN=Bob, in
 * both directions. The parallel lists FPrefixes and FOIDs are filled by setupKnownOIDs from the
 * constructor and map short prefixes to attribute OIDs. saveToDNString looks entries up by OID,
 * and loadFromDNString looks them up by prefix. Both use FSeparator to delimit entries, so a
 * string must be read back with the separator it was written with. Values with a known prefix are
 * backslash-escaped on save and unescaped on load, while entries with an unknown OID use the OID's
 * text form and a '#'-prefixed hex dump of the DER-encoded value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElRDNConverter extends TSBBaseObject
{

/**
 * Prefix strings. Entry i pairs with entry i of FOIDs, so the two lists must grow together, as
 * addPair does.
 */
protected TElStringList FPrefixes;

/**
 * OID byte arrays parallel to FPrefixes. Several prefixes share one OID (E, Email and
 * emailAddress), and saving writes whichever prefix the OID lookup finds.
 */
protected TElByteArrayList FOIDs;

/**
 * Delimiter between entries, used both for splitting on load and for joining on save. It defaults
 * to '/'.
 */
protected String FSeparator;

/**
 * When true, the saved string starts with the separator. Loading skips the resulting empty first
 * piece either way.
 */
protected boolean FInsertSeparatorPrefix;

public TElRDNConverter()
{
	super();
	FPrefixes = new TElStringList();
	FOIDs = new TElByteArrayList();
	FSeparator = "/";
	FInsertSeparatorPrefix = true;
	// The prefix table must be filled before any save or load, since both look up these lists.
	setupKnownOIDs();
}

/**
 * Each field is passed to freeAndNil boxed in a one-element array, and the result is copied back
 * into the field. The lists must not be used afterwards.
 */
public void Destroy()
{
	Object[] t1 = new Object[]{FPrefixes};
	SBUtils.freeAndNil(t1);
	FPrefixes = (TElStringList)t1[0];
	Object[] t2 = new Object[]{FOIDs};
	SBUtils.freeAndNil(t2);
	FOIDs = (TElByteArrayList)t2[0];
	super.Destroy();
}

/**
 * Registers one prefix/OID pair by appending to both lists, so both entries land at the same
 * index.
 */
protected final void addPair(String prefix, byte[] oid)
{
	FPrefixes.add(prefix);
	FOIDs.add(oid);
}

/**
 * Does the same as addPair, but reaches the converter through the $self field of $parent.
 * setupKnownOIDs uses it for the built-in table.
 */
public static final void $setupKnownOIDs$342$addPair($SBRDN$$_fpc_nestedvars$77 $parent, String prefix, byte[] oid)
{
	$parent.$self.FPrefixes.add(prefix);
	$parent.$self.FOIDs.add(oid);
}


protected final void setupKnownOIDs()
{
	// $self must be set before any addPair call, since the helper dereferences it.
	$SBRDN$$_fpc_nestedvars$77 $nestedvars77 = new $SBRDN$$_fpc_nestedvars$77();
	$nestedvars77.$self = this;
	$setupKnownOIDs$342$addPair($nestedvars77,"C", TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY));
	$setupKnownOIDs$342$addPair($nestedvars77,"ST", TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
	$setupKnownOIDs$342$addPair($nestedvars77,"L", TByteArrayConst.assign(SBConstants.SB_CERT_OID_LOCALITY));
	$setupKnownOIDs$342$addPair($nestedvars77,"O", TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION));
	$setupKnownOIDs$342$addPair($nestedvars77,"OU", TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
	$setupKnownOIDs$342$addPair($nestedvars77,"CN", TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
	$setupKnownOIDs$342$addPair($nestedvars77,"N", TByteArrayConst.assign(SBConstants.SB_CERT_OID_NAME));
	$setupKnownOIDs$342$addPair($nestedvars77,"G", TByteArrayConst.assign(SBConstants.SB_CERT_OID_GIVEN_NAME));
	$setupKnownOIDs$342$addPair($nestedvars77,"S", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SURNAME));
	$setupKnownOIDs$342$addPair($nestedvars77,"I", TByteArrayConst.assign(SBConstants.SB_CERT_OID_INITIALS));
	$setupKnownOIDs$342$addPair($nestedvars77,"T", TByteArrayConst.assign(SBConstants.SB_CERT_OID_TITLE));
	$setupKnownOIDs$342$addPair($nestedvars77,"E", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
	// Email and emailAddress share the E OID, so these prefixes are also accepted on load.
	$setupKnownOIDs$342$addPair($nestedvars77,"Email", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
	$setupKnownOIDs$342$addPair($nestedvars77,"emailAddress", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
	$setupKnownOIDs$342$addPair($nestedvars77,"SN", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
	// serialNumber is a further prefix for the SN OID.
	$setupKnownOIDs$342$addPair($nestedvars77,"serialNumber", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
	$setupKnownOIDs$342$addPair($nestedvars77,"DC", TByteArrayConst.assign(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT));
}

/**
 * Builds the string entry by entry, each as prefix=value. The separator goes between entries and,
 * if FInsertSeparatorPrefix is set, in front. For example, entries C=US and CN=a,b with separator
 * '/' give /C=US/CN=a\,b. An empty name yields just the separator or an empty string.
 */
public final String saveToDNString(TElRelativeDistinguishedName FDN)
{
	String _result = "";
	String rdn = "";
	String repr = "";
	String rep = "";
	int index = 0;
	byte[] buf = null;
	TElASN1SimpleTag tag = null;
	_result = !FInsertSeparatorPrefix ? "" : FSeparator;
	for (index = 0; index <= FDN.getCount() - 1; ++index)
	{
		// Known OIDs give the registered prefix, and unknown ones fall back to the OID's text
		// form. t1 also selects the value encoding below.
		int t1 = FOIDs.indexOf(FDN.getOID(index));
		if (t1 < 0)
			rdn = SBStrUtils.oidToStr(FDN.getOID(index));
		else
			rdn = FPrefixes.getString(t1);
		buf = FDN.getValue(index);
		if (t1 < 0)
		{
			// unknown OIDs are written as '#' followed by the hex of the DER-encoded value
			tag = new TElASN1SimpleTag();
			try
			{
				tag.setTagId((byte)(FDN.getTag(index) & 0xFF));
				tag.setContent(buf);
				// The first saveToBuffer call, with an empty buffer and size 0, reports the needed
				// size in t3. The buffer is then sized and the tag written in a second call, and
				// the result is trimmed to the length actually written.
				byte[][] t2 = new byte[][]{new byte[0]};
				int[] t3 = new int[]{0};
				tag.saveToBuffer(t2, 0, t3);
				buf = t2[0];
				buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[t3[0]], false, true);
				byte[][] t4 = new byte[][]{buf};
				int[] t5 = new int[]{buf.length};
				tag.saveToBuffer(t4, 0, t5);
				buf = t4[0];
				buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[t5[0]], false, true);
				String[] t6 = new String[]{rep};
				system.fpc_unicodestr_concat(t6, "#" , SBUtils.binaryToString(buf));
				rep = t6[0];
			}
			finally
			{
				Object[] t7 = new Object[]{tag};
				SBUtils.freeAndNil(t7);
				tag = (TElASN1SimpleTag)t7[0];
			}
		}
		else
		{
			// The stored bytes are decoded to text according to the entry's tag, masked to one
			// byte.
			repr = SBASN1Tree.asn1ReadString(buf, FDN.getTag(index) & 0xFF);
			// count leading whitespace/control characters
			int leadLen = (repr == null ? 0 : repr.length()), leadCnt = 0;
			// leadCnt counts characters with code 32 or less from the start and stops at the first
			// visible one. For example, '  ab ' gives 2.
			if (leadLen >= 1)
			{
				int i = 0;
				do
				{
					++i;
					if ((int)repr.charAt(i - 1) > 32)
						break;
					++leadCnt;
				} while(!(leadLen <= i));
			}
			// count trailing whitespace/control characters
			int trailingLen = (repr == null ? 0 : repr.length()), trailingCnt = 0;
			// trailingCnt does the same from the end, so '  ab ' gives 1. For an all-blank value,
			// both counts equal the length.
			if (trailingLen >= 1)
			{
				int i = trailingLen + 1;
				do
				{
					--i;
					if ((int)repr.charAt(i - 1) > 32)
						break;
					++trailingCnt;
				} while(i > 1);
			}
			rep = "";
			int r1 = (repr == null ? 0 : repr.length());
			if (r1 >= 1)
			{
				int i = 0;
				do
				{
					// i is 1-based, and length - i < trailingCnt marks the last trailingCnt
					// characters. So '  ab ' is written as \20\20ab\20, which keeps the blanks
					// that trimming on load would otherwise remove.
					++i;
					// leading/trailing blanks, control characters and the separator's first
					// character are hex-escaped, a leading '#' and special characters get a backslash
					if (i - 1 < leadCnt || (repr == null ? 0 : repr.length()) - i < trailingCnt || (int)repr.charAt(i - 1) < 32
						|| (FSeparator != null && FSeparator.length() > 0 && repr.charAt(i - 1) == FSeparator.charAt(0) && repr.charAt(i - 1) < 256))
					{
						String[] t9 = new String[1];
						system.fpc_initialize_array_unicodestring(t9, 0);
						t9[0] = rep;
						String[] t10 = new String[3];
						system.fpc_initialize_array_unicodestring(t10, 0);
						t10[0] = rep;
						t10[1] = "\\";
						// Two hex digits of the character code are written; with separator '/', a
						// '/' in a value becomes \2F. Loading splits on the raw separator before
						// unescaping, so this keeps the value from being split.
						t10[2] = SBUtils.intToHex((int)repr.charAt(i - 1), 2);
						system.fpc_unicodestr_concat_multi(t9, t10);
						rep = t9[0];
					}
					else if (i != 1 || repr.charAt(i - 1) != 35)
					{
						// Codes 44, 61, 43, 60, 62, 92, 59 and 34 are , = + < > \ ; and ", and
						// each is written as a backslash plus the character.
						if (repr.charAt(i - 1) == 44 || repr.charAt(i - 1) == 61 || repr.charAt(i - 1) == 43 || repr.charAt(i - 1) == 60 || repr.charAt(i - 1) == 62



        || repr.charAt(i - 1) == 92 || repr.charAt(i - 1) == 59 || repr.charAt(i - 1) == 34)
						{
							String[] t11 = new String[1];
							system.fpc_initialize_array_unicodestring(t11, 0);
							t11[0] = rep;
							String[] t18 = new String[3];
							system.fpc_initialize_array_unicodestring(t18, 0);
							t18[0] = rep;
							t18[1] = "\\";
							t18[2] = system.fpc_uchar_to_unicodestr(repr.charAt(i - 1));
							system.fpc_unicodestr_concat_multi(t11, t18);
							rep = t11[0];
						}
						else
						{
							String[] t12 = new String[1];
							system.fpc_initialize_array_unicodestring(t12, 0);
							t12[0] = rep;
							system.fpc_unicodestr_concat(t12, rep , system.fpc_uchar_to_unicodestr(repr.charAt(i - 1)));
							rep = t12[0];
						}
					}
					else
					{
						// Reached only for a '#' in the first position, which is written as \#. A
						// '#' elsewhere stays literal.
						String[] t19 = new String[1];
						system.fpc_initialize_array_unicodestring(t19, 0);
						t19[0] = rep;
						String[] t20 = new String[3];
						system.fpc_initialize_array_unicodestring(t20, 0);
						t20[0] = rep;
						t20[1] = "\\";
						t20[2] = system.fpc_uchar_to_unicodestr(repr.charAt(i - 1));
						system.fpc_unicodestr_concat_multi(t19, t20);
						rep = t19[0];
					}
				} while(!(r1 <= i));
			}
		}
		String[] t13 = new String[1];
		system.fpc_initialize_array_unicodestring(t13, 0);
		t13[0] = rdn;
		String[] t21 = new String[3];
		system.fpc_initialize_array_unicodestring(t21, 0);
		t21[0] = rdn;
		t21[1] = "=";
		t21[2] = rep;
		system.fpc_unicodestr_concat_multi(t13, t21);
		rdn = t13[0];
		String[] t14 = new String[1];
		system.fpc_initialize_array_unicodestring(t14, 0);
		t14[0] = repr;
		// repr and rep are released after each entry. rep is rebuilt from empty for the next known
		// entry and overwritten for an unknown one.
		SBUtils.releaseString(t14);
		repr = t14[0];
		String[] t15 = new String[1];
		system.fpc_initialize_array_unicodestring(t15, 0);
		t15[0] = rep;
		SBUtils.releaseString(t15);
		rep = t15[0];
		// The separator goes between entries only, so the string never ends with one.
		if (FDN.getCount() - 1 != index)
		{
			String[] t16 = new String[1];
			system.fpc_initialize_array_unicodestring(t16, 0);
			t16[0] = rdn;
			system.fpc_unicodestr_concat(t16, rdn , FSeparator);
			rdn = t16[0];
		}
		String[] t17 = new String[1];
		system.fpc_initialize_array_unicodestring(t17, 0);
		t17[0] = _result;
		system.fpc_unicodestr_concat(t17, _result , rdn);
		_result = t17[0];
	}
	return _result;
}

/**
 * Clears FDN, then splits rdnString on FSeparator and parses each trimmed, non-empty piece as
 * prefix=value at its first '='. Pieces in which no '=' is found are skipped. A known prefix has
 * its value unescaped and stored under the prefix's OID. Otherwise the prefix is parsed as OID
 * text, and a '#'-prefixed value is decoded from hex-encoded DER. Every entry is added with tag 0.
 */
public final void loadFromDNString(TElRelativeDistinguishedName FDN, String rdnString, boolean ignoreUnknownOIDs)
{
	String dn = "";
	String rdn = "";
	String s = "";
	String oid = "";
	String value = "";
	byte[] bufValue = new byte[0];
	int i = 0, j = 0, k = 0;
	int sep = 0;
	int t1 = 0, t2 = 0;
	TElASN1ConstrainedTag parser = null;
	FDN.clear();
	dn = rdnString;
	do
	{
		sep = SBStrUtils.stringIndexOf(dn, FSeparator);
		// With no further separator, the rest of the string is the last piece, and the loop ends
		// after it.
		if (sep < 1)
		{
			rdn = dn;
			dn = "";
		}
		else
		{
			rdn = SBStrUtils.stringSubstring(dn, 1, sep - 1);
			dn = SBStrUtils.stringSubstring(dn, sep + 1);
		}
		// Trimming removes blanks around the whole piece, so blanks in a value survive only when
		// written escaped.
		s = SBStrUtils.stringTrim(rdn);
		if ((s == null ? 0 : s.length()) > 0)
		{
			t1 = SBStrUtils.stringIndexOf(s, (char)61);
			if (t1 >= 1)
			{
				oid = SBStrUtils.stringSubstring(s, 1, t1 - 1);
				value = SBStrUtils.stringSubstring(s, t1 + 1);
				t2 = FPrefixes.indexOf(oid);
				if (t2 >= 0)
				{
					s = "";
					// unescape "\<special>" and "\<hex><hex>" sequences
					for (i = 1; i <= (value == null ? 0 : value.length()); i = i + 1)
					{
						if (value.charAt(i - 1) != 92)
							s += system.fpc_uchar_to_unicodestr(value.charAt(i - 1));
						else if (i + 1 <= (value == null ? 0 : value.length()) && (value.charAt(i) == 44 || value.charAt(i) == 61 || value.charAt(i) == 43 || value.charAt(i) == 60 || value.charAt(i) == 62



            || value.charAt(i) == 92 || value.charAt(i) == 59 || value.charAt(i) == 34 || value.charAt(i) == 35))
						{
							s += system.fpc_uchar_to_unicodestr(value.charAt(i));
							i = i + 1;
						}
						else
						{
							j = -1;
							if (i + 1 <= (value == null ? 0 : value.length()) && value.charAt(i) < 256)
								j = SBMath.hexToDecDigit(value.charAt(i));
							k = -1;
							if (i + 2 <= (value == null ? 0 : value.length()) && value.charAt(i + 1) < 256)
								k = SBMath.hexToDecDigit(value.charAt(i + 1));
							// When no valid hex pair follows, a backslash at the very end is kept
							// as is. Otherwise the backslash is dropped, and the next character is
							// taken literally.
							if (j < 0 || k < 0)
							{
								if (i + 1 > (value == null ? 0 : value.length()))
									s += system.fpc_uchar_to_unicodestr(value.charAt(i - 1));
								else
								{
									s += system.fpc_uchar_to_unicodestr(value.charAt(i));
									i = i + 1;
								}
							}
							else
							{
								s += system.fpc_uchar_to_unicodestr((char)(k + (j << 4)));
								i = i + 2;
							}
						}
					}
					// The OID comes from the parallel list at the prefix's index, and the
					// unescaped text is stored via bytesOfString.
					FDN.add(FOIDs.getItem(t2), SBUtils.bytesOfString(s), (byte)0);
				}
				else
				{
					s = value;
					// Without a leading '#', the value is stored raw, with no unescaping.
					if (!((s == null ? 0 : s.length()) > 0 && s.charAt(0) == 35))
					{
						try
						{
							FDN.add(SBStrUtils.strToOID(oid), SBUtils.bytesOfString(value), (byte)0);
						}
						catch (Exception e)
						{
							// The error propagates if defaultExceptionHandler returns true or if
							// ignoreUnknownOIDs is false. Otherwise this entry is dropped and
							// parsing continues.
							if (SBUtils.defaultExceptionHandler(e))
								throw e;
							if (!ignoreUnknownOIDs)
								throw e;
						}
					}
					else
					{
						// '#' followed by the hex of a DER-encoded value
						s = SBStrUtils.stringRemove(s, 1, 1);
						// stringToBinary first runs against the empty buffer to learn the byte
						// count. It then runs again into a buffer of that size, which is trimmed
						// to the count returned.
						int[] t4 = new int[]{0};
						SBUtils.stringToBinary(s, bufValue, t4);
						bufValue = (byte[])system.fpc_setlength_dynarr_generic(bufValue, new byte[t4[0]], false, true);
						SBUtils.stringToBinary(s, bufValue, t4);
						bufValue = (byte[])system.fpc_setlength_dynarr_generic(bufValue, new byte[t4[0]], false, true);
						parser = new TElASN1ConstrainedTag();
						try
						{
							if (!parser.loadFromBuffer(bufValue, 0, t4[0]))
								throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
							// The hex must decode to exactly one primitive element, and its
							// content, not the full encoding, becomes the value. These errors, and
							// any strToOID failure below, are not covered by ignoreUnknownOIDs.
							if (parser.getCount() != 1 || parser.getField(0).getIsConstrained())
								throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
							bufValue = ((TElASN1SimpleTag)parser.getField(0)).getContent();
						}
						finally
						{
							Object[] t5 = new Object[]{parser};
							SBUtils.freeAndNil(t5);
							parser = (TElASN1ConstrainedTag)t5[0];
						}
						FDN.add(SBStrUtils.strToOID(oid), bufValue, (byte)0);
					}
				}
			}
		}
	} while(!(sep < 1));
}

/**
 * Has an empty body. The static initializer calls it once when the class loads.
 */
public static void fpc_init_typed_consts_helper()
{
}

public boolean getInsertSeparatorPrefix()
{
	return FInsertSeparatorPrefix;
}

public String getSeparator()
{
	return FSeparator;
}

public void setInsertSeparatorPrefix(boolean newValue)
{
	FInsertSeparatorPrefix = newValue;
}

/**
 * The new separator applies to both saving and loading, and only its first character is escaped in
 * saved values.
 */
public void setSeparator(String newValue)
{
	FSeparator = newValue;
}

static
{
	fpc_init_typed_consts_helper();
}
}
