package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The settings of a crypto provider. init() sets the defaults when the options are made.
 */
public class TElCustomCryptoProviderOptions extends TObject
{
	protected boolean FStoreKeys;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCryptoProviderOptions()
	{
		super();
		init();
	}

	/** The defaults: keys the provider makes are kept in its list until it is finalized. */
	protected void init()
	{
		FStoreKeys = true;
	}

	public void assign(TElCustomCryptoProviderOptions source)
	{
		FStoreKeys = source.FStoreKeys;
	}

	public boolean getStoreKeys()
	{
		return FStoreKeys;
	}

	public void setStoreKeys(boolean value)
	{
		FStoreKeys = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
