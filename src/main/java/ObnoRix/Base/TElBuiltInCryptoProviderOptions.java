package ObnoRix.Base;

/**
 * Options of the built-in provider: whether RSA private-key operations are blinded against timing
 * attacks, and whether RSA outputs are left-padded with zeros to the modulus length.
 */
public class TElBuiltInCryptoProviderOptions extends TElCustomCryptoProviderOptions
{
	protected boolean FUseTimingAttackProtection;
	protected boolean FAlignEncryptedDataToKeyLength;

	public TElBuiltInCryptoProviderOptions()
	{
		super();
	}

	@Override
	protected void init()
	{
		super.init();
		FUseTimingAttackProtection = true;
		FAlignEncryptedDataToKeyLength = true;
	}

	@Override
	public void assign(TElCustomCryptoProviderOptions source)
	{
		super.assign(source);
		if (source instanceof TElBuiltInCryptoProviderOptions)
		{
			FUseTimingAttackProtection = ((TElBuiltInCryptoProviderOptions) source).FUseTimingAttackProtection;
			FAlignEncryptedDataToKeyLength = ((TElBuiltInCryptoProviderOptions) source).FAlignEncryptedDataToKeyLength;
		}
	}

	public boolean getUseTimingAttackProtection()
	{
		return FUseTimingAttackProtection;
	}

	public void setUseTimingAttackProtection(boolean value)
	{
		FUseTimingAttackProtection = value;
	}

	public boolean getAlignEncryptedDataToKeyLength()
	{
		return FAlignEncryptedDataToKeyLength;
	}

	public void setAlignEncryptedDataToKeyLength(boolean value)
	{
		FAlignEncryptedDataToKeyLength = value;
	}
}
