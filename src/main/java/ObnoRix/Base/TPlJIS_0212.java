package ObnoRix.Base;

/**
 * JIS X 0212, the supplementary Japanese 94x94 double-byte set.
 */
public class TPlJIS_0212 extends TPlTableCharset
{
	public TPlJIS_0212()
	{
		super();
	}
}
