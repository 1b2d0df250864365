package ObnoRix.Base;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.Record;

/**
 * An AAAA record: an IPv6 address of the owner.
 */
public class TElDNSIPv6AddressRecord extends TElDNSResourceRecord
{
	TElDNSIPv6AddressRecord(Record record)
	{
		super(record);
	}

	public String getAddress()
	{
		return ((AAAARecord) FRecord).getAddress().getHostAddress();
	}
}
