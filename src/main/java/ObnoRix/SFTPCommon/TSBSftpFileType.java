package ObnoRix.SFTPCommon;

/**
 * File type of SFTP attributes; TElSftpFileAttributes.setFileType writes ordinal + 1 as the
 * protocol type byte.
 */
public enum TSBSftpFileType
{
	ftFile,
	ftDirectory,
	ftSymblink,
	ftSpecial,
	ftUnknown,
	ftSocket,
	ftCharDevice,
	ftBlockDevice,
	ftFIFO;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
