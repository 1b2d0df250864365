package ObnoRix.Base;

/**
 * The role a TLS peer's certificate is checked for: none, server, client, or either.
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
