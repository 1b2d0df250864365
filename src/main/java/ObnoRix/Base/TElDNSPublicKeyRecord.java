package ObnoRix.Base;

import org.xbill.DNS.Record;

/**
 * A DNSKEY record, as handed to OnDNSKeyNeeded and OnDNSKeyValidate: a public key of the owner
 * zone (RFC 4034 2).
 */
public class TElDNSPublicKeyRecord extends TElDNSResourceRecord
{
	public TElDNSPublicKeyRecord()
	{
		super();
	}

	TElDNSPublicKeyRecord(Record record)
	{
		super(record);
	}
}
