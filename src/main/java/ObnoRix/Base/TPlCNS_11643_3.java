package ObnoRix.Base;

/**
 * Plane 3 of CNS 11643, the traditional Chinese 94x94 double-byte sets.
 */
public class TPlCNS_11643_3 extends TPlTableCharset
{
	public TPlCNS_11643_3()
	{
		super();
	}
}
