package ObnoRix.SFTPCommon;

/**
 * Control byte of an SFTP version 6 realpath request (SBSftpCommon.realPathControlToByte).
 */
public enum TSBSftpRealpathControl
{
	rcNoCheck,
	rcStatIf,
	rcStatAlways;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
