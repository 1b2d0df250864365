package ObnoRix.Base;

/**
 * The identifier of RSA (PKCS#1) keys and signatures, whose parameters are NULL.
 */
public class TElRSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	public TElRSAAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
	}

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		FParameters = new byte[0];
	}

	@Override
	public byte[] writeParameters()
	{
		return new byte[]{5, 0};
	}
}
