package ObnoRix.Base;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Record;

/**
 * An A record: an IPv4 address of the owner.
 */
public class TElDNSIPv4AddressRecord extends TElDNSResourceRecord
{
	TElDNSIPv4AddressRecord(Record record)
	{
		super(record);
	}

	public String getAddress()
	{
		return ((ARecord) FRecord).getAddress().getHostAddress();
	}
}
