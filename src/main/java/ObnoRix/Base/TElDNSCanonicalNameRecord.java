package ObnoRix.Base;

import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Record;

/**
 * A CNAME record: the owner is an alias of another name.
 */
public class TElDNSCanonicalNameRecord extends TElDNSResourceRecord
{
	TElDNSCanonicalNameRecord(Record record)
	{
		super(record);
	}

	public String getDomain()
	{
		return SBDNSSECUtils.nameToString(((CNAMERecord) FRecord).getTarget());
	}
}
