package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A hash or HMAC computation run by a crypto provider: the one given, or else the one the manager
 * (the default manager when none is given) finds for the algorithm. An HMAC takes its key from
 * the HMAC key material.
 */
public class TElHashFunction extends TObject
{
	protected TElCustomCryptoProvider FProvider;
	protected TElCustomCryptoContext FContext;

	static {fpc_init_typed_consts_helper();};

	public TElHashFunction(int algorithm, TElCustomCryptoProvider provider)
	{
		this(algorithm, (TElCPParameters) null, null, provider);
	}

	public TElHashFunction(int algorithm, TElHMACKeyMaterial key)
	{
		this(algorithm, key, null, null);
	}

	public TElHashFunction(int algorithm, TElCPParameters parameters, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		init(algorithm, null, parameters, manager, provider);
	}

	public TElHashFunction(int algorithm, TElHMACKeyMaterial key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		init(algorithm, key != null ? key.FCryptoKey : null, null, manager, provider);
	}

	private void init(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		if (provider == null)
			provider = (manager != null ? manager : SBCryptoProvManager.defaultCryptoProviderManager()).getSuitableProvider(algorithm, 0);
		FProvider = provider;
		FContext = provider.hashInit(algorithm, key, parameters, new TSBProgressFunc(), null);
	}

	public void update(byte[] buffer, int offset, int size)
	{
		FProvider.hashUpdate(FContext, buffer, offset, size, null, new TSBProgressFunc(), null);
	}

	public void update(byte[] buffer)
	{
		update(buffer, 0, buffer != null ? buffer.length : 0);
	}

	/** The digest (or MAC) of the data given. */
	public byte[] finish()
	{
		return FProvider.hashFinal(FContext, null, new TSBProgressFunc(), null);
	}

	@Override
	public void Destroy()
	{
		if (FContext != null)
		{
			TElCustomCryptoContext[] ctx = {FContext};
			FProvider.releaseCryptoContext(ctx);
			FContext = null;
		}
		super.Destroy();
	}

	/** The digest of buffer[offset..offset+size) with the algorithm. */
	public static byte[] hash(Class<? extends TElHashFunction> cls, int algorithm, byte[] buffer, int offset, int size)
	{
		TElHashFunction f = new TElHashFunction(algorithm, (TElCustomCryptoProvider) null);
		try
		{
			f.update(buffer, offset, size);
			return f.finish();
		}
		finally
		{
			f.Free();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
