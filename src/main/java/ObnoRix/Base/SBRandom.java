package ObnoRix.Base;

import java.security.SecureRandom;

/**
 * The library's random generator, over java.security.SecureRandom.
 */
public final class SBRandom
{
	static final SecureRandom G_Random = new SecureRandom();

	/**
	 * Adds the bytes to the generator's seed; they supplement and never replace its entropy.
	 */
	public static final void sbRndSeed(byte[] seed)
	{
		G_Random.setSeed(seed);
	}
}
