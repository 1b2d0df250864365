package ObnoRix.Base;

/**
 * KS X 1001, the Korean 94x94 double-byte set.
 */
public class TPlKS_X_1001 extends TPlTableCharset
{
	public TPlKS_X_1001()
	{
		super();
	}
}
