package ObnoRix.Base;

/**
 * The secret key of an HMAC, held as a symmetric key of the provider (the default manager's when
 * none is given).
 */
public class TElHMACKeyMaterial extends TElKeyMaterial
{
	public TElHMACKeyMaterial(TElCustomCryptoProvider provider)
	{
		super();
		FProvider = provider != null ? provider
			: SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(SBConstants.SB_ALGORITHM_CNT_SYMMETRIC, 0);
		FCryptoKey = FProvider.createKey(SBConstants.SB_ALGORITHM_CNT_SYMMETRIC, 0, null);
	}

	public void setKey(byte[] value)
	{
		FCryptoKey.setValue(SBUtils.cloneArray(value));
	}
}
