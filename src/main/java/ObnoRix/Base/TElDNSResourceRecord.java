package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;

/**
 * A DNS resource record; the classes below it give the fields of the record types the resolver
 * reads. A record of any other type is one of this class.
 */
public class TElDNSResourceRecord extends TObject
{
	protected Record FRecord;

	public TElDNSResourceRecord()
	{
		super();
	}

	TElDNSResourceRecord(Record record)
	{
		super();
		FRecord = record;
	}

	// A record object of the class for the record's type.
	static TElDNSResourceRecord create(Record record)
	{
		switch (record.getType())
		{
			case Type.A: return new TElDNSIPv4AddressRecord(record);
			case Type.AAAA: return new TElDNSIPv6AddressRecord(record);
			case Type.NS: return new TElDNSNameServerRecord(record);
			case Type.CNAME: return new TElDNSCanonicalNameRecord(record);
			case Type.SOA: return new TElDNSStartOfAuthorityRecord(record);
			case Type.DS: return new TElDNSDelegationSignerRecord(record);
			case Type.RRSIG: return new TElDNSSignatureRecord(record);
			case Type.NSEC: return new TElDNSNextSecureRecord(record);
			case Type.NSEC3: return new TElDNSNextSecure3Record(record);
			case Type.DNSKEY: return new TElDNSPublicKeyRecord(record);
			default: return new TElDNSResourceRecord(record);
		}
	}

	// the owner name
	public String getName()
	{
		return SBDNSSECUtils.nameToString(FRecord.getName());
	}
}
