package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The resource records a DNS query returned, as handed to OnDNSResolve.
 */
public class TElDNSResourceRecordSet extends TObject
{
	public TElDNSResourceRecordSet()
	{
		super();
	}
}
