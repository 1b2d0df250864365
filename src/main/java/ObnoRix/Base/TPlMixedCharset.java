package ObnoRix.Base;

/**
 * A charset made of several charsets, each with the shift its bytes take here (see TPlCharset).
 * A character is read and written by the first of them, in their order, that has it; so the
 * single-byte set comes first and overlapping sets after the one that should win.
 */
public abstract class TPlMixedCharset extends TPlCharset
{
	static {fpc_init_typed_consts_helper();};
	protected TPlCharset[] FCharsets;

	public TPlMixedCharset()
	{
		super();
	}

	public TPlMixedCharset(int fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
	}

	public TPlMixedCharset(boolean fakeDescendantParameter)
	{
		super(fakeDescendantParameter);
	}

	protected abstract int getCharsetsCount();

	protected abstract Class getCharsetClass(int n);

	protected int getCharsetShift(int n)
	{
		return 0;
	}

	// The n-th part, made on first use.
	protected final TPlCharset getCharset(int n)
	{
		if (FCharsets == null)
			FCharsets = new TPlCharset[getCharsetsCount()];
		if (FCharsets[n] == null)
		{
			try
			{
				FCharsets[n] = (TPlCharset) getCharsetClass(n).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return FCharsets[n];
	}

	protected int readChar(byte[] buffer, int offset, int shift, int[] codePoint)
	{
		for (int n = 0; n < getCharsetsCount(); n++)
		{
			int k = getCharset(n).readChar(buffer, offset, shift + getCharsetShift(n), codePoint);
			if (k > 0)
				return k;
		}
		return 0;
	}

	protected byte[] writeChar(int codePoint, int shift)
	{
		for (int n = 0; n < getCharsetsCount(); n++)
		{
			byte[] b = getCharset(n).writeChar(codePoint, shift + getCharsetShift(n));
			if (b != null)
				return b;
		}
		return null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
