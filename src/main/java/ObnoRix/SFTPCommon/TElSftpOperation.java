package ObnoRix.SFTPCommon;

/**
 * The SFTP request a synchronous call waits for (TElSftpClient.FSyncRequest) or the operation
 * TElSimpleSFTPClient is running (FCurOp).
 */
public enum TElSftpOperation
{
	soNone,
	soVersion,
	soCreateFile,
	soOpenFile,
	soOpenDirectory,
	soCloseHandle,
	soRead,
	soReadDirectory,
	soReadSymLink,
	soRemoveDirectory,
	soRemoveFile,
	soRenameFile,
	soMakeDirectory,
	soRequestAttributes,
	soSetAttributes,
	soWrite,
	soCreateSymLink,
	soCreateHardLink,
	soRequestAbsolutePath,
	soBlock,
	soUnblock,
	soExtension;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
