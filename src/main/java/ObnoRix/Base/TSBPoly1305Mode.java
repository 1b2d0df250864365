package ObnoRix.Base;

/**
 * How the Poly1305 key of ChaCha20-Poly1305 is made (RFC 8439 by default).
 */
public enum TSBPoly1305Mode
{
	pmDefault;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSBPoly1305Mode fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
