package ObnoRix.SSHClient;

/**
 * The state of a forwarded connection's SSH channel.
 */
public enum TSBSSHForwardingChannelState
{
	fcsEstablishing,
	fcsActive,
	fcsClosing,
	fcsClosed;
}
