package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An element (key, certificate or data) stored in a built-in key container file.
 */
public class TElBuiltInCryptoKeyContainerFileEncapsulatedElement extends TObject
{
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement()
	{
		super();
	}
}
