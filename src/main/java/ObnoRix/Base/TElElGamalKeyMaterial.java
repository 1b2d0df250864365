package ObnoRix.Base;

/**
 * An ElGamal key pair.
 */
public class TElElGamalKeyMaterial extends TElPublicKeyMaterial
{
	public TElElGamalKeyMaterial()
	{
		super();
	}
}
