package ObnoRix.Base;

/**
 * A Diffie-Hellman key (X9.42): the group p and g, the public y and the private x.
 */
public class TElDHKeyMaterial extends TElPublicKeyMaterial
{
	protected byte[] FP = new byte[0];
	protected byte[] FG = new byte[0];
	protected byte[] FX = new byte[0];
	protected byte[] FY = new byte[0];

	public TElDHKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		FProvider = provider;
	}

	@Override
	public int getAlgorithm() { return SBConstants.SB_ALGORITHM_PK_DH; }
	@Override
	public boolean getValid() { return FY.length > 0; }
	@Override
	public boolean getSecretKey() { return FX.length > 0; }

	public byte[] getP() { return FP; }
	public byte[] getG() { return FG; }
	public byte[] getX() { return FX; }
	public byte[] getY() { return FY; }
	public void setY(byte[] value) { FY = SBUtils.cloneArray(value); }

	/** Takes p and g from a DH identifier. */
	@Override
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
		if (algorithm instanceof TElDHAlgorithmIdentifier)
		{
			FP = ((TElDHAlgorithmIdentifier) algorithm).getP();
			FG = ((TElDHAlgorithmIdentifier) algorithm).getG();
		}
	}
}
