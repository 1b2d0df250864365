package ObnoRix.Base;

import org.bouncycastle.crypto.generators.BCrypt;
import org.freepascal.rtl.TObject;

/**
 * bcrypt (Provos and Mazieres): the raw 24-byte output for a password, a 16-byte salt and a cost.
 */
public class TElBCrypt extends TObject
{
	public static byte[] encryptRaw(Class<? extends TElBCrypt> cls, int cost, byte[] password, byte[] salt)
	{
		try
		{
			return BCrypt.generate(password, salt, cost);
		}
		catch (IllegalArgumentException e)
		{
			throw new EElBCryptException(e.getMessage());
		}
	}
}
