package ObnoRix.Base;

/**
 * Plane 1 of CNS 11643, the traditional Chinese 94x94 double-byte sets.
 */
public class TPlCNS_11643_1 extends TPlTableCharset
{
	public TPlCNS_11643_1()
	{
		super();
	}
}
