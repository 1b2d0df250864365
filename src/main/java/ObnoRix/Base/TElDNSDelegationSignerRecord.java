package ObnoRix.Base;

import org.xbill.DNS.DNSKEYRecord;
import org.xbill.DNS.DSRecord;
import org.xbill.DNS.Record;

/**
 * A DS record: the parent zone's digest of a key of the owner zone (RFC 4034 5).
 */
public class TElDNSDelegationSignerRecord extends TElDNSResourceRecord
{
	TElDNSDelegationSignerRecord(Record record)
	{
		super(record);
	}

	public int getAlgorithm()
	{
		return ((DSRecord) FRecord).getAlgorithm();
	}

	public short getKeyTag()
	{
		return (short) ((DSRecord) FRecord).getFootprint();
	}

	/**
	 * 0 when the key is the one this record digests: same owner, algorithm and key tag, and the
	 * digest of the key equals this record's. Otherwise SBDNSSEC's unsupported-digest or
	 * invalid-signature code.
	 */
	public int validate(TElDNSPublicKeyRecord key)
	{
		DSRecord ds = (DSRecord) FRecord;
		DNSKEYRecord dnskey = (DNSKEYRecord) key.FRecord;
		if (!ds.getName().equals(dnskey.getName()) || ds.getAlgorithm() != dnskey.getAlgorithm() || ds.getFootprint() != dnskey.getFootprint())
			return SBDNSSEC.SB_DNS_ERROR_INVALID_SIGNATURE;
		byte[] digest;
		try
		{
			digest = new DSRecord(ds.getName(), ds.getDClass(), ds.getTTL(), ds.getDigestID(), dnskey).getDigest();
		}
		catch (RuntimeException e)
		{
			// a digest type that is not known or has no provider here
			return SBDNSSEC.SB_DNS_ERROR_UNSUPPORTED_DIGEST;
		}
		return java.security.MessageDigest.isEqual(digest, ds.getDigest()) ? 0 : SBDNSSEC.SB_DNS_ERROR_INVALID_SIGNATURE;
	}
}
