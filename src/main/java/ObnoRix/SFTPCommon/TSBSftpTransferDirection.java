package ObnoRix.SFTPCommon;

/**
 * Direction of a pipelined SFTP transfer.
 */
public enum TSBSftpTransferDirection
{
	tdDownload,
	tdUpload;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
