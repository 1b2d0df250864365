package ObnoRix.Base;

/**
 * Diffie-Hellman: it agrees keys and has no encryption or signatures of its own.
 */
public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElDHPublicKeyCrypto()
	{
		super();
	}
}
