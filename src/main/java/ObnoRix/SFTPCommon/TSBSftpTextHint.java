package ObnoRix.SFTPCommon;

/**
 * Text hint of SFTP version 6 attributes; the ordinal is the protocol byte.
 */
public enum TSBSftpTextHint
{
	thKnownText,
	thGuessedText,
	thKnownBinary,
	thGuessedBinary;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
