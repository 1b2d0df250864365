package ObnoRix.Base;

/**
 * The identifier of an ECDSA signature (X9.62 ecdsa-with-*), which has no parameters.
 */
public class TElECDSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	public TElECDSAAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA256));
	}

	@Override
	public byte[] writeParameters()
	{
		return new byte[0];
	}
}
