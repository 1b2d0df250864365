package ObnoRix.Base;

import java.math.BigInteger;

/**
 * ElGamal key generation: a prime p of the given size, a generator g in [2, p-2], a private x in
 * [1, p-2] and the public y = g^x mod p.
 */
public final class SBElgamal
{
	public static boolean generate(int bits, TLInt p, TLInt g, TLInt x, Object y, TSBMathProgressFunc progressFunc, Object data)
	{
		if (bits < 16)
			return false;
		BigInteger pv = BigInteger.probablePrime(bits, SBRandom.G_Random);
		BigInteger two = BigInteger.valueOf(2);
		BigInteger gv, xv;
		do
			gv = new BigInteger(bits, SBRandom.G_Random);
		while (gv.compareTo(two) < 0 || gv.compareTo(pv.subtract(two)) > 0);
		do
			xv = new BigInteger(bits, SBRandom.G_Random);
		while (xv.signum() == 0 || xv.compareTo(pv.subtract(two)) > 0);
		SBMath.setBig(new TLInt[]{p}, pv);
		SBMath.setBig(new TLInt[]{g}, gv);
		SBMath.setBig(new TLInt[]{x}, xv);
		SBMath.setBig(new TLInt[]{(TLInt) y}, gv.modPow(xv, pv));
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
