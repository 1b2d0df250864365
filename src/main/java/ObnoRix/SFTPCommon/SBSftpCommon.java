package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHUtils;

import java.util.Date;

/**
 * SFTP unit functions: extension names, and conversions between the library's attribute, open
 * mode, access and rename sets (bit n = element n) and the protocol's flag words, between SFTP
 * times (seconds since 1970 plus nanoseconds) and Date, and of ACL blocks.
 */
public final class SBSftpCommon
{
	public static TByteArrayConst SSH_EXT_SUPPORTED;
	public static TByteArrayConst SSH_EXT_SUPPORTED2;
	public static TByteArrayConst SSH_EXT_VERSIONS;
	public static TByteArrayConst SSH_EXT_VERSION_SELECT;
	public static TByteArrayConst SSH_EXT_FILENAME_CHARSET;
	public static TByteArrayConst SSH_EXT_FILENAME_TRANSLATION_CONTROL;
	public static TByteArrayConst SSH_EXT_NEWLINE;
	public static TByteArrayConst SSH_EXT_NEWLINE_VANDYKE;
	public static TByteArrayConst SSH_EXT_VENDOR_ID;
	public static TByteArrayConst SSH_EXT_CHECK_FILE;
	public static TByteArrayConst SSH_EXT_CHECK_FILE_HANDLE;
	public static TByteArrayConst SSH_EXT_CHECK_FILE_NAME;
	public static TByteArrayConst SSH_EXT_COPY_FILE;
	public static TByteArrayConst SSH_EXT_COPY_DATA;
	public static TByteArrayConst SSH_EXT_SPACE_AVAILABLE;
	public static TByteArrayConst SSH_EXT_STATVFS;
	public static TByteArrayConst SSH_EXT_HOME_DIRECTORY;
	public static TByteArrayConst SSH_EXT_MAKE_TEMP_FOLDER;
	public static TByteArrayConst SSH_EXT_GET_TEMP_FOLDER;
	public static TByteArrayConst SSH_EXT_TEXTSEEK;

	/**
	 * Library attribute bits (as TElSftpFileAttributes.isAttributeIncluded takes them) and the
	 * protocol attribute flags they stand for, pairwise. Owner and group share one flag, and so do
	 * uid and gid.
	 */
	static final int[] ATTRIBUTE_BITS = {
		1, 2 | 4, 8 | 16, 32, 64, 256, 128, 2048, 512, 1024, 16384, 32768, 65536, 131072, 262144, 8192, 4096 };
	static final int[] ATTRIBUTE_FLAGS = {
		1, 0x80, 2, 4, 8, 0x10, 0x20, 0x40, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000, 0x80000000 };

	/**
	 * Open modes with a protocol flag of their own: append, append-atomic, text, no-follow and
	 * delete-on-close. Read, write, create, truncate, exclusive and open-or-create are expressed by
	 * the access-disposition field (flags 0..7).
	 */
	static final int[] OPEN_MODE_BITS = { 4, 0x100, 0x40, 0x200, 0x400 };
	static final int[] OPEN_MODE_FLAGS = { 8, 0x10, 0x20, 0x400, 0x800 };
	static final int DISPOSITION_MODES = 1 | 2 | 8 | 0x10 | 0x20 | 0x80;
	static final int DISPOSITION_MASK = 7;

	/**
	 * Access (lock) modes read, write, delete and advisory, and their protocol flags.
	 */
	static final int[] ACCESS_FLAGS = { 0x40, 0x80, 0x100, 0x200 };

