package ObnoRix.Base;

/**
 * Plane 7 of CNS 11643, the traditional Chinese 94x94 double-byte sets.
 */
public class TPlCNS_11643_7 extends TPlTableCharset
{
	public TPlCNS_11643_7()
	{
		super();
	}
}
