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

	// ---- added for the crypto units (obx-crypto) ----

	// Fills buffer[offset..offset+count) with random bytes.
	public static final void sbRndGenerate(byte[] buffer, int offset, int count)
	{
		byte[] r = new byte[count];
		G_Random.nextBytes(r);
		System.arraycopy(r, 0, buffer, offset, count);
	}

	public static final void sbRndGenerate(byte[] buffer, int count)
	{
		sbRndGenerate(buffer, 0, count);
	}
	// ---- end of obx-crypto ----
}
