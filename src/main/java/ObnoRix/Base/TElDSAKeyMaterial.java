package ObnoRix.Base;

/**
 * A DSA key pair held as a DSA key of a crypto provider: domain parameters p, q, g, public y and
 * private x.
 */
public class TElDSAKeyMaterial extends TElPublicKeyMaterial
{
	protected String FPassphrase = "";

	public TElDSAKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		createKey(SBConstants.SB_ALGORITHM_PK_DSA, manager, provider);
	}

	public TElDSAKeyMaterial(TElJCECryptoProvider provider)
	{
		this(null, provider);
	}

	public byte[] getP() { return prop(SBCryptoProv.SB_KEYPROP_DSA_P); }
	public void setP(byte[] value) { setProp(SBCryptoProv.SB_KEYPROP_DSA_P, value); }
	public byte[] getQ() { return prop(SBCryptoProv.SB_KEYPROP_DSA_Q); }
	public void setQ(byte[] value) { setProp(SBCryptoProv.SB_KEYPROP_DSA_Q, value); }
	public byte[] getG() { return prop(SBCryptoProv.SB_KEYPROP_DSA_G); }
	public void setG(byte[] value) { setProp(SBCryptoProv.SB_KEYPROP_DSA_G, value); }
	public byte[] getY() { return prop(SBCryptoProv.SB_KEYPROP_DSA_Y); }
	public void setY(byte[] value) { setProp(SBCryptoProv.SB_KEYPROP_DSA_Y, value); }
	public byte[] getX() { return prop(SBCryptoProv.SB_KEYPROP_DSA_X); }
	public void setPassphrase(String value) { FPassphrase = value; }

	/** Takes the domain parameters p, q and g of a DSA identifier that carries them. */
	@Override
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
		if (algorithm instanceof TElDSAAlgorithmIdentifier && ((TElDSAAlgorithmIdentifier) algorithm).getP().length > 0)
		{
			TElDSAAlgorithmIdentifier a = (TElDSAAlgorithmIdentifier) algorithm;
			setP(a.getP());
			setQ(a.getQ());
			setG(a.getG());
		}
	}

	public void importPublicKey(byte[] p, int pOffset, int pSize, byte[] q, int qOffset, int qSize, byte[] g, int gOffset, int gSize, byte[] y, int yOffset, int ySize)
	{
		setP(SBUtils.cloneArray(p, pOffset, pSize));
		setQ(SBUtils.cloneArray(q, qOffset, qSize));
		setG(SBUtils.cloneArray(g, gOffset, gSize));
		setY(SBUtils.cloneArray(y, yOffset, ySize));
	}
}
