package ObnoRix.Base;

/**
 * JIS X 0208, the Japanese 94x94 double-byte set.
 */
public class TPlJIS_0208 extends TPlTableCharset
{
	public TPlJIS_0208()
	{
		super();
	}
}
