package ObnoRix.Base;

import org.xbill.DNS.NSECRecord;
import org.xbill.DNS.Record;

/**
 * An NSEC record: the next owner name of the zone in canonical order and the types the owner
 * has (RFC 4034 4).
 */
public class TElDNSNextSecureRecord extends TElDNSResourceRecord
{
	TElDNSNextSecureRecord(Record record)
	{
		super(record);
	}

	public String getNextDomainName()
	{
		return SBDNSSECUtils.nameToString(((NSECRecord) FRecord).getNext());
	}

	public boolean getResourceByType(TSBDNSResourceType type)
	{
		return ((NSECRecord) FRecord).hasType(type.code);
	}
}
