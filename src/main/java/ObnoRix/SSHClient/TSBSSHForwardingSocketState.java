package ObnoRix.SSHClient;

/**
 * The state of a forwarded connection's socket (the local end of the forwarding).
 */
public enum TSBSSHForwardingSocketState
{
	fssEstablishing,
	fssActive,
	fssClosing,
	fssClosed;
}
