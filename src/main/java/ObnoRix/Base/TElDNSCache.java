package ObnoRix.Base;

/**
 * The keys a resolver has found trustworthy during one lookup.
 */
public class TElDNSCache extends TElDNSResourceRecordSet
{
	public TElDNSCache()
	{
		super();
	}
}
