package ObnoRix.Base;

/**
 * SRP (RFC 5054): a password protocol, with no encryption or signatures of its own.
 */
public class TElSRPPublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElSRPPublicKeyCrypto()
	{
		super();
	}
}
