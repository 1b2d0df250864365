/*
 * Holds one SFTP file-attribute record and converts it to and from the wire form for the different
 * SFTP protocol versions. FIncludedAttributes is the shared state. Setters and loadFromBuffer mark
 * which fields are present, and saveToBuffer emits only those. saveToBuffer turns each internal
 * bit into its wire flag and writes the fields in a fixed order, and loadFromBuffer reads them
 * back in that same order. Timestamps are kept as 64-bit seconds plus a separate sub-second value,
 * and the getters round or keep the fraction depending on bit 512. The ACE and extended-attribute
 * lists own their items, which are freed on removal, clearing and Destroy.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.SBSSHUtils;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElSftpFileAttributes extends TObject 
{
	byte[] FGroup;
	int FGID;
	byte[] FOwner;
	int FUID;
	/**
	 * TSBSftpACE items owned by this object; removeACE, clearACEs and Destroy call Free on them,
	 * so an ACE fetched with getACE must not be used after it is removed or cleared.
	 */
	ArrayList FACEs = new ArrayList();
	/**
	 * TSBSftpExtendedAttribute items, owned the same way as FACEs; each holds an ExtType and
	 * ExtData byte array written as a pair of SSH strings.
	 */
	ArrayList FExtendedAttributes = new ArrayList();
	int FAttribBits;
	/**
	 * Internal presence mask, numbered differently from the wire flags. In the code, 1 is size, 2
	 * owner, 4 group, 8 UID, 16 GID, 32 permissions, 64/128/256/8192 the four times, and 512 makes
	 * sub-second values travel. Also 1024 is attribute bits, 2048 the ACL, 4096 extended
	 * attributes, 16384 allocation size, 32768 text hint, 65536 MIME type, 131072 link count and
	 * 262144 the untranslated name.
	 */
	int FIncludedAttributes = 0;
	/**
	 * Wire type code. 0 makes getFileType fall back to the type bits of FPermissions, and 1 to 9
	 * map directly to TSBSftpFileType values.
	 */
	byte FFileType;
	long FSize;
	/**
	 * Seconds for each timestamp are kept in a long so 64-bit wire values fit; the Cardinal
	 * accessors expose only the low 32 bits.
	 */
	long  FATime;
	long  FCTime;
	long  FMTime;
	long  FCATime;
	int FPermissions;
	/**
	 * Sub-second parts paired with the seconds fields above; they are compared unsigned when
	 * rounding and are written only when bit 512 is included.
	 */
	int FATimeMS;
	int FMTimeMS;
	int FCTimeMS;
	int FCATimeMS;
	String FMimeType;
	int FLinkCount;
	String FUntranslatedName;
	TSBSftpTextHint FTextHint;
	long FAllocationSize;
	/**
	 * Sent and read only at protocol version 6 and above, right after FAttribBits.
	 */
	int FAttribBitsValid = 0;
	int FACLFlags = 0;

	/**
	 * True only when every bit of anAttribute is set, so a combined mask such as 6 needs both
	 * owner and group, and 0 always returns true.
	 */
	public final boolean isAttributeIncluded(int anAttribute)
	{
		return (getIncludedAttributes() & anAttribute) == anAttribute;
	}

	/**
	 * Narrows to the low 32 bits, so seconds above 2147483647 come back negative; saveToBuffer
	 * masks the result with 0xFFFFFFFFL to restore the unsigned value.
	 */
	public final int getATimeCardinal()
	{
		return (int)FATime;
	}

	public final int getMTimeCardinal()
	{
		return (int)(FMTime);
	}

	public final int getCTimeCardinal()
	{
		return (int)FCTime;
	}

	public final int getCATimeCardinal()
	{
		return (int)FCATime;
	}

	// Rounds up when the unsigned sub-second part is at least 500000000
	public final long getATimeSeconds()
	{
		long Result = FATime;
		// Example: FATime 100 with FATimeMS 600000000 yields 101, and 400000000 yields 100. A
		// negative FATimeMS such as -1 compares as 4294967295 and also rounds up.
		if(Integer.compareUnsigned(FATimeMS, 500000000) >= 0)
			Result = Result + 1;
		return Result;
	}

	public final long getMTimeSeconds()
	{
		// Same rounding as getATimeSeconds, applied to the modification time; the change, creation
		// and CA variants below follow the same rule.
		long Result = FMTime;
		if(Integer.compareUnsigned(FMTimeMS, 500000000) >= 0) 
			Result = Result + 1;
		return Result;
	}

	public final long getCTimeSeconds()
	{
		long Result = FCTime;
		if(Integer.compareUnsigned(FCTimeMS, 500000000) >= 0) 
			Result = Result + 1;
		return Result;
	}

	public final long getCATimeSeconds()
	{
		long Result = FCATime;
		if(Integer.compareUnsigned(FCATimeMS, 500000000) >= 0) 
			Result = Result + 1;
		return Result;
	}

	/**
	 * Masking zero-extends the int, so -1 is stored as 4294967295 rather than -1. The version 3
	 * reader passes 32-bit wire values straight from readLength into these setters.
	 */
	public final void setATimeCardinal(int Value)
	{
		FATime = Value & 0xFFFFFFFFL;
	}

	public final void setMTimeCardinal(int Value)
	{
		FMTime = Value & 0xFFFFFFFFL;
	}

	public final void setCTimeCardinal(int Value)
	{
		FCTime = Value & 0xFFFFFFFFL;
	}

	public final void setCATimeCardinal(int Value)
	{
		FCATime = Value & 0xFFFFFFFFL;
	}

	/**
	 * Without bit 512 the seconds are rounded and the fraction passed as 0; with it the raw
	 * seconds and sub-second value go to encodeSFTPTime unchanged. getMTime, getCTime and
	 * getCATime repeat this choice.
	 */
	public final Date getATime()
	{
		if (!isAttributeIncluded(512))
			return SBSftpCommon.encodeSFTPTime(getATimeSeconds(), 0);
		else
			return SBSftpCommon.encodeSFTPTime(FATime, FATimeMS);
	}

	/**
	 * Each list is emptied first so its items are freed while still reachable, then the list is
	 * freed. freeAndNil and releaseString take one-element arrays so the helper can replace the
	 * reference, and the field takes back whatever the slot holds afterwards.
	 */
	@Override
	public void Destroy()
	{
		clearACEs();
		Object[] aces = { FACEs };
		SBUtils.freeAndNil(aces);
		FACEs = (ArrayList)aces[0];
		clearExtendedAttributes();
		Object[] extAttrs = { FExtendedAttributes };
		SBUtils.freeAndNil(extAttrs);
		FExtendedAttributes = (ArrayList)extAttrs[0];
		FOwner = releaseArray(FOwner);
		FGroup = releaseArray(FGroup);
		String[] mimeType = { FMimeType };
		SBUtils.releaseString(mimeType);
		FMimeType = mimeType[0];
		String[] untranslatedName = { FUntranslatedName };
		SBUtils.releaseString(untranslatedName);
		FUntranslatedName = untranslatedName[0];
		super.Destroy();
	}

	/**
	 * A null destination is ignored. Scalars, strings and the owner and group array references are
	 * assigned directly, so both objects share the same owner and group arrays. The ACE and
	 * extended-attribute byte arrays are cloned, so those lists share no byte arrays.
	 */
	public final void copyTo(TElSftpFileAttributes dstAttributes)
	{
		if (dstAttributes == null)
			return;
		dstAttributes.FFileType = (byte)(FFileType & 255);
		dstAttributes.FSize = FSize;
		dstAttributes.FAllocationSize = FAllocationSize;
		dstAttributes.FUID = FUID;
		dstAttributes.FGID = FGID;
		dstAttributes.FPermissions = FPermissions;
		dstAttributes.FIncludedAttributes = FIncludedAttributes;
		dstAttributes.FOwner = FOwner;
		dstAttributes.FGroup = FGroup;
		dstAttributes.FATime = FATime;
		dstAttributes.FMTime = FMTime;
		dstAttributes.FCTime = FCTime;
		dstAttributes.FCATime = FCATime;
		dstAttributes.FATimeMS = FATimeMS;
		dstAttributes.FMTimeMS = FMTimeMS;
		dstAttributes.FCTimeMS = FCTimeMS;
		dstAttributes.FCATimeMS = FCATimeMS;
		dstAttributes.FAttribBits = FAttribBits;
		dstAttributes.FAttribBitsValid = FAttribBitsValid;
		dstAttributes.FACLFlags = FACLFlags;
		dstAttributes.FTextHint = FTextHint;
		dstAttributes.FMimeType = FMimeType;
		dstAttributes.FLinkCount = FLinkCount;
		dstAttributes.FUntranslatedName = FUntranslatedName;
		// The destination's lists are freed and emptied before copying, so its old entries never
		// mix with the copied ones.
		dstAttributes.clearExtendedAttributes();
		dstAttributes.clearACEs();
		// Count-minus-one bound with a counter starting at -1 and a do-while loop; the tmp0 >= 0
		// guard skips the body for an empty list. Example: 2 ACEs give tmp0 1 and iterations with
		// counter 0 and 1.
		int tmp0 = getACECount() - 1;
		int aACECounter = -1;
		if (tmp0 >= 0)
		{
			do {
				aACECounter++;
				int tmp1 = dstAttributes.addACE();
				dstAttributes.getACE(tmp1).FACEType = getACE(aACECounter).FACEType;
				dstAttributes.getACE(tmp1).FACEFlags = getACE(aACECounter).FACEFlags;
				dstAttributes.getACE(tmp1).FACEMask = getACE(aACECounter).FACEMask;
				// addACE's returned index locates the new destination entry, so the copy does not
				// depend on the source and destination positions matching.
				dstAttributes.getACE(tmp1).setWho(SBUtils.cloneArray(getACE(aACECounter).FWho));
			}
			while (tmp0 > aACECounter);
		}
		tmp0 = getExtendedAttributeCount() - 1;
		int aExtAttrCounter = -1;
		if (tmp0 >= 0)
		{
			do {
				aExtAttrCounter++;
				int tmp2 = dstAttributes.addExtendedAttribute();
				dstAttributes.getExtendedAttribute(tmp2).setExtType(SBUtils.cloneArray(getExtendedAttribute(aExtAttrCounter).FExtType));
				dstAttributes.getExtendedAttribute(tmp2).setExtData(SBUtils.cloneArray(getExtendedAttribute(aExtAttrCounter).FExtData));
			}
			while (tmp0 > aExtAttrCounter);
		}
	}

	/**
	 * The body is built first and the 4-byte Flags word is prepended only at the end, because
	 * Flags is known only after every field is checked. Each append concatenates into a new array
	 * and passes the previous one to releaseArray.
	 */
	public final byte[] saveToBuffer(int aProtocolVersion)
	{
		int Flags = 0;
		byte[] Result = SBUtils.emptyArray();
		// Versions 3 and below use the short layout: optional size, UID and GID, permissions, and
		// 32-bit access and modify times, then extended pairs. There is no type byte, owner
		// string, ACL or sub-second field.
		if (aProtocolVersion <= 3)
		{
			if (!isAttributeIncluded(1))
				Flags = 0;
			else
			{
				Result = SBUtils.getBytes64(getSize());
				Flags = 1;
			}
			// One wire flag covers both ids, so if either bit 8 or bit 16 is set, both UID and GID
			// are written.
			if (isAttributeIncluded(8) || isAttributeIncluded(16))
			{
				Flags = Flags | 2;
				byte[] uid = SBUtils.getBytes32(getUID());
				byte[] gid = SBUtils.getBytes32(getGID());
				byte[] tmp0 = Result;
				Result = SBUtils.sbConcatArrays(Result, uid, gid);
				tmp0 = releaseArray(tmp0);
				uid = releaseArray(uid);
				gid = releaseArray(gid);
			}
			if (isAttributeIncluded(32))
			{
				Flags = Flags | 4;
				byte[] tmp1 = SBUtils.getBytes32(getPermissions());
				byte[] tmp2 = Result;
				Result = SBUtils.sbConcatArrays(Result, tmp1);
				tmp2 = releaseArray(tmp2);
				tmp1 = releaseArray(tmp1);
			}
			// Likewise one flag covers both times, so access and modify times are always written
			// as a pair of 32-bit rounded seconds.
			if (isAttributeIncluded(64) || isAttributeIncluded(128))
			{
				Flags = Flags | 8;
				byte[] atime = SBUtils.getBytes32((int)getATimeSeconds());
				byte[] mtime = SBUtils.getBytes32((int)getMTimeSeconds());
				byte[] tmp3 = Result;
				Result = SBUtils.sbConcatArrays(Result, atime, mtime);
				tmp3 = releaseArray(tmp3);
				atime = releaseArray(atime);
				mtime = releaseArray(mtime);
			}
			// Sets the top bit of Flags, then writes a 4-byte count and one type string plus one
			// data string per attribute. The loop uses the same counter idiom as copyTo, so an
			// empty list writes only the count.
			if (isAttributeIncluded(4096))
			{
				Flags = 0x80000000 | Flags;
				byte[] extCount = SBUtils.getBytes32(getExtendedAttributeCount());
				byte[] tmp4 = Result;
				Result = SBUtils.sbConcatArrays(Result, extCount);
				tmp4 = releaseArray(tmp4);
				extCount = releaseArray(extCount);
				int aExtAttrCounter = getExtendedAttributeCount() - 1;
				if (aExtAttrCounter >= 0)
				{
					int idx = -1;
					byte[] temp = null;
					do {
						idx++;
						temp = SBSSHUtils.writeString(getExtendedAttribute(idx).getExtType(), false);
						byte[] eTemp = SBSSHUtils.writeString(getExtendedAttribute(idx).getExtData(), false);
						byte[] t = Result;
						Result = SBUtils.sbConcatArrays(Result, temp, eTemp);
						t = releaseArray(t);
						temp = releaseArray(temp);
						eTemp = releaseArray(eTemp);
					}
					while (aExtAttrCounter > idx);
				}
			}
		}
		else
		{
			// From version 4 the body starts with the one-byte type code, so the result already
			// has one byte before the optional size.
			Result = SBUtils.getByteArrayFromByte((byte)(getFileTypeByte() & 255));
			if (!isAttributeIncluded(1))
				Flags = 0;
			else
			{
				byte[] tmpSize = SBUtils.getBytes64(getSize());
				byte[] tmpRes = Result;
				Result = SBUtils.sbConcatArrays(Result, tmpSize);
				tmpRes = releaseArray(tmpRes);
				tmpSize = releaseArray(tmpSize);
				Flags = 1;
			}
			if (aProtocolVersion > 5)
			{
				if (isAttributeIncluded(16384))
				{
					Flags = Flags | 0x400;
					byte[] tmpSize = SBUtils.getBytes64(getAllocationSize());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, tmpSize);
					tmpRes = releaseArray(tmpRes);
					tmpSize = releaseArray(tmpSize);
				}
			}
			// Owner and group share wire flag 0x80, so if either is marked, both are written as
			// SSH strings, including a null or empty one.
			if (isAttributeIncluded(4) || isAttributeIncluded(2))
			{
				Flags = Flags | 0x80;
				byte[] tmpOwner = SBSSHUtils.writeString(getOwner(), false);
				byte[] tmpGroup = SBSSHUtils.writeString(getGroup(), false);
				byte[] t = Result;
				Result = SBUtils.sbConcatArrays(Result, tmpOwner, tmpGroup);
				t = releaseArray(t);
				tmpOwner = releaseArray(tmpOwner);
				tmpGroup = releaseArray(tmpGroup);
			}
			if (isAttributeIncluded(32))
			{
				Flags = Flags | 4;
				// Bit 0x4000 of the permissions is cleared before writing; the other bits go out
				// as stored.
				byte[] tmpPerms = SBUtils.getBytes32(getPermissions() & ~0x4000);
				byte[] temp = Result;
				Result = SBUtils.sbConcatArrays(Result, tmpPerms);
				temp = releaseArray(temp);
				tmpPerms = releaseArray(tmpPerms);
			}
			// Bit 512 adds no bytes of its own. It sets wire flag 0x100 and makes each time field
			// below carry a 4-byte sub-second part.
			if (isAttributeIncluded(512))
			{
				Flags = Flags | 0x100;
			}
			// With bit 512 absent, 8 bytes of rounded seconds are written. With it present, the
			// low 32 bits of the seconds are zero-extended to 8 bytes and followed by the raw
			// 4-byte sub-second value. The ctime, mtime and catime blocks repeat this.
			if (isAttributeIncluded(64))
			{
				Flags = Flags | 8;
				if (!isAttributeIncluded(512))
				{
					byte[] atime = SBUtils.getBytes64(getATimeSeconds());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, atime);
					tmpRes = releaseArray(tmpRes);
					atime = releaseArray(atime);
				}
				else
				{
					byte[] atime = SBUtils.getBytes64(getATimeCardinal() & 0xFFFFFFFFL);
					byte[] at = SBUtils.getBytes32(getATimeMS());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, atime, at);
					tmpRes = releaseArray(tmpRes);
					atime = releaseArray(atime);
					at = releaseArray(at);
				}
			}
			// Times are written as access, change, modify, then CA, not in internal bit order;
			// loadFromBuffer reads them in the same sequence.
			if (isAttributeIncluded(256))
			{
				Flags = Flags | 0x10;
				if (!isAttributeIncluded(512))
				{
					byte[] ctime = SBUtils.getBytes64(getCTimeSeconds());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, ctime);
					tmpRes = releaseArray(tmpRes);
					ctime = releaseArray(ctime);
				}
				else
				{
					byte[] ctime = SBUtils.getBytes64(getCTimeCardinal() & 0xFFFFFFFFL);
					byte[] ct = SBUtils.getBytes32(getCTimeMS());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, ctime, ct);
					tmpRes = releaseArray(tmpRes);
					ctime = releaseArray(ctime);
					ct = releaseArray(ct);
				}
			}
			if (isAttributeIncluded(128))
			{
				Flags = Flags | 0x20;
				if (!isAttributeIncluded(512))
				{
					byte[] mtime = SBUtils.getBytes64(getMTimeSeconds());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, mtime);
					tmpRes = releaseArray(tmpRes);
					mtime = releaseArray(mtime);
				}
				else
				{
					byte[] mtime = SBUtils.getBytes64(getMTimeCardinal() & 0xFFFFFFFFL);
					byte[] mt = SBUtils.getBytes32(getMTimeMS());
					byte[] tmpRes = Result;
					Result = SBUtils.sbConcatArrays(Result, mtime, mt);
					tmpRes = releaseArray(tmpRes);
					mtime = releaseArray(mtime);
					mt = releaseArray(mt);
				}
			}
			// The CA time and every later field except the ACL and extended attributes are emitted
			// only above version 5, even when their bits are set.
			if (aProtocolVersion > 5)
			{
				if (isAttributeIncluded(8192))
				{
					Flags = Flags | 0x8000;
					if (!isAttributeIncluded(512))
					{
						byte[] catime = SBUtils.getBytes64(getCATimeSeconds());
						byte[] tmpRes = Result;
						Result = SBUtils.sbConcatArrays(Result, catime);
						tmpRes = releaseArray(tmpRes);
						catime = releaseArray(catime);
					}
					else
					{
						byte[] catime = SBUtils.getBytes64(getCATimeCardinal() & 0xFFFFFFFFL);
						byte[] cat = SBUtils.getBytes32(getCATimeMS());
						byte[] tmpRes = Result;
						Result = SBUtils.sbConcatArrays(Result, catime, cat);
						tmpRes = releaseArray(tmpRes);
						catime = releaseArray(catime);
						cat = releaseArray(cat);
					}
				}
			}
			// writeACL builds the ACL body from this object's ACEs, and that body is wrapped as
			// one SSH string.
			if (isAttributeIncluded(2048))
			{
				Flags = Flags | 0x40;
				byte[] tmpACL = SBSftpCommon.writeACL(this); 
				byte[] acl = SBSSHUtils.writeString(tmpACL, false);
				byte[] tt = Result;
				Result = SBUtils.sbConcatArrays(Result, acl);
				tt = releaseArray(tt);
				acl = releaseArray(acl);
			}
			// Attribute bits need version 5 or above, which writes the bits alone; version 6 and
			// above add the FAttribBitsValid word after them.
			if (aProtocolVersion > 4)
			{
				if (isAttributeIncluded(1024))
				{
					Flags = Flags | 0x200;
					byte[] bits = SBUtils.getBytes32(getAttribBits());
					byte[] tt = Result;
					if (aProtocolVersion <= 5)
						Result = SBUtils.sbConcatArrays(Result, bits);
					else
					{
						byte[] bits_2 = SBUtils.getBytes32(getAttribBitsValid());
						Result = SBUtils.sbConcatArrays(Result, bits, bits_2);
						bits_2 = releaseArray(bits_2);
					}
					tt = releaseArray(tt);
					bits = releaseArray(bits);
				}
			}
			if (aProtocolVersion > 5)
			{
				if (isAttributeIncluded(32768))
				{
					Flags = Flags | 0x800;
					byte[] temp = Result;
					Result = SBUtils.sbConcatArrays(Result, (byte)(SBSftpCommon.textHintToByte(getTextHint()) & 255));
					temp = releaseArray(temp);
				}
			}
			if (aProtocolVersion > 5)
			{
				if (isAttributeIncluded(65536))
				{
					Flags = Flags | 0x1000;
					// The MIME type and untranslated name are converted with bytesOfString and
					// written as SSH strings.
					byte[] mimeType = SBUtils.bytesOfString(getMimeType());
					byte[] _mimeType = SBSSHUtils.writeString(mimeType, false);
					byte[] temp = Result;
					Result = SBUtils.sbConcatArrays(Result, _mimeType);
					temp = releaseArray(temp);
					mimeType = releaseArray(mimeType);
					_mimeType = releaseArray(_mimeType);
				}
			}
			if (aProtocolVersion > 5)
			{
				if (isAttributeIncluded(131072))
				{
					Flags = Flags | 0x2000;
					byte[] linkCount = SBUtils.getBytes32(getLinkCount());
					byte[] temp = Result;
					Result = SBUtils.sbConcatArrays(Result, linkCount);
					temp = releaseArray(temp);
					linkCount = releaseArray(linkCount);
				}
			}
			if (aProtocolVersion > 5)
			{
				if (isAttributeIncluded(262144))
				{
					Flags = Flags | 0x4000;
					byte[] untrName = SBUtils.bytesOfString(getUntranslatedName());
					byte[] _untrName = SBSSHUtils.writeString(untrName, false);
					byte[] temp = Result;
					Result = SBUtils.sbConcatArrays(Result, _untrName);
					temp = releaseArray(temp);
					untrName = releaseArray(untrName);
					_untrName = releaseArray(_untrName);
				}
			}
			// Extended attributes always come last and use the same count-and-pairs form as the
			// short layout.
			if ((isAttributeIncluded(4096)))
			{
				Flags = 0x80000000 | Flags;
				byte[] extCount = SBUtils.getBytes32(getExtendedAttributeCount());
				byte[] tmpRes = Result;
				Result = SBUtils.sbConcatArrays(Result, extCount);
				tmpRes = releaseArray(tmpRes);
				extCount = releaseArray(extCount);
				int aExtAttrCounter = getExtendedAttributeCount() - 1;
				if (aExtAttrCounter >= 0)
				{
					int idx = -1;
					byte[] temp = null;
					do {
						idx++;
						temp = SBSSHUtils.writeString(getExtendedAttribute(idx).getExtType(), false);
						byte[] eTemp = SBSSHUtils.writeString(getExtendedAttribute(idx).getExtData(), false);
						byte[] t = Result;
						Result = SBUtils.sbConcatArrays(Result, temp, eTemp);
						t = releaseArray(t);
						temp = releaseArray(temp);
						eTemp = releaseArray(eTemp);
					}
					while (aExtAttrCounter > idx);
				}
			}
		}
		// Example: size plus permissions at version 3 gives Flags 5, an 8-byte size and 4-byte
		// permissions, so a 16-byte result once the 4 flag bytes are prepended.
		byte[] tmp2 = SBUtils.getBytes32(Flags);
		byte[] tmpR = Result;
		Result = SBUtils.sbConcatArrays(tmp2, Result);
		tmp2 = releaseArray(tmp2);
		tmpR = releaseArray(tmpR);
		return Result;
	}

	/**
	 * Parses from offset 0 of buffer and returns the offset just past the last field read, i.e.
	 * the bytes consumed. Any throwable, including EElSFTPError for flags the version does not
	 * allow, leaves through rethrow unchanged.
	 */
	public final int loadFromBuffer(byte[] buffer, int dataLen, int aProtocolVersion)
	{
		try
		{
			int Result;
			int tmp = 0;
			int aFlags = 0;
			// For version 4 and above the mask, the extended list and the ACE list are reset
			// before the flags are decoded, so nothing from an earlier load or edit survives.
			if (aProtocolVersion > 3)
			{
				aFlags = SBSSHUtils.readLength(buffer, 0, dataLen);
				clearExtendedAttributes();
				clearACEs();
				setIncludedAttributes(0);
				// map protocol flags to the included attribute bits
				if ((aFlags & 1) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 1);
				}
				if ((aFlags & 0x80) != 0)
				{
					// Wire flag 0x80 maps to internal 6, so both the owner and group strings are
					// expected.
					setIncludedAttributes(getIncludedAttributes() | 6);
				}
				if ((aFlags & 4) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x20);
				}
				if ((aFlags & 0x100) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x200);
				}
				if ((aFlags & 8) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x40);
				}
				if ((aFlags & 0x10) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x100);
				}
				if ((aFlags & 0x20) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x80);
				}
				if ((aFlags & 0x40) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x800);
				}
				// At version 4 the 0x200 flag is dropped before the next check, so its bytes are
				// not read; from version 5 it maps to internal 1024.
				if ((aFlags & 0x200) != 0)
				{
					if (aProtocolVersion <= 4)
						aFlags = aFlags & ~0x200;
				}
				if ((aFlags & 0x200) != 0)
				{
					if (aProtocolVersion <= 4)
						throw new EElSFTPError("Invalid Packet");
					else
						setIncludedAttributes(getIncludedAttributes() | 0x400);
				}
				// These flags belong to version 6 fields; at version 5 or lower each one aborts
				// with "Invalid Packet".
				if ((aFlags & 0x8000) != 0)
				{
					if (aProtocolVersion <= 5)
						throw new EElSFTPError("Invalid Packet");
					else
						setIncludedAttributes(getIncludedAttributes() | 0x2000);
				}
				if ((aFlags & 0x800) != 0)
				{
					if (aProtocolVersion <= 5)
						throw new EElSFTPError("Invalid Packet");
					else
						setIncludedAttributes(getIncludedAttributes() | 32768);
				}
				if ((aFlags & 0x1000) != 0)
				{
					if (aProtocolVersion <= 5)
						throw new EElSFTPError("Invalid Packet");
					else
						setIncludedAttributes(getIncludedAttributes() | 0x10000);
				}
				if ((aFlags & 0x2000) != 0)
				{
					if (aProtocolVersion <= 5)
						throw new EElSFTPError("Invalid Packet");
					else
						setIncludedAttributes(getIncludedAttributes() | 0x20000);
				}
				if ((aFlags & 0x4000) != 0)
				{
					if (aProtocolVersion <= 5)
						throw new EElSFTPError("Invalid Packet");
					else
						setIncludedAttributes(getIncludedAttributes() | 0x40000);
				}
				// The top flag bit maps to internal 4096 for extended attributes.
				if ((aFlags & 0x80000000) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 0x1000);
				}
				// The type byte sits right after the 4-byte flags word, so the size, if present,
				// starts at offset 5 and the running offset becomes 5 or 13.
				setFileTypeByte((byte)(buffer[4] & 255));
				if (!isAttributeIncluded(1))
					tmp = 5;
				else
				{
					setSize(SBSSHUtils.readUINT64(buffer, 5, dataLen));
					tmp = 13;
				}
				// Allocation size follows the size. At version 6 and above, flag 0x400 marks it
				// included and reads it; below version 6 the flag is ignored and no bytes are
				// consumed.
				if (((aFlags & 0x400) != 0) && (aProtocolVersion > 5))
				{
					setIncludedAttributes(getIncludedAttributes() | 16384);
					setAllocationSize(SBSSHUtils.readUINT64(buffer, tmp, dataLen));
					tmp += 8;
				}
				if (isAttributeIncluded(2))
				{
					setOwner(SBSSHUtils.readBuffer(buffer, tmp, dataLen));
					byte[] owner = getOwner();
					// The offset moves past the 4-byte length prefix plus the string body, and a
					// null result counts as length 0.
					tmp += (owner != null ? owner.length : 0) + 4;
				}
				if (isAttributeIncluded(4))
				{
					setGroup(SBSSHUtils.readBuffer(buffer, tmp, dataLen));
					byte[] group = getGroup();
					tmp += (group != null ? group.length : 0) + 4;
				}
				if (isAttributeIncluded(32))
				{
					setPermissions(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if (isAttributeIncluded(64))
				{
					setATimeInt64(SBSSHUtils.readUINT64(buffer, tmp, dataLen));
					tmp += 8;
					// Without bit 512 the sub-second part is set to 0, so a value left from
					// earlier does not remain after a load that sent none.
					if (!isAttributeIncluded(512))
						setATimeMS(0);
					else
					{
						setATimeMS(SBSSHUtils.readLength(buffer, tmp, dataLen));
						tmp += 4;
					}
				}
				if ((isAttributeIncluded(256)))
				{
					setCTimeInt64(SBSSHUtils.readUINT64(buffer, tmp, dataLen));
					tmp += 8;
					if (!isAttributeIncluded(512))
						setCTimeMS(0);
					else
					{
						setCTimeMS(SBSSHUtils.readLength(buffer, tmp, dataLen));
						tmp += 4;
					}
				}
				if (isAttributeIncluded(128))
				{
					setMTimeInt64(SBSSHUtils.readUINT64(buffer, tmp, dataLen));
					tmp += 8;
					if (!isAttributeIncluded(512))
						setMTimeMS(0);
					else
					{
						setMTimeMS(SBSSHUtils.readLength(buffer, tmp, dataLen));
						tmp += 4;
					}
				}
				if ((isAttributeIncluded(8192)))
				{
					setCATimeInt64(SBSSHUtils.readUINT64(buffer, tmp, dataLen));
					tmp += 8;
					if (!isAttributeIncluded(512))
						setCATimeMS(0);
					else
					{
						setCATimeMS(SBSSHUtils.readLength(buffer, tmp, dataLen));
						tmp += 4;
					}
				}
				// The ACL string is always skipped in full, but it is passed to readACL only when
				// non-empty. The finally block releases the array even if readACL throws.
				if (isAttributeIncluded(2048))
				{
					byte[] acl = SBSSHUtils.readBuffer(buffer, tmp, dataLen);
					tmp += 4 + (acl != null ? acl.length : 0);
					if ((acl == null ? 0 : acl.length) > 0)
					{
						try
						{
							SBSftpCommon.readACL(this, acl);
						}
						finally
						{
							acl = releaseArray(acl);
						}
					}
				}
				if (isAttributeIncluded(1024))
				{
					setAttribBits(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp +=4;
					if (aProtocolVersion > 5)
					{
						setAttribBitsValid(SBSSHUtils.readLength(buffer, tmp, dataLen));
						tmp +=4;
					}
				}
				if ((isAttributeIncluded(32768)))
				{
					setTextHint(SBSftpCommon.byteToTextHint((byte)(buffer[tmp] & 255)));
					tmp++;
				}
				if ((isAttributeIncluded(65536)))
				{
					setMimeType(SBUtils.stringOfBytes(SBSSHUtils.readBuffer(buffer, tmp, dataLen)));
					// The offset advances by the wire length prefix read again at tmp, not by the
					// decoded string, so the count matches the bytes actually on the wire.
					tmp += SBSSHUtils.readLength(buffer, tmp, dataLen) + 4;
				}
				if ((isAttributeIncluded(131072)))
				{
					setLinkCount(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if ((isAttributeIncluded(262144)))
				{
					setUntranslatedName(SBUtils.stringOfBytes(SBSSHUtils.readBuffer(buffer, tmp, dataLen)));
					tmp += SBSSHUtils.readLength(buffer, tmp, dataLen) + 4;
				}
				if ((isAttributeIncluded(4096)))
				{
					int extCount = (int)SBSSHUtils.readLength(buffer, tmp, dataLen);
					tmp += 4;
					// The count is checked against the remaining bytes before any entries are
					// allocated, so a large bogus count fails at once instead of creating entries.
					checkExtendedAttributeCount(extCount, tmp, dataLen);
					int aExtAttrCounter = extCount - 1;
					if (aExtAttrCounter >= 0)
					{
						int idx = -1;
						do {
							idx++;
							int aExtAttr = addExtendedAttribute();
							getExtendedAttribute(aExtAttr).setExtType(SBSSHUtils.readBuffer(buffer, tmp, dataLen));
							byte[] extType = getExtendedAttribute(aExtAttr).getExtType();
							tmp += 4 + (extType != null ? extType.length : 0);
							getExtendedAttribute(aExtAttr).setExtData(SBSSHUtils.readBuffer(buffer, tmp, dataLen));
							byte[] extData = getExtendedAttribute(aExtAttr).getExtData();
							tmp += 4 + (extData != null ? extData.length : 0);
						}
						while (aExtAttrCounter > idx);
					}
				}
			}
			else
			{
				// In the version 3 branch only the extended list and the mask are reset, and the
				// data starts right after the flags at offset 4, with no type byte.
				aFlags = SBSSHUtils.readLength(buffer, 0, dataLen);
				setIncludedAttributes(0);
				clearExtendedAttributes();
				if ((aFlags & 1) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 1);
				}
				if ((aFlags & 2) != 0)
				{
					// The single id flag marks both UID and GID, and the single time flag below
					// marks both access and modify times, mirroring how saveToBuffer writes them.
					setIncludedAttributes(getIncludedAttributes() | (8 | 16));
				}
				if ((aFlags & 4) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 32);
				}
				if ((aFlags & 8) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | (64 | 128));
				}
				if ((aFlags & 0x80000000) != 0)
				{
					setIncludedAttributes(getIncludedAttributes() | 4096);
				}
				if (!isAttributeIncluded(1))
					tmp = 4;
				else
				{
					setSize(SBSSHUtils.readUINT64(buffer, 4, dataLen));
					tmp = 12;
				}
				if (isAttributeIncluded(8))
				{
					setUID(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if (isAttributeIncluded(16))
				{
					setGID(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if (isAttributeIncluded(32))
				{
					setPermissions(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if (isAttributeIncluded(64))
				{
					setATimeMS(0);
					// Version 3 times are 32-bit; the Cardinal setter zero-extends them and the
					// sub-second part is zeroed first.
					setATimeCardinal(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if (isAttributeIncluded(128))
				{
					setMTimeMS(0);
					setMTimeCardinal(SBSSHUtils.readLength(buffer, tmp, dataLen));
					tmp += 4;
				}
				if (isAttributeIncluded(4096))
				{
					int extCount = (int)SBSSHUtils.readLength(buffer, tmp, dataLen);
					tmp += 4;
					checkExtendedAttributeCount(extCount, tmp, dataLen);
					int aExtAttrCounter = extCount - 1;
					if (aExtAttrCounter >= 0)
					{
						int idx = -1;
						do {
							idx++;
							int aExtAttr = addExtendedAttribute();
							getExtendedAttribute(aExtAttr).setExtType(SBSSHUtils.readBuffer(buffer, tmp, dataLen));
							byte[] extType = getExtendedAttribute(aExtAttr).getExtType();
							tmp += 4 + (extType != null ? extType.length : 0);
							getExtendedAttribute(aExtAttr).setExtData(SBSSHUtils.readBuffer(buffer, tmp, dataLen));
							byte[] extData = getExtendedAttribute(aExtAttr).getExtData();
							tmp += 4 + (extData != null ? extData.length : 0);
						}
						while (aExtAttrCounter > idx);
					}
				}
			}
			// Example at version 3: flags 0x0D gives size at offsets 4 to 11, permissions at 12,
			// access time at 16 and modify time at 20, so 24 is returned. At version 4, flags 5
			// give type 4, size 5, permissions 13, and 17 is returned.
			Result = tmp;
			return Result;
		}
		catch (Throwable e)
		{
			// rethrow declares a RuntimeException return, so this throw statement satisfies the
			// compiler while the original throwable propagates.
			throw rethrow(e);
		}
	}

	public final Date getMTime()
	{
		Date Result = null;
		if (!isAttributeIncluded(512))
			Result = SBSftpCommon.encodeSFTPTime(getMTimeSeconds(), 0);
		else
			Result = SBSftpCommon.encodeSFTPTime(FMTime, FMTimeMS);
		return Result;
	}

	public final Date getCTime()
	{
		Date Result = null;
		if (!isAttributeIncluded(512))
			Result = SBSftpCommon.encodeSFTPTime(getCTimeSeconds(), 0);
		else
			Result = SBSftpCommon.encodeSFTPTime(FCTime, FCTimeMS);
		return Result;
	}

	public final Date getCATime()
	{
		Date Result = null;
		if (!isAttributeIncluded(512))
			Result = SBSftpCommon.encodeSFTPTime(getCATimeSeconds(), 0);
		else
			Result = SBSftpCommon.encodeSFTPTime(FCATime, FCATimeMS);
		return Result;
	}

	/**
	 * These masks are the standard Unix mode bits: 0x100, 0x80 and 0x40 are octal 0400, 0200 and
	 * 0100 for the owner, 0x20 to 8 for the group and 4 to 1 for others. 0x800, 0x400 and 0x200
	 * are the set-uid, set-gid and sticky bits.
	 */
	public final boolean getUserRead()
	{
		boolean Result;
		Result = (FPermissions & 0x100) != 0;

		return Result;
	}

	public final boolean getUserWrite()
	{
		boolean Result;
		Result = (FPermissions & 0x80) != 0;

		return Result;
	}

	public final boolean getUserExecute()
	{
		boolean Result;
		Result = (FPermissions & 0x40) != 0;

		return Result;
	}

	public final boolean getGroupRead()
	{
		boolean Result;
		Result = (FPermissions & 0x20) != 0;

		return Result;
	}

	public final boolean getGroupWrite()
	{
		boolean Result;
		Result = (FPermissions & 0x10) != 0;

		return Result;
	}

	public final boolean getGroupExecute()
	{
		boolean Result;
		Result = (FPermissions & 8) != 0;

		return Result;
	}

	public final boolean getOtherRead()
	{
		boolean Result;
		Result = (FPermissions & 4) != 0;

		return Result;
	}

	public final boolean getOtherWrite()
	{
		boolean Result;
		Result = (FPermissions & 2) != 0;

		return Result;
	}

	public final boolean getOtherExecute()
	{
		boolean Result;
		Result = (FPermissions & 1) != 0;

		return Result;
	}

	public final boolean getUIDBit()
	{
		boolean Result;
		Result = (FPermissions & 0x800) != 0;

		return Result;
	}

	public final boolean getGIDBit()
	{
		boolean Result;
		Result = (FPermissions & 0x400) != 0;

		return Result;
	}

	public final boolean getStickyBit()
	{
		boolean Result;
		Result = (FPermissions & 0x200) != 0;

		return Result;
	}

	public final boolean getDirectory()
	{
		boolean Result;
		// The 0xF000 nibble of the permissions decides first. Example: 0x41ED masks to 0x4000,
		// giving true whatever the type byte is; only when the nibble differs is the type byte
		// checked for 2.
		Result = (FPermissions & 0xF000) == 0x4000;
		if (!Result)
			Result = (FFileType & 255) == 2;

		return Result;
	}

	/**
	 * Non-zero codes are matched one by one, so codes 5 and anything above 9 both yield ftUnknown.
	 */
	public final TSBSftpFileType getFileType()
	{
		TSBSftpFileType Result = TSBSftpFileType.ftUnknown;
		// type code 0: derive the type from the permission bits
		if ((FFileType & 255) == 0)
		{
			// Example: permissions 0xA1FF mask to 0xA000 and return ftSymblink. Nibble values not
			// listed, such as 0x3000, and anything below 0x1000 fall through to ftUnknown.
			if ((FPermissions & 0xF000) >= 0x1000)
			{
				if ((FPermissions & 0xF000) == 0x1000)
					return TSBSftpFileType.ftFIFO;
				if ((FPermissions & 0xF000) == 0x2000)
					return TSBSftpFileType.ftCharDevice;
				if ((FPermissions & 0xF000) == 0x4000)
					return TSBSftpFileType.ftDirectory;
				if ((FPermissions & 0xF000) == 0x6000)
					return TSBSftpFileType.ftBlockDevice;
				if ((FPermissions & 0xF000) == 0x8000)
					return TSBSftpFileType.ftFile;
				if ((FPermissions & 0xF000) == 0xA000)
					return TSBSftpFileType.ftSymblink;
				if ((FPermissions & 0xF000) == 0xC000)
					return TSBSftpFileType.ftSocket;
			}
			return Result;
		}
		if ((FFileType & 255) == 1)
			Result = TSBSftpFileType.ftFile;
		if ((FFileType & 255) == 2)
			Result = TSBSftpFileType.ftDirectory;
		if ((FFileType & 255) == 3)
			Result = TSBSftpFileType.ftSymblink;
		if ((FFileType & 255) == 4)
			Result = TSBSftpFileType.ftSpecial;
		if ((FFileType & 255) == 5)
			Result = TSBSftpFileType.ftUnknown;
		if ((FFileType & 255) == 6)
			Result = TSBSftpFileType.ftSocket;
		if ((FFileType & 255) == 7)
			Result = TSBSftpFileType.ftCharDevice;
		if ((FFileType & 255) == 8)
			Result = TSBSftpFileType.ftBlockDevice;
		if ((FFileType & 255) == 9)
			Result = TSBSftpFileType.ftFIFO;
		return Result;
	}

	public final void setATime(Date Value)
	{
		// decodeSFTPTime returns seconds and sub-second through one-element arrays, which are then
		// stored back. The included mask is not touched, so callers must set the time bits
		// themselves for saveToBuffer to send the value.
		long[] aTemp = { FATime }; 
		int[] aTempMS = { FATimeMS };
		SBSftpCommon.decodeSFTPTime(Value, aTemp, aTempMS);
		FATime = aTemp[0];
		FATimeMS = aTempMS[0];
	}

	public final void setMTime(Date Value)
	{
		long[] aTemp = { FMTime }; 
		int[] aTempMS = { FMTimeMS };
		SBSftpCommon.decodeSFTPTime(Value, aTemp, aTempMS);
		FMTime = aTemp[0];
		FMTimeMS = aTempMS[0];
	}

	public final void setCTime(Date Value)
	{
		long[] aTemp = { FCTime }; 
		int[] aTempMS = { FCTimeMS };
		SBSftpCommon.decodeSFTPTime(Value, aTemp, aTempMS);
		FCTime = aTemp[0];
		FCTimeMS = aTempMS[0];
	}

	public final void setCATime(Date Value)
	{
		long[] aTemp = { FCATime }; 
		int[] aTempMS = { FCATimeMS };
		SBSftpCommon.decodeSFTPTime(Value, aTemp, aTempMS);
		FCATime = aTemp[0];
		FCATimeMS = aTempMS[0];
	}

	public final void setUserRead(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x100;
		else
			FPermissions = FPermissions | 0x100;
	}

	public final void setUserWrite(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x80;
		else
			FPermissions = FPermissions | 0x80;
	}

	public final void setUserExecute(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x40;
		else
			FPermissions = FPermissions | 0x40;
	}

	public final void setGroupRead(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x20;
		else
			FPermissions = FPermissions | 0x20;
	}

	public final void setGroupWrite(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x10;
		else
			FPermissions = FPermissions | 0x10;
	}

	public final void setGroupExecute(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~8;
		else
			FPermissions = FPermissions | 8;
	}

	public final void setOtherRead(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~4;
		else
			FPermissions = FPermissions | 4;
	}

	public final void setOtherWrite(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~2;
		else
			FPermissions = FPermissions | 2;
	}

	public final void setOtherExecute(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~1;
		else
			FPermissions = FPermissions | 1;
	}

	public final void setUIDBit(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x800;
		else
			FPermissions = FPermissions | 0x800;
	}

	public final void setGIDBit(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x400;
		else
			FPermissions = FPermissions | 0x400;
	}

	public final void setStickyBit(boolean Value)
	{
		if (!Value)
			FPermissions = FPermissions & ~0x200;
		else
			FPermissions = FPermissions | 0x200;
	}

	/**
	 * Sets type code 1 or 2 and ORs 0x8000 or 0x4000 into the permissions, so both getFileType and
	 * getDirectory see the new type.
	 */
	public final void setDirectory(boolean Value)
	{
		if (!Value)
		{
			FFileType = 1;
			FPermissions = FPermissions | 0x8000;
		}
		else
		{
			FFileType = 2;
			FPermissions = FPermissions | 0x4000;
		}
	}

	// enum ordinal k maps to SFTP file type code k + 1
	public final void setFileType(TSBSftpFileType Value)
	{
		// Ordinals outside 0 to 8 fall to code 5, which getFileType reads back as ftUnknown; a
		// null Value throws NullPointerException from the call.
		switch (Value.fpcOrdinal())
		{
			case 0:
				FFileType = 1;
			break;
			case 1:
				FFileType = 2;
			break;
			case 2:
				FFileType = 3;
			break;
			case 3:
				FFileType = 4;
			break;
			case 4:
				FFileType = 5;
			break;
			case 5:
				FFileType = 6;
			break;
			case 6:
				FFileType = 7;
			break;
			case 7:
				FFileType = 8;
			break;
			case 8:
				FFileType = 9;
			break;
			default:
				FFileType = 5;
			break;
		}
	}

	/**
	 * An index outside 0 to count-1 returns null rather than throwing, so callers must check the
	 * result.
	 */
	public final TSBSftpACE getACE(int Index)
	{
		TSBSftpACE Result;
		if ((Index < 0) || (FACEs.getCount() <= Index))
			Result = null;
		else
			Result = (TSBSftpACE)(FACEs.getItem(Index));

		return Result;
	}

	public final int getACECount()
	{
		int Result;
		Result = FACEs.getCount();

		return Result;
	}

	/**
	 * Returns the index add_2 reports for the new empty ACE; callers fill it through getACE with
	 * that index, as copyTo does.
	 */
	public final int addACE()
	{
		int Result;
		Result = FACEs.add_2(new TSBSftpACE());

		return Result;
	}

	/**
	 * An out-of-range index does nothing. Otherwise the ACE is freed before it is dropped from the
	 * list.
	 */
	public final void removeACE(int Index)
	{
		if ((Index >= 0) && (FACEs.getCount() > Index))
		{
			((TSBSftpACE)(FACEs.getItem(Index))).Free();
			FACEs.removeAt(Index);
		}
	}

	/**
	 * Every item is freed before the list is cleared, since the list itself does not free its
	 * items.
	 */
	public final void clearACEs()
	{
		int tmp0 = FACEs.getCount() - 1;
		int aACECounter = -1;
		if (tmp0 >= 0)
		{
			do {
				aACECounter++;
				((TSBSftpACE)(FACEs.getItem(aACECounter))).Free();
			}
			while (tmp0 > aACECounter);
		}
		FACEs.clear();
	}

	public final int addExtendedAttribute()
	{
		int Result;
		Result = FExtendedAttributes.add_2(new TSBSftpExtendedAttribute());

		return Result;
	}

	public final void removeExtendedAttribute(int Index)
	{
		if ((Index >= 0) && (FExtendedAttributes.getCount() > Index))
		{
			((TSBSftpExtendedAttribute)(FExtendedAttributes.getItem(Index))).Free();
			FExtendedAttributes.removeAt(Index);
		}
	}

	public final void clearExtendedAttributes()
	{
		int tmp0 = FExtendedAttributes.getCount() - 1;
		int aExtAttrCounter = -1;
		if (tmp0 >= 0)
		{
			do {
				aExtAttrCounter++;
				((TSBSftpExtendedAttribute)(FExtendedAttributes.getItem(aExtAttrCounter))).Free();
			}
			while (tmp0 > aExtAttrCounter);
		}
		FExtendedAttributes.clear();
	}

	public final TSBSftpExtendedAttribute getExtendedAttribute(int Index)
	{
		TSBSftpExtendedAttribute Result;
		if ((Index < 0) || (FExtendedAttributes.getCount() <= Index))
			Result = null;
		else
			Result = (TSBSftpExtendedAttribute)(FExtendedAttributes.getItem(Index));

		return Result;
	}

	public final int getExtendedAttributeCount()
	{
		int Result;
		Result = FExtendedAttributes.getCount();

		return Result;
	}

	/**
	 * Runs the empty helper once when the class is first initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	public int getACLFlags() {
		return FACLFlags;
	}

	public long getATimeInt64() {
		return FATime;
	}

	public int getATimeMS() {
		return FATimeMS;
	}

	public long getAllocationSize() {
		return FAllocationSize;
	}

	public int getAttribBits() {
		return FAttribBits;
	}

	public int getAttribBitsValid() {
		return FAttribBitsValid;
	}

	public long getCATimeInt64() {
		return FCATime;
	}

	public int getCATimeMS() {
		return FCATimeMS;
	}

	public long getCTimeInt64() {
		return FCTime;
	}

	public int getCTimeMS() {
		return FCTimeMS;
	}

	public byte getFileTypeByte() {
		return (byte)(FFileType & 255);
	}

	public int getGID() {
		return FGID;
	}

	public byte[] getGroup() {
		return FGroup;
	}

	public int getIncludedAttributes() {
		return FIncludedAttributes;
	}

	public int getLinkCount() {
		return FLinkCount;
	}

	public long getMTimeInt64() {
		return FMTime;
	}

	public int getMTimeMS() {
		return FMTimeMS;
	}

	public String getMimeType() {
		return FMimeType;
	}

	public byte[] getOwner() {
		return FOwner;
	}

	public int getPermissions() {
		return FPermissions;
	}

	public long getSize() {
		return FSize;
	}

	/**
	 * Returns FTextHint, which stays null until setTextHint or a load with the text hint included
	 * stores a value.
	 */
	public TSBSftpTextHint getTextHint() {
		TSBSftpTextHint result = TSBSftpTextHint.thKnownText;
		result = FTextHint;
		return result;
	}

	public int getUID() {
		return FUID;
	}

	public String getUntranslatedName() {
		return FUntranslatedName;
	}

	public void setACLFlags(int value) {
		FACLFlags = value;
	}

	public void setATimeInt64(long value) {
		FATime = value;
	}

	public void setATimeMS(int value) {
		FATimeMS = value;
	}

	public void setAllocationSize(long value) {
		FAllocationSize = value;
	}

	public void setAttribBits(int value) {
		FAttribBits = value;
	}

	public void setAttribBitsValid(int value) {
		FAttribBitsValid = value;
	}

	public void setCATimeInt64(long value) {
		FCATime = value;
	}

	public void setCATimeMS(int value) {
		FCATimeMS = value;
	}

	public void setCTimeInt64(long value) {
		FCTime = value;
	}

	public void setCTimeMS(int value) {
		FCTimeMS = value;
	}

	public void setFileTypeByte(byte value) {
		FFileType = (byte)(value & 255);
	}

	public void setGID(int value) {
		FGID = value;
	}

	public void setGroup(byte[] value) {
		FGroup = value;
	}

	/**
	 * Replaces the whole mask; to add a field, OR its bit into getIncludedAttributes, as
	 * loadFromBuffer does.
	 */
	public void setIncludedAttributes(int value) {
		FIncludedAttributes = value;
	}

	public void setLinkCount(int value) {
		FLinkCount = value;
	}

	public void setMTimeInt64(long value) {
		FMTime = value;
	}

	public void setMTimeMS(int value) {
		FMTimeMS = value;
	}

	public void setMimeType(String value) {
		FMimeType = value;
	}

	public void setOwner(byte[] value) {
		FOwner = value;
	}

	public void setPermissions(int value) {
		FPermissions = value;
	}

	public void setSize(long value) {
		FSize = value;
	}

	public void setTextHint(TSBSftpTextHint value) {
		FTextHint = value;
	}

	public void setUID(int value) {
		FUID = value;
	}

	public void setUntranslatedName(String value) {
		FUntranslatedName = value;
	}

	// Each extended attribute occupies at least two 4-byte length fields
	private static void checkExtendedAttributeCount(int extCount, int offset, int dataLen)
	{
		// The product is formed in long so a huge count cannot overflow int and slip past.
		// Example: count 1000 at offset 20 with dataLen 100 needs 8000 bytes but only 80 remain,
		// so it throws. A count of 0 or less skips the check, and the reader's loop then runs no
		// times.
		if (extCount > 0 && (long)extCount * 8L > (long)dataLen - (long)offset)
			throw new EElSFTPError("Invalid Packet");
	}

	// Releases the array through SBUtils and returns what it leaves behind
	private static byte[] releaseArray(byte[] array)
	{
		// A one-element holder lets the helper replace the reference, and the caller must assign
		// the returned value back to its own variable.
		byte[][] holder = { array };
		SBUtils.releaseArray(holder);
		return holder[0];
	}

	// Rethrows any throwable without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Generic type arguments are erased at runtime, so this cast never fails and the original
		// throwable propagates unwrapped even when it is a checked exception.
		throw (T)thrown;
	}
}
