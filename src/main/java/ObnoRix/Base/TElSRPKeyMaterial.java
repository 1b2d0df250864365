package ObnoRix.Base;

/**
 * The verifier material of SRP (RFC 5054).
 */
public class TElSRPKeyMaterial extends TElPublicKeyMaterial
{
	public TElSRPKeyMaterial()
	{
		super();
	}
}
