package ObnoRix.Base;

import org.xbill.DNS.NSEC3Record;
import org.xbill.DNS.Record;

/**
 * An NSEC3 record: its owner is the hash of a name of the zone; it gives the next hash in the
 * zone's order, the hash parameters and the types the hashed name has (RFC 5155 3).
 */
public class TElDNSNextSecure3Record extends TElDNSResourceRecord
{
	TElDNSNextSecure3Record(Record record)
	{
		super(record);
	}

	// the hash algorithm (1 is SHA-1)
	public int getAlgorithm()
	{
		return ((NSEC3Record) FRecord).getHashAlgorithm();
	}

	public short getIterations()
	{
		return (short) ((NSEC3Record) FRecord).getIterations();
	}

	public boolean getOptOut()
	{
		return (((NSEC3Record) FRecord).getFlags() & NSEC3Record.Flags.OPT_OUT) != 0;
	}

	public byte[] getSalt()
	{
		byte[] salt = ((NSEC3Record) FRecord).getSalt();
		return salt == null ? new byte[0] : salt;
	}

	byte[] getNextHashedOwnerName()
	{
		return ((NSEC3Record) FRecord).getNext();
	}

	public boolean getResourceByCode(short code)
	{
		return ((NSEC3Record) FRecord).hasType(code & 0xFFFF);
	}

	public boolean getResourceByType(TSBDNSResourceType type)
	{
		return ((NSEC3Record) FRecord).hasType(type.code);
	}
}
