package ObnoRix.Base;

import java.time.Instant;

import org.xbill.DNS.DNSSEC;
import org.xbill.DNS.RRSIGRecord;
import org.xbill.DNS.Record;

/**
 * An RRSIG record: the signature over the owner's records of one type by the signer's key
 * (RFC 4034 3).
 */
public class TElDNSSignatureRecord extends TElDNSResourceRecord
{
	TElDNSSignatureRecord(Record record)
	{
		super(record);
	}

	public int getAlgorithm()
	{
		return ((RRSIGRecord) FRecord).getAlgorithm();
	}

	public short getKeyTag()
	{
		return (short) ((RRSIGRecord) FRecord).getFootprint();
	}

	// the number of labels of the signed owner name, a leading "*" not counted
	public int getLabels()
	{
		return ((RRSIGRecord) FRecord).getLabels();
	}

	public String getSigner()
	{
		return SBDNSSECUtils.nameToString(((RRSIGRecord) FRecord).getSigner());
	}

	/**
	 * Checks what can be checked without the key: 0 when the algorithm is supported and the
	 * signature is in its validity period now, else the matching SBDNSSEC code.
	 */
	public int validate()
	{
		RRSIGRecord sig = (RRSIGRecord) FRecord;
		try
		{
			DNSSEC.algString(sig.getAlgorithm());
		}
		catch (DNSSEC.UnsupportedAlgorithmException e)
		{
			return SBDNSSEC.SB_DNS_ERROR_UNSUPPORTED_ALGORITHM;
		}
		Instant now = Instant.now();
		if (now.isAfter(sig.getExpire()))
			return SBDNSSEC.SB_DNS_ERROR_SIGNATURE_EXPIRED;
		if (now.isBefore(sig.getTimeSigned()))
			return SBDNSSEC.SB_DNS_ERROR_SIGNATURE_NOT_YET_VALID;
		return 0;
	}
}
