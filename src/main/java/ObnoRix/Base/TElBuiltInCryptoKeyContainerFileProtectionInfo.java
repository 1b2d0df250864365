package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * How an element of a built-in key container file is protected (password, algorithm, parameters).
 */
public class TElBuiltInCryptoKeyContainerFileProtectionInfo extends TObject
{
	public TElBuiltInCryptoKeyContainerFileProtectionInfo()
	{
		super();
	}
}
