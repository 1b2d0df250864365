package ObnoRix.Base;

/**
 * The kind of a GeneralName (RFC 5280): e-mail, DNS name, directory name, EDI party, URI, IP
 * address, registered id, other name, X.400 address.
 */
public enum TSBGeneralName
{
	gnRFC822Name,
	gnDNSName,
	gnDirectoryName,
	gnEdiPartyName,
	gnUniformResourceIdentifier,
	gnIPAddress,
	gnRegisteredID,
	gnOtherName,
	gnX400Address;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
