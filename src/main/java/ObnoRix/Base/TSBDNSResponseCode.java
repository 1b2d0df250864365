package ObnoRix.Base;

/**
 * The response code of a DNS message (RFC 1035 RCODE 0..5, in that order after
 * dnsrcUnknown); dnsrcUnknown is that of a message not received yet and of codes above 5.
 */
public enum TSBDNSResponseCode
{
	dnsrcUnknown,
	dnsrcNoError,
	dnsrcFormatError,
	dnsrcServerFailure,
	dnsrcNameError,
	dnsrcNotImplemented,
	dnsrcRefused;

	public final int fpcOrdinal()
	{
		return ordinal();
	}

	static TSBDNSResponseCode ofRCode(int rcode)
	{
		return rcode >= 0 && rcode <= 5 ? values()[rcode + 1] : dnsrcUnknown;
	}
}
