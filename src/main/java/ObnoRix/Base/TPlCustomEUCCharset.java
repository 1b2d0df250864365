package ObnoRix.Base;

/**
 * An EUC charset: a mixed charset of a single-byte set and double-byte sets whose bytes lie in
 * the upper half (their shift is 0x80), or that carry their own single-shift prefix.
 */
public abstract class TPlCustomEUCCharset extends TPlMixedCharset
{
	static {fpc_init_typed_consts_helper();};

	public TPlCustomEUCCharset()
	{
		super();
	}

	public TPlCustomEUCCharset(int fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
	}

	public TPlCustomEUCCharset(boolean fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
