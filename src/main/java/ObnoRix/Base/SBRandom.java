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

	/**
	 * A random value below max, max read as an unsigned 32-bit number; 0 stands for 2^32, so
	 * sbRndGenerate(0) is any 32-bit value.
	 */
	public static final int sbRndGenerate(int max)
	{
		long m = max == 0 ? 1L << 32 : max & 0xFFFFFFFFL;
		return (int) ((G_Random.nextLong() >>> 1) % m);
	}

	// Sets a to a random number of len 32-bit words, as SBMath.lGenerate counts them.
	public static final void sbRndGenerateLInt(TLInt a, int len)
	{
		byte[] b = new byte[len * 4];
		G_Random.nextBytes(b);
		SBMath.setBig(new TLInt[] {a}, new java.math.BigInteger(1, b));
	}
}
