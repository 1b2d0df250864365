package ObnoRix.SSHClient;

/**
 * How much processor time a forwarded connection's thread gives up while it is idle: a low
 * priority connection sleeps more often than a normal one.
 */
public enum TSBSSHForwardingPriority
{
	sfpLow,
	sfpNormal;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
