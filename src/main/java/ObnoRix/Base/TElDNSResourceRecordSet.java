package ObnoRix.Base;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;
import org.xbill.DNS.DNSKEYRecord;
import org.xbill.DNS.DNSSEC;
import org.xbill.DNS.RRSIGRecord;
import org.xbill.DNS.RRset;
import org.xbill.DNS.Record;

/**
 * The resource records a DNS query returned, as handed to OnDNSResolve. The find methods
 * return the index of the first matching record at or after startIndex, or -1; names match
 * as DNS names do, ignoring case.
 */
public class TElDNSResourceRecordSet extends TObject
{
	protected ArrayList<TElDNSResourceRecord> FItems = new ArrayList<TElDNSResourceRecord>();

	public TElDNSResourceRecordSet()
	{
		super();
	}

	public int getCount()
	{
		return FItems.size();
	}

	public TElDNSResourceRecord getItem(int index)
	{
		return FItems.get(index);
	}

	public void addCopy(TElDNSResourceRecord record)
	{
		FItems.add(TElDNSResourceRecord.create(record.FRecord));
	}

	public void clear()
	{
		FItems.clear();
	}

	private boolean hasName(int index, String name)
	{
		return SBDNSSECUtils.compareDomainNames(FItems.get(index).getName(), name) == 0;
	}

	public int find(String name, TSBDNSResourceType type, int startIndex)
	{
		for (int i = startIndex; i < FItems.size(); i++)
			if (FItems.get(i).FRecord.getType() == type.code && hasName(i, name))
				return i;
		return -1;
	}

	public int findAny(TSBDNSResourceType type, int startIndex)
	{
		for (int i = startIndex; i < FItems.size(); i++)
			if (FItems.get(i).FRecord.getType() == type.code)
				return i;
		return -1;
	}

	// a DNSKEY record of the signer with the key tag and algorithm
	public int findKey(String signer, short keyTag, byte algorithm, int startIndex)
	{
		for (int i = startIndex; i < FItems.size(); i++)
		{
			Record r = FItems.get(i).FRecord;
			if (r instanceof DNSKEYRecord && ((DNSKEYRecord) r).getFootprint() == (keyTag & 0xFFFF)
				&& ((DNSKEYRecord) r).getAlgorithm() == (algorithm & 0xFF) && hasName(i, signer))
				return i;
		}
		return -1;
	}

	// an RRSIG record over the owner's records of the type
	public int findSignature(String name, TSBDNSResourceType type, int startIndex)
	{
		for (int i = startIndex; i < FItems.size(); i++)
		{
			Record r = FItems.get(i).FRecord;
			if (r instanceof RRSIGRecord && ((RRSIGRecord) r).getTypeCovered() == type.code && hasName(i, name))
				return i;
		}
		return -1;
	}

	// ... made with the key
	public int findSignature(String name, TSBDNSResourceType type, TElDNSPublicKeyRecord key, int startIndex)
	{
		DNSKEYRecord k = (DNSKEYRecord) key.FRecord;
		for (int i = findSignature(name, type, startIndex); i >= 0; i = findSignature(name, type, i + 1))
		{
			RRSIGRecord sig = (RRSIGRecord) FItems.get(i).FRecord;
			if (sig.getSigner().equals(k.getName()) && sig.getFootprint() == k.getFootprint() && sig.getAlgorithm() == k.getAlgorithm())
				return i;
		}
		return -1;
	}

	// ... made by the owner itself
	public int findSelfSignedSignature(String name, TSBDNSResourceType type, int startIndex)
	{
		for (int i = findSignature(name, type, startIndex); i >= 0; i = findSignature(name, type, i + 1))
			if (((RRSIGRecord) FItems.get(i).FRecord).getSigner().equals(FItems.get(i).FRecord.getName()))
				return i;
		return -1;
	}

	// ... made by a zone above the owner
	public int findSignatureByUpperLevel(String name, TSBDNSResourceType type, int startIndex)
	{
		for (int i = findSignature(name, type, startIndex); i >= 0; i = findSignature(name, type, i + 1))
		{
			Record r = FItems.get(i).FRecord;
			if (r.getName().subdomain(((RRSIGRecord) r).getSigner()) && !((RRSIGRecord) r).getSigner().equals(r.getName()))
				return i;
		}
		return -1;
	}

	/**
	 * Verifies the signature over the records of this set it covers (its owner, class and
	 * type) with the key, at the current time. 0 when it holds, else an SBDNSSEC error code.
	 */
	public int verify(TElDNSSignatureRecord signature, TElDNSPublicKeyRecord key)
	{
		RRSIGRecord sig = (RRSIGRecord) signature.FRecord;
		RRset rrset = new RRset();
		for (TElDNSResourceRecord item : FItems)
		{
			Record r = item.FRecord;
			if (r.getType() == sig.getTypeCovered() && r.getDClass() == sig.getDClass() && r.getName().equals(sig.getName()))
				rrset.addRR(r);
		}
		if (rrset.size() == 0)
			return SBDNSSEC.SB_DNS_ERROR_INVALID_SIGNATURE;
		try
		{
			DNSSEC.verify(rrset, sig, (DNSKEYRecord) key.FRecord);
			return 0;
		}
		catch (DNSSEC.UnsupportedAlgorithmException e)
		{
			return SBDNSSEC.SB_DNS_ERROR_UNSUPPORTED_ALGORITHM;
		}
		catch (DNSSEC.SignatureExpiredException e)
		{
			return SBDNSSEC.SB_DNS_ERROR_SIGNATURE_EXPIRED;
		}
		catch (DNSSEC.SignatureNotYetValidException e)
		{
			return SBDNSSEC.SB_DNS_ERROR_SIGNATURE_NOT_YET_VALID;
		}
		catch (DNSSEC.KeyMismatchException e)
		{
			return SBDNSSEC.SB_DNS_ERROR_KEY_MISMATCH;
		}
		catch (DNSSEC.DNSSECException e)
		{
			return SBDNSSEC.SB_DNS_ERROR_INVALID_SIGNATURE;
		}
	}
}
