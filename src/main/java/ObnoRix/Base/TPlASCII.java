package ObnoRix.Base;

/**
 * ASCII, the single-byte set 0x00..0x7F.
 */
public class TPlASCII extends TPlTableCharset
{
	public TPlASCII()
	{
		super();
	}
}
