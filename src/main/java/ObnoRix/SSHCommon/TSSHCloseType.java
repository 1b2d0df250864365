package ObnoRix.SSHCommon;

/**
 * How the remote side ended a channel.
 */
public enum TSSHCloseType
{
	ctReturn;	// the remote command returned
}
