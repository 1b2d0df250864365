/*
 * Keeps one GeneralName as its kind plus one of three stores. FText holds e-mail, DNS and URI
 * names, FDirectoryName holds a directory name, and FData holds an IP address and the remaining
 * kinds. loadFromTag fills the store for the kind it reads, and saveToTag writes that store back
 * under the matching context tag. The typed getters return a value only when the kind matches.
 * loadFromTag leaves the stores of other kinds as they were.
 */
package ObnoRix.Base;

import java.nio.charset.StandardCharsets;

/**
 * One GeneralName: its kind and value. Text kinds keep their text, a directory name its RDN, an IP
 * address its octets (shown as text), the other kinds their encoded content.
 */
public class TElGeneralName extends TSBBaseObject
{
	protected TSBGeneralName FNameType = TSBGeneralName.gnRFC822Name;
	protected String FText = "";
	protected byte[] FData = new byte[0];
	protected TElRelativeDistinguishedName FDirectoryName = new TElRelativeDistinguishedName();

	static {fpc_init_typed_consts_helper();};

	public TElGeneralName()
	{
		super();
	}

	public TSBGeneralName getNameType()
	{
		return FNameType;
	}

	public void setNameType(TSBGeneralName value)
	{
		FNameType = value;
	}

	public TElRelativeDistinguishedName getDirectoryName()
	{
		return FDirectoryName;
	}

	public String getRFC822Name()
	{
		// The kind check keeps text left over from a previous kind from being returned.
		return FNameType == TSBGeneralName.gnRFC822Name ? FText : "";
	}

	public String getDNSName()
	{
		return FNameType == TSBGeneralName.gnDNSName ? FText : "";
	}

	public String getUniformResourceIdentifier()
	{
		return FNameType == TSBGeneralName.gnUniformResourceIdentifier ? FText : "";
	}

	/** The address as text: dotted IPv4, or IPv6 in eight hex groups; "" for other kinds. */
	public String getIpAddress()
	{
		if (FNameType != TSBGeneralName.gnIPAddress)
			return "";
		StringBuilder sb = new StringBuilder();
		if (FData.length == 4)
			for (int i = 0; i < 4; i++)
				sb.append(i > 0 ? "." : "").append(FData[i] & 0xFF);
		else if (FData.length == 16)
			for (int i = 0; i < 16; i += 2)
				sb.append(i > 0 ? ":" : "").append(Integer.toHexString((FData[i] & 0xFF) << 8 | FData[i + 1] & 0xFF));
		return sb.toString();
	}

	public void assign(TElGeneralName source)
	{
		FNameType = source.FNameType;
		FText = source.FText;
		FData = SBUtils.cloneArray(source.FData);
		// The directory name is assigned into the existing object rather than replaced, so a
		// reference taken from getDirectoryName still points at this name's RDN.
		FDirectoryName.assign(source.FDirectoryName);
	}

	/** Reads a GeneralName element ([0]..[8]); false when the tag is none of them. */
	final boolean loadFromTag(TElASN1CustomTag tag)
	{
		// The low five bits give the choice number, and bits 0xC0 must equal 0x80, the
		// context-specific class. The constructed bit 0x20 is not part of the number, so 0xA4
		// gives 4 and 0x82 gives 2.
		int number = tag.getTagId() & 0x1F;
		if ((tag.getTagId() & 0xC0) != 0x80)
			return false;
		switch (number)
		{
			case 1 :
			case 2 :
			case 6 :
				if (tag.getIsConstrained())
					return false;
				FNameType = number == 1 ? TSBGeneralName.gnRFC822Name : number == 2 ? TSBGeneralName.gnDNSName : TSBGeneralName.gnUniformResourceIdentifier;
				// ISO-8859-1 maps each byte to exactly one char, so saveToTag writes back the same
				// bytes it read.
				FText = new String(((TElASN1SimpleTag) tag).getContent(), StandardCharsets.ISO_8859_1);
				return true;
			case 4 :
				// A directory name must be constructed because its tag wraps the Name; the text
				// and address kinds, by contrast, are rejected when they are constructed.
				if (!tag.getIsConstrained())
					return false;
				FNameType = TSBGeneralName.gnDirectoryName;
				FDirectoryName.loadFromTag((TElASN1ConstrainedTag) tag, false);
				return true;
			case 7 :
				if (tag.getIsConstrained())
					return false;
				FNameType = TSBGeneralName.gnIPAddress;
				FData = ((TElASN1SimpleTag) tag).getContent();
				return true;
			case 0 :
			case 3 :
			case 5 :
			case 8 :
				FNameType = number == 0 ? TSBGeneralName.gnOtherName : number == 3 ? TSBGeneralName.gnX400Address : number == 5 ? TSBGeneralName.gnEdiPartyName : TSBGeneralName.gnRegisteredID;
				// Constructed content is kept in its re-encoded form, and primitive content is
				// kept as it is.
				FData = tag.getIsConstrained() ? ((TElASN1ConstrainedTag) tag).encodeContent() : ((TElASN1SimpleTag) tag).getContent();
				return true;
			default :
				return false;
		}
	}

	/** True when no value is set. */
	public boolean getIsEmpty()
	{
		// Returns true only when all three stores are empty, whatever the kind.
		return FText.isEmpty() && FData.length == 0 && FDirectoryName.getCount() == 0;
	}

	/** Writes the name as its GeneralName element ([0]..[8]) into the tag. */
	public void saveToTag(TElASN1SimpleTag tag)
	{
		switch (FNameType)
		{
			case gnRFC822Name : tag.setTagId((byte) 0x81); tag.setContent(FText.getBytes(StandardCharsets.ISO_8859_1)); break;
			case gnDNSName : tag.setTagId((byte) 0x82); tag.setContent(FText.getBytes(StandardCharsets.ISO_8859_1)); break;
			case gnUniformResourceIdentifier : tag.setTagId((byte) 0x86); tag.setContent(FText.getBytes(StandardCharsets.ISO_8859_1)); break;
			// The directory name goes into the simple tag as its encoded buffer under the
			// constructed id 0xA4.
			case gnDirectoryName : tag.setTagId((byte) 0xA4); tag.setContent(FDirectoryName.saveToBuffer()); break;
			case gnIPAddress : tag.setTagId((byte) 0x87); tag.setContent(FData); break;
			case gnOtherName : tag.setTagId((byte) 0xA0); tag.setContent(FData); break;
			case gnX400Address : tag.setTagId((byte) 0xA3); tag.setContent(FData); break;
			case gnEdiPartyName : tag.setTagId((byte) 0xA5); tag.setContent(FData); break;
			// This branch covers registeredID, which is written as 0x88.
			default : tag.setTagId((byte) 0x88); tag.setContent(FData); break;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
