package ObnoRix.Base;

/**
 * The DNS resource record types, with their type codes (RFC 1035, 3596, 4034, 5155 and the
 * IANA registry). dnsAny stands for every type (the QTYPE "*").
 */
public enum TSBDNSResourceType
{
	dnsAny(255),
	dnsIPv4Address(1),
	dnsNameServer(2),
	dnsCanonicalName(5),
	dnsStartOfAuthority(6),
	dnsPointer(12),
	dnsHostInfo(13),
	dnsMailExchange(15),
	dnsText(16),
	dnsIPv6Address(28),
	dnsLocation(29),
	dnsService(33),
	dnsNamingAuthorityPointer(35),
	dnsCertificate(37),
	dnsDelegationSigner(43),
	dnsSignature(46),
	dnsNextSecure(47),
	dnsPublicKey(48),
	dnsNextSecure3(50);

	final int code;

	TSBDNSResourceType(int code)
	{
		this.code = code;
	}

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