	static final long NANOSECONDS_PER_MILLISECOND = 1000000L;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		SSH_EXT_SUPPORTED = name("supported");
		SSH_EXT_SUPPORTED2 = name("supported2");
		SSH_EXT_VERSIONS = name("versions");
		SSH_EXT_VERSION_SELECT = name("version-select");
		SSH_EXT_FILENAME_CHARSET = name("filename-charset");
		SSH_EXT_FILENAME_TRANSLATION_CONTROL = name("filename-translation-control");
		SSH_EXT_NEWLINE = name("newline");
		SSH_EXT_NEWLINE_VANDYKE = name("newline@vandyke.com");
		SSH_EXT_VENDOR_ID = name("vendor-id");
		SSH_EXT_CHECK_FILE = name("check-file");
		SSH_EXT_CHECK_FILE_HANDLE = name("check-file-handle");
		SSH_EXT_CHECK_FILE_NAME = name("check-file-name");
		SSH_EXT_COPY_FILE = name("copy-file");
		SSH_EXT_COPY_DATA = name("copy-data");
		SSH_EXT_SPACE_AVAILABLE = name("space-available");
		SSH_EXT_STATVFS = name("statvfs@openssh.com");
		SSH_EXT_HOME_DIRECTORY = name("home-directory");
		SSH_EXT_MAKE_TEMP_FOLDER = name("make-temp-folder");
		SSH_EXT_GET_TEMP_FOLDER = name("get-temp-folder");
		SSH_EXT_TEXTSEEK = name("text-seek");
	}

	private static TByteArrayConst name(String value)
	{
		TByteArrayConst Result = new TByteArrayConst();
		TByteArrayConst.assign(SBUtils.bytesOfString(value)).fpcDeepCopy(Result);
		return Result;
	}

	/**
	 * Library attribute set to the protocol's attribute flags (e.g. the supported-attribute mask).
	 */
	public static final int attributesToUInt32(int attributes)
	{
		int Result = 0;
		for (int i = 0; i < ATTRIBUTE_BITS.length; i++)
			if ((attributes & ATTRIBUTE_BITS[i]) != 0)
				Result |= ATTRIBUTE_FLAGS[i];
		return Result;
	}

	/**
	 * Protocol attribute flags to the library attribute set; a shared flag sets both bits.
	 */
	public static final int uInt32ToAttributes(int flags)
	{
		int Result = 0;
		for (int i = 0; i < ATTRIBUTE_FLAGS.length; i++)
			if ((flags & ATTRIBUTE_FLAGS[i]) != 0)
				Result |= ATTRIBUTE_BITS[i];
		return Result;
	}

	/**
	 * Open modes to the protocol's open flags: any mode expressed by the access disposition gives
	 * the whole disposition field.
	 */
	public static final int fileOpenModesToUInt32(int modes)
	{
		int Result = (modes & DISPOSITION_MODES) != 0 ? DISPOSITION_MASK : 0;
		for (int i = 0; i < OPEN_MODE_BITS.length; i++)
			if ((modes & OPEN_MODE_BITS[i]) != 0)
				Result |= OPEN_MODE_FLAGS[i];
		return Result;
	}

	public static final int uInt32ToFileOpenModes(int flags)
	{
		int Result = (flags & DISPOSITION_MASK) != 0 ? DISPOSITION_MODES : 0;
		for (int i = 0; i < OPEN_MODE_FLAGS.length; i++)
			if ((flags & OPEN_MODE_FLAGS[i]) != 0)
				Result |= OPEN_MODE_BITS[i];
		return Result;
	}

	/**
	 * Access set (bit 0 read, 1 write, 2 delete, 3 advisory) to the protocol's lock flags, which
	 * share the open-flags word with the open modes.
	 */
	public static final int fileOpenAccessToUInt32(int access)
	{
		int Result = 0;
		for (int i = 0; i < ACCESS_FLAGS.length; i++)
			if ((access & (1 << i)) != 0)
				Result |= ACCESS_FLAGS[i];
		return Result;
	}

	public static final int uInt32ToFileOpenAccess(int flags)
	{
		int Result = 0;
		for (int i = 0; i < ACCESS_FLAGS.length; i++)
			if ((flags & ACCESS_FLAGS[i]) != 0)
				Result |= 1 << i;
		return Result;
	}

	/**
	 * Rename flags overwrite, atomic and native are the protocol's flags 1, 2 and 4.
	 */
	public static final int renameFlagsToUInt32(int flags)
	{
		return flags & 7;
	}

	/**
	 * The realpath control byte: no-check 1, stat-if 2, stat-always 3.
	 */
	public static final int realPathControlToByte(TSBSftpRealpathControl control)
	{
		return control.fpcOrdinal() + 1;
	}

	public static final int textHintToByte(TSBSftpTextHint hint)
	{
		return hint.fpcOrdinal();
	}

	/**
	 * A byte the protocol does not define reads as known text.
	 */
	public static final TSBSftpTextHint byteToTextHint(byte value)
	{
		TSBSftpTextHint[] hints = TSBSftpTextHint.values();
		int b = value & 255;
		return b < hints.length ? hints[b] : TSBSftpTextHint.thKnownText;
	}

	/**
	 * SFTP time (seconds since 1970-01-01 UTC, nanoseconds) to a Date, to the millisecond.
	 */
	public static final Date encodeSFTPTime(long seconds, int nanoseconds)
	{
		return new Date(seconds * 1000L + (nanoseconds & 0xFFFFFFFFL) / NANOSECONDS_PER_MILLISECOND);
	}

	public static final void decodeSFTPTime(Date value, long[] seconds, int[] nanoseconds)
	{
		long ms = value.getTime();
		seconds[0] = Math.floorDiv(ms, 1000L);
		nanoseconds[0] = (int)(Math.floorMod(ms, 1000L) * NANOSECONDS_PER_MILLISECOND);
	}

	/**
	 * ACL block (the SFTP version 6 form, which the attributes' ACLFlags belong to): ACL flags, ACE
	 * count, then per ACE its type, flags, mask and who string.
	 */
	public static final byte[] writeACL(TElSftpFileAttributes attributes)
	{
		byte[] Result = SBUtils.sbConcatArrays(SBUtils.getBytes32(attributes.getACLFlags()), SBUtils.getBytes32(attributes.getACECount()));
		for (int i = 0; i < attributes.getACECount(); i++)
		{
			TSBSftpACE ace = attributes.getACE(i);
			Result = SBUtils.sbConcatArrays(Result, SBUtils.sbConcatArrays(SBUtils.getBytes32(ace.getACEType()),
				SBUtils.getBytes32(ace.getACEFlags()), SBUtils.getBytes32(ace.getACEMask())));
			Result = SBUtils.sbConcatArrays(Result, SBSSHUtils.writeString(ace.getWho(), false));
		}
		return Result;
	}

	public static final void readACL(TElSftpFileAttributes attributes, byte[] acl)
	{
		int len = acl.length;
		attributes.setACLFlags(SBSSHUtils.readLength(acl, 0, len));
		int count = SBSSHUtils.readLength(acl, 4, len);
		int pos = 8;
		attributes.clearACEs();
		for (int i = 0; i < count; i++)
		{
			TSBSftpACE ace = attributes.getACE(attributes.addACE());
			ace.setACEType(SBSSHUtils.readLength(acl, pos, len));
			ace.setACEFlags(SBSSHUtils.readLength(acl, pos + 4, len));
			ace.setACEMask(SBSSHUtils.readLength(acl, pos + 8, len));
			byte[] who = SBSSHUtils.readBuffer(acl, pos + 12, len);
			ace.setWho(who);
			pos += 16 + who.length;
		}
	}

	/**
	 * Attributes for a create request that carries none of its own: nothing included, so the
	 * server applies its defaults.
	 */
	public static final void writeDefaultAttributes(TElSftpFileAttributes[] attributes)
	{
		attributes[0] = new TElSftpFileAttributes();
	}
}
