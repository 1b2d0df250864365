package ObnoRix.Base;

import org.xbill.DNS.Record;

/**
 * An SOA record: its owner is the apex of a zone.
 */
public class TElDNSStartOfAuthorityRecord extends TElDNSResourceRecord
{
	TElDNSStartOfAuthorityRecord(Record record)
	{
		super(record);
	}
}
