package ObnoRix.Base;

/**
 * The role a host plays in a TLS connection, against which a certificate's extended key usage is
 * checked (server authentication, client authentication, or either).
 */
public enum TSBHostRole
{
	hrNone,
	hrServer,
	hrClient,
	hrBoth;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
