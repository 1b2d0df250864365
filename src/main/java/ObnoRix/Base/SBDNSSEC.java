package ObnoRix.Base;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xbill.DNS.Name;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.utils.base32;

/**
 * DNSSEC support for the resolver: result codes and security statuses, NSEC3 hashing and the
 * NSEC3 proofs of RFC 5155 8, and the system's name servers.
 */
public final class SBDNSSEC
{
	static {fpc_init_typed_consts_helper();};

	// Results of checking a signature or a DS record against a key.
	public static final int SB_DNS_ERROR_UNSUPPORTED_ALGORITHM = 42771;
	public static final int SB_DNS_ERROR_UNSUPPORTED_DIGEST = 42772;
	public static final int SB_DNS_ERROR_INVALID_SIGNATURE = 42773;
	public static final int SB_DNS_ERROR_SIGNATURE_EXPIRED = 42775;
	public static final int SB_DNS_ERROR_SIGNATURE_NOT_YET_VALID = 42776;
	public static final int SB_DNS_ERROR_KEY_MISMATCH = 42777;

	// Verification results of the resolver (0 is secure).
	public static final int SB_DNS_VERIFY_INSECURE = 42780;
	public static final int SB_DNS_VERIFY_INDETERMINATE = 42781;
	public static final int SB_DNS_VERIFY_BOGUS = 42782;

	// Security statuses of a lookup (RFC 4033 5).
	public static final byte SB_DNS_STATUS_NOT_SECURED = 1;
	public static final byte SB_DNS_STATUS_INDETERMINATE = 2;
	public static final byte SB_DNS_STATUS_BOGUS = 4;
	public static final byte SB_DNS_STATUS_SECURE = 8;

	public static int vCodeToStatus(int code)
	{
		switch (code)
		{
			case 0: return SB_DNS_STATUS_SECURE;
			case SB_DNS_VERIFY_INSECURE: return SB_DNS_STATUS_NOT_SECURED;
			case SB_DNS_VERIFY_BOGUS: return SB_DNS_STATUS_BOGUS;
			default: return SB_DNS_STATUS_INDETERMINATE;
		}
	}

	/**
	 * The status of data that rests on two checks: the weaker one, bogus before not secured
	 * before indeterminate before secure, as the resolver weighs a chain of CNAME records.
	 */
	public static int muxStatus(byte status1, byte status2)
	{
		for (byte s : new byte[]{SB_DNS_STATUS_BOGUS, SB_DNS_STATUS_NOT_SECURED, SB_DNS_STATUS_INDETERMINATE})
			if (status1 == s || status2 == s)
				return s;
		return SB_DNS_STATUS_SECURE;
	}

	/**
	 * The NSEC3 hash of the name (RFC 5155 5): SHA-1 of the name's canonical wire form and the
	 * salt, then iterations more times of the hash and the salt.
	 */
	public static byte[] hashNSEC3ToBuffer(String name, byte[] salt, int iterations)
	{
		MessageDigest sha1;
		try
		{
			sha1 = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		byte[] h = SBDNSSECUtils.toName(name).toWireCanonical();
		for (int i = 0; i <= iterations; i++)
		{
			sha1.update(h);
			sha1.update(salt);
			h = sha1.digest();
		}
		return h;
	}

	// The owner name of the NSEC3 record of a hash: the hash in Base32hex, in the zone.
	public static String nsec3HashToDomainName(byte[] hash, String zoneName, boolean lowerCase)
	{
		String label = new base32(base32.Alphabet.BASE32HEX, false, lowerCase).toString(hash);
		return zoneName == null || zoneName.isEmpty() ? label : label + "." + zoneName;
	}

	// the hash an NSEC3 record's owner name stands for, or null
	private static byte[] ownerHash(TElDNSResourceRecord record)
	{
		Name owner = record.FRecord.getName();
		return new base32(base32.Alphabet.BASE32HEX, false, false).fromString(owner.getLabelString(0).toUpperCase());
	}

	private static int compareHashes(byte[] a, byte[] b)
	{
		for (int i = 0; i < Math.min(a.length, b.length); i++)
			if (a[i] != b[i])
				return (a[i] & 0xFF) - (b[i] & 0xFF);
		return a.length - b.length;
	}

	/**
	 * The index of the SHA-1 NSEC3 record that covers the name's hash: the hash lies between its
	 * owner's hash and its next hash (across the end of the chain for the last record); -1 if
	 * none does.
	 */
	public static int findCoveringNSEC3(TElDNSResourceRecordSet records, String name, TElNSEC3Hash hash)
	{
		byte[] h = hashNSEC3ToBuffer(name, hash.FSalt, hash.FIterations);
		for (int i = records.findAny(TSBDNSResourceType.dnsNextSecure3, 0); i >= 0; i = records.findAny(TSBDNSResourceType.dnsNextSecure3, i + 1))
		{
			TElDNSNextSecure3Record r = (TElDNSNextSecure3Record) records.getItem(i);
			byte[] owner = ownerHash(r);
			// only SHA-1 is defined; an owner that is no Base32hex hash is no NSEC3 owner
			if (r.getAlgorithm() != 1 || owner == null)
				continue;
			byte[] next = r.getNextHashedOwnerName();
			boolean covered = compareHashes(owner, next) < 0
				? compareHashes(owner, h) < 0 && compareHashes(h, next) < 0
				: compareHashes(owner, h) < 0 || compareHashes(h, next) < 0;
			if (covered)
				return i;
		}
		return -1;
	}

	/**
	 * The closest encloser proof (RFC 5155 8.3): walks from domainName up to the zone for the
	 * first name that has a matching NSEC3 record while the name one label below it (the next
	 * closer name) is covered by one. Gives that name, the index of its matching record and that
	 * of the covering record; false when there is no such proof.
	 */
	public static boolean findClosestEncloser(TElDNSResourceRecordSet records, TElNSEC3Hash hash, String domainName, String[] closestEncloser, int[] encloserIndex, int[] nextCloserIndex)
	{
		String name = domainName;
		int covering = -1;
		while (true)
		{
			String hashed = nsec3HashToDomainName(hashNSEC3ToBuffer(name, hash.FSalt, hash.FIterations), hash.FZoneName, true);
			int match = records.find(hashed, TSBDNSResourceType.dnsNextSecure3, 0);
			if (match >= 0)
			{
				if (covering < 0)
					return false;
				closestEncloser[0] = name;
				encloserIndex[0] = match;
				nextCloserIndex[0] = covering;
				return true;
			}
			covering = findCoveringNSEC3(records, name, hash);
			if (SBDNSSECUtils.labelCount(name) <= SBDNSSECUtils.labelCount(hash.FZoneName))
				return false;
			name = SBDNSSECUtils.extractLabels(name, SBDNSSECUtils.labelCount(name) - 1);
		}
	}

	/**
	 * Adds the addresses of the system's name servers (IPv6 ones only with useIPv6).
	 */
	public static void getSystemNameServers(TElStringList servers, boolean useIPv6)
	{
		for (InetSocketAddress a : ResolverConfig.getCurrentConfig().servers())
			if (useIPv6 || !(a.getAddress() instanceof Inet6Address))
				servers.add(a.getAddress().getHostAddress());
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
