package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Chooses the crypto provider that performs an algorithm; components and keys keep the manager
 * they are given.
 */
public class TElCustomCryptoProviderManager extends TObject
{
	public TElCustomCryptoProviderManager()
	{
		super();
	}
}
