package ObnoRix.Base;

/**
 * Plane 4 of CNS 11643, the traditional Chinese 94x94 double-byte sets.
 */
public class TPlCNS_11643_4 extends TPlTableCharset
{
	public TPlCNS_11643_4()
	{
		super();
	}
}
