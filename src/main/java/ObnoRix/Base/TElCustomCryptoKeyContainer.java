package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A named store of keys within a crypto provider.
 */
public class TElCustomCryptoKeyContainer extends TObject
{
	public TElCustomCryptoKeyContainer()
	{
		super();
	}
}
