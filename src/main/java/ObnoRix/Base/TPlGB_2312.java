package ObnoRix.Base;

/**
 * GB 2312, the simplified Chinese 94x94 double-byte set.
 */
public class TPlGB_2312 extends TPlTableCharset
{
	public TPlGB_2312()
	{
		super();
	}
}
