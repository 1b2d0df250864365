package ObnoRix.Base;

/**
 * Plane 5 of CNS 11643, the traditional Chinese 94x94 double-byte sets.
 */
public class TPlCNS_11643_5 extends TPlTableCharset
{
	public TPlCNS_11643_5()
	{
		super();
	}
}
