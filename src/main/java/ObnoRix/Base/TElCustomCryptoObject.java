package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An object kept by a crypto provider other than a key (e.g. a certificate in a token).
 */
public class TElCustomCryptoObject extends TObject
{
	public TElCustomCryptoObject()
	{
		super();
	}
}
