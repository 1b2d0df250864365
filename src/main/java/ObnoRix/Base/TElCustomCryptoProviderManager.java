package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Chooses the crypto provider that performs an algorithm; components and keys keep the manager
 * they are given. The default provider is asked first, then the registered ones in order.
 */
public class TElCustomCryptoProviderManager extends TObject
{
	protected ArrayList FProviders = new ArrayList();
	protected TElCustomCryptoProvider FDefaultProvider;

	public TElCustomCryptoProviderManager()
	{
		super();
	}

	public void registerCryptoProvider(TElCustomCryptoProvider provider)
	{
		if (!FProviders.contains(provider))
			FProviders.add(provider);
		if (provider.getCryptoProviderManager() == null)
			provider.setCryptoProviderManager(this);
	}

	public void setDefaultCryptoProvider(TElCustomCryptoProvider provider)
	{
		registerCryptoProvider(provider);
		FDefaultProvider = provider;
	}

	public TElCustomCryptoProvider getDefaultCryptoProvider()
	{
		return FDefaultProvider;
	}

	private java.util.List<TElCustomCryptoProvider> candidates()
	{
		java.util.List<TElCustomCryptoProvider> list = new java.util.ArrayList<>();
		if (FDefaultProvider != null)
			list.add(FDefaultProvider);
		for (Object o : FProviders)
			if (o != FDefaultProvider)
				list.add((TElCustomCryptoProvider) o);
		return list;
	}

	/** The first provider that supports the algorithm in the mode. */
	public TElCustomCryptoProvider getSuitableProvider(int algorithm, int mode)
	{
		for (TElCustomCryptoProvider p : candidates())
			if (p.isAlgorithmSupported(algorithm, mode))
				return p;
		throw new EObnoRixError(88081, "Unsupported algorithm (%d)", algorithm);
	}

	/** The key's own provider when it can run the operation, else the first provider that can. */
	public TElCustomCryptoProvider getSuitableProvider(int operation, int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		if (key != null && key.getCryptoProvider() != null && key.getCryptoProvider().isOperationSupported(operation, algorithm, mode, key, parameters))
			return key.getCryptoProvider();
		for (TElCustomCryptoProvider p : candidates())
			if (p.isOperationSupported(operation, algorithm, mode, key, parameters))
				return p;
		throw new EObnoRixError(88081, "Unsupported algorithm (%d)", algorithm);
	}

	public int getAlgorithmClass(int algorithm)
	{
		return getSuitableProvider(algorithm, 0).getAlgorithmClass(algorithm);
	}

	public int getAlgorithmClass(byte[] algOID, byte[] algParams)
	{
		return getAlgorithmClass(SBConstants.getAlgorithmByOID(algOID, true));
	}

	public byte[] getAlgorithmProperty(int algorithm, int mode, byte[] propId)
	{
		return getSuitableProvider(algorithm, mode).getAlgorithmProperty(algorithm, mode, propId);
	}

	public byte[] getAlgorithmProperty(byte[] algOID, byte[] algParams, int mode, byte[] propId)
	{
		return getAlgorithmProperty(SBConstants.getAlgorithmByOID(algOID, true), mode, propId);
	}
}
