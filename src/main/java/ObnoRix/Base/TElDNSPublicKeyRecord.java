package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A DNSKEY record, as handed to OnDNSKeyNeeded and OnDNSKeyValidate.
 */
public class TElDNSPublicKeyRecord extends TObject
{
	public TElDNSPublicKeyRecord()
	{
		super();
	}
}
