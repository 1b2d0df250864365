package ObnoRix.SFTPCommon;

/**
 * State of a block of a pipelined transfer or of a file of a removal: postponed blocks wait
 * to be requested.
 */
public enum TSBSftpTransferBlockState
{
	bsRequested,
	bsPostponed,
	bsFinished;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
