package ObnoRix.Base;

import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Record;

/**
 * An NS record: a name server of the owner zone.
 */
public class TElDNSNameServerRecord extends TElDNSResourceRecord
{
	TElDNSNameServerRecord(Record record)
	{
		super(record);
	}

	public String getHostName()
	{
		return SBDNSSECUtils.nameToString(((NSRecord) FRecord).getTarget());
	}
}
